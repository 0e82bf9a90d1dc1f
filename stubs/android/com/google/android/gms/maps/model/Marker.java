/*
 * Stand-in for Google Maps' Marker (play-services-maps). Markers are made only by GoogleMap.addMarker,
 * which subclasses this to show the info window on its own map.
 */
package com.google.android.gms.maps.model;

public abstract class Marker {

    private final String mTitle;
    private final LatLng mPosition;

    protected Marker(MarkerOptions options) {
        mTitle = options.getTitle();
        mPosition = options.getPosition();
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    /**
     * Shows this marker's snippet on its map; only one info window shows at a time.
     */
    public abstract void showInfoWindow();
}
