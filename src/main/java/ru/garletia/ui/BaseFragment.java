package ru.garletia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Every subclass gets an options menu, turned on in onCreate.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses add their own toolbar items in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }
}
