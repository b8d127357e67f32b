/*
 * Keeps the running Application in a static field, set in onCreate after Crashlytics starts
 * through Fabric, and holds one shared MediaPlayer on it. getMediaPlayer creates the player
 * lazily, and resetPlayer stops and resets it for reuse. releasePlayer frees it and clears the
 * field, so the next getMediaPlayer builds a new one. All static methods assume onCreate has
 * already run.
 */
package com.lordefen.ringtoneunlimited.app;

import android.app.Application;
import android.media.MediaPlayer;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    private static App app;

    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        app = this;
    }

    public static App getApp() {
        return app;
    }

    public static void releasePlayer() {
        if (app.player != null) {
            if (app.player.isPlaying())
                app.player.stop();
            app.player.reset();
            app.player.release();
            app.player = null;
        }
    }

    public static void resetPlayer() {
        if (app.player != null) {
            if (app.player.isPlaying())
                app.player.stop();
            app.player.reset();
        }
    }

    public static MediaPlayer getMediaPlayer() {
        if (app.player == null) {
            app.player = new MediaPlayer();
        }
        return app.player;
    }
}
