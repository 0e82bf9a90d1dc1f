/*
 * Reads and writes rows of the groups table, keyed by the group number text. The inherited
 * database field is null until open() is called, so every method here requires open() first.
 * Lookups sort by _id, so if a number appears more than once the earliest row is returned.
 */
package ru.garletia.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.garletia.model.GroupItem;

/**
 * Saved groups, looked up by number. Deleting a group leaves its pairs; callers remove those
 * through DataSourcePairs.
 */
public class DataSourceGroups extends DataSource {

    /**
     * The order matches cursorToGroup's indexes 0 to 3; _id is not selected.
     */
    private static final String[] ALL_COLUMNS = {DBHelper.GROUP_NUMBER, DBHelper.GROUP_NAME,
            DBHelper.GROUP_DEPARTMENT, DBHelper.GROUP_DATE};

    /**
     * @return группа с этим номером или null
     */
    public GroupItem get(String number) {
        GroupItem group = null;
        // Sorted by _id, so if a number appears more than once the row added first is returned.
        Cursor cursor = database.query(DBHelper.TABLE_GROUPS, ALL_COLUMNS,
                DBHelper.GROUP_NUMBER + " = ?", new String[]{number}, null, null, DBHelper.COLUMN_ID);
        if (cursor.moveToFirst())
            group = cursorToGroup(cursor);
        cursor.close();
        return group;
    }

    /**
     * @return все группы в порядке добавления
     */
    public List<GroupItem> getAll() {
        List<GroupItem> groups = new ArrayList<>();
        Cursor cursor = database.query(DBHelper.TABLE_GROUPS, ALL_COLUMNS,
                null, null, null, null, DBHelper.COLUMN_ID);
        while (cursor.moveToNext())
            groups.add(cursorToGroup(cursor));
        cursor.close();
        return groups;
    }

    public boolean isExist(String number) {
        return get(number) != null;
    }

    public void insert(GroupItem group) {
        // There is no check for an existing number; inserting "931" twice adds two rows, and
        // get("931") keeps returning the first.
        database.insert(DBHelper.TABLE_GROUPS, null, groupToValues(group));
    }

    /**
     * Переписывает группу oldNumber данными group
     * @return сохранённая группа или null, если такой не было
     */
    public GroupItem update(String oldNumber, GroupItem group) {
        // Renaming works by matching the old number: update("931", group numbered "932") rewrites
        // each row numbered "931" and then reads back "932", or returns null when no row matched.
        int rows = database.update(DBHelper.TABLE_GROUPS, groupToValues(group),
                DBHelper.GROUP_NUMBER + " = ?", new String[]{oldNumber});
        return rows > 0 ? get(group.getNumber()) : null;
    }

    public void delete(String number) {
        database.delete(DBHelper.TABLE_GROUPS, DBHelper.GROUP_NUMBER + " = ?", new String[]{number});
    }

    private ContentValues groupToValues(GroupItem group) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.GROUP_NUMBER, group.getNumber());
        values.put(DBHelper.GROUP_NAME, group.getName());
        values.put(DBHelper.GROUP_DEPARTMENT, group.getDepartment());
        values.put(DBHelper.GROUP_DATE, group.getDate());
        return values;
    }

    private GroupItem cursorToGroup(Cursor cursor) {
        return new GroupItem(cursor.getString(0), cursor.getString(1),
                cursor.getString(2), cursor.getString(3));
    }
}
