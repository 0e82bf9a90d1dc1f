/*
 * Shows a static about screen: it inflates its layout, sets the host activity's action bar title,
 * locks the screen to portrait and fills a title line with two string resources joined by a space.
 */
package ru.garletia.ui.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.garletia.android.R;
import ru.garletia.ui.BaseFragment;
import ru.garletia.ui.activity.MainActivity;

public class AboutFragment extends BaseFragment {

    private Context mContext;

    public AboutFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        // The host activity is cast to MainActivity for the action bar and orientation calls, so
        // this fragment only works when it is attached to that activity.
        mContext = getActivity();
        ((MainActivity) mContext).getSupportActionBar().setTitle(mContext.getString(R.string.about_program));
        ((MainActivity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView txtImageTitle = (TextView) v.findViewById(R.id.txtImageTitle);
        txtImageTitle.setText(getString(R.string.app_name) + " " + getString(R.string.app_version_name));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
