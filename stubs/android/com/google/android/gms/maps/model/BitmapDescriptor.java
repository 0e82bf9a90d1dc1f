/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker image, here just the
 * drawable resource it was made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * Not in the real API: the stand-in map view draws the marker icon from it.
     */
    public int getResourceId() {
        return mResourceId;
    }
}
