/*
 * Tree entry that wraps one Folder, so Catalog and Folder item lists lead to nested folders.
 */
package com.lordefen.ringtoneunlimited.model;

public class Item {
    private Folder folder;


    public Folder getFolder() {
        return folder;
    }
}
