/*
 * Stand-in for Google Maps' MapsInitializer (play-services-maps): the stand-in map needs no setup.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
