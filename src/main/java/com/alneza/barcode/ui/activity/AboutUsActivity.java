/*
 * Shows a static about screen: onCreate inflates the layout, sets the toolbar as the action bar
 * with an up arrow that closes the screen, then fills in the version label.
 */
package com.alneza.barcode.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.alneza.barcode.R;

/**
 * 关于我们页面
 */
public class AboutUsActivity extends AppCompatActivity {

    private void initToolbar() {
        // The toolbar is used without a null check, so the layout set in onCreate must contain it
        // under this id.
        MaterialToolbar toolbar = findViewById(R.id.t9);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void initVersionInfo() {
        TextView tvVersion = findViewById(R.id.vc);
        if (tvVersion != null) {
            // The label is a fixed literal, so it changes only when this string is edited.
            tvVersion.setText("版本号 v5.6");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);
        initToolbar();
        initVersionInfo();
    }
}
