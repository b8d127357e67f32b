/*
 * Fetches audio files through the system DownloadManager, either into the public Ringtones folder
 * (download) or into a cache folder under external storage (cache), and reports each outcome to a
 * single listener. Files already on disk are reported at once with no request; otherwise the
 * completion receiver is registered and the enqueued id is recorded. The receiver skips broadcasts
 * for other ids, unregisters itself on success or failure and, for a download() request, copies
 * the file into Notifications and starts a media scan. The listener, filename and
 * downloadReference are shared fields, so one instance follows one pending request at a time.
 */
package com.lordefen.ringtoneunlimited.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lordefen.ringtoneunlimited.R;
import com.lordefen.ringtoneunlimited.app.App;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadUtils {

    private final static String DIRECTORY_RINGTONES = Environment.DIRECTORY_RINGTONES;
    private final static String DIRECTORY_NOTIFICATIONS = Environment.DIRECTORY_NOTIFICATIONS;
    /**
     * getAbsolutePath always starts with a slash, so the path builders below append this straight
     * after the storage root with no separator.
     */
    private final static String CACHE_DIRECTORY = Environment.getDownloadCacheDirectory().getAbsolutePath();

    private DownloadManager downloadManager;
    private IntentFilter intentFilter;
    /**
     * Non-null only while a download() request is pending; the receiver reads it to tell a
     * download() from a cache().
     */
    private String filename;
    private OnDownloadCompletionListener onDownloadCompletionListener;
    /**
     * Id returned by enqueue; the receiver compares every broadcast against it.
     */
    private long downloadReference;

    public DownloadUtils(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    }

    public interface OnDownloadCompletionListener {
        public void onDownloadComplete(boolean completed, String absolutePath);
    }

    private BroadcastReceiver receiverDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no id gives -1, which enqueue never returns, so it is skipped.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            // Broadcasts for other downloads leave the receiver registered and waiting.
            if (downloadReference == downloadId) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                // A download removed before it finished has no row left; it counts as failed.
                boolean found = cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = found ? cursor.getInt(columnIndex) : DownloadManager.STATUS_FAILED;
                int columnFileName = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                String downloadedFilePath = found ? cursor.getString(columnFileName) : null;
                cursor.close();

                // Any other status produces no callback and keeps the receiver registered.
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Unregistered before the callback so no later broadcast reaches this
                        // receiver until the next enqueue registers it again.
                        context.unregisterReceiver(receiverDownloadComplete);
                        // Uses the filename stored by download(), so the finished ringtone is also
                        // placed in Notifications. A cache() download has none and is left as it is.
                        if (filename != null) {
                            copyFile(getRingtonesDirPath(), filename, getNotificationsDirPath());
                            // Only the Ringtones file reported by DownloadManager is scanned here;
                            // the Notifications copy gets no scan.
                            scanMedia(downloadedFilePath);
                        }
                        onDownloadCompletionListener.onDownloadComplete(true, downloadedFilePath);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        context.unregisterReceiver(receiverDownloadComplete);
                        onDownloadCompletionListener.onDownloadComplete(false, downloadedFilePath);
                        break;
                }
            }
        }
    };

    /**
     * Picks one of three paths: the file is already in Ringtones, so it is reported and both
     * copies are scanned; it is only in the cache, so it is moved to Ringtones, reported, copied
     * to Notifications and scanned; or it is fetched, with the callback coming later from the
     * receiver.
     */
    public void download(Context context, String url, String filename,
                         OnDownloadCompletionListener onDownloadCompletionListener) {
        this.onDownloadCompletionListener = onDownloadCompletionListener;
        // Cleared first so that only the enqueue branch leaves a name for the receiver to copy.
        this.filename = null;

        // This check also creates the Notifications copy when it is missing, so both scans below
        // point at files.
        if (isDownloadedFileExists(filename)) {
            onDownloadCompletionListener.onDownloadComplete(true, getAbsoluteRingtoneFilePath(filename));
            scanMedia(getAbsoluteRingtoneFilePath(filename));
            scanMedia(getAbsoluteNotificationFilePath(filename));

        } else if (isCacheFileExists(filename)) {
            moveFile(getCacheDirPath(), filename, getRingtonesDirPath());
            // The listener runs before the copy to Notifications and the scans, so it gets the
            // Ringtones path while the second copy is still being made.
            onDownloadCompletionListener.onDownloadComplete(new File(getAbsoluteRingtoneFilePath(filename)).exists(),
                    getAbsoluteRingtoneFilePath(filename));
            copyFile(getRingtonesDirPath(), filename, getNotificationsDirPath());
            scanMedia(getAbsoluteRingtoneFilePath(filename));
            scanMedia(getAbsoluteNotificationFilePath(filename));

        } else {
            this.filename = filename;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription(url);
            request.setTitle(context.getString(R.string.progress_downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Puts the file at the storage root plus the Ringtones folder plus filename, the same
            // place getAbsoluteRingtoneFilePath checks later.
            request.setDestinationInExternalPublicDir(DIRECTORY_RINGTONES, filename);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setVisibleInDownloadsUi(false);
            request.allowScanningByMediaScanner();

            // Registered on every enqueue; only a successful or failed status for this id
            // unregisters it.
            context.registerReceiver(receiverDownloadComplete, intentFilter);
            downloadReference = downloadManager.enqueue(request);
        }
    }

    /**
     * Checks the cache first and Ringtones second and returns the first path found, without
     * copying or scanning; only a missing file starts a request.
     */
    public void cache(Context context, String url, String filename,
                      OnDownloadCompletionListener onDownloadCompletionListener) {
        this.onDownloadCompletionListener = onDownloadCompletionListener;

        if (isCacheFileExists(filename)) {
            onDownloadCompletionListener.onDownloadComplete(true, getAbsoluteCachedFilePath(filename));

        } else if (isDownloadedFileExists(filename)) {
            onDownloadCompletionListener.onDownloadComplete(true, getAbsoluteRingtoneFilePath(filename));

        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription(url);
            request.setTitle(context.getString(R.string.progress_downloading));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // CACHE_DIRECTORY is not a standard public folder, so the file is named in full:
            // getAbsoluteCachedFilePath builds the location under external storage.
            request.setDestinationUri(Uri.fromFile(new File(getAbsoluteCachedFilePath(filename))));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setVisibleInDownloadsUi(false);
            request.allowScanningByMediaScanner();

            // This request replaces any pending download(), and its file is not copied on completion.
            this.filename = null;
            context.registerReceiver(receiverDownloadComplete, intentFilter);
            downloadReference = downloadManager.enqueue(request);
        }
    }

    /**
     * True when the name exists in either Ringtones or the cache folder; the Notifications folder
     * is not checked.
     */
    public boolean isFileExists(String filename) {
        File file = new File(getAbsoluteRingtoneFilePath(filename));
        if (!file.exists()) {
            file = new File(getAbsoluteCachedFilePath(filename));
            if (!file.exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Besides answering, this fills in a missing Notifications copy from Ringtones, so a call can
     * write to storage.
     */
    public boolean isDownloadedFileExists(String filename) {
        File file = new File(getAbsoluteRingtoneFilePath(filename));
        if (file.exists()) {
            File notif = new File(getAbsoluteNotificationFilePath(filename));
            if (!notif.exists()) {
                copyFile(getRingtonesDirPath(), filename, getNotificationsDirPath());
            }
        }
        return file.exists();
    }

    public boolean isCacheFileExists(String filename) {
        File file = new File(getAbsoluteCachedFilePath(filename));
        return file.exists();
    }

    /**
     * Example: a storage root of /sdcard and a filename of a.mp3 give /sdcard/Ringtones/a.mp3.
     */
    private String getAbsoluteRingtoneFilePath(String filename) {
        return new StringBuilder()
                .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append("/")
                .append(DIRECTORY_RINGTONES)
                .append("/")
                .append(filename).toString();
    }

    private String getAbsoluteNotificationFilePath(String filename) {
        return new StringBuilder()
                .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append("/")
                .append(DIRECTORY_NOTIFICATIONS)
                .append("/")
                .append(filename).toString();
    }

    /**
     * No slash goes between the root and CACHE_DIRECTORY, because that value already begins with
     * one.
     */
    private String getAbsoluteCachedFilePath(String filename) {
        return new StringBuilder()
                .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(CACHE_DIRECTORY)
                .append("/")
                .append(filename).toString();
    }

    private String getRingtonesDirPath() {
        return new StringBuilder()
                .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append("/")
                .append(DIRECTORY_RINGTONES).toString();
    }

    private String getNotificationsDirPath() {
        return new StringBuilder()
                .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append("/")
                .append(DIRECTORY_NOTIFICATIONS).toString();
    }

    private String getCacheDirPath() {
        return new StringBuilder()
                .append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(CACHE_DIRECTORY).toString();
    }

    /**
     * Copies the file, then deletes the source. The source is removed only if the whole copy
     * finished without an exception. Errors are only logged, and download() checks the moved file.
     * The file keeps its name in the output folder.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {
            // mkdirs also creates any missing parent folders of the target.
            File dir = new File(outputPath); //create the directory if not exists
            if (!dir.exists()) {
                dir.mkdirs();
            }

            in = new FileInputStream(inputPath + "/" + inputFile);
            // An existing file with the same name in the output folder is overwritten.
            out = new FileOutputStream(outputPath + "/" + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks; read returns -1 at end of file.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Each stream is closed and nulled here, so on success the closeQuietly calls in
            // finally do nothing.
            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;

            // Reached only after both streams closed without an exception.
            new File(inputPath + "/" + inputFile).delete();

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Same copy steps as moveFile without deleting the source; errors are only logged, so callers
     * get no signal that the copy failed.
     */
    private void copyFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {
            File dir = new File(outputPath); //create the directory if not exists
            if (!dir.exists()) {
                dir.mkdirs();
            }

            in = new FileInputStream(inputPath + "/" + inputFile);
            out = new FileOutputStream(outputPath + "/" + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Closing and nulling here leaves the finally block only the streams an exception left
            // open.
            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Closes a stream that an I/O error left open.
     */
    private static void closeQuietly(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Sent through the application context, so a scan can be started without an activity.
     */
    private void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        App.getApp().sendBroadcast(scanFileIntent);
    }

    /**
     * Removes a folder tree depth first; files and subfolders that fail to delete are not
     * reported, and the result is only whether the path itself was deleted. A path that does not
     * exist returns false from path.delete().
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }
}
