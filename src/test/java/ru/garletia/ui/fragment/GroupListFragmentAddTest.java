/*
 * Exercises adding a group through the floating button's dialog. The add button enables only once
 * both fields are filled. The schedule is then fetched in the background from the data setUp
 * writes, stored as pairs, and the group appears in the list. An unknown number, a number already
 * loaded and an unreachable server each end in a toast and leave the list unchanged. Internet and
 * network-state permissions are granted before the activity starts.
 */
package ru.garletia.ui.fragment;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.garletia.AppTestRunner;
import ru.garletia.TestData;
import ru.garletia.android.R;
import ru.garletia.database.DataSourcePairs;
import ru.garletia.model.PairItem;
import ru.garletia.ui.activity.MainActivity;
import ru.garletia.ui.materialDialogs.DialogAction;
import ru.garletia.ui.materialDialogs.MaterialDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class GroupListFragmentAddTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Only group 220431 has a row: one odd-week Monday pair. 999 and 220432 have none.
        TestData.write("schedule.tsv", "group\tweek\tday\ttime\troom\tkind\tdiscipline\tteacher",
                "220431\tНечетная\tпонедельник\t07:45 - 09:20\t12-305\tлекция\tАнализ\tИванов И.И.");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Adds a group through the FAB dialog; returns the toast it caused, or null. */
    private String add(String number) throws Exception {
        // Counting toasts first tells a toast from this call apart from one left by an earlier
        // call.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.fab).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View addButton = dialog.getActionButton(DialogAction.POSITIVE);
        assertFalse(addButton.isEnabled());
        ((EditText) dialog.getCustomView().findViewById(R.id.txtAGNumber)).setText(number);
        ((EditText) dialog.getCustomView().findViewById(R.id.txtAGName)).setText("ИВТ");
        assertTrue(addButton.isEnabled());
        addButton.performClick();
        View loading = activity.findViewById(R.id.ll_grouplist_loading);
        // The loading panel hides when the download ends, success or failure, which marks when to
        // look for a toast.
        TestData.idleUntil(() -> loading.getVisibility() == View.GONE);
        // Null when this call showed no toast.
        return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : null;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.lvGroupList);
    }

    @Test
    public void addedGroupIsDownloadedStoredAndListed() throws Exception {
        assertNull(add("220431"));
        ListView lv = list();
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("220431", ((TextView) row.findViewById(R.id.txtGlNumber)).getText().toString());
        DataSourcePairs pairs = new DataSourcePairs();
        pairs.open();
        // The odd-week row is stored as week type 1, so the pair is found on Monday of type 1.
        List<PairItem> stored = pairs.getByDay("220431", 1, "понедельник");
        pairs.close();
        assertEquals(1, stored.size());
        assertEquals("12-305", stored.get(0).getRoom());
    }

    @Test
    public void unknownDuplicateAndUnreachableGiveToasts() throws Exception {
        // 999 is not in the schedule data, so it gives the wrong-number toast.
        assertEquals("Неверный номер группы", add("999"));
        // The result is not checked here. This call only loads 220431 so that the next one is a
        // duplicate.
        add("220431");
        assertEquals("Расписание этой группы уже загружено", add("220431"));
        // With the server stopped, 220432 fails on the connection. finally restarts the server so
        // later tests are unaffected.
        TestData.serverRunning(false);
        try {
            assertEquals("Ошибка загрузки данных. Нет связи с сервером.", add("220432"));
        } finally {
            TestData.serverRunning(true);
        }
        // Only the one successful add is listed.
        assertEquals(1, list().getAdapter().getCount());
    }
}
