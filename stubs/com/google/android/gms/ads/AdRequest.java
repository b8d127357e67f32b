/*
 * Stand-in for the Google ads request: carries nothing to the stand-in network.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
