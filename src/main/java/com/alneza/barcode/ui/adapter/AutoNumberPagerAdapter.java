/*
 * Supplies the three fixed pages of a pager, one per position. Each page gets its own inflated
 * layout, and the view is then handed back to the owning AutoNumberActivity to fill in. Because
 * getItemViewType returns the position unchanged, the view type seen by onCreateViewHolder equals
 * the page index. That keeps the layout choice and the initializer choice in onBindViewHolder on
 * the same index. The adapter keeps no page state; page contents come from the activity's init
 * methods.
 */
package com.alneza.barcode.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.ui.activity.AutoNumberActivity;

/**
 * 自动编号三页ViewPager2 Adapter
 * 为Activity中的三个页面提供视图
 */
public class AutoNumberPagerAdapter extends RecyclerView.Adapter<AutoNumberPagerAdapter.PageViewHolder> {

    private Activity activity;
    /**
     * May be null, in which case binding leaves the inflated page unfilled.
     */
    private AutoNumberActivity autoNumberActivity;

    public AutoNumberPagerAdapter(Activity activity, AutoNumberActivity autoNumberActivity) {
        this.activity = activity;
        this.autoNumberActivity = autoNumberActivity;
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;
        // viewType is the page position (0, 1 or 2), so each page gets its own layout; default is
        // reached only for a type outside that range.
        switch (viewType) {
            case 0:
                layoutId = R.layout.s1; // 快捷模板
                break;
            case 1:
                layoutId = R.layout.q1; // 高级设置
                break;
            case 2:
                layoutId = R.layout.r1; // 历史模板
                break;
            default:
                layoutId = R.layout.q1;
                break;
        }

        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        return new PageViewHolder(view, viewType);
    }

    static class PageViewHolder extends RecyclerView.ViewHolder {
        public PageViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        if (autoNumberActivity != null) {
            // 调用AutoNumberActivity中的页面初始化方法
            switch (position) {
                case 0:
                    autoNumberActivity.initQuickTemplatePage(holder.itemView);
                    break;
                case 1:
                    autoNumberActivity.initAdvancedPage(holder.itemView);
                    break;
                case 2:
                    autoNumberActivity.initHistoryPage(holder.itemView);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return 3; // 固定3个页面
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
