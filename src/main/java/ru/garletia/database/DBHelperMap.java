package ru.garletia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Map locations, in a database of their own so GMapsActivity can reset the map by deleting the
 * file. The table starts empty; every location in it is one the user saved.
 */
public class DBHelperMap extends SQLiteOpenHelper {

    /**
     * Deleting this file drops every saved location. The next open runs onCreate again and starts
     * with an empty table.
     */
    static final String DB_NAME = "TSUMap.db";
    private static final int DB_VERSION = 1;

    static final String TABLE_LOCATIONS = "locations";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_DESCRIPTION = "description";
    static final String COLUMN_LATITUDE = "latitude";
    static final String COLUMN_LONGITUDE = "longitude";
    static final String COLUMN_TYPE = "type";

    public DBHelperMap(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * @return путь к файлу базы name
     */
    public static String GetDBPath(Context context, String name) {
        // Path inside the app's private database directory. The file does not have to exist yet.
        return context.getDatabasePath(name).getPath();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Coordinates are REAL so they read back as doubles. Type holds the stored marker-type
        // code.
        db.execSQL("CREATE TABLE " + TABLE_LOCATIONS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_LATITUDE + " REAL, "
                + COLUMN_LONGITUDE + " REAL, "
                + COLUMN_TYPE + " INTEGER)");
    }

    /**
     * Empty: version 1 is the only schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
