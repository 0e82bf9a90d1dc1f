/*
 * Two theme choices, light and dark, with no attached behaviour.
 */
package ru.garletia.ui.materialDialogs;

public enum Theme {
    LIGHT,
    DARK
}
