/*
 * Covers NewsFullActivity, the full-article screen. Two tests go through the news list: TestData
 * writes news.tsv with NewsFragmentTest's header and rows, NewsFragmentTest.openNews loads it, and
 * the first row is tapped. The intent that tap starts is fed to a new NewsFullActivity, which
 * shows the title and lead at once and fills in text and author once a background download
 * completes. The third test inserts a row straight into DataSourceNews whose link lies under the
 * garletia.site property, and expects the download to fail with an error toast.
 */
package ru.garletia.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import ru.garletia.AppTestRunner;
import ru.garletia.TestData;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceNews;
import ru.garletia.model.NewsItem;
import ru.garletia.ui.fragment.NewsFragmentTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NewsFullActivityTest {

    private static String text(NewsFullActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedItemShowsArticleFetchedAndStored() throws Exception {
        TestData.write("news.tsv", NewsFragmentTest.HEADER, NewsFragmentTest.ROW_1);
        MainActivity main = NewsFragmentTest.openNews();
        ListView lv = (ListView) main.findViewById(R.id.lvNews);
        // performItemClick needs an item view, so one is built from the adapter for row 0.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsFullActivity.class.getName(), intent.getComponent().getClassName());

        NewsFullActivity activity = Robolectric.buildActivity(NewsFullActivity.class, intent).setup().get();
        assertEquals("Первая", text(activity, R.id.txtNFTitle));
        assertEquals("Анонс", text(activity, R.id.txtNFDescription));
        // The text view becomes visible only when the background fetch ends, so the looper is run
        // until then instead of asserting straight away.
        TestData.idleUntil(() -> activity.findViewById(R.id.txtNFText).getVisibility() == View.VISIBLE);
        // Each paragraph comes back followed by a blank line, the last one included.
        assertEquals("Абзац один\n\nАбзац два\n\n", text(activity, R.id.txtNFText));
        assertEquals("Анна", text(activity, R.id.txtNFAuthor));

        DataSourceNews news = new DataSourceNews();
        news.open();
        // The row is read back by the id in the intent extra, to show the downloaded text and
        // author were written to the database and not only displayed.
        NewsItem stored = news.get(intent.getLongExtra(NewsFullActivity.EXTRA_NEWS_ID, 0));
        news.close();
        assertEquals("Абзац один\n\nАбзац два\n\n", stored.getText());
        assertEquals("Анна", stored.getAuthor());
    }

    @Test
    public void articleWithoutTextIsShownAfterOneDownload() throws Exception {
        TestData.write("news.tsv", NewsFragmentTest.HEADER,
                "5\tФото\tАнонс\tMon, 12 Mar 2018 14:05:00 GMT\tАнна\tВступление\t");  // only the lead
        MainActivity main = NewsFragmentTest.openNews();
        ListView lv = (ListView) main.findViewById(R.id.lvNews);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        NewsFullActivity activity = Robolectric.buildActivity(NewsFullActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestData.idleUntil(() -> activity.findViewById(R.id.txtNFText).getVisibility() == View.VISIBLE);
        // With no body to show, the text view is still made visible, holding an empty string, and
        // the author still comes through.
        assertEquals("", text(activity, R.id.txtNFText));
        assertEquals("Анна", text(activity, R.id.txtNFAuthor));
    }

    @Test
    public void missingArticlePageGivesToast() throws Exception {
        DataSourceNews news = new DataSourceNews();
        news.open();
        // The row is inserted directly, bypassing the news list, so the activity is started below
        // with a hand-built intent carrying only its id.
        news.insert(Collections.singletonList(new NewsItem("Без текста", "", "Mon, 12 Mar 2018 14:05:00 GMT",
                "", "", System.getProperty("garletia.site") + "news/404.html", "")));
        // Takes the first stored row as the one just inserted.
        long id = news.getAll().get(0).getId();
        news.close();

        Intent intent = new Intent().putExtra(NewsFullActivity.EXTRA_NEWS_ID, id);
        NewsFullActivity activity = Robolectric.buildActivity(NewsFullActivity.class, intent).setup().get();
        // The loading label hidden marks the end of the attempt, success or failure. On failure
        // the text view stays hidden.
        TestData.idleUntil(() -> activity.findViewById(R.id.txtNFLoading).getVisibility() == View.GONE);
        assertEquals("Ошибка загрузки данных.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNFText).getVisibility());
    }
}
