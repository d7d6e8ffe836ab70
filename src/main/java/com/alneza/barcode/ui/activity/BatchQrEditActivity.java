/*
 * Screen for batch editing QR codes; it uses the same layout as the barcode batch screen and
 * differs only in its title, showing the batch ID from the intent extra "batch_id".
 */
package com.alneza.barcode.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alneza.barcode.R;

public class BatchQrEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_edit);

        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvBatchTarget = findViewById(R.id.tv_batch_target);

        tvTitle.setText("二维码批量编辑");

        // When the extra is missing, this is null, and the text shown ends in null.
        String batchId = getIntent().getStringExtra("batch_id");
        tvBatchTarget.setText("批次ID：" + batchId);
    }
}
