/*
 * Shows a group's timetable as a swipeable pager of 1000 pages centred on today, each page holding
 * a day or, when the saved showDay flag is on, a week. onCreate first runs launch bookkeeping and
 * a once-a-day version check, then loads the default group named in the "settings" preferences,
 * builds the toolbar and its switch, and calls refreshPager to install a fresh adapter. The switch
 * listener and the add-pair callback both rebuild the pager through refreshPager. The version
 * check runs on its own Thread and hands a positive result to the UI thread through mHandler.
 */
package ru.garletia.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import hirondelle.date4j.DateTime;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import ru.garletia.Config;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceGroups;
import ru.garletia.model.GroupItem;
import ru.garletia.model.PairItem;
import ru.garletia.ui.BaseActivity;
import ru.garletia.ui.Dialogs;
import ru.garletia.ui.fragment.ScheduleDayFragment;
import ru.garletia.ui.fragment.ScheduleWeekFragment;
import ru.garletia.utils.AppRater;
import ru.garletia.utils.DateUtils;
import ru.garletia.utils.Utils;

public class ScheduleActivity extends BaseActivity {


    public static final int IDM_EDIT_PAIR = 101;
    public static final int IDM_COPY_PAIR = 102;
    public static final int IDM_PASTE_PAIR = 103;
    public static final int IDM_DELETE_PAIR = 104;

    public static final int WEEK_DAYS = 7;

    /**
     * Pager whose adapter is replaced on every refreshPager call rather than updated in place.
     */
    private ViewPager mPager;
    private SwitchCompat mSwitchDay;
    private TextView mLblSwitch;
    private GroupItem mGroup;
    /**
     * Created in onCreate on the UI thread, so runnables posted from checkUpdate run there.
     */
    private Handler mHandler;
    /**
     * Mirrors the showDay preference; true makes the adapter build ScheduleWeekFragment pages.
     */
    private boolean mIsShowDay;

    // Published vars
    public static final int START_WEEK_TYPE = 1;
    public static final String EXTRA_GROUP_NUMBER = "groupId";
    public static final String EXTRA_DATE = "date";

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @SuppressWarnings("UnusedDeclaration")
    public String GetGroupNumber()
    {
        return mGroup.getNumber();
    }

    @SuppressWarnings("UnusedDeclaration")
    public Calendar GetGroupDate()
    {
        // The pattern takes unpadded hour, minute and second fields.
        return DateUtils.parseDate(mGroup.getDate(), "yyyy-MM-dd H:m:s");
    }

