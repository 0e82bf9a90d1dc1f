/*
 * Stores the news feed. insert writes a whole list inside one transaction, getAll returns the rows
 * in _id order, which is the order of the inserted list, and update fills in text and author for
 * one row and then reads it back. Like the other DataSource subclasses, it needs open() before any
 * call.
 */
package ru.garletia.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.garletia.model.NewsItem;

/**
 * Stored news feed; rows keep the feed's order, and text and author are filled in later from the
 * article page.
 */
public class DataSourceNews extends DataSource {

    /**
     * The order here fixes the indexes that cursorToNews passes to the NewsItem constructor.
     */
    private static final String[] ALL_COLUMNS = {DBHelper.COLUMN_ID, DBHelper.NEWS_TITLE,
            DBHelper.NEWS_DESCRIPTION, DBHelper.NEWS_DATE, DBHelper.NEWS_AUTHOR, DBHelper.NEWS_TEXT,
            DBHelper.NEWS_URL, DBHelper.NEWS_IMG_URL_LIST};

    public void insert(List<NewsItem> newsList) {
        // One transaction means one commit for the whole list. SQLiteDatabase.insert returns -1
        // instead of throwing when it rejects a row, so that row is skipped and the rest still
        // commit; an exception thrown in the loop rolls back every row of the call.
        database.beginTransaction();
        try {
            for (NewsItem news : newsList) {
                ContentValues values = new ContentValues();
                values.put(DBHelper.NEWS_TITLE, news.getTitle());
                values.put(DBHelper.NEWS_DESCRIPTION, news.getDescription());
                values.put(DBHelper.NEWS_DATE, news.getDate());
                values.put(DBHelper.NEWS_AUTHOR, news.getAuthor());
                values.put(DBHelper.NEWS_TEXT, news.getText());
                values.put(DBHelper.NEWS_URL, news.getUrl());
                values.put(DBHelper.NEWS_IMG_URL_LIST, news.getImgUrlList());
                database.insert(DBHelper.TABLE_NEWS, null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteAll() {
        // The table is emptied, but AUTOINCREMENT continues from the highest id, so a feed
        // inserted afterwards gets new, larger ids.
        database.delete(DBHelper.TABLE_NEWS, null, null);
    }

    /**
     * @return все новости в порядке ленты
     */
    public List<NewsItem> getAll() {
        List<NewsItem> newsList = new ArrayList<>();
        Cursor cursor = database.query(DBHelper.TABLE_NEWS, ALL_COLUMNS,
                null, null, null, null, DBHelper.COLUMN_ID);
        while (cursor.moveToNext())
            newsList.add(cursorToNews(cursor));
        cursor.close();
        return newsList;
    }

    /**
     * @return новость с этим id или null
     */
    public NewsItem get(long id) {
        NewsItem news = null;
        Cursor cursor = database.query(DBHelper.TABLE_NEWS, ALL_COLUMNS,
                DBHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst())
            news = cursorToNews(cursor);
        cursor.close();
        return news;
    }

    /**
     * Сохраняет текст и автора новости
     * @return сохранённая новость или null, если новости с этим id нет
     */
    public NewsItem update(long id, String text, String author) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.NEWS_TEXT, text);
        values.put(DBHelper.NEWS_AUTHOR, author);
        // Both columns are always written, so a null text or author stores NULL over any earlier
        // value.
        database.update(DBHelper.TABLE_NEWS, values,
                DBHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
        // The row is read back rather than built from the arguments, so a missing id gives null.
        return get(id);
    }

    private NewsItem cursorToNews(Cursor cursor) {
        return new NewsItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(4), cursor.getString(5),
                cursor.getString(6), cursor.getString(7));
    }
}
