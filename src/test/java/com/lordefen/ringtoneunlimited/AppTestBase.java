/*
 * Prepares each Robolectric test. It clears preference singletons, runs async tasks inline, fixes
 * the Android id and external storage, then starts MainActivity and lets its looper run.
 * Subclasses read the screen with rows, row, title and snackbar, and act with click, which idles
 * the looper so posted work has run. A download finishes only when a test calls finishDownload,
 * which writes the file on success, sets the status and sends the completion broadcast. The
 * DownloadManager shadow remembers the last enqueued request and answers status and file-name
 * queries from it.
 */
package com.lordefen.ringtoneunlimited;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordefen.ringtoneunlimited.activities.MainActivity;
import com.lordefen.ringtoneunlimited.fragments.dialogs.RateDialog;
import com.lordefen.ringtoneunlimited.utils.Prefs;
import com.lordefen.ringtoneunlimited.utils.Prefs_;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher does, and plays the parts of the system that Robolectric
 * does not: finishing downloads and naming their local files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DownloadManagerWithFileNames.class)
public abstract class AppTestBase {

    /**
     * A new instance is built before every test, already set up and idled.
     */
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // Each test is a new process: singletons holding an earlier test's preferences go.
        setStatic(Prefs.class, "sharedPrefs", null);
        // Prefs_ is cleared as well so it builds a fresh instance over the cleared shared
        // preferences.
        setStatic(Prefs_.class, "instance_", null);
        // RateDialog keeps its own static Prefs, which is swapped for a new one so it does not
        // hold the previous test's object.
        setStatic(RateDialog.class, "prefs", new Prefs());
        // Each AsyncTask runs at once on the calling thread, so its result is there when the call
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device always has an id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A device has one external storage root for both calls.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // setup() takes the activity through create, start and resume, as a launch would.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the first layout posted, so the root list's rows exist before the test reads
        // them.
        idle();
    }

    /**
     * Writes a private static field by reflection; a wrong name fails the setup with
     * NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        // Moves the paused main looper clock one second ahead and runs every task due by then;
        // tasks delayed longer stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Reads only the rows the RecyclerView has laid out, so rows scrolled off screen are missing.
     */
    protected List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first laid-out row whose name matches; a missing row fails with the names that
     * were visible.
     */
    protected View row(String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    protected void click(String rowName, int viewId) {
        row(rowName).findViewById(viewId).performClick();
        idle();
    }

    protected String title() {
        return activity.getToolbar().getTitle().toString();
    }

    /**
     * Null when no snackbar is on screen; otherwise the text of the first snackbar found.
     */
    protected String snackbar() {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected static File ringtoneFile(String name) {
        // For example "Morning Beat.mp3" gives <external storage>/Ringtones/Morning Beat.mp3.
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_RINGTONES + "/" + name);
    }

    protected static File write(File file) throws IOException {
        // Parent folders are created first, and three bytes are written so the file exists and is
        // not empty.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Tells the player the file is a 5 s sound, as a decoder would.
     */
    protected static void playable(String path) {
        // Duration 5000 ms and preparation delay 0, so preparing it finishes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    protected static DownloadManager downloadManager() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * The last enqueued request, as the system would finish it: the file written on success.
     */
    protected DownloadManager.Request finishDownload(int status) throws IOException {
        // The request enqueued most recently; a test must have caused an enqueue before calling
        // this.
        DownloadManager.Request request = DownloadManagerWithFileNames.last;
        long id = shadowOf(request).getId();
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // The file is written before the status and broadcast, so the app finds it when it
            // reacts.
            write(new File(shadowOf(request).getDestination().getPath()));
        }
        shadowOf(request).setStatus(status);
        // The id extra lets the app's receiver match the broadcast to its own request.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        return request;
    }

    @Implements(DownloadManager.class)
    public static class DownloadManagerWithFileNames extends ShadowDownloadManager {

        /**
         * Static, so it is set by whichever enqueue ran last and is read through
         * DownloadManagerWithFileNames.
         */
        static DownloadManager.Request last;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            last = request;
            return super.enqueue(request);
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // The query is taken to name exactly one download, and only its first id is used.
            long id = ((ShadowQuery) Shadow.extract(query)).getIds()[0];
            MatrixCursor cursor = new MatrixCursor(
                    new String[]{DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_FILENAME});
            // A removed download has no row.
            DownloadManager.Request request = getRequest(id);
            if (request != null) {
                // Reports the request's status and its destination path as the local file name.
                cursor.addRow(new Object[]{shadowOf(request).getStatus(), shadowOf(request).getDestination().getPath()});
            }
            return cursor;
        }
    }
}
