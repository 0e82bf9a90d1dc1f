/*
 * Adds nothing to AppCompatActivity; subclasses get its behaviour unchanged.
 */
package ru.garletia.ui;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
