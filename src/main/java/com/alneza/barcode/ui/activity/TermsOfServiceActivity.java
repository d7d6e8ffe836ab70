/*
 * Shows the terms-of-service layout with its toolbar as the action bar; both the up arrow and the
 * toolbar's navigation click simply finish the activity.
 */
package com.alneza.barcode.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.alneza.barcode.R;

/**
 * 服务条款页面
 */
public class TermsOfServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_service);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Set after setSupportActionBar so this listener, not the action bar's own, handles the
        // navigation click.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