    @SuppressWarnings("UnusedDeclaration")
    public void GoToDefaultDate()
    {
        // Page 500 is today in day mode or the current week in week mode; false skips the scroll
        // animation.
        mPager.setCurrentItem(HALF_OF_MAX_DATES, false);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public static final int MAX_DATES = 1000;
    /**
     * Page 500 maps to offset zero, so page 0 is 500 days or weeks back and page 999 is 499 ahead.
     */
    public static final int HALF_OF_MAX_DATES = MAX_DATES /2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        mHandler = new Handler();

        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Any exception from the bookkeeping is swallowed, so it cannot stop the
                    // screen from opening.
                    initUpdate();
                } catch (Exception ignored) {
                }
            }
        };
        myThread.run();

        mPager = (ViewPager) findViewById(R.id.viewPagerSchedule);

        SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);

        // An empty default means no group was chosen, and mGroup stays a blank GroupItem.
        String groupNumber = settings.getString("def_group","");
        mGroup = new GroupItem();

        if (!groupNumber.isEmpty())
        {
            DataSourceGroups datasource = new DataSourceGroups();
            datasource.open();
            mGroup = datasource.get(groupNumber);
            if (datasource != null&&datasource.isOpen())
                datasource.close();
        }

        // Must follow the group load, because the title reads mGroup, and precede the lines below,
        // which use mSwitchDay and mLblSwitch assigned here.
        initToolbar();

        mIsShowDay = settings.getBoolean("showDay",false);
        // If this changes the switch state the listener fires, saving the same value and
        // rebuilding the pager once before refreshPager runs again below.
        mSwitchDay.setChecked(mIsShowDay);

        refreshPager();
    }

    public class BootstrapPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList = new ArrayList<>();
        private boolean isShowDay;

        public BootstrapPagerAdapter(Resources resources, FragmentManager fragmentManager, boolean _isShowDay) {
            super(fragmentManager);
            // Empties the manager's fragment list, when it has one, before this adapter serves any
            // page.
            if (fragmentManager.getFragments() != null) {
                fragmentManager.getFragments().clear();
            }
            isShowDay = _isShowDay;
        }


        @Override
        public int getCount() {
            return MAX_DATES;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundle = new Bundle();
            // Each page takes the current time when it is created, not when the adapter was built.
            DateTime pagerdate = DateTime.now(TimeZone.getDefault());
            Fragment fragment;
            String date;

            if (!isShowDay)
            {
                // Day mode example: position 497 gives plusDays(-3), three days before today,
                // formatted as day-month-four-digit year.
                date = pagerdate.plusDays(position - HALF_OF_MAX_DATES).format("DD-MM-YYYY");
                bundle.putString(EXTRA_DATE, date);
                fragment = new ScheduleDayFragment();
            }
            else
            {
                // the page offset is applied once per week day, so each page moves by a whole week:
                // page 502 is 7 × 2 = 14 days ahead, and page 499 is 7 days back.
                date = pagerdate.plusDays(WEEK_DAYS * (position - HALF_OF_MAX_DATES)).format("DD-MM-YYYY");
                bundle.putString(EXTRA_DATE, date);
                fragment = new ScheduleWeekFragment();
            }

            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            return fragment;
        }
    }

    private void initUpdate()
    {
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Incremented on every call, so the first run stores 0 + 1 = 1.
        long launch_cnt = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_cnt);

        // Get date of first launch
		long firstlaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time was stored yet, so only the first run records one and
        // later runs keep it.
        if (firstlaunch == 0) {
            firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", firstlaunch);
        }

        long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);

        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; with the default of 0 the first run
        // always checks. The new time is stored before the fetch, so a failed fetch still waits
        // another day.
        if ((lastUpdateTime + 1000 * 60 * 60 * 24) < System.currentTimeMillis())
        {
            lastUpdateTime = System.currentTimeMillis();
            editor.putLong("lastUpdateTime", lastUpdateTime);

            checkUpdate.start();
        }

        // commit writes all three keys synchronously in one batch.
        editor.commit();

        AppRater.appLaunched(this);
    }

    private Thread checkUpdate = new Thread() {
        @Override
        public void run() {
            try {
                final URL updateURL = new URL(Config.URL_UPDATE);
                final OkHttpClient client = new OkHttpClient();
                final Request request = new Request.Builder().url(updateURL).build();
                Response response = client.newCall(request).execute();

                // The body must be a plain integer version code; Integer.valueOf throws on
                // anything else, the catch drops it, and no dialog appears.
                String versionCode = response.body().string();

                PackageInfo info = ScheduleActivity.this.getPackageManager().getPackageInfo(ScheduleActivity.this.getPackageName(), 0);
                int curVersion = info.versionCode;

                int latestVersion = Integer.valueOf(versionCode);

                // An equal or older published version does nothing.
                if (latestVersion > curVersion) {
                    // Posted through mHandler so the dialog is built on the UI thread.
                    mHandler.post(showUpdate);
                }
            } catch (Exception ex) {
                // just eat it
            }
        }
    };

    private Runnable showUpdate = new Runnable() {
        public void run() {
            new AlertDialog.Builder(ScheduleActivity.this)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.upd_app_title)
                    .setMessage(R.string.upd_app_content)
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Utils.goToGooglePlay(ScheduleActivity.this);
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                // "No" only lets the dialog close.
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
        }
    };

    private void refreshPager(){
        // The adapter reads mIsShowDay when constructed, so a mode change needs this new adapter.
        mPager.setAdapter(new BootstrapPagerAdapter(getResources(), getSupportFragmentManager(),mIsShowDay));
        // Every rebuild returns to the centre page, so toggling the switch or adding a pair lands
        // on today again.
        mPager.setCurrentItem(HALF_OF_MAX_DATES, false);
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setOffscreenPageLimit(0);

        // When the flag is true the label shows the show_week text, otherwise show_day.
        mLblSwitch.setText(mIsShowDay?getString(R.string.show_week):getString(R.string.show_day));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarSchedule);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // The toolbar's own title and subtitle are blanked; the visible title is
        // lblScheduleToolbarTitle.
        toolbar.setTitle("");
        toolbar.setSubtitle("");

        TextView lblTitle = (TextView)findViewById(R.id.lblScheduleToolbarTitle);

        mLblSwitch = (TextView) findViewById(R.id.lblScheduleToolbarSwitch);
        mSwitchDay = (SwitchCompat) toolbar.findViewById(R.id.switchForSchedule);
        mSwitchDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsShowDay = isChecked;
                // save to file
                SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
                // Saved synchronously before the rebuild, so the next onCreate restores this mode.
                prefs.edit().putBoolean("showDay", isChecked).commit();
                refreshPager();
            }
        });

        StringBuilder title = new StringBuilder();
        if(mGroup != null){
            String number = mGroup.getNumber();
            String name = mGroup.getName();
            // Example: number "101" with a null name gives "101 "; an empty or null number puts
            // the schedule string in its place.
            title.append(number == null || number.isEmpty() ? getString(R.string.schedule) : number).append(" ").append(name == null ? "" : name);
        } else {
            title.append(getString(R.string.schedule));
        }
        lblTitle.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = true;
        switch (id){
            case android.R.id.home:
                final Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and closes activities above
                // it; finish also ends this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.ab_schedule_add:
                // The new pair carries the current group's number; the callback rebuilds the pager
                // when the dialog calls it.
                Dialogs.OpenEditPairDialog(this, new PairItem(mGroup.getNumber()), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        refreshPager();
                        return null;
                    }
                });
                break;
            default:
                // Any other item is left to BaseActivity.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ab_schedule, menu);
        return true;
    }

}
