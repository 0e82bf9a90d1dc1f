/*
 * Hosts the app's navigation drawer and swaps the main content between group list, progress, news
 * and about fragments, or opens a maps screen or the store page. A drawer tap closes the drawer,
 * then runs navigate after a short delay. The chosen item id is kept in mNavItemId and saved
 * across recreation. The drawer header shows the default group stored under "def_group" in the
 * "settings" preferences, with its name looked up in the groups database and a button that clears
 * it. The header is refreshed on each resume and through the MenuHeaderListener callback.
 */
package ru.garletia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ru.garletia.App;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceGroups;
import ru.garletia.model.GroupItem;
import ru.garletia.ui.BaseActivity;
import ru.garletia.ui.MenuHeaderListener;
import ru.garletia.ui.fragment.AboutFragment;
import ru.garletia.ui.fragment.GroupListFragment;
import ru.garletia.ui.fragment.NewsFragment;
import ru.garletia.ui.fragment.ProgressFragment;
import ru.garletia.utils.Utils;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, MenuHeaderListener {
    /**
     * These tags serve both as fragment manager tags and as back stack names, so navigate can find
     * and reuse a fragment already added under the same tag.
     */
    private static final String FRAGMENT_GROUPLIST = "grouplist";
    private static final String FRAGMENT_PROGRESS  = "progress";
    private static final String FRAGMENT_NEWS      = "news";
    private static final String FRAGMENT_ABOUT     = "about";

    // Handler для задержки запуска действия навигации
    private static final long DRAWER_CLOSE_DELAY_MS = 300;
    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, the
     * main thread, and delayed navigations run on the UI thread.
     */
    private final Handler mDrawerActionHandler = new Handler();
    /**
     * Bundle key for mNavItemId, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String NAV_ITEM_ID = "navItemId";

    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private View mNavigationHeaderView;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * The checked drawer item, compared by reference in onNavigationItemSelected so that tapping
     * the current item again does nothing.
     */
    private MenuItem mPreviousMenuItem;
    private ImageView mBtnHeaderDeleteGroup;

    /**
     * Id of the last drawer item that showed a fragment; map and rate taps never change it, so a
     * recreated screen never relaunches them.
     */
    private int mNavItemId;
    /**
     * Holds either the stored group number or the placeholder string R.string.doesnt_last_group
     * when no usable group exists.
     */
    private String groupNum = "";

    /**
     * Builds an explicit intent with no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A navigation still waiting for the drawer to close would run on this destroyed screen.
        mDrawerActionHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // load saved navigation state if present
        if (null == savedInstanceState) {
            mNavItemId = R.id.drawer_item_grouplist;  // первый запуск активности
        } else {
            mNavItemId = savedInstanceState.getInt(NAV_ITEM_ID);  // пересоздаём, например развернули экран
        }

        mNavigationView = (NavigationView) findViewById(R.id.navigation);
        mNavigationView.setNavigationItemSelectedListener(this);
        mNavigationHeaderView = mNavigationView.inflateHeaderView(R.layout.drawer_header);

        // The toggle ties the toolbar's drawer icon to the drawer; syncState after registering it
        // makes the icon match the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        mNavigationView.getMenu().findItem(R.id.drawer_item_grouplist).setChecked(true);
        mPreviousMenuItem = mNavigationView.getMenu().findItem(R.id.drawer_item_grouplist).setChecked(true);

        // Called directly rather than through the delayed handler, since the drawer is closed at
        // creation; on a rebuild, navigate picks up the fragment the manager restored under the
        // same tag.
        navigate(mNavItemId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a default group changed on another screen shows in the header
        // on return.
        onCurrentGroupChanged();
    }

    /**
     * Does nothing until the navigation view has a header. A stored value other than the
     * placeholder is looked up in the database; if no group matches, the placeholder is shown and
     * the delete button hidden. A value cleared to "" by the delete button goes through this
     * lookup like any other number.
     */
    private void updateMenuHeader() {
        if ((mNavigationView != null) && (mNavigationView.getHeaderCount() >= 1)) {
            View header = mNavigationView.getHeaderView(0);
            if (header != null) {
                SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
                // The placeholder is returned when the key has never been written.
                groupNum = settings.getString("def_group", this.getString(R.string.doesnt_last_group));

                mBtnHeaderDeleteGroup = (ImageView) header.findViewById(R.id.img_menu_header_delete);
                String groupTitle = "";

                if (!groupNum.equals(this.getString(R.string.doesnt_last_group))) {
                    DataSourceGroups datasource;
                    datasource = new DataSourceGroups();
                    datasource.open();

                    GroupItem group = datasource.get(groupNum);
                    // The connection is closed as soon as the single lookup is done; only the
                    // returned GroupItem is used afterwards.
                    if (datasource != null && datasource.isOpen()) datasource.close();

                    if (group == null) {
                        groupNum = this.getString(R.string.doesnt_last_group);
                        mBtnHeaderDeleteGroup.setVisibility(View.GONE);
                    } else {
                        groupTitle = group.getName();
                        mBtnHeaderDeleteGroup.setVisibility(View.VISIBLE);
                    }
                }

                // The listener is set again on each refresh and replaces the previous one.
                mBtnHeaderDeleteGroup.setOnClickListener((v) -> {
                    SharedPreferences preferences = App.inst().getSharedPreferences("settings", Context.MODE_PRIVATE);
                    preferences.edit().putString("def_group", "").commit();  // сразу пишем данные в файл через commit()
                    // The synchronous commit above ensures this refresh reads the cleared value.
                    onCurrentGroupChanged();
                });

                ((TextView) header.findViewById(R.id.txt_menu_header_groupnum  )).setText(groupNum);
                ((TextView) header.findViewById(R.id.txt_menu_header_grouptitle)).setText(groupTitle);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Maps a drawer item id to a tag and a new fragment. Map and rate items start another screen
     * and return without a fragment transaction. For the others, a fragment already held under the
     * tag replaces the new instance, keeping its state. The replacement is then committed and
     * recorded on the back stack under that tag.
     */
    private void navigate(final int itemId) {
        String tag  = String.valueOf(itemId);
        Fragment fragment = null;

        switch (itemId) {
            case R.id.drawer_item_grouplist:
                tag = FRAGMENT_GROUPLIST;
                fragment = new GroupListFragment();
                break;
            case R.id.drawer_item_progress:
                tag = FRAGMENT_PROGRESS;
                fragment = new ProgressFragment();
                break;
            case R.id.drawer_item_news:
                tag = FRAGMENT_NEWS;
                fragment = new NewsFragment();
                break;
            case R.id.drawer_item_map:
                // Whether or not maps is available, the branch returns, so the current content
                // stays in place.
                if (Utils.isGoogleMapsInstalled()) {
                    Intent mapIntent = new Intent(this, GMapsActivity.class);
                    startActivity(mapIntent);
                    return;
                } else {
                    Toast.makeText(this, this.getString(R.string.error_unsupport_version_android), Toast.LENGTH_LONG).show();
                }
                return;
            case R.id.drawer_item_rate:
                Utils.goToGooglePlay(this);
                return;
            case R.id.drawer_item_about:
                tag = FRAGMENT_ABOUT;
                fragment = new AboutFragment();
                break;
        }

        Fragment buf = getSupportFragmentManager().findFragmentByTag(tag);
        if (buf != null) {
            fragment = buf;
        }

        // update main content by replacing fragments
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_main, fragment, tag);
        ft.addToBackStack(tag);
        // A delayed navigation may run after the state was saved (the app left within the delay);
        // the saved mNavItemId rebuilds this screen if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Reference comparison: reselecting the checked item leaves the drawer open and schedules
        // nothing.
        if (mPreviousMenuItem != menuItem) {
            // don't update menu if the menu item is for rate app or map
            // as we will launch another screen with the selected menu item still checked
            if (menuItem.getItemId() != R.id.drawer_item_rate &&
                    menuItem.getItemId() != R.id.drawer_item_map) {
                menuItem.setChecked(true);
                if (mPreviousMenuItem != null) {
                    mPreviousMenuItem.setChecked(false);
                }
                mPreviousMenuItem = menuItem;
                // Only items that show a fragment reach here, so mNavItemId always names a
                // fragment screen.
                mNavItemId = menuItem.getItemId();
            }

            mDrawerLayout.closeDrawer(GravityCompat.START);
            // The delay lets the close animation finish before the fragment swap; callbacks still
            // pending are dropped in onDestroy.
            mDrawerActionHandler.postDelayed(() -> navigate(menuItem.getItemId()), DRAWER_CLOSE_DELAY_MS);
        }
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle re-syncs its icon after a configuration change such as rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is handed to the drawer toggle, which opens or closes the drawer and
        // reports whether it handled the click.
        if (id == R.id.home) {
            return mDrawerToggle.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so the time of the last back press is shared by all instances and survives
     * recreation while the process lives.
     */
    public static long sBackPressed;
    @Override
    public void onBackPressed() {
        // An open drawer absorbs the press and is closed instead.
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else {
            // Example: a first press at 10000 ms (field 0) shows the toast and stores 10000; a
            // press at 11500 sees 12000 > 11500 and exits; a press at 12500 would toast again.
            if (sBackPressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
                // After the default back handling, the whole app process is ended.
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                Toast.makeText(this, R.string.press_back_for_exit, Toast.LENGTH_SHORT).show();
            }
            // Updated in both branches, so each press opens a new two second window.
            sBackPressed = System.currentTimeMillis();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(NAV_ITEM_ID, mNavItemId);
    }


    @Override
    public void onCurrentGroupChanged() {
        updateMenuHeader();
    }
}
