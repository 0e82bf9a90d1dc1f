/*
 * Tests ScheduleActivity's paged schedule and provides static helpers that other schedule tests
 * reuse. The helpers turn dates into pager positions relative to TODAY, and seed a group and pairs
 * into the database before starting the activity. They also wrap looper idling, page swipes, item
 * clicks, context menus and MaterialDialog access. The tests cover day pages filtered by odd or
 * even week type, the day/week switch with its persisted "showDay" flag, and adding a pair from an
 * empty week cell. They also cover the update check, which runs on a "checkUpdate" thread and
 * offers the store when the server's version.txt is newer, gated by the "lastUpdateTime"
 * preference.
 */
package ru.garletia.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.*;
import java.util.*;

import ru.garletia.AppTestRunner;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceGroups;
import ru.garletia.database.DataSourcePairs;
import ru.garletia.model.GroupItem;
import ru.garletia.model.PairItem;
import ru.garletia.ui.fragment.ScheduleDayFragment;
import ru.garletia.ui.fragment.ScheduleWeekFragment;
import ru.garletia.ui.materialDialogs.DialogAction;
import ru.garletia.ui.materialDialogs.MaterialDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Day and week pages, the switch, the update check; helpers for the other schedule tests. */
@RunWith(AppTestRunner.class)
public class ScheduleActivityTest {
    /**
     * Three consecutive time slots. Tests insert pairs out of slot order to check that lists come
     * back sorted by time.
     */
    public static final String GROUP = "220431", T1 = "07:45 - 09:20", T2 = "09:40 - 11:15", T3 = "11:35 - 13:10";
    /**
     * The pager index that shows today. Every other date's position is an offset from it.
     */
    public static final int TODAY = ScheduleActivity.HALF_OF_MAX_DATES;

    /** The first Wednesday from 10 March of this year: a teaching day. */
    public static LocalDate teachingDay() {
        // Example: if 10 March falls on a Friday, the loop steps through the weekend and stops on
        // 15 March.
        LocalDate d = LocalDate.of(LocalDate.now().getYear(), 3, 10);
        while (d.getDayOfWeek() != DayOfWeek.WEDNESDAY) d = d.plusDays(1);
        return d;
    }

    /** 1 (odd) or 2 (even): the week of d counted from the week of 1 February. */
    public static int weekType(LocalDate d) {
        TemporalField dow = WeekFields.of(Locale.getDefault()).dayOfWeek();
        // Both dates are moved to the first day of their week under the default locale, so only
        // the count of whole weeks between them matters. An even count, including 0 for the week
        // of 1 February itself, gives type 1; an odd count gives type 2. Example: a date three
        // weeks later gives 3 % 2 = 1, so type 2.
        return ChronoUnit.WEEKS.between(LocalDate.of(d.getYear(), 2, 1).with(dow, 1), d.with(dow, 1)) % 2 == 0 ? 1 : 2;
    }

    public static int dayPosition(LocalDate d) {
        // Day pages are one per day, so a date n days from today sits at TODAY + n; yesterday, for
        // instance, is TODAY - 1.
        return TODAY + (int) ChronoUnit.DAYS.between(LocalDate.now(), d);
    }

    /** Week pages step 7 days from today: the one nearest to d. */
    public static int weekPosition(LocalDate d) {
        // Rounds the day gap to whole weeks. Ten days ahead is 10 / 7.0 ≈ 1.43, rounded to 1,
        // giving TODAY + 1. Eleven days is ≈ 1.57, giving TODAY + 2.
        return TODAY + (int) Math.round(ChronoUnit.DAYS.between(LocalDate.now(), d) / 7.0);
    }

    public static PairItem pair(String day, String time, int weekType, String subject) {
        // Every pair built here belongs to GROUP. Only day, time, week type and subject vary
        // between calls; the other fields are fixed.
        return new PairItem(GROUP, day, time, "101", 0, weekType, subject, "", "Иванов");
    }

