/*
 * Serves two views created by the caller as the two pages of a pager. getItemViewType returns the
 * position, so type 0 gets firstView and any other type gets secondView. Nothing is inflated or
 * bound here, so each page shows whatever the caller put into its view.
 */
package com.alneza.barcode.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 颜色选择两页ViewPager2 Adapter
 */
public class ColorPickerPagerAdapter extends RecyclerView.Adapter<ColorPickerPagerAdapter.PickerPageViewHolder> {

    private View firstView;
    private View secondView;

    public ColorPickerPagerAdapter(View firstView, View secondView) {
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @NonNull
    @Override
    public PickerPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == 0 ? firstView : secondView;
        return new PickerPageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PickerPageViewHolder holder, int position) {
        // 页面视图由外部提供，无需绑定
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    static class PickerPageViewHolder extends RecyclerView.ViewHolder {
        public PickerPageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
