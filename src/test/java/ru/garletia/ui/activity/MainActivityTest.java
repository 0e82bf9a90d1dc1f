/*
 * Drives MainActivity under Robolectric. Drawer choices swap the fragment in content_main and the
 * toolbar actions, and the About screen shows the name and installed version. The rate item fires
 * a market intent. The drawer header reflects the saved default group and can clear it, and
 * exiting takes two back presses in quick succession. The header test seeds a group in
 * DataSourceGroups and the "def_group" preference before the activity is built, so both are in
 * place when the header is filled.
 */
package ru.garletia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import ru.garletia.AppTestRunner;
import ru.garletia.TestData;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceGroups;
import ru.garletia.model.GroupItem;
import ru.garletia.ui.fragment.AboutFragment;
import ru.garletia.ui.fragment.GroupListFragment;
import ru.garletia.ui.fragment.NewsFragment;
import ru.garletia.ui.fragment.ProgressFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * Picks a drawer item through TestData and returns the class of whatever fragment then sits in
     * content_main. The assertions rely on the swap being visible as soon as the helper returns.
     */
    private Class<?> shownAfter(MainActivity activity, int itemId) {
        TestData.chooseDrawerItem(activity, itemId);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main).getClass();
    }

    @Test
    public void drawerSwapsScreensAndRateOpensMarket() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(GroupListFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.content_main).getClass());
        // The toolbar menu is fetched once. The later findItem calls check that this same menu
        // gets each screen's refresh action after the swap.
        Menu toolbarMenu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(ProgressFragment.class, shownAfter(activity, R.id.drawer_item_progress));
        assertNotNull(toolbarMenu.findItem(R.id.ab_progress_refresh));
        assertEquals(NewsFragment.class, shownAfter(activity, R.id.drawer_item_news));
        assertNotNull(toolbarMenu.findItem(R.id.ab_news_refresh));
        assertEquals(AboutFragment.class, shownAfter(activity, R.id.drawer_item_about));
        // About: app name and the installed version
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // The expected title is built from the package's versionName, so the assertion holds for
        // any installed version.
        assertEquals("GarleTia " + version, ((TextView) activity.findViewById(R.id.txtImageTitle)).getText().toString());
        assertEquals("О программе", activity.getSupportActionBar().getTitle());
        assertEquals(GroupListFragment.class, shownAfter(activity, R.id.drawer_item_grouplist));

        // Rate keeps the group list chosen just before in place and only fires an ACTION_VIEW
        // intent at the store's market URI.
        assertEquals(GroupListFragment.class, shownAfter(activity, R.id.drawer_item_rate));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=ru.garletia.android", market.getDataString());
    }

    @Test
    public void headerShowsCurrentGroupAndDeleteClearsIt() {
        DataSourceGroups groups = new DataSourceGroups();
        groups.open();
        groups.insert(new GroupItem("220431", "ИВТ", "ИПМКН", "2026-12-01 10:00:00"));
        groups.close();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("def_group", "220431").commit();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View header = ((NavigationView) activity.findViewById(R.id.navigation)).getHeaderView(0);
        TextView num = (TextView) header.findViewById(R.id.txt_menu_header_groupnum);
        TextView title = (TextView) header.findViewById(R.id.txt_menu_header_grouptitle);
        View delete = header.findViewById(R.id.img_menu_header_delete);
        assertEquals("220431", num.getText().toString());
        assertEquals("ИВТ", title.getText().toString());
        assertEquals(View.VISIBLE, delete.getVisibility());

        // The delete icon resets def_group to the empty string rather than removing the key, so
        // getString with a null default returns "". The header also switches to its no-group text,
        // empties the title and hides the icon.
        delete.performClick();
        assertEquals("", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("def_group", null));
        assertEquals("Группа не выбрана", num.getText().toString());
        assertEquals("", title.getText().toString());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // 2100 ms in the past is outside the 2-second window, so the first press counts as fresh:
        // it shows the hint toast and the process survives. The second, immediate press falls
        // inside the window and kills the process.
        MainActivity.sBackPressed = System.currentTimeMillis() - 2100;  // a press over 2 s ago
        activity.onBackPressed();
        assertEquals("Нажмите «Назад» ещё раз для выхода", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