    /** Stores the group (of this year) and pairs, makes it the default group, opens its schedule. */
    public static ScheduleActivity start(PairItem... pairs) {
        DataSourceGroups groups = new DataSourceGroups();
        groups.open();
        // The isExist guard lets start run more than once in a test without inserting the group
        // twice.
        if (!groups.isExist(GROUP))
            groups.insert(new GroupItem(GROUP, "ИВТ", "ИПМКН", LocalDate.now().getYear() + "-09-01 10:00:00"));
        groups.close();
        DataSourcePairs ds = new DataSourcePairs();
        ds.open();
        // Pairs are inserted as given. With no arguments, only the group is stored.
        for (PairItem p : pairs) ds.insert(p);
        ds.close();
        // Written synchronously before the activity is built, so the default group is in place
        // when it starts.
        prefs().edit().putString("def_group", GROUP).commit();
        ScheduleActivity a = Robolectric.setupActivity(ScheduleActivity.class);
        // Runs queued main-looper work so pages and lists are filled before callers inspect them.
        idle();
        return a;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes to the page and returns its fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(ScheduleActivity a, int position) {
        ((ViewPager) a.findViewById(R.id.viewPagerSchedule)).setCurrentItem(position, false);
        idle();
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" scheme.
        // The jump without smooth scroll plus idle gets the page's fragment added before the
        // lookup. The unchecked cast means asking for the wrong fragment type fails at the caller.
        return (T) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerSchedule + ":" + position);
    }

    public static List<String> subjects(AdapterView<?> view) {
        List<String> list = new ArrayList<>();
        // Every item must be a PairItem. Empty week cells are PairItems too, with an empty subject
        // name, as the week-grid test expects.
        for (int i = 0; i < view.getCount(); i++) list.add(((PairItem) view.getItemAtPosition(i)).getSubjectName());
        return list;
    }

    public static void click(AdapterView<?> view, int position) {
        // Builds a view for the item and passes the position as the id as well.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        idle();
    }

