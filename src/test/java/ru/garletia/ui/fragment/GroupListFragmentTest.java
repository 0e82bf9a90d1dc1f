/*
 * Tests the group list's row actions, with two groups stored before MainActivity starts. Tapping a
 * row, its long-press context menu and its "more" popup menu open the group's schedule and save it
 * as "def_group". They can also copy its number to the clipboard, edit its name, or delete one
 * group or all of them. Menu items are chosen by displayed title, not position. Deleting the
 * default group blanks "def_group"; deleting another group leaves it as it was.
 */
package ru.garletia.ui.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import ru.garletia.AppTestRunner;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceGroups;
import ru.garletia.model.GroupItem;
import ru.garletia.ui.activity.MainActivity;
import ru.garletia.ui.activity.ScheduleActivity;
import ru.garletia.ui.materialDialogs.DialogAction;
import ru.garletia.ui.materialDialogs.MaterialDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class GroupListFragmentTest {
    private MainActivity activity;
    private ListView list;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        DataSourceGroups groups = new DataSourceGroups();
        groups.open();
        // The tests expect 220431 in row 0 and 220432 in row 1, and every row index below depends
        // on that order.
        groups.insert(new GroupItem("220431", "ИВТ", "ИПМКН", "2026-12-01 10:00:00"));
        groups.insert(new GroupItem("220432", "ПМИ", "ИПМКН", "2026-12-01 11:00:00"));
        groups.close();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        activity = Robolectric.setupActivity(MainActivity.class);
        list = (ListView) activity.findViewById(R.id.lvGroupList);
        // Idling lets the list lay out its rows, so getChildAt can find them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long press on the row, then the item of the context menu it raises. */
    private void contextItem(int row, String title) {
        // getChildAt counts children on screen, so row is a position among visible rows.
        list.getChildAt(row).performLongClick();
        // The long press shows an AlertDialog whose list holds the menu titles.
        choose(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), title);
    }

    private void choose(ListView items, String title) {
        for (int i = 0; i < items.getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // No item view is passed, only position and id.
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        fail(title);
    }

    /** The row's "more" button, then the item of its popup (the newest window). */
    private void popupItem(int row, String title) {
        list.getChildAt(row).findViewById(R.id.imgBtnGlMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is not part of the activity's view tree. It is taken as the last view added to
        // the window manager, then searched for its ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        choose(find(windows.get(windows.size() - 1)), title);
    }

    private static ListView find(View v) {
        // Depth-first search that returns the first ListView it meets, or null if there is none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    private void assertOpened(String number) {
        assertEquals(ScheduleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(number, prefs.getString("def_group", null));
    }

    private void assertCopied(String number) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Номер скопирован в буфер обмена", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps a later copy check from passing on this one.
        ShadowToast.reset();
    }

    private boolean stored(String number) {
        // Reads the database through a fresh data source, independent of what the list shows.
        DataSourceGroups groups = new DataSourceGroups();
        groups.open();
        boolean exists = groups.isExist(number);
        groups.close();
        return exists;
    }

    private String row(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void tapOpensScheduleOfThatGroup() {
        assertEquals("220432", row(1, R.id.txtGlNumber));
        // Row 1 was just shown to hold 220432, so this click must open that group and save it as
        // the default.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertOpened("220432");
    }

    @Test
    public void contextMenuOpensCopiesDeletes() {
        // Opening 220431 makes it the default, which the deletions below are checked against.
        contextItem(0, "Перейти к расписанию");
        assertOpened("220431");
        contextItem(1, "Копировать номер");
        assertCopied("220432");

        contextItem(1, "Удалить группу");  // not the current group: "def_group" stays
        assertEquals(1, list.getCount());
        assertFalse(stored("220432"));
        assertEquals("220431", prefs.getString("def_group", null));

        // Row 0 now holds 220431, the default, so this deletion also resets the drawer header's
        // group number text.
        contextItem(0, "Удалить группу");
        assertEquals(0, list.getCount());
        assertEquals("", prefs.getString("def_group", null));
        assertEquals("Группа не выбрана",
                ((TextView) activity.findViewById(R.id.txt_menu_header_groupnum)).getText().toString());
    }

    @Test
    public void contextMenuDeletesAllGroups() {
        // Makes 220431 the default, so the wipe can be seen clearing def_group too.
        contextItem(0, "Перейти к расписанию");
        // Delete-all is reached from row 1's menu, yet it removes both rows and both stored
        // groups.
        contextItem(1, "Удалить все группы");
        assertEquals(0, list.getCount());
        assertFalse(stored("220431") || stored("220432"));
        assertEquals("", prefs.getString("def_group", null));
    }

    @Test
    public void popupGoesEditsCopiesDeletes() {
        // Opens 220432, making it the default for the popup deletion at the end.
        popupItem(1, "Перейти к расписанию");
        assertOpened("220432");
        popupItem(0, "Копировать номер");
        assertCopied("220431");

        popupItem(0, "Изменить");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText number = (EditText) dialog.getCustomView().findViewById(R.id.txtAGNumber);
        assertEquals("220431", number.getText().toString());
        // The number field arrives filled and disabled, so editing can change only the name.
        assertFalse(number.isEnabled());
        ((EditText) dialog.getCustomView().findViewById(R.id.txtAGName)).setText("ИВТ-2");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the visible row and the stored record must carry the new name.
        assertEquals("ИВТ-2", row(0, R.id.txtGlName));
        DataSourceGroups groups = new DataSourceGroups();
        groups.open();
        assertEquals("ИВТ-2", groups.get("220431").getName());
        groups.close();

        // The popup's delete label differs from the context menu's. Deleting 220432, the current
        // default, blanks def_group.
        popupItem(1, "Удалить");
        assertEquals(1, list.getCount());
        assertFalse(stored("220432"));
        assertEquals("", prefs.getString("def_group", null));
    }
}
