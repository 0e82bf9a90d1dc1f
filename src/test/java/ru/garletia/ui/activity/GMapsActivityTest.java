/*
 * Tests the map screen. Picking the drawer's map item starts GMapsActivity only when the Play
 * services package is installed, and otherwise shows a toast. A full pass seeds a marker, adds one
 * by tapping the map view, picks it in the campus spinner, renames it, deletes it, and then clears
 * all markers through the refresh menu and its confirm dialog. The helpers tap views, press dialog
 * buttons or pick spinner entries, then idle the main looper so posted work runs before the
 * checks. lines reads the map view's marker rows back as text.
 */
package ru.garletia.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.garletia.AppTestRunner;
import ru.garletia.android.R;
import ru.garletia.database.DataSourceMap;
import ru.garletia.model.MapLocationItem;
import ru.garletia.model.MarkerTypeEnums;
import ru.garletia.ui.materialDialogs.DialogAction;
import ru.garletia.ui.materialDialogs.MaterialDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class GMapsActivityTest {

    /** Picks the drawer's map item; returns the class of the screen started, or null. */
    private String drawerMap(boolean playServices) {
        // Installing a package named com.google.android.gms makes Play services appear present.
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation);
        // Calls the handler directly with the menu item instead of tapping the drawer.
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.drawer_item_map));
        // Idles 300 ms so posted work runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // null means no activity was started.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void drawerOpensMapWithPlayServices() {
        assertEquals(GMapsActivity.class.getName(), drawerMap(true));
    }

    @Test
    public void drawerShowsToastWithoutPlayServices() {
        // Without the package no screen starts and a toast explains why.
        assertNull(drawerMap(false));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_unsupport_version_android),
                ShadowToast.getTextOfLatestToast());
    }

    private static void seed(String name, double lat, double lng) {
        // Stored as a house marker before the activity starts, so it is loaded at creation.
        new DataSourceMap().add(new MapLocationItem(new LatLng(lat, lng), name, "", MarkerTypeEnums.MARKER_TYPE_HOUSE));
    }

    private static SupportMapFragment mapOf(GMapsActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /** Texts of the stand-in map's marker lines: title, and the snippet while its info window shows. */
    private static List<String> lines(View mapView) {
        List<String> result = new ArrayList<>();
        ViewGroup list = (ViewGroup) mapView;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child 1 of each row holds its text views: the title and, while shown, the snippet.
            ViewGroup texts = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(1);
            for (int j = 0; j < texts.getChildCount(); j++)
                result.add(((TextView) texts.getChildAt(j)).getText().toString());
        }
        return result;
    }

    private static MaterialDialog tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog opened by the tap is taken as the latest one shown.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(MaterialDialog d, DialogAction action) {
        d.getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's pick: Robolectric's setSelection(int) would also call the listener at once. */
    private static void choose(GMapsActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spnMapCapmus)).setSelection(position, false);
        // setSelection(position, false) does not call the listener at once, so idling lets it run
        // as after a real pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addChooseEditDeleteAndReset() {
        // Seeded first, so this marker comes first in the map and the spinner.
        seed("Общежитие", 54.2, 37.6);
        GMapsActivity activity = Robolectric.setupActivity(GMapsActivity.class);
        GoogleMap map = mapOf(activity).getMap();
        View mapView = mapOf(activity).getView();

        MaterialDialog d = tap(mapView);
        View add = d.getActionButton(DialogAction.POSITIVE);
        // Add stays disabled until a title is typed.
        assertFalse(add.isEnabled());
        ((EditText) d.getCustomView().findViewById(R.id.txtALTitle)).setText("Корпус 5");
        ((EditText) d.getCustomView().findViewById(R.id.txtALInfo)).setText("вход со двора");
        assertTrue(add.isEnabled());
        click(d, DialogAction.POSITIVE);
        // The new marker follows the seeded one.
        assertEquals(Arrays.asList("Общежитие", "Корпус 5"), lines(mapView));
        Spinner spinner = (Spinner) activity.findViewById(R.id.spnMapCapmus);
        assertEquals("Корпус 5", spinner.getAdapter().getItem(1));

        // The camera is moved elsewhere first, so the checks below show that choosing moved it.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(54.2, 37.6), 12, 0, 0)));
        choose(activity, 1);
        // Choosing entry 1 puts the camera target at GMapsActivity's default coordinates, within
        // 1e-9.
        assertEquals(GMapsActivity.DEFAULT_LAT, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(GMapsActivity.DEFAULT_LNG, map.getCameraPosition().target.longitude, 1e-9);
        // The chosen marker's info window is open, so its snippet shows as a third line.
        assertEquals(Arrays.asList("Общежитие", "Корпус 5", "вход со двора"), lines(mapView));

        // Tapping row 1 opens that marker's dialog, filled with its title.
        d = tap(((ViewGroup) mapView).getChildAt(1));
        EditText title = (EditText) d.getCustomView().findViewById(R.id.txtALTitle);
        assertEquals("Корпус 5", title.getText().toString());
        title.setText("Корпус 6");
        click(d, DialogAction.POSITIVE);
        assertEquals(Arrays.asList("Общежитие", "Корпус 6"), lines(mapView));

        // The negative button in a marker's dialog deletes it.
        click(tap(((ViewGroup) mapView).getChildAt(1)), DialogAction.NEGATIVE);
        assertEquals(Arrays.asList("Общежитие"), lines(mapView));

        shadowOf(activity).clickMenuItem(R.id.ab_news_refresh);
        click((MaterialDialog) ShadowDialog.getLatestDialog(), DialogAction.POSITIVE);
        // Confirming the reset removes every marker, including the seeded one, and empties the
        // spinner.
        assertEquals(0, ((ViewGroup) mapView).getChildCount());
        assertEquals(0, spinner.getAdapter().getCount());
    }

    @Test
    public void clearedTitleDisablesAdd() {
        GMapsActivity activity = Robolectric.setupActivity(GMapsActivity.class);
        MaterialDialog d = tap(mapOf(activity).getView());
        EditText title = (EditText) d.getCustomView().findViewById(R.id.txtALTitle);
        // Typing and then clearing checks that the button is disabled again on a change, not only
        // at the start.
        title.setText("x");
        title.setText("");
        assertFalse(d.getActionButton(DialogAction.POSITIVE).isEnabled());
    }
}
