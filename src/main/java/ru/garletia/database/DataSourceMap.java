/*
 * Stores map locations in the file managed by DBHelperMap. Each public read or write opens the
 * database, runs one statement and closes the helper before it returns. Rows are found by the name
 * text or by _id, and they are converted to and from MapLocationItem by column position.
 * App.inst() must already be set when an instance is constructed.
 */
package ru.garletia.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import ru.garletia.App;
import ru.garletia.model.MapLocationItem;

/**
 * Saved map locations. Every call opens the database and closes it again, so the file can be
 * deleted between calls.
 */
public class DataSourceMap {

    /**
     * Positions 0 to 5 here are the indexes cursorToLocation reads.
     */
    private static final String[] ALL_COLUMNS = {DBHelperMap.COLUMN_ID, DBHelperMap.COLUMN_NAME,
            DBHelperMap.COLUMN_DESCRIPTION, DBHelperMap.COLUMN_LATITUDE, DBHelperMap.COLUMN_LONGITUDE,
            DBHelperMap.COLUMN_TYPE};

    private DBHelperMap dbHelper;

    public DataSourceMap() {
        // App.inst() must already be set.
        dbHelper = new DBHelperMap(App.inst());
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * @return все локации в порядке добавления
     */
    public List<MapLocationItem> getAll() {
        List<MapLocationItem> list = new ArrayList<>();
        // If the file was deleted, getWritableDatabase creates it again and onCreate makes an
        // empty table.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(DBHelperMap.TABLE_LOCATIONS, ALL_COLUMNS,
                null, null, null, null, DBHelperMap.COLUMN_ID);
        while (cursor.moveToNext())
            list.add(cursorToLocation(cursor));
        cursor.close();
        // The cursor is closed before the database, because closing the helper makes any cursor
        // still open unusable.
        close();
        return list;
    }

    /**
     * @return первая локация с этим названием или null
     */
    public MapLocationItem get(String title) {
        MapLocationItem location = null;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(DBHelperMap.TABLE_LOCATIONS, ALL_COLUMNS,
                DBHelperMap.COLUMN_NAME + " = ?", new String[]{title}, null, null, DBHelperMap.COLUMN_ID);
        if (cursor.moveToFirst())
            location = cursorToLocation(cursor);
        cursor.close();
        close();
        return location;
    }

    public void add(MapLocationItem location) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // No id is put, so SQLite assigns a new _id; the MapLocationItem passed in keeps id 0.
        database.insert(DBHelperMap.TABLE_LOCATIONS, null, locationToValues(location));
        close();
    }

    /**
     * Переписывает локацию с id location.getId()
     */
    public void update(MapLocationItem location) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Matches by _id, so an item that still has id 0, never read back from the table, matches
        // no row and nothing changes.
        database.update(DBHelperMap.TABLE_LOCATIONS, locationToValues(location),
                DBHelperMap.COLUMN_ID + " = ?", new String[]{String.valueOf(location.getId())});
        close();
    }

    public void delete(long id) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete(DBHelperMap.TABLE_LOCATIONS, DBHelperMap.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)});
        close();
    }

    private ContentValues locationToValues(MapLocationItem location) {
        ContentValues values = new ContentValues();
        values.put(DBHelperMap.COLUMN_NAME, location.getName());
        values.put(DBHelperMap.COLUMN_DESCRIPTION, location.getDescription());
        values.put(DBHelperMap.COLUMN_LATITUDE, location.getLatitude());
        values.put(DBHelperMap.COLUMN_LONGITUDE, location.getLongitude());
        values.put(DBHelperMap.COLUMN_TYPE, location.getType());
        return values;
    }

    private MapLocationItem cursorToLocation(Cursor cursor) {
        // Columns 3 and 4 hold latitude and longitude, which are combined back into one LatLng.
        return new MapLocationItem(cursor.getLong(0), new LatLng(cursor.getDouble(3), cursor.getDouble(4)),
                cursor.getString(1), cursor.getString(2), cursor.getInt(5));
    }
}
