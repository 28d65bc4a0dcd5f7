package com.dortevik.hm.ui.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts DebugMenuFragment, the debug settings opened from the login screen.
 */
public class DebugMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DebugMenuFragment())
                    .commit();
        }
    }
}
