/*
 * Holds one map location: a LatLng, a name and description, a type code and a row id. The short
 * constructors give a user marker with empty text and id 0; the full one is used when a row is
 * read back.
 */
package ru.garletia.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Location saved on the map; id 0 means it is not stored yet, and type holds a MarkerTypeEnums
 * code.
 */
public class MapLocationItem {
    private long id;
    private LatLng latLng;
    private String name;
    private String description;
    private int type;

    public MapLocationItem(LatLng latLng) {
        this(latLng, "", "", MarkerTypeEnums.MARKER_TYPE_USER);
    }

    public MapLocationItem(LatLng latLng, String name, String description, MarkerTypeEnums type) {
        // The type is stored as the enum's ordinal, so reordering MarkerTypeEnums constants
        // changes what saved rows mean.
        this(0, latLng, name, description, type.ordinal());
    }

    public MapLocationItem(long id, LatLng latLng, String name, String description, int type) {
        this.id = id;
        this.latLng = latLng;
        this.name = name;
        this.description = description;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Read from latLng, so this needs latLng to be non-null.
     */
    public double getLatitude() {
        return latLng.latitude;
    }

    public double getLongitude() {
        return latLng.longitude;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public int getType() {
        return type;
    }
}
