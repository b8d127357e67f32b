/*
 * Makes a file on storage the system default ringtone, notification or alarm sound, or one
 * contact's ringtone. Each default setter builds MediaStore values with only its own role flag
 * true; setRingtone then finds or inserts the file's MediaStore row and passes that row's URI to
 * RingtoneManager for the matching type. The contact setter skips MediaStore and stores the raw
 * path on the contact.
 */
package com.lordefen.ringtoneunlimited.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class RingtoneUtils {

    private static final String DEFAULT_ARTIST = "my_artist";

    /**
     * Writes the file path, not a content URI, into the contact's CUSTOM_RINGTONE column on the
     * given contact URI.
     */
    public static void assignContactRingtone(Activity activity, Uri contactUri, String absoluteFilePath) {
        ContentValues values = new ContentValues(1);
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, absoluteFilePath);
        activity.getContentResolver().update(contactUri, values, null, null);
    }

    public static void setDefaultRingtone(Activity activity, String absoluteFilePath, String title) {
        setRingtone(activity, absoluteFilePath, title, prepareRingtoneContent(absoluteFilePath, title), RingtoneManager.TYPE_RINGTONE);
    }

    public static void setDefaultNotification(Activity activity, String absoluteFilePath, String title) {
        setRingtone(activity, absoluteFilePath, title, prepareNotificationContent(absoluteFilePath, title), RingtoneManager.TYPE_NOTIFICATION);
    }

    public static void setDefaultAlarm(Activity activity, String absoluteFilePath, String title) {
        setRingtone(activity, absoluteFilePath, title, prepareAlarmContent(absoluteFilePath, title), RingtoneManager.TYPE_ALARM);
    }

    /**
     * Does nothing, silently, when the path is null or prepareContent returned null because the
     * file is missing. A file without a MediaStore row gets a new one. A file set before already
     * has one, which a second insert cannot add: that row is updated, keeping its earlier roles.
     */
    private static void setRingtone(Activity activity, String absoluteFilePath, String title, ContentValues content, int type) {
        if (absoluteFilePath != null && content != null) {
            // Picks the MediaStore audio table for the storage volume that holds this path.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(absoluteFilePath);
            Uri newUri;
            // Looks up any existing row whose DATA column equals this exact path.
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{absoluteFilePath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                newUri = ContentUris.withAppendedId(uri, cursor.getLong(0));
                // Example: a file set as ringtone before and now set as notification comes with
                // IS_RINGTONE false, which is removed here, so the update keeps the earlier
                // ringtone flag and adds the notification flag.
                for (String role : new String[]{MediaStore.Audio.Media.IS_RINGTONE,
                        MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM}) {
                    if (!content.getAsBoolean(role)) {
                        content.remove(role);
                    }
                }
                activity.getContentResolver().update(newUri, content, null, null);
            } else {
                newUri = activity.getContentResolver().insert(uri, content);
            }
            if (cursor != null) {
                cursor.close();
            }
            // The type passed in must match the role flag that was set, or the default will point
            // at a row that lacks that role.
            RingtoneManager.setActualDefaultRingtoneUri(activity, type, newUri);
        }
    }

    private static ContentValues prepareRingtoneContent(String absoluteFilePath, String title) {
        return prepareContent(absoluteFilePath, title, true, false, false);
    }

    private static ContentValues prepareNotificationContent(String absoluteFilePath, String title) {
        return prepareContent(absoluteFilePath, title, false, true, false);
    }

    /**
     * The name parameter is stored as the title, the same as the title in the other two.
     */
    private static ContentValues prepareAlarmContent(String absoluteFilePath, String name) {
        return prepareContent(absoluteFilePath, name, false, false, true);
    }

    /**
     * Returns null for an empty path or a missing file, which makes setRingtone do nothing.
     * Otherwise it sets the file size, a fixed audio/mp3 type and a fixed artist, and marks the
     * file as not music.
     */
    private static ContentValues prepareContent(String absoluteFilePath, String title,
                                                boolean isRingtone, boolean isNotification, boolean isAlarm) {
        ContentValues content = null;
        if (!TextUtils.isEmpty(absoluteFilePath)) {
            File file = new File(absoluteFilePath);
            if (file.exists()) {
                content = new ContentValues();
                content.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                content.put(MediaStore.MediaColumns.TITLE, title);
                content.put(MediaStore.MediaColumns.SIZE, file.length());
                content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                content.put(MediaStore.Audio.Media.ARTIST, DEFAULT_ARTIST);
                content.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
                content.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
                content.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
                content.put(MediaStore.Audio.Media.IS_MUSIC, false);
            }
        }

        return content;
    }
}
