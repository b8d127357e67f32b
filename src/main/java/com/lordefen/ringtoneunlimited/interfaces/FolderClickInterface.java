/*
 * Click callbacks for folder entries: the generic item click, plus a buy action for a Folder.
 */
package com.lordefen.ringtoneunlimited.interfaces;

import com.lordefen.ringtoneunlimited.model.Folder;

public interface FolderClickInterface extends ItemClickInterface<Folder> {
    void onBuyClick(Folder folder);
}
