/*
 * Tests drive MainActivity's news screen through Robolectric while TestData.write rewrites
 * news.tsv between steps. openNews and waitLoaded give each step a finished load: waitLoaded idles
 * until ll_news_loading is GONE, so every assertion after a refresh sees the settled list. The
 * tests check three things. Newer rows show first after a swipe refresh or a toolbar refresh, and
 * they reach DataSourceNews. A load with no network keeps the stored list, shows one toast and
 * ignores a second refresh. Leaving the screen and coming back starts a new load.
 */
package ru.garletia.ui.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import ru.garletia.AppTestRunner;
import ru.garletia.TestData;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceNews;
import ru.garletia.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NewsFragmentTest {
    /**
     * Every row follows HEADER's seven tab-separated columns; ROW_1's text column itself contains
     * a '|' between its two parts.
     */
    public static final String HEADER = "id\ttitle\tdescription\tpubDate\tauthor\tlead\ttext";
    public static final String ROW_1 = "1\tПервая\tАнонс\tMon, 12 Mar 2018 14:05:00 GMT\tАнна\tВступление\tАбзац один|Абзац два";
    public static final String ROW_2 = "2\tВторая\tАнонс два\tFri, 16 Mar 2018 10:30:00 GMT\tПётр\tВступление\tТекст";
    private static final String ROW_3 = "3\tТретья\tАнонс три\tSat, 17 Mar 2018 09:00:00 GMT\tАнна\tВступление\tТекст";

    /** Opens the news screen from the drawer and waits for its first load. */
    public static MainActivity openNews() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestData.chooseDrawerItem(activity, R.id.drawer_item_news);
        waitLoaded(activity);
        return activity;
    }

    /**
     * The loading view is looked up once, before waiting, so this must be called only after the
     * news screen has been put into the activity.
     */
    static void waitLoaded(MainActivity activity) throws Exception {
        View loading = activity.findViewById(R.id.ll_news_loading);
        TestData.idleUntil(() -> loading.getVisibility() == View.GONE);
    }

    private static String title(ListView lv, int position) {
        // Passing a null convertView makes the adapter build a fresh row, so the title is read
        // from the adapter's data even for rows that were never laid out.
        View row = lv.getAdapter().getView(position, null, lv);
        return ((TextView) row.findViewById(R.id.txtNTitle)).getText().toString();
    }

    @Test
    public void feedIsStoredListedAndRefreshedBySwipeAndToolbar() throws Exception {
        TestData.write("news.tsv", HEADER, ROW_1);
        MainActivity activity = openNews();
        ListView lv = (ListView) activity.findViewById(R.id.lvNews);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Первая", title(lv, 0));

        // ROW_2 now comes before ROW_1 in the file, and after the refresh it is expected at
        // position 0.
        TestData.write("news.tsv", HEADER, ROW_2, ROW_1);
        // The tag "news" is the one the screen is found under after choosing drawer_item_news;
        // onRefresh below is the swipe-refresh callback, called directly.
        NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager().findFragmentByTag("news");
        fragment.onRefresh();
        waitLoaded(activity);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Вторая", title(lv, 0));
        // A separate DataSourceNews opened on the stored data shows that the refresh wrote the
        // rows and did not only display them.
        DataSourceNews news = new DataSourceNews();
        news.open();
        assertEquals("Вторая", news.getAll().get(0).getTitle());
        news.close();

        // The third refresh comes from the toolbar item ab_news_refresh rather than from
        // onRefresh, and it grows the list from two rows to three.
        TestData.write("news.tsv", HEADER, ROW_3, ROW_2, ROW_1);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.ab_news_refresh, 0);
        waitLoaded(activity);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Третья", title(lv, 0));
    }

    @Test
    public void failedLoadKeepsStoredListShowsToastAndIsNotDoubled() throws Exception {
        TestData.write("news.tsv", HEADER, ROW_2, ROW_1);
        MainActivity activity = openNews();
        NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager().findFragmentByTag("news");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the fragment sees no connection, so the load ends with an
        // error instead of new rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        // This baseline makes the later +1 check count only toasts caused by this test's
        // refreshes.
        int toasts = ShadowToast.shownToastCount();

        // The flag is read by reflection with getBoolean(null), which works only because
        // mIsLoadingNews is static.
        Field loadingFlag = NewsFragment.class.getDeclaredField("mIsLoadingNews");
        loadingFlag.setAccessible(true);
        fragment.onRefresh();
        // The flag is already set when onRefresh returns, so the second call below finds a load in
        // progress.
        assertTrue(loadingFlag.getBoolean(null));
        fragment.onRefresh();   // ignored while the first load runs
        waitLoaded(activity);
        assertFalse(loadingFlag.getBoolean(null));
        // Only one toast appears, so the second onRefresh started no load of its own.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Ошибка загрузки данных. Нет связи с сервером.", ShadowToast.getTextOfLatestToast());
        // The two stored rows from the first load are still listed after the failed load.
        assertEquals(2, ((ListView) activity.findViewById(R.id.lvNews)).getAdapter().getCount());
    }

    @Test
    public void leavingTheScreenDropsItsRunningLoad() throws Exception {
        // The test server is stopped so that the silent socket below can bind its port.
        TestData.serverRunning(false);
        // takes connections on the server's port and never answers, so the first load hangs
        ServerSocket silent = new ServerSocket(new URL(System.getProperty("garletia.site")).getPort(), 50,
                InetAddress.getLoopbackAddress());
        // The activity is declared outside the try block so that waitLoaded can run after the
        // server is back.
        MainActivity activity;
        try {
            activity = Robolectric.setupActivity(MainActivity.class);
            TestData.chooseDrawerItem(activity, R.id.drawer_item_news);
            TestData.chooseDrawerItem(activity, R.id.drawer_item_about);
            TestData.chooseDrawerItem(activity, R.id.drawer_item_news);
            // The title shows a load running right after the screen is chosen again, even though
            // the first load is still waiting on the silent socket.
            assertEquals("Обновление данных…", activity.getSupportActionBar().getTitle());  // a new load runs
        } finally {
            // The finally block closes the socket and restarts the server even when the assertion
            // fails, so later tests have a server to reach.
            silent.close();
            TestData.serverRunning(true);
        }
        // With the server running again, the new load can finish, and the test ends with the
        // screen idle.
        waitLoaded(activity);
    }
}
