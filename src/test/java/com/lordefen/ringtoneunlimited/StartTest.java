/*
 * Checks the screen the app opens on: its toolbar title, the three top folders in order, and the
 * catalog base URL and mp3 extension found in Prefs after start.
 */
package com.lordefen.ringtoneunlimited;

import com.lordefen.ringtoneunlimited.utils.Prefs;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsTopFoldersWithoutEmojisAndStoresCatalogSettings() {
        assertEquals("Ringtone Unlimited", title());
        assertEquals(Arrays.asList("Pop Hits", "Classics", "Premium Tones"), rows());
        assertEquals("http://localhost:8080/ringtones/", Prefs.getPrefs().getBaseUrl());
        assertEquals("mp3", Prefs.getPrefs().getExtension());
    }
}
