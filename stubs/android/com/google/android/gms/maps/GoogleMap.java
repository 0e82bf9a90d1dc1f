/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps). It draws no map: it keeps the markers,
 * the shown info window and the camera position, and SupportMapFragment lists the markers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /* markers in the order they were added, with the options that drew them */
    final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    Marker infoWindowMarker;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    /* set by SupportMapFragment while its view exists */
    Runnable onChange;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        changed();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void showInfoWindow() {
                if (markers.containsKey(this)) {
                    infoWindowMarker = this;
                    changed();
                }
            }
        };
        markers.put(marker, options);
        changed();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * A tap on the map area away from the markers: a map click at the camera target.
     */
    void clickMap() {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(mCameraPosition.target);
        }
    }

    /**
     * A tap on a marker's line: a marker click (which, unless its listener consumes it, shows the
     * info window, as on the real map), then a click on that info window.
     */
    void clickMarker(Marker marker) {
        // Unlike the real map, a click the listener leaves unconsumed only shows the info window;
        // it does not move the camera to the marker.
        if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
