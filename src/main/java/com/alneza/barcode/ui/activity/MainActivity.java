/*
 * Hosts the two main pages in a ViewPager2 that is switched only from the bottom navigation bar.
 * On creation it checks a shared import holder; if imported barcodes or plain content strings are
 * waiting, it clears the holder and forwards them to BatchGenerateActivity after a short delay. It
 * also starts InterstitialAdActivity whenever onCreate runs. onCreate must set up the views before
 * the pager, navigation and import check, because the navigation listener and the delayed import
 * both use viewPager.
 */
package com.alneza.barcode.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.alneza.barcode.R;
import com.alneza.barcode.ui.adapter.MainPagerAdapter;

import repository.BarcodeRepository;

import app.barcode.util.ImportDataManager;

public class MainActivity extends AppCompatActivity {

    private ViewPager2 viewPager;
    private BottomNavigationView bottomNavigation;
    private MainPagerAdapter pagerAdapter;
    private BarcodeRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置沉浸式状态栏
        setupImmersiveStatusBar();

        setContentView(R.layout.q);

        initViews();
        initRepository();
        setupViewPager();
        setupBottomNavigation();

        // 检查是否有导入数据
        checkAndHandleImportData();

        // 加载插屏广告
        loadAd();
    }

    private void initViews() {
        viewPager = findViewById(R.id.Jc);
        bottomNavigation = findViewById(R.id.h);
    }

    private void initRepository() {
        repository = new BarcodeRepository(this);
    }

    /**
     * Swiping is turned off, so pages change only through the bottom navigation, which selects
     * them without smooth scrolling.
     */
    private void setupViewPager() {
        pagerAdapter = new MainPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // 禁用滑动切换
        viewPager.setUserInputEnabled(false);
    }

    private void setupBottomNavigation() {
        // Item r7 maps to page 0 and s7 to page 1. Returning false for any other item leaves the
        // selection unchanged and skips the animation.
        bottomNavigation.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.r7) {
                // 生成页面
                viewPager.setCurrentItem(0, false);
            } else if (itemId == R.id.s7) {
                // 存档页面
                viewPager.setCurrentItem(1, false);
            } else {
                return false;
            }

            // 添加点击动画效果
            animateIcon(item);
            return true;
        });
    }

    /**
     * Starts InterstitialAdActivity on top of this one each time onCreate runs, including when the
     * activity is recreated.
     */
    private void loadAd() {
        // 跳转到插屏广告页面
        InterstitialAdActivity.start(this, "1", "interstitial", true);
    }

    private void setupImmersiveStatusBar() {
        Window window = getWindow();

        // 清除系统默认的状态栏半透明效果
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 设置透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // 设置系统栏可见样式
        int flags = window.getDecorView().getSystemUiVisibility();

        // 状态栏使用深色图标
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * barcodeType and entrySource are read immediately, while the data itself is read inside a
     * runnable posted 300 ms later on viewPager. hasBarcodes selects the parcelable list path;
     * otherwise the string array path is used.
     */
    private void checkAndHandleImportData() {
        android.util.Log.i("MainActivity", "🔍 检查是否有导入数据...");

        // 获取导入数据管理器
        ImportDataManager importManager = ImportDataManager.getInstance();

        boolean hasData = importManager.hasData();
        android.util.Log.i("MainActivity", "📦 ImportDataManager.hasData() = " + hasData);

        if (hasData) {
            android.util.Log.i("MainActivity", "✅ 检测到导入数据！");

            // 获取标记和来源
            String barcodeType = importManager.getBarcodeType();
            String entrySource = importManager.getEntrySource();

            android.util.Log.i("MainActivity", "🏷️ 条码类型: " + barcodeType);
            android.util.Log.i("MainActivity", "🚪 入口来源: " + entrySource);

            // 延迟一点时间，确保 UI 已准备好
            viewPager.postDelayed(() -> {
                // 处理条码列表
                if (importManager.hasBarcodes()) {
                    java.util.ArrayList barcodes = importManager.getImportedBarcodes();

                    // A null or empty list returns without clearing the holder or opening the
                    // batch screen. Otherwise the holder is cleared before the activity starts, so
                    // a later check finds nothing and the import is handled once.
                    if (barcodes == null || barcodes.isEmpty()) {
                        return;
                    }

                    // 清除导入数据
                    importManager.clearData();

                    // 跳转到批量生成页面
                    android.content.Intent intent = new android.content.Intent(this,
                            com.alneza.barcode.ui.activity.BatchGenerateActivity.class);
                    intent.putParcelableArrayListExtra("imported_barcodes", barcodes);
                    intent.putExtra("barcode_type", barcodeType);
                    // entry_source is added only when present, so the receiver sees a missing
                    // extra rather than a null string.
                    if (entrySource != null) {
                        intent.putExtra("entry_source", entrySource);
                    }
                    startActivity(intent);

                    // For example, 12 imported items give the toast "已导入 12 条数据".
                    String message = String.format("已导入 %d 条数据", barcodes.size());
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                } else {
                    // 处理字符串数组
                    String[] contents = importManager.getImportedContents();

                    // Same checks as the list path: a null or empty array returns early; otherwise
                    // the holder is cleared and the strings go out under the "contents" extra.
                    if (contents == null || contents.length <= 0) {
                        return;
                    }

                    // 清除导入数据
                    importManager.clearData();

                    // 跳转到批量生成页面
                    android.content.Intent intent = new android.content.Intent(this,
                            com.alneza.barcode.ui.activity.BatchGenerateActivity.class);
                    intent.putExtra("contents", contents);
                    intent.putExtra("barcode_type", barcodeType);
                    if (entrySource != null) {
                        intent.putExtra("entry_source", entrySource);
                    }
                    startActivity(intent);

                    String message = String.format("已导入 %d 条数据", contents.length);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }

            }, 300); // 延迟 300ms

        } else {
            android.util.Log.i("MainActivity", "ℹ️ 无导入数据，正常启动");
        }

    }

    /**
     * Scales the tapped item's view to 1.2× over 200 ms with deceleration, then the end action
     * scales it back to 1.0 over another 200 ms, 400 ms in all. If no view with the item's id is
     * found, nothing animates.
     */
    private void animateIcon(MenuItem item) {
        // 简单的缩放动画
        View menuItemView = bottomNavigation.findViewById(item.getItemId());
        if (menuItemView != null) {
            menuItemView.animate()
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .setDuration(200)
                    .setInterpolator(new android.view.animation.DecelerateInterpolator())
                    .withEndAction(() ->
                            menuItemView.animate()
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(200)
                                    .start()
                    )
                    .start();
        }
    }
}
