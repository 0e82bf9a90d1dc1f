package ru.garletia.ui;

/**
 * Notified when the current group changes
 */

public interface MenuHeaderListener {
    /**
     * Called after the current group changes so that listeners can reload group-dependent data.
     */
    void onCurrentGroupChanged();
}
