/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base), which checks the
 * Google-signed Play services app on the device. Here any installed package named
 * com.google.android.gms counts as that app; tests and the start install one through Robolectric's
 * package manager to stand for a phone that has it.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
