/*
 * Stand-in for Crashlytics, the crash-report service: it sends no report.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
