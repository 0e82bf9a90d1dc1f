/*
 * Stand-in for Google Maps' SupportMapFragment (play-services-maps) on android.support fragments.
 * Its view is no map but a plain list: one line per marker (icon and title, plus the snippet while
 * that marker's info window shows). A tap on a line clicks that marker's info window; a tap
 * elsewhere on the view is a map click at the camera target.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

public class SupportMapFragment extends Fragment {

    /* made with the fragment, so it works before the view exists and keeps its markers */
    private final GoogleMap mMap = new GoogleMap();
    private LinearLayout mView;

    /**
     * Never null here, even before onCreateView, while the real getMap returns null until the
     * fragment's view is ready.
     */
    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new LinearLayout(inflater.getContext());
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.clickMap();
            }
        });
        mMap.onChange = new Runnable() {
            @Override
            public void run() {
                render();
            }
        };
        render();
        return mView;
    }

    @Override
    public void onDestroyView() {
        mMap.onChange = null;
        mView = null;
        super.onDestroyView();
    }

    private void render() {
        mView.removeAllViews();
        for (Map.Entry<Marker, MarkerOptions> entry : mMap.markers.entrySet()) {
            mView.addView(markerLine(entry.getKey(), entry.getValue()));
        }
    }

    private View markerLine(final Marker marker, MarkerOptions options) {
        final int pad = dp(8);
        LinearLayout line = new LinearLayout(mView.getContext());
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(pad, pad, pad, pad);
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.clickMarker(marker);
            }
        });

        ImageView icon = new ImageView(mView.getContext());
        if (options.getIcon() != null) {
            icon.setImageResource(options.getIcon().getResourceId());
        }
        line.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));

        LinearLayout texts = new LinearLayout(mView.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView title = new TextView(mView.getContext());
        title.setText(options.getTitle());
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(title);
        if (marker == mMap.infoWindowMarker) {
            TextView snippet = new TextView(mView.getContext());
            snippet.setText(options.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            texts.addView(snippet);
        }
        line.addView(texts);
        return line;
    }

    private int dp(int value) {
        return Math.round(value * mView.getResources().getDisplayMetrics().density);
    }
}
