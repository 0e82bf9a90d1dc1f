/*
 * Tests the progress screen, which loads the rows for a student id and shows them semester by
 * semester. setUp writes a progress.tsv holding three rows for student 777 and opens the screen
 * from the drawer. request types an id and submits it by the button or by the keyboard's send
 * action. It then idles until ll_progress_loading is GONE and returns the newest toast, or null
 * when none was shown. The tests check the semester spinner, the row texts and colours, that the
 * id is remembered, and the toasts for an empty id, an unknown id and no network.
 */
package ru.garletia.ui.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import ru.garletia.AppTestRunner;
import ru.garletia.TestData;
import ru.garletia.android.R;
import ru.garletia.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ProgressFragmentTest {
    /**
     * setUp replaces this before each test, so no test sees another's screen.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Semester 1 gets two rows and semester 11 one, which gives the spinner two entries and
        // shows whether "1" is matched exactly.
        TestData.write("progress.tsv", "student\tterm\tdiscipline\tkm\trating\tmark",
                "777\t1\tАнализ\tэкзамен\t91\tотлично",
                "777\t1\tФизика\tат1\t10\tнеуд",
                "777\t11\tХимия\tзачет\t35\tнезачет");  // semester 1 must not list semester 11
        activity = openProgress();
    }

    private static MainActivity openProgress() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestData.chooseDrawerItem(activity, R.id.drawer_item_progress);
        return activity;
    }

    /** Enters the id, asks for it and waits for the answer; returns the latest toast or null. */
    private String request(String id, boolean byButton) throws Exception {
        // Comparing the count with this baseline lets the return value tell a new toast from one
        // left over from an earlier request.
        int toasts = ShadowToast.shownToastCount();
        EditText txtId = (EditText) activity.findViewById(R.id.txtProgressStudId);
        txtId.setText(id);
        if (byButton) {
            // performClick runs the click listener even on a disabled view, so this assertion is
            // what checks that the button could really be pressed.
            assertTrue(activity.findViewById(R.id.btnProgressGet).isEnabled());
            activity.findViewById(R.id.btnProgressGet).performClick();
        } else {
            // onEditorAction with IME_ACTION_SEND reaches the field's editor-action listener, just
            // as the keyboard's send key would.
            txtId.onEditorAction(EditorInfo.IME_ACTION_SEND);
        }
        View loading = activity.findViewById(R.id.ll_progress_loading);
        TestData.idleUntil(() -> loading.getVisibility() == View.GONE);
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    private static String row(ListView lv, int position) {
        View row = lv.getAdapter().getView(position, null, lv);
        // The row is flattened to name|result|background colour in hex; the background must be a
        // GradientDrawable for the cast to succeed.
        return ((TextView) row.findViewById(R.id.txtPSubjName)).getText() + "|"
                + ((TextView) row.findViewById(R.id.txtPSubjResult)).getText() + "|"
                + Integer.toHexString(((GradientDrawable) row.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void gradesAreDownloadedStoredAndShownBySemester() throws Exception {
        // A null result means the request succeeded without any toast.
        assertEquals(null, request("777", true));
        Spinner semesters = (Spinner) activity.findViewById(R.id.spnProgressSemestr);
        ListView lv = (ListView) activity.findViewById(R.id.lvProgress);
        assertEquals(2, semesters.getAdapter().getCount());
        assertEquals("Зачетка №777", activity.getSupportActionBar().getTitle());
        assertEquals(2, lv.getAdapter().getCount());
        // Colours are compared as hex strings: rating 91 "отлично" expects green, while 10 "неуд"
        // and 35 "незачет" expect red.
        String green = Integer.toHexString(activity.getResources().getColor(R.color.md_light_green_500));
        String red = Integer.toHexString(activity.getResources().getColor(R.color.md_red_500));
        assertEquals("Анализ|Рейтинг: 91 — отлично|" + green, row(lv, 0));
        assertEquals("Физика|Рейтинг: 10 — неуд|" + red, row(lv, 1));
        // After setSelection, the main looper has to be idled so the spinner's selection callback
        // runs and the list is rebuilt for semester 11.
        semesters.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Химия|Рейтинг: 35 — незачет|" + red, row(lv, 0));

        // the id is remembered for the next visit
        MainActivity again = openProgress();
        // A second, freshly opened activity already shows 777 in the field, so the id outlives the
        // first activity.
        assertEquals("777", ((EditText) again.findViewById(R.id.txtProgressStudId)).getText().toString());
    }

    @Test
    public void emptyUnknownAndOfflineIdsGiveToasts() throws Exception {
        // An empty id is submitted through the send action and is rejected before any download,
        // with the first toast.
        assertEquals("Не введен номер зачетки", request("", false));
        assertEquals("Неверный номер зачетки", request("555", true));
        // After the unknown id, the semester spinner stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.spnProgressSemestr).getVisibility());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, even the valid id 777 ends with the connection error toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Ошибка загрузки данных. Нет связи с сервером.", request("777", true));
    }
}
