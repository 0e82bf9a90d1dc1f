/*
 * Stores class pairs for every group in one table. The day lookups filter by group number, week
 * type and day, then sort the pairs in memory by their position in TimesEnum. The other reads
 * return pairs in _id order through the shared query helper. Writes never set _id, so SQLite
 * assigns it on insert and keeps it on update. open() must be called before any method.
 */
package ru.garletia.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.garletia.model.PairItem;
import ru.garletia.model.enums.TimesEnum;

/**
 * Pairs of every saved group; a pair is placed by group number, week type, day and time.
 */
public class DataSourcePairs extends DataSource {

    /**
     * Positions fix cursorToPair's indexes: 7 is the subject name and 8 the short name.
     */
    private static final String[] ALL_COLUMNS = {DBHelper.COLUMN_ID, DBHelper.PAIR_GROUP,
            DBHelper.PAIR_DAY, DBHelper.PAIR_TIME, DBHelper.PAIR_ROOM, DBHelper.PAIR_COLOR,
            DBHelper.PAIR_WEEK_TYPE, DBHelper.PAIR_SUBJECT_NAME, DBHelper.PAIR_SHORT_NAME,
            DBHelper.PAIR_LECTURE_NAME};

    /**
     * @return пара с этим id или null
     */
    public PairItem get(long id) {
        PairItem pair = null;
        Cursor cursor = database.query(DBHelper.TABLE_PAIRS, ALL_COLUMNS,
                DBHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst())
            pair = cursorToPair(cursor);
        cursor.close();
        return pair;
    }

    /**
     * Пары группы за день, по порядку времени (TimesEnum)
     */
    public List<PairItem> getByDay(String groupnum, int weekType, String day) {
        // weekType is passed as text so it can go into the selection arguments.
        List<PairItem> pairs = query(DBHelper.PAIR_GROUP + " = ? AND " + DBHelper.PAIR_WEEK_TYPE + " = ? AND "
                        + DBHelper.PAIR_DAY + " = ?",
                new String[]{groupnum, String.valueOf(weekType), day});
        // Ordered by the TimesEnum slot, not by the text (SIXTH is written with no-break spaces and
        // an en dash); times outside TimesEnum go last.
        Collections.sort(pairs, new Comparator<PairItem>() {
            @Override
            public int compare(PairItem p1, PairItem p2) {
                // timeIndex returns small non-negative values, so the subtraction cannot overflow.
                // Collections.sort is stable, so pairs with the same time keep their _id order.
                // For example, a pair matching the second TimesEnum constant gets 1 and sorts
                // before one matching the third, which gets 2.
                return timeIndex(p1.getTime()) - timeIndex(p2.getTime());
            }
        });
        return pairs;
    }

    /**
     * Все пары группы за тип недели
     */
    public List<PairItem> getByGroup(String groupnum, int weekType) {
        return query(DBHelper.PAIR_GROUP + " = ? AND " + DBHelper.PAIR_WEEK_TYPE + " = ?",
                new String[]{groupnum, String.valueOf(weekType)});
    }

    /**
     * @return id пары, занимающей это время, или 0, если время свободно
     */
    public long getIdByDate(String groupnum, int weekType, String day, String time) {
        // 0 can mean "free" because AUTOINCREMENT ids start at 1.
        long id = 0;
        // If several pairs share the slot, the lowest _id is returned.
        Cursor cursor = database.query(DBHelper.TABLE_PAIRS, new String[]{DBHelper.COLUMN_ID},
                DBHelper.PAIR_GROUP + " = ? AND " + DBHelper.PAIR_WEEK_TYPE + " = ? AND "
                        + DBHelper.PAIR_DAY + " = ? AND " + DBHelper.PAIR_TIME + " = ?",
                new String[]{groupnum, String.valueOf(weekType), day, time}, null, null, DBHelper.COLUMN_ID);
        if (cursor.moveToFirst())
            id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    public boolean isExist(long id) {
        return get(id) != null;
    }

    /**
     * @return сохранённая пара с новым id или null при ошибке
     */
    public PairItem insert(PairItem pair) {
        // insert returns -1 instead of throwing when it fails, and that case is turned into null.
        long id = database.insert(DBHelper.TABLE_PAIRS, null, pairToValues(pair));
        return id == -1 ? null : get(id);
    }

    public void insertPairList(List<PairItem> pairList) {
        // All rows are written in one commit; a row that insert rejects returns -1 and is skipped,
        // while the other rows are still committed.
        database.beginTransaction();
        try {
            for (PairItem pair : pairList)
                database.insert(DBHelper.TABLE_PAIRS, null, pairToValues(pair));
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * @return сохранённая пара или null, если пары с этим id нет
     */
    public PairItem update(long id, PairItem pair) {
        // The _id is taken from the argument, not from the pair, and it stays the same because
        // pairToValues does not include it.
        database.update(DBHelper.TABLE_PAIRS, pairToValues(pair),
                DBHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        return get(id);
    }

    /**
     * @return число удалённых пар
     */
    public int delete(long id) {
        // The result is 0 or 1, since _id is the primary key.
        return database.delete(DBHelper.TABLE_PAIRS, DBHelper.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Удаляет все пары группы
     */
    public void delete(String groupnum) {
        // Removes the group's pairs for every week type.
        database.delete(DBHelper.TABLE_PAIRS, DBHelper.PAIR_GROUP + " = ?", new String[]{groupnum});
    }

    private List<PairItem> query(String selection, String[] selectionArgs) {
        List<PairItem> pairs = new ArrayList<>();
        Cursor cursor = database.query(DBHelper.TABLE_PAIRS, ALL_COLUMNS,
                selection, selectionArgs, null, null, DBHelper.COLUMN_ID);
        while (cursor.moveToNext())
            pairs.add(cursorToPair(cursor));
        cursor.close();
        return pairs;
    }

    /**
     * The index is the position among TimesEnum.values(); a time that matches none gets
     * values().length, so it sorts after every known slot.
     */
    private static int timeIndex(String time) {
        TimesEnum[] times = TimesEnum.values();
        for (int i = 0; i < times.length; i++) {
            if (times[i].getTimeValue().equals(time))
                return i;
        }
        return times.length;
    }

    /**
     * _id is left out, so the same values serve both insert and update.
     */
    private ContentValues pairToValues(PairItem pair) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.PAIR_GROUP, pair.getGroupNum());
        values.put(DBHelper.PAIR_DAY, pair.getDay());
        values.put(DBHelper.PAIR_TIME, pair.getTime());
        values.put(DBHelper.PAIR_ROOM, pair.getRoom());
        values.put(DBHelper.PAIR_COLOR, pair.getColor());
        values.put(DBHelper.PAIR_WEEK_TYPE, pair.getWeekType());
        values.put(DBHelper.PAIR_SHORT_NAME, pair.getShortName());
        values.put(DBHelper.PAIR_SUBJECT_NAME, pair.getSubjectName());
        values.put(DBHelper.PAIR_LECTURE_NAME, pair.getLectureName());
        return values;
    }

    private PairItem cursorToPair(Cursor cursor) {
        return new PairItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6),
                cursor.getString(7), cursor.getString(8), cursor.getString(9));
    }
}
