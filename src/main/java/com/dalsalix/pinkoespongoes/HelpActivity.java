package com.dalsalix.pinkoespongoes;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to play and what each level changes.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
