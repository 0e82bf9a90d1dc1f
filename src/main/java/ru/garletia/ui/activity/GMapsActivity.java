/*
 * Shows a Google map of saved locations read through DataSourceMap, with a toolbar spinner that
 * lists the same locations by name. refreshMap is the central step: it reloads the location list
 * and rebuilds the spinner adapter, then initializeMap clears the map and adds a marker for each
 * non-null location, recording the markers in markerList. Picking a spinner entry moves the camera
 * to that location and opens the info window of the marker with the same title. Tapping the map or
 * a marker's info window opens an edit dialog whose buttons write to the database and call
 * refreshMap again. The toolbar refresh action deletes the database file before reloading.
 */
package ru.garletia.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.garletia.android.R;
import ru.garletia.database.DBHelperMap;
import ru.garletia.database.DataSourceMap;
import ru.garletia.model.MapLocationItem;
import ru.garletia.model.MarkerTypeEnums;
import ru.garletia.ui.BaseActivity;
import ru.garletia.ui.materialDialogs.DialogAction;
import ru.garletia.ui.materialDialogs.GravityEnum;
import ru.garletia.ui.materialDialogs.MaterialDialog;

/**
 * Registers itself as the map's click and marker-click listener in initializeMap. The spinner,
 * mCampusList and markerList are all rebuilt together from the rows loaded at the last refresh,
 * and the spinner handler relies on them matching.
 */
public class GMapsActivity extends BaseActivity
        implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Camera target used at start-up and again after the database file is deleted; the camera is
     * placed at zoom 17 on this point.
     */
    public final static double DEFAULT_LAT = 54.166646;
    public final static double DEFAULT_LNG = 37.587048;

    /**
     * Reassigned from mapFragment.getMap() in both setupCameraPosition and initializeMap, so it
     * holds whatever the fragment returned most recently, which may be null.
     */
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    /*Поле для хранения спиннера на Toolbar'е*/
    private Spinner mSpnCampus;
    /**
     * Positive button of the most recently built location dialog, kept in a field so the title
     * TextWatcher can reach it; opening another dialog replaces it.
     */
    private View mBtnDialogPositive;
    /**
     * Set to true just before the spinner adapter is replaced, so the automatic selection fired by
     * the new adapter is swallowed and does not move the camera. refreshMap sets it, so a dialog
     * closed without a refresh leaves it clear.
     */
    public boolean isNewMapDraw;
    /*локальные данные отдельных корпусов*/
    private List<MapLocationItem> mCampusList = null;
    /**
     * Markers added during the current refresh, in the order loadLocations added them; the spinner
     * handler searches it by title.
     */
    private List<Marker> markerList = null;
    protected Marker deletedMarker = null;

//region life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initToolbar();
        mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));
        // The camera is placed on the default point before any markers are loaded.
        setupCameraPosition(new LatLng(DEFAULT_LAT, DEFAULT_LNG));
        // Must follow initToolbar, because refreshMap sets the adapter on the mSpnCampus that
        // initToolbar looks up.
        refreshMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

//endregion

