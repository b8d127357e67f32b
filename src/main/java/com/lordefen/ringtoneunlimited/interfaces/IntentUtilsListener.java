/*
 * A single callback that receives the Uri passed back by the contact pick.
 */
package com.lordefen.ringtoneunlimited.interfaces;

import android.net.Uri;

public interface IntentUtilsListener {
    void onContactPicked(Uri uri);
}
