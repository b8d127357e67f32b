/*
 * Generic single-item click callback, extended for folders and ringtones with their own extra
 * actions.
 */
package com.lordefen.ringtoneunlimited.interfaces;

public interface ItemClickInterface<T> {
    void onItemClick(T item);
}
