/*
 * Checks which screen LoaderActivity hands off to. Each test may store a default group number in
 * the "settings" preferences, then starts the loader and reads the class name of the next activity
 * it started. A saved number that exists in the groups table leads to ScheduleActivity. No saved
 * number, or one with no stored group, leads back to MainActivity.
 */
package ru.garletia.ui.activity;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.garletia.AppTestRunner;
import ru.garletia.database.DataSourceGroups;
import ru.garletia.model.GroupItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LoaderActivityTest {

    /**
     * Returns the class name of the activity the loader starts. A null argument skips writing the
     * preference. commit() writes synchronously, so the value is stored before setupActivity runs
     * the loader.
     */
    private String startedBy(String defGroup) {
        if (defGroup != null)
            RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .edit().putString("def_group", defGroup).commit();
        LoaderActivity loader = Robolectric.setupActivity(LoaderActivity.class);
        Intent next = shadowOf(loader).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutSavedGroupOpensGroupList() {
        assertEquals(MainActivity.class.getName(), startedBy(null));
    }

    @Test
    public void savedGroupStillStoredOpensItsSchedule() {
        DataSourceGroups groups = new DataSourceGroups();
        groups.open();
        groups.insert(new GroupItem("220431", "ИВТ", "ИПМКН", "2026-12-01 10:00:00"));
        groups.close();
        assertEquals(ScheduleActivity.class.getName(), startedBy("220431"));
    }

    @Test
    public void staleSavedGroupOpensGroupList() {
        // 999999 is never inserted, so the saved number points at no stored group.
        assertEquals(MainActivity.class.getName(), startedBy("999999"));
    }
}
