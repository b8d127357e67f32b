/*
 * Navigation callbacks. One opens a categories screen from a list of parent items and a title. The
 * other opens a ringtones screen from content items, a folder flag, a catalog base URL and a
 * title.
 */
package com.lordefen.ringtoneunlimited.interfaces;

import com.lordefen.ringtoneunlimited.model.ContentItem;
import com.lordefen.ringtoneunlimited.model.Item;

import java.util.List;

public interface FragmentInterface {
    void openCategoriesFragment(List<Item> parentFolders, String title);
    void openRingtonesFragment(List<ContentItem> ringtones, boolean isFolder, String catalogBaseUrl, String title);
}
