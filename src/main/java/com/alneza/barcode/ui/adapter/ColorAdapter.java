/*
 * Shows a list of named color swatches and marks each swatch whose value equals the selected color
 * with a check icon. The check is tinted black or white from the swatch's estimated brightness so
 * it stays visible on it. A tap only reports the color and name to the ColorSelectListener. The
 * check moves only when the caller passes the chosen color to setSelectedColor, which rebinds
 * every row.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;

import java.util.List;

/**
 * 颜色选择适配器
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    
    public static class ColorItem {
        public int color;
        public String name;
        
        public ColorItem(int color, String name) {
            this.color = color;
            this.name = name;
        }
    }
    
    private Context context;
    private List<ColorItem> colors;
    /**
     * Defaults to 0, so before setSelectedColor is called, an item whose color is 0 (transparent
     * black) shows as selected. Every item equal to this value is marked, so duplicate colors are
     * all checked.
     */
    private int selectedColor;
    private ColorSelectListener listener;
    
    public interface ColorSelectListener {
        void onColorSelected(int color, String name);
    }
    
    public ColorAdapter(Context context, List<ColorItem> colors) {
        this.context = context;
        this.colors = colors;
    }
    
    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.T0, parent, false);
        return new ColorViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        ColorItem colorItem = colors.get(position);
        
        // 设置颜色
        holder.swatchView.setBackgroundColor(colorItem.color);
        holder.labelText.setText(colorItem.name);
        
        // 显示/隐藏选中标记
        boolean isSelected = colorItem.color == selectedColor;
        // Visibility is set in both cases so a recycled holder does not keep a check from an
        // earlier color.
        holder.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // 如果选中，设置对勾颜色
        if (isSelected) {
            if (isLightColor(colorItem.color)) {
                holder.checkIcon.setColorFilter(0xFF000000); // 黑色
            } else {
                holder.checkIcon.setColorFilter(0xFFFFFFFF); // 白色
            }
        }
        
        // 点击事件
        holder.itemView.setOnClickListener(v -> onColorClicked(colorItem, v));
    }
    
    @Override
    public int getItemCount() {
        return colors.size();
    }
    
    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }
    
    public void setSelectedColor(int color) {
        this.selectedColor = color;
        notifyDataSetChanged();
    }
    
    static class ColorViewHolder extends RecyclerView.ViewHolder {
        View swatchView;
        ImageView checkIcon;
        TextView labelText;
        
        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            swatchView = itemView.findViewById(R.id.w4);
            checkIcon = itemView.findViewById(R.id.c6);
            labelText = itemView.findViewById(R.id.Z9);
        }
    }
    
    /**
     * Weighted sum of the red, green and blue channels scaled to 0..1; alpha is ignored. Pure red
     * gives 0.299 × 255 / 255 = 0.299, which is dark and gets a white check. Yellow (255, 255, 0)
     * gives 0.886 and gets a black check.
     */
    private boolean isLightColor(int color) {
        double luminance = (0.299 * Color.red(color) + 
                           0.587 * Color.green(color) + 
                           0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }
    
    /**
     * The selection mark does not move here; it changes only through setSelectedColor.
     */
    private void onColorClicked(ColorItem colorItem, View view) {
        if (listener != null) {
            listener.onColorSelected(colorItem.color, colorItem.name);
        }
    }
}
