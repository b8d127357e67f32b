/*
 * Stand-in for the Google ads listener; the stand-in network never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
