/*
 * Maps an integer code to a marker type, where each constant's code is its declaration position
 * and any unmatched code returns ERROR.
 */
package ru.garletia.model;

public enum MarkerTypeEnums {

    ERROR, MARKER_TYPE_EDU, MARKER_TYPE_HOUSE, MARKER_TYPE_ADMIN, MARKER_TYPE_USER;

    private final int value;

    MarkerTypeEnums() {
        value = ordinal();
    }

    public static MarkerTypeEnums getByCode(int code) {
        for (MarkerTypeEnums e : values()) {
            if (code == e.value) return e;
        }
        return ERROR;
    }

}
