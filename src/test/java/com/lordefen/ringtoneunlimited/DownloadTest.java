/*
 * Opens "Pop Hits", previews a ringtone, presses its download button and chooses a bottom sheet
 * entry. It then checks the files written, the rows recorded under the MediaStore and Contacts
 * authorities, system settings, snackbar text, the download count and the rate dialog. A download
 * finishes only when the test calls finishPreview or finishDownload. A file written with
 * downloadedBefore lets each entry act without enqueuing anything.
 */
package com.lordefen.ringtoneunlimited;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.GridView;

import com.cocosw.bottomsheet.BottomSheet;
import com.lordefen.ringtoneunlimited.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    /**
     * Both record what the app inserts or updates under their authority; media rows get ids 1, 2
     * and so on in insert order.
     */
    private RecordingProvider media;
    private RecordingProvider contacts;

    @Before
    public void openFolder() {
        // Registered before the folder opens, so every write the app makes in the test lands in
        // these two.
        media = Robolectric.setupContentProvider(RecordingProvider.class, MediaStore.AUTHORITY);
        contacts = Robolectric.setupContentProvider(RecordingProvider.class, ContactsContract.AUTHORITY);
        click("Pop Hits", R.id.root);
    }

    /**
     * Previews the ringtone, which shows its download button, and presses it.
     */
    private void openSheet(String ringtone) {
        click(ringtone, R.id.root);
        click(ringtone, R.id.btn_download);
    }

    /**
     * Finishes the preview's download, registering the file with the player on success.
     */
    private File finishPreview(int status) throws Exception {
        // The preview's request is the last one enqueued at this point, so its destination is read
        // before it finishes.
        File file = new File(shadowOf(DownloadManagerWithFileNames.last).getDestination().getPath());
        playable(file.getPath());
        finishDownload(status);
        return file;
    }

    private void choose(int menuItemId) {
        // The sheet is the latest dialog; its grid lists menu items, which are matched by id.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == menuItemId) {
                // Clicks position i with id i, as a tap on that cell would; the looper is idled so
                // the choice's work runs.
                grid.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + menuItemId);
    }

    @Test
    public void withoutNoAdsTheNeverFilledInterstitialLetsTheSheetOpenAtOnce() {
        openSheet("Morning Beat");
        // The sheet must be the latest dialog right after the press, with nothing else to finish
        // first.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheet);
        assertTrue(sheet.isShowing());
    }

    @Test
    public void setAsRingtoneDownloadsKeepsNotificationCopyScansAndSetsDefault() throws Exception {
        openSheet("Morning Beat");
        // The preview's own download fails; the ringtone is then downloaded anew.
        finishPreview(DownloadManager.STATUS_FAILED);
        choose(R.id.miSetRingtone);
        // This second request is the ringtone's own, enqueued by the chosen entry.
        DownloadManager.Request request = finishDownload(DownloadManager.STATUS_SUCCESSFUL);

        File ringtone = ringtoneFile("Morning Beat.mp3");
        assertEquals(ringtone.getPath(), shadowOf(request).getDestination().getPath());
        // A copy is also kept under Notifications with the same file name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Notifications/Morning Beat.mp3").exists());
        // A media-scan broadcast must have been sent for the exact ringtone path.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                        && ringtone.getPath().equals(i.getData().getPath())));
        // The first media insert carries the ringtone's path and the ringtone flag.
        assertEquals(ringtone.getPath(), media.values.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(media.values.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The default ringtone setting ends with the path of the uri that insert returned, here
        // the one for row 1.
        assertTrue(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE)
                .endsWith(media.uris.get(0).getPath()));
        assertEquals("Ringtone set as default", snackbar());
        assertEquals(1, Prefs.getPrefs().getDownloadsCount());
    }

    @Test
    public void failedDownloadReportsErrorAndCountsNothing() throws Exception {
        openSheet("Morning Beat");
        finishPreview(DownloadManager.STATUS_FAILED);
        choose(R.id.miSetRingtone);
        // The ringtone's request fails after the preview failed too, so nothing is counted and no
        // media row is written.
        finishDownload(DownloadManager.STATUS_FAILED);
        assertEquals("The ringtone could not be downloaded", snackbar());
        assertEquals(0, Prefs.getPrefs().getDownloadsCount());
        assertTrue(media.values.isEmpty());
    }

    @Test
    public void downloadCancelledInTheSystemCountsAsFailed() throws Exception {
        openSheet("Morning Beat");
        finishPreview(DownloadManager.STATUS_FAILED);
        choose(R.id.miSetRingtone);
        // The progress dialog shown after choosing is the latest dialog; it must close even though
        // no status comes back.
        Dialog progress = ShadowDialog.getLatestDialog();
        long id = shadowOf(DownloadManagerWithFileNames.last).getId();
        // Removing the request leaves the status query without a row, the case of a download
        // cancelled in the system.
        downloadManager().remove(id);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertFalse(progress.isShowing());
        assertEquals(0, Prefs.getPrefs().getDownloadsCount());
    }

    @Test
    public void previewedRingtoneGoesFromCacheToThePickedContact() throws Exception {
        openSheet("City Lights");
        File cached = finishPreview(DownloadManager.STATUS_SUCCESSFUL);
        choose(R.id.miAssignToContact);
        // The cached preview file is moved away, not copied, and a notification copy appears.
        assertFalse(cached.exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Notifications/City Lights.mp3").exists());

        // Choosing the contact entry started the contact picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        // The result goes through the activity's onActivityResult into IntentUtils, which calls
        // the listener with contact 7's uri.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(contact));
        idle();

        // The contact is updated at the picked uri, and its custom ringtone is the file's new
        // place under Ringtones.
        assertEquals(contact, contacts.uris.get(0));
        assertEquals(ringtoneFile("City Lights.mp3").getPath(),
                contacts.values.get(0).getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Contact ringtone changed", snackbar());
        // Only the preview was ever enqueued; the contact got the cached file.
        assertEquals(1, shadowOf(downloadManager()).getRequestCount());
    }

    /**
     * A ringtone downloaded before: it plays at once and its download finishes at once.
     */
    private void downloadedBefore(String ringtone) throws Exception {
        File file = write(ringtoneFile(ringtone + ".mp3"));
        playable(file.getPath());
    }

    private void applyAsDefault(int menuItemId, String message, String setting, String flag, int row) {
        // The folder stays open after earlier choices, so the row's download button is pressed
        // again without a new preview.
        click("Summer Dance", R.id.btn_download);
        choose(menuItemId);
        assertEquals(message, snackbar());
        // The setting must end with the path of the media uri recorded at the given index of uris.
        assertTrue(Settings.System.getString(activity.getContentResolver(), setting)
                .endsWith(media.uris.get(row).getPath()));
        assertTrue(media.values.get(row).getAsBoolean(flag));
    }

    @Test
    public void downloadedFileIsAppliedAtOnceForEachEntryAndCancelDoesNothing() throws Exception {
        downloadedBefore("Summer Dance");
        openSheet("Summer Dance");
        // Cancel neither counts a download nor writes anything.
        choose(R.id.miCancel);
        assertEquals(0, Prefs.getPrefs().getDownloadsCount());

        applyAsDefault(R.id.miSetAsDefaultNotification, "Set as default notification",
                Settings.System.NOTIFICATION_SOUND, MediaStore.Audio.Media.IS_NOTIFICATION, 0);
        // The alarm's insert is refused because the path already has row 1, so it appears as an
        // update recorded at index 1 against the same uri.
        applyAsDefault(R.id.miSetAlarm, "Set as default alarm",
                Settings.System.ALARM_ALERT, MediaStore.Audio.Media.IS_ALARM, 1);
        // The file's one row serves both, and stays a notification.
        assertEquals(media.uris.get(0), media.uris.get(1));
        assertFalse(media.values.get(1).containsKey(MediaStore.Audio.Media.IS_NOTIFICATION));

        click("Summer Dance", R.id.btn_download);
        choose(R.id.miSaveFile);
        assertEquals("Ringtone saved", snackbar());
        // Three counted: notification, alarm and save; cancel added nothing.
        assertEquals(3, Prefs.getPrefs().getDownloadsCount());
        // No request was enqueued, since the file was on disk from the start.
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
    }

    @Test
    public void rateDialogShowsFromTheSecondDownloadUntilRateIsPressed() throws Exception {
        downloadedBefore("Summer Dance");
        openSheet("Summer Dance");
        choose(R.id.miSaveFile);
        // The first download, count 1, shows no rate dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Downloads two and three each show the rate dialog. The negative button on the first lets
        // it come back; the positive button on the second opens the store page.
        for (int later = 0; later < 2; later++) {
            click("Summer Dance", R.id.btn_download);
            choose(R.id.miSaveFile);
            AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(rate.isShowing());
            rate.getButton(later == 0 ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lordefen.ringtoneunlimited",
                store.getDataString());

        click("Summer Dance", R.id.btn_download);
        choose(R.id.miSaveFile);
        // Once rate was pressed, the fourth download shows no rate dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(4, Prefs.getPrefs().getDownloadsCount());
    }

    /**
     * Plays MediaStore and Contacts: keeps what is inserted or updated, knows each row's type, and
     * as MediaStore finds a file's row and refuses a second one.
     */
    public static class RecordingProvider extends ContentProvider {

        /**
         * One entry per insert or update, at the same index as its values.
         */
        final List<Uri> uris = new ArrayList<>();
        final List<ContentValues> values = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues row) {
            // A path that already has a row makes insert return null, the refusal the app must
            // handle by updating.
            if (rowOf(row.getAsString(MediaStore.MediaColumns.DATA)) > 0) {
                return null;
            }
            values.add(row);
            // The id is the list size after adding, so the first insert gets /1 and rowOf finds it
            // as 1.
            uris.add(ContentUris.withAppendedId(uri, values.size()));
            return uris.get(uris.size() - 1);
        }

        @Override
        public int update(Uri uri, ContentValues row, String selection, String[] selectionArgs) {
            // Records the values under the uri given and reports one row changed whatever the
            // selection.
            values.add(row);
            uris.add(uri);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            // A numeric last segment n gives the MIME type stored in entry n - 1; any other uri
            // has no type.
            String id = uri.getLastPathSegment();
            return TextUtils.isDigitsOnly(id)
                    ? values.get(Integer.parseInt(id) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the first selection argument is used, as the file path to look up.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
            int row = rowOf(selectionArgs[0]);
            if (row > 0) {
                cursor.addRow(new Object[]{row});
            }
            return cursor;
        }

        private int rowOf(String path) {
            for (int i = 0; i < values.size(); i++) {
                if (path.equals(values.get(i).getAsString(MediaStore.MediaColumns.DATA))) {
                    return i + 1;
                }
            }
            // Zero means no row, since ids start at 1.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is deleted; zero rows are reported.
            return 0;
        }
    }
}
