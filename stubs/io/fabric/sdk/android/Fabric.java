/*
 * Stand-in for Fabric, which starts the crash-report kits: there is no service to start them on.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
