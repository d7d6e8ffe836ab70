/*
 * Hosts feedback in two ViewPager2 tabs: position 0 is a FeedbackSubmitFragment built on each
 * request, position 1 a FeedbackListFragment cached in a field. onCreate sets the layout,
 * resize-on-keyboard mode, status bar colour, toolbar and then tabs. The toolbar's right button
 * and showFeedbackListPageAndRefresh both move the pager, and both null-check viewPager. The
 * public method switches to the list tab and refreshes it, recovering the list fragment from the
 * fragment manager when the field was never set.
 */
package com.alneza.barcode.feedback.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.alneza.barcode.R;

/**
 * 意见反馈主页面（带ViewPager标签切换）
 */
public class FeedbackActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private TabPagerAdapter adapter;

    // Fragment实例（复用）
    private FeedbackListFragment feedbackListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k);

        // 设置软键盘模式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置状态栏颜色
        applyStatusBarColor();

        // Toolbar listeners read viewPager only when clicked, by which time setupTabs has assigned
        // it.
        setupToolbar();
        setupTabs();
    }

    /**
     * Clearing translucent status and requesting system bar backgrounds lets setStatusBarColor
     * take effect; the light-status-bar bit is then removed so icons draw light.
     */
    private void applyStatusBarColor() {
        Window window = getWindow();
        if (window == null) return;

        // 清除可能的透明标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.g));

        // 清除亮色状态栏标志，前景（文字/图标）为浅色
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // AND with the complement clears only that bit and keeps any other visibility flags
        // already set.
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    private void setupToolbar() {
        ImageView btnBack = findViewById(R.id.e6);
        TextView toolbarTitle = findViewById(R.id.jc);
        TextView toolbarRight = findViewById(R.id.ic);

        toolbarTitle.setText(R.string.C);

        btnBack.setOnClickListener(v -> onBackPressed());

        // 右上角按钮切回反馈表单页
        toolbarRight.setOnClickListener(v -> {
            if (viewPager != null) {
                // Index 0 is the submit form; true animates the scroll.
                viewPager.setCurrentItem(0, true);
            }
        });
    }

    private void setupTabs() {
        tabLayout = findViewById(R.id.o9);
        viewPager = findViewById(R.id.Jc);

        // 设置Adapter
        adapter = new TabPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // 关联TabLayout和ViewPager2
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Titles follow createFragment's order: form at 0, list at 1.
            tab.setText(position == 0 ? R.string.B : R.string.A);
        }).attach();
    }

    /**
     * ViewPager2适配器
     */
    private class TabPagerAdapter extends FragmentStateAdapter {

        public TabPagerAdapter(@NonNull AppCompatActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            // Fixed at two pages; createFragment, the tab titles and the indexes 0 and 1 used in
            // this class all assume this order.
            return 2;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 1 returns the instance kept in feedbackListFragment, creating it on first
            // request, so showFeedbackListPageAndRefresh can call refresh on that same object.
            if (position == 0) {
                // 第一个Tab：反馈表单（每次新建）
                return new FeedbackSubmitFragment();
            } else {
                // 第二个Tab：反馈列表（复用实例）
                if (feedbackListFragment == null) {
                    feedbackListFragment = new FeedbackListFragment();
                }
                return feedbackListFragment;
            }
        }
    }

    /**
     * 提交成功后的回调，用于跳转到反馈记录并刷新
     */
    public void showFeedbackListPageAndRefresh() {
        // The field stays null when the adapter has not made the list page or when the fragment
        // manager restored fragments without calling createFragment, so attached fragments are
        // searched; if several match, the last one wins.
        if (feedbackListFragment == null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof FeedbackListFragment) {
                    feedbackListFragment = (FeedbackListFragment) f;
                }
            }
        }
        if (viewPager != null) {
            // Switches tabs before refreshing; when no list fragment is found, refresh is skipped.
            viewPager.setCurrentItem(1, true);
        }
        if (feedbackListFragment != null) {
            feedbackListFragment.refresh();
        }
    }
}
