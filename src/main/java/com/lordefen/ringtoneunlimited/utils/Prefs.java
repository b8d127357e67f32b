/*
 * Wraps one private SharedPreferences file that holds a base URL, a file extension, a download
 * counter and a rate-dialog flag. It also keeps an animation direction flag that lives only in
 * memory. getPrefs lazily creates one instance and returns it afterwards; the constructor needs
 * App.getApp() to be ready.
 */
package com.lordefen.ringtoneunlimited.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordefen.ringtoneunlimited.app.App;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class Prefs {

    public static final String PREFS_NAME = "blank.prefs";

    private static final String BASE_URL = "base.url";
    private static final String EXTENSION = "extension";
    private static final String DOWNLOADS_COUNT = "downloads.count";
    private static final String SHOW_RATE_DIALOG = "show.rate.dialog";

    private SharedPreferences prefs;
    private static Prefs sharedPrefs;
    /**
     * Static and never saved, so each new process starts with true.
     */
    private static boolean animationLeft = true;

    public static Prefs getPrefs() {
        if (sharedPrefs == null) {
            sharedPrefs = new Prefs();
        }
        return sharedPrefs;
    }

    public static boolean isAnimationLeft() {
        return animationLeft;
    }

    public static void setAnimationLeft(boolean animationLeft) {
        Prefs.animationLeft = animationLeft;
    }

    public Prefs() {
        prefs = App.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getBaseUrl() {
        // An unset key returns an empty string; getExtension works the same way.
        return prefs.getString(BASE_URL, "");
    }

    public void setBaseUrl(String baseUrl) {
        // apply writes to disk in the background; the counter and the rate flag use commit, which
        // writes before returning.
        prefs.edit().putString(BASE_URL, baseUrl).apply();
    }

    public String getExtension() {
        return prefs.getString(EXTENSION, "");
    }

    public void setExtension(String extension) {
        prefs.edit().putString(EXTENSION, extension).apply();
    }

    public int getDownloadsCount() {
        return prefs.getInt(DOWNLOADS_COUNT, 0);
    }

    /**
     * Reads, adds one and writes back; starting from the default of 0, the first call stores 1.
     */
    public void incDownloadsCount() {
        int current = getDownloadsCount();
        current++;
        prefs.edit().putInt(DOWNLOADS_COUNT, current).commit();
    }

    public boolean needShowRateDialog() {
        // Defaults to true until setNeedShowRateDialog(false) is stored.
        return prefs.getBoolean(SHOW_RATE_DIALOG, true);
    }

    public void setNeedShowRateDialog(boolean value) {
        prefs.edit().putBoolean(SHOW_RATE_DIALOG, value).commit();
    }
}
