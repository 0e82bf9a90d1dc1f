/*
 * Three alignment values, start, center and end, with no behaviour attached.
 */
package ru.garletia.ui.materialDialogs;

public enum GravityEnum {
    START,
    CENTER,
    END,
}
