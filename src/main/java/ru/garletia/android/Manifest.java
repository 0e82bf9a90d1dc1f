/*
 * Holds a permission name as a string constant under a nested class.
 */
package ru.garletia.android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "info.androidhive.googlemapsv2.permission.MAPS_RECEIVE";
    }
}
