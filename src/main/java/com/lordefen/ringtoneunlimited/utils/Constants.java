/*
 * Builds the list of advertised apps from three parallel string and icon resource arrays, and
 * holds the name of the menu JSON file and the Play Store details prefix.
 */
package com.lordefen.ringtoneunlimited.utils;

import android.content.res.TypedArray;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.app.App;
import com.lordefen.ringtoneunlimited.model.runtime.AdApp;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    public static final String JSON_FILENAME = "ringtonemenu.json";
    /**
     * Ends with the id query parameter, so an app's package id goes right after it.
     */
    public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";

    public static List<AdApp> getAppList() {
        List<AdApp> list = new ArrayList<AdApp>();
        String[] names = App.getApp().getResources().getStringArray(R.array.ad_apps_names);
        String[] ids = App.getApp().getResources().getStringArray(R.array.ad_apps_ids);
        TypedArray icons = App.getApp().getResources().obtainTypedArray(R.array.ad_apps_icons);
        // Loop count comes from the ids array, so the names and icons arrays must have at least as
        // many entries; an icon entry with no resource gives -1.
        for (int i = 0; i < ids.length; i++) {
            list.add(new AdApp(names[i], ids[i], icons.getResourceId(i, -1)));
        }
        // Releases the TypedArray; it must not be read after this.
        icons.recycle();
        return list;
    }
}
