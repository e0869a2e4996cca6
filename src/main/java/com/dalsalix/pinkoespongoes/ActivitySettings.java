package com.dalsalix.pinkoespongoes;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Settings screen. It only hosts SettingsFragment, which builds itself from the preferences XML.
 */
public class ActivitySettings extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
