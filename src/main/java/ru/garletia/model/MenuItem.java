package ru.garletia.model;

import android.graphics.drawable.Drawable;

/**
 * Drawer entry built by DrawerHelper: a title and its icon.
 */
public class MenuItem {
    /**
     * No setters, so changing an entry means building a new one.
     */
    private String title;
    private Drawable icon;

    public MenuItem(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
