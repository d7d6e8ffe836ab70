/*
 * Hosts the home screen: feature cards plus print and share icons, each wired to an action that
 * starts an activity, opens a share or image chooser, or shows a "coming soon" toast. Most cards
 * first play a press animation, shrinking to 95% and back over two 100 ms steps, and run their
 * action only when the release step ends. The two batch entries go through FileOps.checkAndRun
 * with keys "batch_bc" and "batch_qr"; the barcode one calls it at once, the QR one after the
 * animation. On view creation the content container's top padding is set to the status bar height.
 */
package com.alneza.barcode.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;
import com.alneza.barcode.point.PointCenterActivity;
import com.alneza.barcode.ui.activity.BarcodeGenerateActivity;
import com.alneza.barcode.ui.activity.BatchGenerateActivity;
import com.alneza.barcode.ui.activity.HistoryActivity;
import com.alneza.barcode.ui.activity.QRCodeGenerateActivity;
import com.alneza.barcode.ui.activity.ScanActivity;

import util.FileOps;

/**
 * 首页 Fragment
 */
public class HomeFragment extends Fragment {

    private MaterialCardView scanCard;
    private MaterialCardView qrGenerateCard;
    private MaterialCardView batchQrCard;
    private MaterialCardView barcodeGenerateCard;
    private MaterialCardView batchBarcodeCard;
    private MaterialCardView liveQrCard;
    private MaterialCardView artQrCard;
    private MaterialCardView historyCard;
    private MaterialCardView imagePickCard;
    private MaterialCardView pointCard;
    private TextView pointText;
    private LinearLayout contentContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.B0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come before both calls, which use the container and cards it assigns.
        bindViews(view);
        applyStatusBarPadding();
        setupClickListeners();
    }

    private void bindViews(View view) {
        contentContainer = view.findViewById(R.id.u9);

        ImageView printButton = view.findViewById(R.id.Q1);
        ImageView shareButton = view.findViewById(R.id.x2);

        // The print and share icons are wired here and run without the press animation.
        printButton.setOnClickListener(v -> onPrintClick(v));
        shareButton.setOnClickListener(v -> onShareClick(v));

        scanCard = view.findViewById(R.id.P3);
        qrGenerateCard = view.findViewById(R.id.N3);
        batchQrCard = view.findViewById(R.id.q3);
        barcodeGenerateCard = view.findViewById(R.id.o3);
        batchBarcodeCard = view.findViewById(R.id.p3);
        liveQrCard = view.findViewById(R.id.K3);
        artQrCard = view.findViewById(R.id.n3);
        historyCard = view.findViewById(R.id.H3);
        imagePickCard = view.findViewById(R.id.l3);
        pointCard = view.findViewById(R.id.G3);
        pointText = view.findViewById(R.id.K0);
    }

    private void applyStatusBarPadding() {
        // Returns early when the fragment is not attached, since the height lookup uses its
        // resources.
        if (getActivity() == null) return;
        int statusBarHeight = getStatusBarHeight();
        if (statusBarHeight > 0 && contentContainer != null) {
            // Only the top padding changes; the other three sides keep their layout values.
            contentContainer.setPadding(
                contentContainer.getPaddingLeft(),
                statusBarHeight,
                contentContainer.getPaddingRight(),
                contentContainer.getPaddingBottom()
            );
        }
    }

    private int getStatusBarHeight() {
        if (getActivity() == null) return 0;
        // Looks up the platform dimen "status_bar_height" by name; when it is absent the id is 0
        // and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        if (height == 0) {
            // 兜底：使用 24dp
            float density = getResources().getDisplayMetrics().density;
            // Fallback of 24 dp converted to pixels, e.g. density 2.75 gives 66.
            height = (int) (24 * density);
        }
        return height;
    }

    private void setupClickListeners() {
        scanCard.setOnClickListener(v -> onScanClick(v));
        qrGenerateCard.setOnClickListener(v -> onQrGenerateClick(v));
        barcodeGenerateCard.setOnClickListener(v -> onBarcodeGenerateClick(v));
        batchQrCard.setOnClickListener(v -> onBatchQrClick(v));
        batchBarcodeCard.setOnClickListener(v -> onBatchBarcodeClick(v));
        liveQrCard.setOnClickListener(v -> onLiveQrClick(v));
        artQrCard.setOnClickListener(v -> onArtQrClick(v));
        historyCard.setOnClickListener(v -> onHistoryClick(v));
        imagePickCard.setOnClickListener(v -> onImagePickClick(v));
        pointCard.setOnClickListener(v -> onPointClick(v));
        // The points card and the points text share one handler, so both open the point center.
        pointText.setOnClickListener(v -> onPointClick(v));
    }

    /**
     * Shrinks the view for 100 ms, then hands off to animateRelease, which restores the scale and
     * then runs the action, so each action starts about 200 ms after the tap.
     */
    private void animatePress(View v, Runnable action) {
        v.animate()
                .scaleX(0.95f).scaleY(0.95f)
                .setDuration(100)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> animateRelease(v, action))
                .start();
    }

    /**
     * withEndAction runs the action only when the animation ends normally; if it is cancelled,
     * e.g. by a new animation started on the same view, the action is skipped.
     */
    private void animateRelease(View v, Runnable action) {
        v.animate()
                .scaleX(1f).scaleY(1f)
                .setDuration(100)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(action)
                .start();
    }

    // ===== 顶部栏按钮 =====

    private void onPrintClick(View v) { showComingSoon("打印功能"); }

    private void onShareClick(View v) { shareApp(); }

    // ===== 扫码 =====

    private void onScanClick(View v) {
        animatePress(v, () -> openScanner());
    }

    // ===== 二维码生成 =====

    private void onQrGenerateClick(View v) {
        animatePress(v, () -> openQrGenerator());
    }

    // ===== 一维码生成 =====

    private void onBarcodeGenerateClick(View v) {
        animatePress(v, () -> openBarcodeGenerator());
    }

    // ===== 批量生成二维码 =====

    private void onBatchQrClick(View v) {
        animatePress(v, () -> requestBatchQr());
    }

    // ===== 批量生成一维码 =====

    private void onBatchBarcodeClick(View v) {
        // Unlike the other cards, no press animation; the key "batch_bc" and the launch action are
        // handed to FileOps.checkAndRun straight away.
        FileOps.checkAndRun(getActivity(), "batch_bc", () -> startBatchBarcode());
    }

    // ===== 活码 =====

    private void onLiveQrClick(View v) {
        animatePress(v, () -> showLiveQrComingSoon());
    }

    // ===== 艺术二维码 =====

    private void onArtQrClick(View v) {
        animatePress(v, () -> showArtQrComingSoon());
    }

    // ===== 历史 =====

    private void onHistoryClick(View v) {
        animatePress(v, () -> openHistory());
    }

    // ===== 图片识别 =====

    private void onImagePickClick(View v) {
        animatePress(v, () -> openImagePicker());
    }

    // ===== 积分中心 =====

    private void onPointClick(View v) {
        animatePress(v, () -> openPointCenter());
    }

    // ===== 动作执行 =====

    private void openBarcodeGenerator() { launchBarcodeGenerator(); }

    private void openBatchQr() {
        launchBatchGenerator(com.alneza.barcode.model.BarcodeType.QR_CODE);
    }

    /**
     * Reached after the press animation; hands the key "batch_qr" and the batch QR launch to
     * FileOps.checkAndRun.
     */
    private void requestBatchQr() {
        FileOps.checkAndRun(getActivity(), "batch_qr", () -> openBatchQr());
    }

    private void startBatchBarcode() {
        launchBatchGenerator(com.alneza.barcode.model.BarcodeType.CODE_128);
    }

    private void showLiveQrComingSoon() { showComingSoon("活码（高级二维码）"); }

    private void showArtQrComingSoon() { showComingSoon("艺术二维码"); }

    private void openHistory() { launchHistory(); }

    private void openImagePicker() { launchImagePicker(); }

    private void openPointCenter() { launchPointCenter(); }

    private void openQrGenerator() { launchQrGenerator(); }

    private void openScanner() { launchScanner(); }

    /**
     * Sends a plain-text subject and body; createChooser makes the user pick the target app each
     * time.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "推荐应用");
        intent.putExtra(Intent.EXTRA_TEXT, "推荐一款好用的条码生成应用：条形码生成助手");
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    private void showComingSoon(String feature) {
        // Appends a fixed suffix, e.g. "艺术二维码" becomes "艺术二维码 功能即将推出！".
        Toast.makeText(getActivity(), feature + " 功能即将推出！", Toast.LENGTH_SHORT).show();
    }

    // ===== 跳转指令 =====

    private void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            // Request code 100 must match the check in onActivityResult; the catch shows a toast
            // when no app can handle the pick intent.
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "无法打开相册", Toast.LENGTH_SHORT).show();
        }
    }

    private void launchBarcodeGenerator() {
        startActivity(new Intent(getActivity(), BarcodeGenerateActivity.class));
    }

    /**
     * The receiving activity reads two extras: "initial_barcode_type" holds the enum name, such as
     * "QR_CODE" or "CODE_128", and "entry_source" is "qrcode" for QR_CODE and "barcode" for any
     * other type.
     */
    private void launchBatchGenerator(com.alneza.barcode.model.BarcodeType type) {
        Intent intent = new Intent(getActivity(), BatchGenerateActivity.class);
        intent.putExtra("initial_barcode_type", type.name());
        intent.putExtra("entry_source", type == com.alneza.barcode.model.BarcodeType.QR_CODE
            ? "qrcode" : "barcode");
        startActivity(intent);
    }

    private void launchHistory() {
        startActivity(new Intent(getActivity(), HistoryActivity.class));
    }

    private void launchPointCenter() {
        startActivity(new Intent(getActivity(), PointCenterActivity.class));
    }

    private void launchQrGenerator() {
        startActivity(new Intent(getActivity(), QRCodeGenerateActivity.class));
    }

    private void launchScanner() {
        startActivity(new Intent(getActivity(), ScanActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 100 that carries data leads to a toast; cancelled
        // picks and other request codes are ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            Toast.makeText(getActivity(), "图片扫码功能开发中...", Toast.LENGTH_SHORT).show();
        }
    }

}
