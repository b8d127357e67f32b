/*
 * Checks tapping ringtones inside the Pop Hits folder. A tap queues a download into the download
 * cache folder and plays the file once the download succeeds, a second tap stops it, and pausing
 * the activity stops playback. Offline, a tap shows a retry snackbar that queues the download once
 * the network is back. A cached file the player rejects gets a non-cancelable corrupted alert.
 * openFolder runs before each test, the shared player comes from App.getMediaPlayer, and download
 * and dialog state is read through Robolectric shadows.
 */
package com.lordefen.ringtoneunlimited;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordefen.ringtoneunlimited.app.App;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PreviewTest extends AppTestBase {

    @Before
    public void openFolder() {
        // Runs before every test so each starts inside Pop Hits, where the rows tapped below are
        // listed.
        click("Pop Hits", R.id.root);
    }

    @Test
    public void tapCachesAndPlaysSecondTapStops() throws Exception {
        click("Morning Beat", R.id.root);
        // The request read here is the one the tap queued; its URL is the catalog base URL checked
        // in StartTest followed by morning-beat.mp3.
        DownloadManager.Request request = DownloadManagerWithFileNames.last;
        assertEquals("http://localhost:8080/ringtones/morning-beat.mp3", shadowOf(request).getUri().toString());
        String path = shadowOf(request).getDestination().getPath();
        // The destination keeps the display name: the external root, then the download cache path,
        // then Morning Beat.mp3, the folder where UtilsTest shows isFileExists also looks.
        assertEquals(Environment.getExternalStorageDirectory() + Environment.getDownloadCacheDirectory().getPath()
                + "/Morning Beat.mp3", path);
        // The destination is made playable before the download finishes, since playback starts as
        // soon as it succeeds.
        playable(path);

        finishDownload(DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(App.getMediaPlayer().isPlaying());
        // A successful finish starts playback and shows the row's progress ring; the next tap on
        // the same row stops both.
        assertEquals(View.VISIBLE, row("Morning Beat").findViewById(R.id.progress).getVisibility());

        click("Morning Beat", R.id.root);
        assertFalse(App.getMediaPlayer().isPlaying());
        assertEquals(View.GONE, row("Morning Beat").findViewById(R.id.progress).getVisibility());

        // Leaving the screen stops the cached file's preview and its progress loop.
        click("Morning Beat", R.id.root);
        assertTrue(App.getMediaPlayer().isPlaying());
        // callActivityOnPause drives only the pause callback; the activity stays alive, so its
        // rows can still be read.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertFalse(App.getMediaPlayer().isPlaying());
        CircularProgressBar progress = row("Morning Beat").findViewById(R.id.progress);
        // The progress is set by hand and the looper idled: a progress loop still running after
        // pause could overwrite 50 during idle, so an unchanged value shows none remains.
        progress.setProgress(50);
        idle();
        // The delta of 0 makes the float comparison exact.
        assertEquals(50, progress.getProgress(), 0);
    }

    @Test
    public void offlineAndNotCachedOffersRetry() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before being cleared to null so the retry step can restore
        // the same NetworkInfo.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click("Summer Dance", R.id.root);
        assertEquals("No internet connection", snackbar());
        // A request count of zero shows the offline tap queued no download.
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // snackbar_action is the design library's id for the snackbar button; pressed after the
        // network is restored, then idled, it queues exactly one request.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertEquals(1, shadowOf(downloadManager()).getRequestCount());
    }

    @Test
    public void cachedFileThePlayerRejectsIsReportedCorruptedEvenOffline() throws Exception {
        // The file is written into the ringtone folder first so the tap finds it cached;
        // addException makes the shadow player throw IOException for that path.
        File file = write(ringtoneFile("City Lights.mp3"));
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("bad header"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the network shows the corrupted report does not depend on being online.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        click("City Lights", R.id.root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_ringtone_corrupted),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The alert cannot be canceled, so its positive button is the way out; after it the row's
        // play icon is back to ic_play_arrow.
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.drawable.ic_play_arrow, shadowOf(((ImageView) row("City Lights").findViewById(R.id.icon_play)).getDrawable()).getCreatedFromResId());
    }
}
