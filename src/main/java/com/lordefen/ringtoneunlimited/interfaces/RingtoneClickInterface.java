/*
 * Ringtone list callbacks: the inherited item click, a play toggle that carries the list position
 * and the row view, and a download action.
 */
package com.lordefen.ringtoneunlimited.interfaces;

import android.view.View;

import com.lordefen.ringtoneunlimited.model.ContentItem;

public interface RingtoneClickInterface extends ItemClickInterface<ContentItem> {
    void onPlayClick(ContentItem item, boolean play, int position, View currentView);
    void onDownloadClick(ContentItem item);
}
