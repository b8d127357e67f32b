/*
 * Static helpers that read device state through the application-wide App context: display size, dp
 * to pixel conversion, folder creation with an optional .nomedia marker, a network check, a hashed
 * device id and a Play services check.
 */
package com.lordefen.ringtoneunlimited.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lordefen.ringtoneunlimited.app.App;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EnvUtils {

    /**
     * Returns null when there is no default display; on API 13 and later it uses getSize, and if
     * that throws it falls back to the width and height getters.
     */
    public static Point getDisplaySize() {
        Point displaySize = new Point(0, 0);
        WindowManager wm = (WindowManager) App.getApp().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            displaySize = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                display.getSize(displaySize);
            } catch (Exception e) {
                Log.d("GLITCH", e.getMessage());
                getDisplaySize(displaySize, display);
            }
        } else {
            getDisplaySize(displaySize, display);
        }
        return displaySize;
    }

    private static void getDisplaySize(Point displaySize, Display display) {
        try {
            displaySize.x = display.getWidth();
            displaySize.y = display.getHeight();
        } catch (Exception e) {
            Log.d("GLITCH", e.getMessage());
            // Fixed size used when even the width and height getters throw.
            displaySize.x = 240;
            displaySize.y = 320;
        }
    }

    public static int convertDpToPixel(float dp) {
        DisplayMetrics metrics = App.getApp().getResources().getDisplayMetrics();
        // Scales by densityDpi over 160; for example, 10 dp at 480 dpi gives 10 * 3 = 30 px, and
        // the int cast drops fractions, so 1.5 dp at 240 dpi gives 2.25 and returns 2.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    public static void createDirIfNotExist(final String filePath) {
        final File dir = new File(filePath);
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static void createDirIfNotExist(final String folder, final boolean noMedia) {
        createDirIfNotExist(folder);
        if (noMedia) {
            // The .nomedia file tells the media scanner to skip this folder.
            File noMediaFile = new File(folder + "/.nomedia");
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null appdir gives just the storage root; "x" gives the root plus "/x".
     */
    public static String getExternalPath(final String appdir) {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + (appdir == null ? "" : "/" + appdir);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // False when no network is active or the active one is not connected.
        return ni != null && ni.isConnected();
    }

    public static String getDeviceId(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Example: any ANDROID_ID becomes 32 uppercase hex characters; if MD5 is unavailable md5
        // returns an empty string and so does this.
        return md5(androidId).toUpperCase();
    }

    private static String md5(String s) {
        String digest = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255, and %02x keeps a leading
                // zero, so a byte of 10 becomes "0a".
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            }
            digest = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * True only for SUCCESS; any other result just returns false and shows no dialog.
     */
    public static boolean checkPlayServices(Activity context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }
}
