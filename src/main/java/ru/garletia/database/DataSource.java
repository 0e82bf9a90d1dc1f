package ru.garletia.database;

import android.database.sqlite.SQLiteDatabase;

import ru.garletia.App;

/**
 * Connection to "garletia.db" shared by its data sources: open before use, close after.
 */
public abstract class DataSource {

    /**
     * Built along with the object, so App.inst() must already be set.
     */
    private final DBHelper dbHelper = new DBHelper(App.inst());
    protected SQLiteDatabase database;

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // After this, isOpen() is false until open() is called again.
        dbHelper.close();
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }
}
