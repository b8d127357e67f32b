package com.lordefen.ringtoneunlimited.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lordefen.ringtoneunlimited.interfaces.IntentUtilsListener;

/**
 * Starts the browser, the store page and the contact picker. The picked contact comes back
 * through onActivityResult, which the host activity forwards.
 */
public class IntentUtils {

    private static final int REQUEST_PICK_CONTACT = 1;

    private Activity activity;
    private IntentUtilsListener intentUtilsListener;

    public IntentUtils(Activity activity) {
        this.activity = activity;
    }

    public void setIntentUtilsListener(IntentUtilsListener intentUtilsListener) {
        this.intentUtilsListener = intentUtilsListener;
    }

    public void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void pickContact() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                REQUEST_PICK_CONTACT);
    }

    /**
     * Only a contact actually picked reaches the listener; a cancelled picker is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == Activity.RESULT_OK
                && data != null && intentUtilsListener != null) {
            intentUtilsListener.onContactPicked(data.getData());
        }
    }

    public static void goToMarket(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(Constants.GOOGLE_PLAY_URL + activity.getPackageName())));
    }
}
