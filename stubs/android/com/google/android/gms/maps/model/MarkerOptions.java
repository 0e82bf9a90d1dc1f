/*
 * Stand-in for Google Maps' MarkerOptions (play-services-maps): what a new marker looks like.
 */
package com.google.android.gms.maps.model;

/**
 * Holds only title, snippet, position and icon; the real class also has anchor, alpha, rotation,
 * draggable and more.
 */
public final class MarkerOptions {

    private String mTitle;
    private String mSnippet;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
