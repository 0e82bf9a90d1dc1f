/*
 * Stores grades per student id. insertList writes a whole list inside one transaction and commits
 * only if every insert succeeds. get returns a student's rows in _id order, which is the order
 * they were inserted. open() must be called before any method.
 */
package ru.garletia.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.garletia.model.ProgressItem;

/**
 * Stored grades, kept per student id in the order they were downloaded.
 */
public class DataSourceProgress extends DataSource {

    /**
     * The indexes used in get follow this order, so semesternum is read at 6 even though it comes
     * second in the table.
     */
    private static final String[] ALL_COLUMNS = {DBHelper.COLUMN_ID, DBHelper.PROGRESS_STUD_ID,
            DBHelper.PROGRESS_SUBJECT_NAME, DBHelper.PROGRESS_EXAM_TYPE,
            DBHelper.PROGRESS_SUBJECT_RATING, DBHelper.PROGRESS_SUBJECT_RESULT,
            DBHelper.PROGRESS_SEMESTER_NUM, DBHelper.PROGRESS_COLOR};

    /**
     * @return оценки студента в порядке загрузки
     */
    public List<ProgressItem> get(String studID) {
        List<ProgressItem> list = new ArrayList<>();
        // Sorted by _id, which keeps the order of the list passed to insertList.
        Cursor cursor = database.query(DBHelper.TABLE_PROGRESS, ALL_COLUMNS,
                DBHelper.PROGRESS_STUD_ID + " = ?", new String[]{studID}, null, null, DBHelper.COLUMN_ID);
        while (cursor.moveToNext()) {
            ProgressItem item = new ProgressItem(cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5),
                    cursor.getString(6), cursor.getInt(7));
            // The row id is not a constructor argument, so it is set after the item is built.
            item.setId(cursor.getLong(0));
            list.add(item);
        }
        cursor.close();
        return list;
    }

    public void delete(String studID) {
        database.delete(DBHelper.TABLE_PROGRESS, DBHelper.PROGRESS_STUD_ID + " = ?", new String[]{studID});
    }

    /**
     * Сохраняет все оценки или ни одной
     * @return 0 или -1 при ошибке
     */
    public int insertList(List<ProgressItem> list) {
        // It stays 0 unless an insert fails; an empty list commits an empty transaction and
        // returns 0.
        int result = 0;
        database.beginTransaction();
        try {
            for (ProgressItem item : list) {
                ContentValues values = new ContentValues();
                values.put(DBHelper.PROGRESS_STUD_ID, item.getStudID());
                values.put(DBHelper.PROGRESS_SEMESTER_NUM, item.getSemesterNum());
                values.put(DBHelper.PROGRESS_SUBJECT_NAME, item.getSubjectName());
                values.put(DBHelper.PROGRESS_EXAM_TYPE, item.getExamType());
                values.put(DBHelper.PROGRESS_SUBJECT_RATING, item.getSubjectRating());
                values.put(DBHelper.PROGRESS_SUBJECT_RESULT, item.getSubjectResult());
                values.put(DBHelper.PROGRESS_COLOR, item.getColor());
                // SQLiteDatabase.insert returns -1 instead of throwing, so the return value is the
                // only sign that the row failed.
                if (database.insert(DBHelper.TABLE_PROGRESS, null, values) == -1) {
                    result = -1;
                    break;
                }
            }
            // Skipping setTransactionSuccessful makes endTransaction roll back. If the third of
            // five rows fails, the first two are undone too and -1 is returned.
            if (result == 0)
                database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }
}