//region toolbar

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Настраиваем тулбар
     */
    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMap);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitle(getString(R.string.map_tsu));
            toolbar.setSubtitle("");
            setTitle(getString(R.string.map_tsu));
            // mSpnCampus is only assigned when the toolbar exists, and refreshMap calls setAdapter
            // on it.
            mSpnCampus = (Spinner) toolbar.findViewById(R.id.spnMapCapmus);
            mSpnCampus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (isNewMapDraw) {
                        isNewMapDraw = false;
                    } else {
                        // The position indexes mCampusList directly because refreshMap built the
                        // spinner adapter from that list in the same order.
                        final MapLocationItem location = mCampusList.get(position);
                        String campusName = location.getName();

                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // Zoom 17 with bearing and tilt 0, the same framing that
                        // setupCameraPosition uses.
                        final CameraPosition cameraPosition = new CameraPosition(latLng, 17, 0, 0);
                        if (cameraPosition != null) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                            googleMap.moveCamera(cameraUpdate);
                            // Markers are matched to the chosen entry only by title. The first
                            // marker whose title equals the name wins, so with duplicate names the
                            // marker added earlier gets its info window shown.
                            for (final Marker marker : markerList) {
                                //Перенесли рамеру, теперь покажем инфу на маркере
                                if (marker.getTitle().equals(campusName)) {
                                    marker.showInfoWindow();
                                    break;
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation and, on Yes, deletes the map database file and redraws; Cancel does
     * nothing. The file path comes from DBHelperMap.GetDBPath with the name TSUMap.db.
     */
    private void reloadMarks() {
        MaterialDialog confirmationMaterialDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.refresh))
                .content(R.string.refresh_campus_map_message)
                .contentGravity(GravityEnum.CENTER)
                .negativeText(getString(R.string.cancel))
                .positiveText(getString(R.string.yes))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        File dbFile = new File(DBHelperMap.GetDBPath(GMapsActivity.this, "TSUMap.db"));
                        // If File.delete returns false, only a toast is shown and the camera,
                        // spinner and markers stay as they are.
                        boolean isDeleted = dbFile.delete();
                        if (!isDeleted) {
                            Toast.makeText(GMapsActivity.this, getString(R.string.error_delete), Toast.LENGTH_LONG).show();
                        } else {
                            /*Выставляем камеру в позицию по умолчанию*/
                            setupCameraPosition(new LatLng(DEFAULT_LAT, DEFAULT_LNG));
                            DataSourceMap datasource = new DataSourceMap();
                            datasource.close();
                            // Repopulates the spinner and markers from whatever
                            // DataSourceMap.getAll returns after the file removal.
                            refreshMap();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .build();
        confirmationMaterialDialog.show();
    }

    /**
     * Настраиваем начальную позицию камеры
     *
     * @param latLng
     */
    private void setupCameraPosition(LatLng latLng) {
        // Only NullPointerException is caught here, for example when mapFragment is null because
        // R.id.map was not found; any other exception propagates to the caller.
        try {
            googleMap = mapFragment.getMap();
            if (googleMap != null) {
                // Initializes the Maps library before CameraUpdateFactory is used.
                MapsInitializer.initialize(this);
                final CameraPosition cameraPosition = new CameraPosition(latLng, 17, 0, 0);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                googleMap.moveCamera(cameraUpdate);
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Обновляем данные отмеченных локаций (корпусов)
     */
    private void refreshMap() {
        // A new list is started so markers removed by googleMap.clear in initializeMap are not
        // kept.
        markerList = new ArrayList<>();
        /*Заполняем список корпусов сохранеными маркерами для спиннера*/
        DataSourceMap datasource = new DataSourceMap();
        // These rows feed the spinner; loadLocations queries getAll again for the markers.
        mCampusList = datasource.getAll();
        /*обновляем спиннер при добавлении новых маркеров*/
        List<String> campusNameList = new ArrayList<String>();
        for (final MapLocationItem location : mCampusList) {
            campusNameList.add(location.getName());
        }
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.toolbar_spinner_item_title, campusNameList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.toolbar_spinner_item_dropdown);
        isNewMapDraw = true;
        mSpnCampus.setAdapter(spinnerArrayAdapter);
        // Clears the map and adds markers into the fresh markerList created above.
        initializeMap();
    }

//endregion

//region map

    /**
     * Получаем карту, назначаем обработчики и загружаем сохраненные метки
     */
    @SuppressWarnings("JavaDoc")
    private void initializeMap() {
        try {
            googleMap = mapFragment.getMap();
            // check if map is created successfully or not
            if (googleMap != null) {
                // Clearing removes every marker from the previous refresh, so redraws never show
                // duplicates. The listeners are attached again on each refresh.
                googleMap.clear();
                googleMap.setOnMapClickListener(this);
                googleMap.setOnMarkerClickListener(this);
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        // Passes the marker title so the dialog can look up the stored row by
                        // name; the marker position is used only if no row has that name.
                        GMapsActivity.this.openAddLocationDialog(marker.getPosition(), marker.getTitle());
                    }
                });
                loadLocations();
            }
        } catch (Exception e) {
            // Any exception is only logged under the tag ErrMapInit, so the screen stays up with
            // whatever markers were added before the failure.
            Log.e("ErrMapInit", String.valueOf(e.getMessage()));
        }
    }

    /************************************************
     *  GarleTia    Events *
     *****************************************************/

    public void onMapClick(LatLng latLong) {
        // An empty title makes openAddLocationDialog skip the database lookup and start a new,
        // unsaved location at the tapped point.
        openAddLocationDialog(latLong, "");
    }

//endregion

//region markers

    /**
     * Показываем диалог добавления нового маркера, в случае если не нашли существующий
     *
     * @param position координаты на карте
     */
    private void openAddLocationDialog(LatLng position, String title) {
        MapLocationItem location = null;
        if (!title.isEmpty()) {
            DataSourceMap datasource = new DataSourceMap();
            // Rows are looked up by name, so a title shared by two locations resolves to whichever
            // row DataSourceMap.get returns for it.
            location = datasource.get(title);
        }
        if (location == null) {
            // A location built from a position alone is treated as new: newInstanceMaterialDialog
            // chooses between add and edit by checking getId() > 0.
            location = new MapLocationItem(position);
        }
        final MapLocationItem currentLocation = location;
        MaterialDialog materialDialog = newInstanceMaterialDialog(currentLocation);
        final EditText txtTitle = (EditText) materialDialog.getCustomView().findViewById(R.id.txtALTitle);
        final EditText txtInfo = (EditText) materialDialog.getCustomView().findViewById(R.id.txtALInfo);

        mBtnDialogPositive = materialDialog.getActionButton(DialogAction.POSITIVE);
        // Starts disabled even when editing a stored row. The fields are filled before the watcher
        // is attached, so that setText does not enable it; only a later edit that leaves a
        // non-empty title does.
        mBtnDialogPositive.setEnabled(false);

        txtTitle.setText(currentLocation.getName());
        txtInfo.setText(currentLocation.getDescription());

        txtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: clearing the title to an empty string disables the button, and typing
                // one character enables it again.
                mBtnDialogPositive.setEnabled(!s.toString().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        materialDialog.show();
    }

    /**
     * Создание экземпляра MaterialDialog с заданными возможностями обработки событий
     *
     * @return MaterialDialog
     */
    private MaterialDialog newInstanceMaterialDialog(MapLocationItem location) {
        // An id above zero means a stored row. A new location gets the add label and an empty
        // delete label, and it is inserted as a user marker.
        final boolean isExist = location.getId() > 0;
        final MapLocationItem curLocation = location;
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .title("Локация")
                .customView(R.layout.dialog_add_location, true)
                .positiveText(!isExist ? getString(R.string.add) : getString(R.string.save))
                .negativeText(!isExist ? "" : getString(R.string.delete))
                .neutralText(getString(R.string.cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        final EditText txtTitle = (EditText) dialog.getCustomView().findViewById(R.id.txtALTitle);
                        // The title is read again from the dialog view at click time, so the empty
                        // check here does not depend on the button state.
                        final String title = txtTitle.getText().toString();

                        if (title.isEmpty()) {
                            Toast.makeText(GMapsActivity.this, getString(R.string.error_empty_fields), Toast.LENGTH_LONG).show();
                        } else {
                            final EditText txtInfo = (EditText) dialog.getCustomView().findViewById(R.id.txtALInfo);
                            final String info = txtInfo.getText().toString();

                            DataSourceMap datasource = new DataSourceMap();
                            // An update keeps the original id, position and marker type; only the
                            // name and description come from the dialog.
                            if (isExist) {
                                datasource.update(new MapLocationItem(
                                        curLocation.getId(),
                                        curLocation.getLatLng(),
                                        title,
                                        info,
                                        curLocation.getType()));
                            } else {
                                datasource.add(new MapLocationItem(
                                        curLocation.getLatLng(),
                                        title,
                                        info,
                                        /*Метки создаваемые пользователем */
                                        MarkerTypeEnums.MARKER_TYPE_USER));
                            }
                            // Runs only after a write; an empty title shows the toast and leaves
                            // the map untouched.
                            refreshMap();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        final DataSourceMap datasource = new DataSourceMap();
                        // Deletes by the id held when the dialog was built, then redraws without
                        // that row.
                        datasource.delete(curLocation.getId());
                        refreshMap();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Cancel also redraws, which replaces the spinner adapter and markers even
                        // though nothing was written.
                        refreshMap();
                    }
                }).build();
        return materialDialog;
    }

    /**
     * Загрузка сохраненных меток
     */
    private void loadLocations() {
        final DataSourceMap dbaMap = new DataSourceMap();
        // Queries the table again instead of reusing mCampusList; markers are added in the order
        // that getAll returns.
        final List<MapLocationItem> locationList = dbaMap.getAll();
        for (final MapLocationItem location : locationList) {
            addLocation(location);
        }
    }

    /**
     * add location to map
     *
     * @param location location data
     */
    private void addLocation(MapLocationItem location) {
        // Null entries are skipped; every other entry adds one marker both to the map and to
        // markerList.
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MarkerOptions locationMarker = new MarkerOptions();
            locationMarker.title(location.getName());
            locationMarker.snippet(location.getDescription());
            locationMarker.position(latLng);
            // mark_edu is the starting value and also the icon for MARKER_TYPE_EDU, so any enum
            // constant outside the four cases below keeps it.
            int markIconType = R.drawable.mark_edu;
            MarkerTypeEnums enums = MarkerTypeEnums.getByCode(location.getType());
            switch (enums) {
                case MARKER_TYPE_EDU:
                    markIconType = R.drawable.mark_edu;
                    break;
                case MARKER_TYPE_HOUSE:
                    markIconType = R.drawable.mark_house;
                    break;
                case MARKER_TYPE_ADMIN:
                    markIconType = R.drawable.mark_admin;
                    break;
                case MARKER_TYPE_USER:
                    markIconType = R.drawable.mark_user;
                    break;
            }
            /*Задаем иконку маркера*/
            locationMarker.icon(BitmapDescriptorFactory.fromResource(markIconType));
            /*добавляем маркер на карту*/
            markerList.add(googleMap.addMarker(locationMarker));
        }
    }

    /************************************************
     *  Google Map Events *
     *****************************************************/

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false leaves the map's default behaviour in place, which shows the marker's
        // info window and centres on it.
        return false;
    }

//endregion

//region action bar

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item returns true; only the default case defers to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.ab_news_refresh:
                // The refresh item leads to the delete-and-reload confirmation, not to a plain
                // redraw.
                reloadMarks();
                break;
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ab_refersh, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

//endregion
}
