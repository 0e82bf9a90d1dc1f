/*
 * Tests when the rating dialog appears as a ScheduleActivity starts. launch stores launch_count
 * and date_firstlaunch in the preferences, using helpers from ScheduleActivityTest, and then
 * starts the activity. answer presses a button on the latest AlertDialog.
 */
package ru.garletia.utils;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import ru.garletia.AppTestRunner;
import ru.garletia.ui.activity.ScheduleActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.garletia.ui.activity.ScheduleActivityTest.*;

@RunWith(AppTestRunner.class)
public class AppRaterTest {

    /** A ScheduleActivity start after so many launches, the first so many days ago. */
    private static ScheduleActivity launch(long launches, long days) {
        // The days are turned into milliseconds, for example 3 days into 259,200,000. commit
        // writes them at once, so the next start reads them.
        prefs().edit().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - days * 24 * 60 * 60 * 1000).commit();
        return start();
    }

    private static void answer(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        ((AlertDialog) d).getButton(button).performClick();
        idle();
    }

    @Test
    public void askedOnlyPastBothThresholdsUntilDeclined() {
        launch(5, 4); // 6th launch
        launch(6, 2); // 7th launch on the 3rd day
        // Neither enough launches alone nor enough days alone brings up a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        launch(6, 3);
        answer(AlertDialog.BUTTON_NEUTRAL); // later
        launch(7, 3);
        answer(AlertDialog.BUTTON_NEGATIVE); // never
        // After "never", a later start with far larger counts shows no new dialog, so the latest
        // dialog stays the same object.
        Dialog declined = ShadowDialog.getLatestDialog();
        launch(20, 30);
        assertSame(declined, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateOpensTheMarketAndStopsAsking() {
        ScheduleActivity a = launch(6, 3);
        answer(AlertDialog.BUTTON_POSITIVE);
        Intent market = shadowOf(a).getNextStartedActivity();
        // The positive button must open the market page for the app's package and set
        // dontshowagain.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=ru.garletia.android", market.getAction() + " " + market.getDataString());
        assertTrue(prefs().getBoolean("dontshowagain", false));
    }
}
