/*
 * Names the three dialog buttons: positive, neutral and negative.
 */
package ru.garletia.ui.materialDialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
