/*
 * Drives ScheduleActivity through shared helpers from ScheduleActivityTest (start, pair,
 * latestDialog, save, click, contextMenu, subjects) to add, edit, move, delete, copy and paste
 * pairs. Each test seeds pairs at start, acts through the add dialog or a context menu, and then
 * reads back the day list or week grid, and in one case the database.
 */
package ru.garletia.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import ru.garletia.AppTestRunner;
import ru.garletia.android.R;
import ru.garletia.database.DataSourcePairs;
import ru.garletia.model.PairItem;
import ru.garletia.ui.activity.ScheduleActivity;
import ru.garletia.ui.fragment.ScheduleWeekFragment;
import ru.garletia.ui.materialDialogs.DialogAction;
import ru.garletia.ui.materialDialogs.MaterialDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.garletia.ui.activity.ScheduleActivityTest.*;

/** Pairs: added, edited, deleted, copied and pasted on the schedule screen. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {
    /**
     * JUnit makes a new instance for each test, so each test works out its own day and week type.
     */
    private final LocalDate day = teachingDay();
    /**
     * The week-type spinner is 0-based, so add selects wt - 1. Week type 1 picks the first entry.
     */
    private final int wt = weekType(day);

    /**
     * Finds the day list on the pager page at dayPosition(day).
     */
    private AdapterView<?> dayList(ScheduleActivity a) {
        return page(a, dayPosition(day)).getView().findViewById(R.id.lvScheduleDay);
    }

    private static void select(MaterialDialog d, int spinner, int position) {
        ((Spinner) d.getCustomView().findViewById(spinner)).setSelection(position);
    }

    /** Toolbar "+", the subject typed, Wednesday of this week type at the time chosen. */
    private MaterialDialog add(ScheduleActivity a, String subject, int time) {
        shadowOf(a).clickMenuItem(R.id.ab_schedule_add);
        MaterialDialog d = latestDialog();
        // Add starts disabled because the subject is still empty.
        assertFalse(d.getActionButton(DialogAction.POSITIVE).isEnabled());
        field(d, R.id.txtAPSubjectName).setText(subject);
        select(d, R.id.spnAPDay, 2);
        select(d, R.id.spnAPTime, time);
        select(d, R.id.spnAPWeekType, wt - 1);
        return d;
    }

    @Test
    public void addWithColourEditAndDeleteOnTheDayPage() {
        ScheduleActivity a = start(pair("среда", T1, wt, "Алгебра"));
        MaterialDialog d = add(a, "Физика", 1);
        assertEquals(a.getString(R.string.add), d.getActionButton(DialogAction.POSITIVE).getText().toString());
        // The colour button opens a second dialog, so latestDialog now returns the picker. Its
        // child at index 6 gives #2196F3.
        d.getCustomView().findViewById(R.id.imgBtnAPColor).performClick();
        ((ViewGroup) latestDialog().getCustomView().findViewById(R.id.llColorPicker)).getChildAt(6).performClick();
        assertEquals("#2196F3", text(d.getCustomView(), R.id.txtAPColor));
        // the phone draws the button it shows, and the colour is read from its drawn background
        idle();
        // Draws into a 48x48 bitmap.
        d.getCustomView().findViewById(R.id.imgBtnAPColor).draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        save(d);

        AdapterView<?> list = dayList(a);
        assertEquals(List.of("Алгебра", "Физика"), subjects(list));
        // The saved colour is opaque, with alpha FF before 2196F3.
        assertEquals(0xFF2196F3, ((PairItem) list.getItemAtPosition(1)).getColor()); // ARGB_4444 bitmaps are made as ARGB_8888

        // Tapping a row opens the same dialog in edit mode. Its button reads Save and it is filled
        // from the stored pair.
        click(list, 1);
        d = latestDialog();
        assertEquals(a.getString(R.string.save), d.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("Физика", text(d.getCustomView(), R.id.txtAPSubjectName));
        field(d, R.id.txtAPSubjectName).setText("");
        // Clearing the subject disables saving again, as on add.
        assertFalse(d.getActionButton(DialogAction.POSITIVE).isEnabled());
        field(d, R.id.txtAPSubjectName).setText("Физика 2");
        save(d);
        assertEquals(List.of("Алгебра", "Физика 2"), subjects(list));

        // Removes row 0, Алгебра, leaving the edited pair.
        contextMenu(list, 0, 1); // delete
        assertEquals(List.of("Физика 2"), subjects(list));
    }

    @Test
    public void pairSavedIntoOccupiedSlotReplacesIt() {
        ScheduleActivity a = start(pair("среда", T1, wt, "Алгебра"), pair("среда", T2, wt, "Физика"));
        // Time position 0 is the slot Алгебра holds, so Химия replaces it instead of being added
        // beside it.
        save(add(a, "Химия", 0));
        AdapterView<?> list = dayList(a);
        assertEquals(List.of("Химия", "Физика"), subjects(list));

        // The ID is kept to check that the moved pair stays the same row after it replaces Химия.
        long physics = ((PairItem) list.getItemAtPosition(1)).getId();
        click(list, 1); // moved into the first slot
        select(latestDialog(), R.id.spnAPTime, 0);
        save(latestDialog());
        assertEquals(List.of("Физика"), subjects(list));
        assertEquals(physics, ((PairItem) list.getItemAtPosition(0)).getId());

        // Saving a pair into its own slot must not count as a clash that deletes it.
        click(list, 0); // saved unchanged in its own slot
        save(latestDialog());
        assertEquals(List.of("Физика"), subjects(list));
    }

    @Test
    public void copyPasteAndDeleteInTheWeekGrid() {
        // Positions of the grid's context-menu entries.
        final int edit = 0, copy = 1, paste = 2, delete = 3;
        // The copy buffer is static and can outlive a test, so it is cleared to make the first
        // paste find nothing copied.
        ScheduleWeekFragment.mBufPair = null;
        // The week page can lie weeks away from today, so its week type is worked out from that
        // offset and may differ from wt.
        int gwt = weekType(LocalDate.now().plusWeeks(weekPosition(day) - TODAY)); // of the week page
        // Written before start, so the activity reads it when it is created.
        prefs().edit().putBoolean("showDay", true).commit();
        ScheduleActivity a = start(pair("понедельник", T1, gwt, "Алгебра"), pair("среда", T2, gwt, "Физика"));
        AdapterView<?> grid = page(a, weekPosition(day)).getView().findViewById(R.id.grdVwScheduleWeek);
        long algebra = ((PairItem) grid.getItemAtPosition(0)).getId(); // [пн T1, ср T1; пн T2, ср T2]
        long physics = ((PairItem) grid.getItemAtPosition(3)).getId();

        // Pasting with nothing copied shows the no-copy error.
        contextMenu(grid, 1, paste);
        assertEquals(a.getString(R.string.error_doesnt_copy), ShadowToast.getTextOfLatestToast());
        // Copying empty cell 1 shows an error and leaves the buffer empty.
        contextMenu(grid, 1, copy);
        assertEquals(a.getString(R.string.error_doesnt_change_pair), ShadowToast.getTextOfLatestToast());
        contextMenu(grid, 0, copy);
        contextMenu(grid, 1, paste);
        // Pasting into cell 3 replaces Физика. Grid: Algebra in 0, 1 and 3, cell 2 empty.
        contextMenu(grid, 3, paste);
        assertEquals(List.of("Алгебра", "Алгебра", "", "Алгебра"), subjects(grid));
        DataSourcePairs ds = new DataSourcePairs();
        ds.open();
        // The database agrees: three rows of that week type for the group, and Физика is gone.
        assertEquals(3, ds.getByGroup(GROUP, gwt).size());
        assertFalse(ds.isExist(physics));

        // Deleting the Monday source leaves the two pasted Wednesday copies.
        contextMenu(grid, 0, delete);
        assertFalse(ds.isExist(algebra));
        ds.close();
        assertEquals(List.of("Алгебра", "Алгебра"), subjects(grid)); // Monday has gone
        // Editing a pasted copy opens the dialog with its subject, Алгебра.
        contextMenu(grid, 1, edit);
        assertEquals("Алгебра", text(latestDialog().getCustomView(), R.id.txtAPSubjectName));
    }
}
