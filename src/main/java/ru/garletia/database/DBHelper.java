/*
 * Defines the schema of the news, groups, pairs and progress tables in one SQLite file. The
 * column-name constants are package-private so the DataSource classes in this package build their
 * queries from them. onCreate runs only when the file does not exist yet and creates all four
 * tables. Each table has an AUTOINCREMENT _id, and the data sources sort by it to return rows in
 * the order they were added.
 */
package ru.garletia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: groups, their pairs, news and progress. GroupListFragment deletes the
 * whole file by DB_NAME to drop every group at once.
 */
public class DBHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "garletia.db";
    /**
     * onUpgrade runs no statements, so raising this number leaves the existing tables exactly as
     * they are.
     */
    private static final int DB_VERSION = 1;

    /**
     * Shared by all four tables as their AUTOINCREMENT primary key; ids are never reused, even
     * after rows are deleted.
     */
    static final String COLUMN_ID = "_id";

    static final String TABLE_GROUPS = "groups";
    static final String GROUP_NUMBER = "number";
    static final String GROUP_NAME = "name";
    static final String GROUP_DEPARTMENT = "department";
    static final String GROUP_DATE = "date";

    static final String TABLE_PAIRS = "pairs";
    /**
     * A pair points to its group by the group number text, not by groups._id, so changing a
     * group's number leaves its pairs under the old number.
     */
    static final String PAIR_GROUP = "groupnum";
    static final String PAIR_DAY = "day";
    static final String PAIR_TIME = "time";
    static final String PAIR_ROOM = "room";
    /**
     * Stored as INTEGER, while most other fields are TEXT.
     */
    static final String PAIR_COLOR = "color";
    /**
     * Stored as INTEGER; the data sources pass it as String.valueOf(weekType), and the column's
     * INTEGER affinity converts that text back to a number for the comparison.
     */
    static final String PAIR_WEEK_TYPE = "weektype";
    static final String PAIR_SHORT_NAME = "shortname";
    static final String PAIR_SUBJECT_NAME = "subjectname";
    static final String PAIR_LECTURE_NAME = "lecturename";

    static final String TABLE_NEWS = "news";
    static final String NEWS_TITLE = "title";
    static final String NEWS_DESCRIPTION = "description";
    static final String NEWS_DATE = "date";
    static final String NEWS_AUTHOR = "author";
    static final String NEWS_TEXT = "text";
    static final String NEWS_URL = "url";
    static final String NEWS_IMG_URL_LIST = "imgurllist";

    static final String TABLE_PROGRESS = "progress";
    static final String PROGRESS_STUD_ID = "studid";
    /**
     * Kept as TEXT, like the rating and result.
     */
    static final String PROGRESS_SEMESTER_NUM = "semesternum";
    static final String PROGRESS_SUBJECT_NAME = "subjectname";
    static final String PROGRESS_EXAM_TYPE = "examtype";
    static final String PROGRESS_SUBJECT_RATING = "subjectrating";
    static final String PROGRESS_SUBJECT_RESULT = "subjectresult";
    static final String PROGRESS_COLOR = "color";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four tables are created together on first open, so every table exists whenever any
        // data source opens the file.
        db.execSQL("CREATE TABLE " + TABLE_GROUPS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + GROUP_NUMBER + " TEXT, "
                + GROUP_NAME + " TEXT, "
                + GROUP_DEPARTMENT + " TEXT, "
                + GROUP_DATE + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PAIRS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PAIR_GROUP + " TEXT, "
                + PAIR_DAY + " TEXT, "
                + PAIR_TIME + " TEXT, "
                + PAIR_ROOM + " TEXT, "
                + PAIR_COLOR + " INTEGER, "
                + PAIR_WEEK_TYPE + " INTEGER, "
                + PAIR_SHORT_NAME + " TEXT, "
                + PAIR_SUBJECT_NAME + " TEXT, "
                + PAIR_LECTURE_NAME + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_NEWS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NEWS_TITLE + " TEXT, "
                + NEWS_DESCRIPTION + " TEXT, "
                + NEWS_DATE + " TEXT, "
                + NEWS_AUTHOR + " TEXT, "
                + NEWS_TEXT + " TEXT, "
                + NEWS_URL + " TEXT, "
                + NEWS_IMG_URL_LIST + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PROGRESS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PROGRESS_STUD_ID + " TEXT, "
                + PROGRESS_SEMESTER_NUM + " TEXT, "
                + PROGRESS_SUBJECT_NAME + " TEXT, "
                + PROGRESS_EXAM_TYPE + " TEXT, "
                + PROGRESS_SUBJECT_RATING + " TEXT, "
                + PROGRESS_SUBJECT_RESULT + " TEXT, "
                + PROGRESS_COLOR + " INTEGER)");
    }

    /**
     * Runs no statements.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
