/*
 * Shows a blocking network-error screen with the message from the "error_message" extra, or a
 * default one. There are two ways out: going home, which clears the task back to the main screen,
 * or retrying through NetworkRetryManager and closing once a result arrives. A static flag,
 * readable through isShown(), is true from creation until destruction or a retry click.
 */
package com.alneza.barcode.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import network.NetworkRetryManager;

import com.google.android.material.button.MaterialButton;
import com.alneza.barcode.R;

public class NetworkErrorDialogActivity extends AppCompatActivity {
    /**
     * Static so that isShown() works without an instance; cleared on retry and in onDestroy.
     */
    private static volatile boolean shown = false;

    public static boolean isShown() {
        return shown;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        shown = true;
        setContentView(R.layout.activity_network_error_dialog);
        setFinishOnTouchOutside(false);

        String msg = "当前网络不可用，请检查网络设置。";
        try {
            // An absent or empty extra keeps the default text. Any exception while reading the
            // intent is swallowed and has the same effect.
            String ext = (getIntent() != null) ? getIntent().getStringExtra("error_message") : null;
            if (ext != null && !ext.isEmpty()) msg = ext;
        } catch (Exception ignored) {}

        TextView message = findViewById(R.id.tv_error_message);
        message.setText(msg);

        MaterialButton btnGoHome = findViewById(R.id.btn_go_home);
        MaterialButton btnRetry = findViewById(R.id.btn_retry);

        btnGoHome.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Closes this screen and the activities beneath it in the task that share its
            // affinity, leaving the newly started main screen.
            finishAffinity();
        });

        btnRetry.setOnClickListener(v -> {
            // 重置标志后再次重试
            shown = false;
            NetworkRetryManager manager = NetworkRetryManager.getInstance(getApplicationContext());
            manager.reset();
            manager.retry(new NetworkRetryManager.RetryCallback() {
                private void showResult(boolean success, String message) {
                    if (success) {
                        Toast.makeText(NetworkErrorDialogActivity.this, "重试成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // A null message is shown as an empty string rather than the text null.
                        String msg = message == null ? "" : message;
                        Toast.makeText(NetworkErrorDialogActivity.this, "重试完成: " + msg, Toast.LENGTH_SHORT).show();
                    }
                    // 关闭当前弹窗
                    finish();
                }

                @Override
                public void onResult(boolean success, String message) {
                    // 回到主线程显示结果
                    runOnUiThread(() -> showResult(success, message));
                }
            });
        });
    }

    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shown = false;
    }
}
