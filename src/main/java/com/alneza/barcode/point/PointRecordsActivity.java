package com.alneza.barcode.point;

import android.os.Bundle;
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
 * 积分记录页面Activity
 * 包含积分记录和兑换记录两个标签页
 * 使用ViewPager2 + TabLayout 展示
 */
public class PointRecordsActivity extends AppCompatActivity {

    /**
     * Activity 创建时初始化界面
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.u);
        
        // 设置自定义标题栏
        setupToolbar();

        // 获取标签布局和视图内容 ViewPager2
        TabLayout tabLayout = findViewById(R.id.o9);
        ViewPager2 viewPager = findViewById(R.id.Jc);

        // 设置 ViewPager2 的适配器
        viewPager.setAdapter(new RecordsPagerAdapter(this));

        // 整合 TabLayout 和 ViewPager2
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) ->
                tab.setText(position == 0 ? "积分记录" : "兑换记录")).attach();
    }
    
    /**
     * 设置自定义标题栏
     */
    private void setupToolbar() {
        TextView tvTitle = findViewById(R.id.jc);
        ImageView btnBack = findViewById(R.id.e6);
        
        // 设置标题
        tvTitle.setText("记录");
        
        // 设置返回按钮
        btnBack.setOnClickListener(v -> onBackPressed());
    }

    /**
     * 记录页面的 ViewPager2 适配器
     * 负责管理积分记录和兑换记录两个 Fragment
     */
    static class RecordsPagerAdapter extends FragmentStateAdapter {

        /**
         * 构造方法
         * @param activity 宿主 Activity
         */
        public RecordsPagerAdapter(@NonNull AppCompatActivity activity) {
            super(activity);
        }

        /**
         * 创建对应位置的 Fragment
         * @param position Fragment 的位置索引
         * @return 返回积分日志或兑换记录 Fragment
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 must match the "积分记录" tab label. Each call returns a new instance because
            // FragmentStateAdapter owns and recreates the fragments.
            return position == 0 ? new PointLogFragment() : new ExchangeRecordFragment();
        }

        /**
         * 返回 Fragment 数量
         * @return 固定返回 2，表示有两个标签页
         */
        @Override
        public int getItemCount() {
            // Must stay in step with the tab labels and the positions in createFragment.
            return 2;
        }
    }
}
