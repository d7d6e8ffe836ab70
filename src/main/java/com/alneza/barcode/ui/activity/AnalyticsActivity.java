/*
 * Displays three usage counters (total, generated and scanned barcodes) read from
 * BarcodeRepository. onCreate sets up the toolbar and the three labels, creates the repository,
 * and only then requests the statistics, because the callback writes into those labels.
 */
package com.alneza.barcode.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.alneza.barcode.R;

import repository.BarcodeRepository;

/**
 * 使用统计页面
 * 
 * 功能：
 * 1. 显示条码总数统计
 * 2. 显示生成条码数量
 * 3. 显示扫描条码数量
 */
public class AnalyticsActivity extends AppCompatActivity {

    private TextView tvTotalCount;
    private TextView tvGenerateCount;
    private TextView tvScanCount;
    private BarcodeRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b);

        // 初始化Toolbar
        MaterialToolbar toolbar = findViewById(R.id.t9);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        // 初始化视图
        tvTotalCount = findViewById(R.id.kc);
        tvGenerateCount = findViewById(R.id.Qa);
        tvScanCount = findViewById(R.id.Gb);

        // 初始化Repository
        repository = new BarcodeRepository(this);

        // 加载统计数据
        loadStatistics();
    }

    /**
     * 加载统计数据
     */
    private void loadStatistics() {
        // runOnUiThread moves the label updates onto the main thread, whichever thread the
        // repository calls back on; if the callback is already on the main thread, the update runs
        // immediately.
        repository.getStatistics(result -> runOnUiThread(() -> {
            // A null result leaves the labels with whatever text the layout gave them.
            if (result != null) {
                tvTotalCount.setText(String.valueOf(result.totalCount));
                tvGenerateCount.setText(String.valueOf(result.generateCount));
                tvScanCount.setText(String.valueOf(result.scanCount));
            }
        }));
    }
}
