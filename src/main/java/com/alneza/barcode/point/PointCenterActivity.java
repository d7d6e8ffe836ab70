/*
 * Hosts the point center screen. onCreate sets the layout, colours the status bar, wires the
 * toolbar and, on a fresh start only, places a PointCenterFragment in the container. The back icon
 * acts as the back button, and the optional records link opens PointRecordsActivity.
 */
package com.alneza.barcode.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alneza.barcode.R;

public class PointCenterActivity extends AppCompatActivity {
    private void applyStatusBarColor() {
        Window window = this.getWindow();
        if (window != null) {
            // The window flag changes come before setStatusBarColor. The AND with -8193 below
            // clears only the 0x2000 visibility bit and keeps every other bit.
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(this.getResources().getColor(R.color.status_bar_bg));
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -8193);
        }
    }

    private int getStatusBarHeight() {
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is not found, so the height falls back to 0
        // pixels.
        return resourceId > 0 ? this.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_point_center);
        this.applyStatusBarColor();
        this.setupToolbar();
        // This is skipped when state is restored, because the fragment manager brings back the
        // earlier fragment and adding another would stack a second copy. commitNow attaches the
        // fragment before onCreate returns.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new PointCenterFragment());
            transaction.commitNow();
        }

    }

    private void setupToolbar() {
        TextView titleView = this.findViewById(R.id.tv_title);
        ImageView backView = this.findViewById(R.id.iv_back);
        TextView recordsView = this.findViewById(R.id.tv_records);
        titleView.setText(R.string.point_center_title);
        backView.setOnClickListener((v) -> this.onBackPressed());
        // Only the records link is null-checked, so the layout may leave it out, while the title
        // and back views must be present.
        if (recordsView != null) {
            recordsView.setOnClickListener((v) -> {
                Intent intent = new Intent(this, PointRecordsActivity.class);
                this.startActivity(intent);
            });
        }

    }
}