    /** Long press on a row or cell, then the menu item number. */
    public static void contextMenu(AdapterView<?> view, int position, int item) {
        // getChildAt counts on-screen children, so position is relative to the first visible row.
        // The menu item is then clicked by index in the latest AlertDialog.
        view.showContextMenuForChild(view.getChildAt(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    public static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static TextView field(MaterialDialog d, int id) {
        return (TextView) d.getCustomView().findViewById(id);
    }

    public static void save(MaterialDialog d) {
        // The positive button is the save action. Idling afterwards lets the resulting list update
        // land.
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dayPagesShowTheDaysPairsOfTheirWeekType() {
        LocalDate day = teachingDay();
        int wt = weekType(day);
        // Two Wednesday pairs of the day's week type, given out of slot order, and one of the
        // other type (3 - wt swaps 1 and 2). There is also one pair of another group that must not
        // show.
        ScheduleActivity a = start(pair("среда", T2, wt, "Физика"), pair("среда", T1, wt, "Алгебра"),
                pair("среда", T3, 3 - wt, "Химия"), new PairItem("999999", "среда", T3, "", 0, wt, "Чужая", "", ""));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewPagerSchedule);
        assertTrue(page(a, TODAY) instanceof ScheduleDayFragment);

        ScheduleDayFragment f = page(a, dayPosition(day));
        // Sorted by slot: T1 "Алгебра" before T2 "Физика". The other-type pair and the foreign
        // group's pair are left out.
        assertEquals(List.of("Алгебра", "Физика"), subjects(f.getView().findViewById(R.id.lvScheduleDay)));
        assertEquals(a.getString(wt == 2 ? R.string.weekType_second : R.string.weekType_first), text(f.getView(), R.id.lblSDCurrentWeek));
        assertEquals(DateTimeFormatter.ofPattern("E, d MMM, yyyy", Locale.getDefault()).format(day), text(f.getView(), R.id.lblSDCurrentDate));
        // a week back: the other week type; July: no semester
        f = page(a, dayPosition(day.minusWeeks(1)));
        // One week earlier the parity flips, so only the 3 - wt pair appears.
        assertEquals(List.of("Химия"), subjects(f.getView().findViewById(R.id.lvScheduleDay)));
        // 126 days after a date between 10 and 16 March lands between 14 and 20 July. Nothing is
        // listed there even though the weekday and a week type match.
        f = page(a, dayPosition(day.plusWeeks(18)));
        assertEquals(List.of(), subjects(f.getView().findViewById(R.id.lvScheduleDay)));

        for (int label : new int[]{R.id.lblSDCurrentWeek, R.id.lblSDCurrentDate}) {
            // The chosen day's page is selected again on each pass, since the previous tap moved
            // the pager back to TODAY.
            page(a, dayPosition(day)).getView().findViewById(label).performClick();
            assertEquals(TODAY, pager.getCurrentItem());
        }
    }

    @Test
    public void switchShowsWeekGridWhereEmptyCellsAddAndFilledShow() {
        LocalDate day = teachingDay();
        // wt is the week type of the week page nearest to day, found by moving today by that
        // page's week offset. It therefore matches the page shown even when rounding lands on a
        // week other than day's own.
        int wt = weekType(LocalDate.now().plusWeeks(weekPosition(day) - TODAY));
        // Monday and Wednesday pairs of the shown type, plus a Tuesday pair of the other type,
        // which must not bring a Tuesday column.
        ScheduleActivity a = start(pair("понедельник", T1, wt, "Алгебра"), pair("среда", T2, wt, "Физика"),
                pair("вторник", T3, 3 - wt, "Химия"));
        TextView label = (TextView) a.findViewById(R.id.lblScheduleToolbarSwitch);
        assertEquals(a.getString(R.string.show_day), label.getText().toString());
        // The switch sets showDay to true and flips the label. The same stored flag makes the
        // second activity at the end open on week pages.
        a.findViewById(R.id.switchForSchedule).performClick();
        idle();
        assertTrue(prefs().getBoolean("showDay", false));
        assertEquals(a.getString(R.string.show_week), label.getText().toString());

        ScheduleWeekFragment w = page(a, weekPosition(day));
        AdapterView<?> header = w.getView().findViewById(R.id.grdVwHeader);
        assertEquals(List.of("понедельник", "среда"), List.of(header.getItemAtPosition(0), header.getItemAtPosition(1)));
        AdapterView<?> grid = w.getView().findViewById(R.id.grdVwScheduleWeek);
        // Cells run row by row across the two day columns: slot T1 is ("Алгебра", empty) and slot
        // T2 is (empty, "Физика").
        assertEquals(List.of("Алгебра", "", "", "Физика"), subjects(grid));

        // Cell 1 is the empty Wednesday T1 cell. Clicking it opens the add dialog, whose save
        // button stays disabled until a subject name is typed.
        click(grid, 1);
        MaterialDialog add = latestDialog();
        View ok = add.getActionButton(DialogAction.POSITIVE);
        assertFalse(ok.isEnabled());
        field(add, R.id.txtAPSubjectName).setText("Химия");
        assertTrue(ok.isEnabled());
        save(add);
        assertEquals(List.of("Алгебра", "Химия", "", "Физика"), subjects(grid));
        PairItem added = (PairItem) grid.getItemAtPosition(1);
        // The new pair takes its day and time from the cell and its week type from the page.
        assertEquals("среда" + T1 + wt, added.getDay() + added.getTime() + added.getWeekType());

        click(grid, 3);
        // A filled cell opens a details dialog showing the subject, not the editor.
        assertEquals("Физика", text(latestDialog().getCustomView(), R.id.txtPSSubjName));
        // kept for the next start
        assertTrue(page(Robolectric.setupActivity(ScheduleActivity.class), TODAY) instanceof ScheduleWeekFragment);
    }

    @Test
    public void newerServerVersionOffersTheStoreAtMostOnceADay() throws Exception {
        // version.txt under the garletia.data property is what the server reports as the latest
        // version code. It is deleted in finally so no other test sees it.
        File version = new File(System.getProperty("garletia.data"), "version.txt");
        try {
            // Above the installed code 1, so an update offer is expected.
            Files.write(version.toPath(), "2".getBytes());
            ScheduleActivity a = start();
            // Waits up to 10 s for the background check, then idles so the dialog it posts gets
            // shown.
            updateCheck(a).join(10000);
            idle();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.upd_app_title), shadowOf(offer).getTitle().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("market://details?id=ru.garletia.android", shadowOf(a).getNextStartedActivity().getDataString());

            // the same day: no request
            assertEquals(Thread.State.NEW, updateCheck(Robolectric.setupActivity(ScheduleActivity.class)).getState());
            // a day later the server answers the installed code 1: asked, nothing offered
            Files.write(version.toPath(), "1".getBytes());
            // Backdating lastUpdateTime by 25 hours puts the last check more than a day back, so
            // this start sends a request.
            prefs().edit().putLong("lastUpdateTime", System.currentTimeMillis() - 25L * 60 * 60 * 1000).commit();
            Thread check = updateCheck(Robolectric.setupActivity(ScheduleActivity.class));
            // Any state but NEW means the thread was started this time.
            assertNotEquals(Thread.State.NEW, check.getState());
            check.join(10000);
            idle();
            // The latest dialog is still the first offer: an equal version opens nothing new.
            assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            version.delete();
        }
    }

    private static Thread updateCheck(ScheduleActivity a) throws Exception {
        // Reads the private checkUpdate field by reflection. Renaming that field makes these tests
        // fail with NoSuchFieldException.
        Field f = ScheduleActivity.class.getDeclaredField("checkUpdate");
        f.setAccessible(true);
        return (Thread) f.get(a);
    }
}
