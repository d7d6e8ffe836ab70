/*
 * Offers one selectable card per BarcodeStyle.EyeStyle, each showing that position-eye shape drawn
 * directly on an 80-pixel canvas rather than by a barcode encoder. Binding draws the preview and
 * sets the card border from selectedIndex. A tap moves selectedIndex and refreshes the previous
 * and new cards, so only one card carries the highlight. The selection is held only inside the
 * adapter.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;
import com.alneza.barcode.model.BarcodeStyle;

/**
 * 定位眼样式选择Adapter
 */
public class EyeStyleAdapter extends RecyclerView.Adapter<EyeStyleAdapter.EyeStyleViewHolder> {

    private Context context;
    private BarcodeStyle.EyeStyle[] styles;
    /**
     * Position in styles, which follows the enum's declaration order; the first style starts
     * selected.
     */
    private int selectedIndex = 0;

    public EyeStyleAdapter(Context context) {
        this.context = context;
        this.styles = BarcodeStyle.EyeStyle.values();
    }

    @Override
    public EyeStyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.Y0, parent, false);
        return new EyeStyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EyeStyleViewHolder holder, int position) {
        final BarcodeStyle.EyeStyle style = styles[position];
        final int pos = position;

        // 生成定位眼预览 Bitmap
        Bitmap eyePreview = renderEyePreview(style);
        // A new preview bitmap is drawn on each bind.
        holder.imageView.setImageBitmap(eyePreview);

        // 设置选中状态 - 高亮边框
        boolean isSelected = (position == selectedIndex);
        holder.itemView.setSelected(isSelected);

        // 更新卡片边框
        if (holder.itemView instanceof MaterialCardView) {
            MaterialCardView card = (MaterialCardView) holder.itemView;
            if (isSelected) {
                card.setStrokeWidth(3);
                // Selected cards get a 3-pixel blue stroke and elevation 3.
                card.setStrokeColor(android.graphics.Color.parseColor("#1976D2")); // 蓝色高亮
                card.setCardElevation(3f); // 提高阴影
            } else {
                // Unselected cards keep a 2-pixel gray stroke, so the selected state changes only
                // by 1 pixel of stroke width plus the color.
                card.setStrokeWidth(2);
                card.setStrokeColor(android.graphics.Color.parseColor("#E0E0E0"));
                card.setCardElevation(1f);
            }
        }

        // 点击处理
        holder.itemView.setOnClickListener(v -> selectEye(pos, style, v));
    }

    /**
     * 渲染定位眼样式预览
     */
    private Bitmap renderEyePreview(BarcodeStyle.EyeStyle style) {
        // Each preview is a fresh 80 by 80 bitmap on a white background.
        int size = 80; // 预览大小
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        // 白色背景
        canvas.drawColor(0xFFFFFFFF);

        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFF000000);
        fillPaint.setStyle(Paint.Style.FILL);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(0xFF000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        // With size 80: padding is 8, eyeSize is 64, the center is (40, 40), outerRadius is 32 and
        // innerRadius is 16.
        float padding = size * 0.1f;
        float eyeSize = size - 2 * padding;
        float centerX = size / 2f;
        float centerY = size / 2f;
        float outerRadius = eyeSize / 2f;
        float innerRadius = eyeSize * 0.25f;

        // A style with no case here leaves the preview plain white.
        switch (style) {
            case SQUARE: // 方形
                // Fills the square from 8 to 72 on both axes, then strokes an inner square from 24
                // to 56.
                canvas.drawRect(padding, padding, padding + eyeSize, padding + eyeSize, fillPaint);
                canvas.drawRect(padding + eyeSize * 0.25f, padding + eyeSize * 0.25f,
                        padding + eyeSize * 0.75f, padding + eyeSize * 0.75f, strokePaint);
                break;

            case CIRCLE: // 圆形
                // Fills a circle of radius 32 at the center, then strokes one of radius 16.
                canvas.drawCircle(centerX, centerY, outerRadius, fillPaint);
                canvas.drawCircle(centerX, centerY, innerRadius, strokePaint);
                break;

            case ROUNDED_SQUARE: // 圆角方形
                // Inset by 3 pixels to 11–69, with corner radius 12 (80 × 0.15).
                RectF outerRect = new RectF(padding + 3, padding + 3, padding + eyeSize - 3, padding + eyeSize - 3);
                canvas.drawRoundRect(outerRect, size * 0.15f, size * 0.15f, fillPaint);
                break;

            case DIAMOND: // 菱形
                Path dPath = new Path();
                // Vertices at (40, 8), (72, 40), (40, 72) and (8, 40): top, right, bottom, left.
                dPath.moveTo(centerX, padding);
                dPath.lineTo(padding + eyeSize, centerY);
                dPath.lineTo(centerX, padding + eyeSize);
                dPath.lineTo(padding, centerY);
                dPath.close();
                canvas.drawPath(dPath, fillPaint);
                break;

            case STAR: // 星形（以五边形表示）
                Path starPath = new Path();
                // A regular five-sided polygon of radius 32, as the case comment says, not a star
                // outline.
                int sides = 5;
                for (int i = 0; i < sides; i++) {
                    // Subtracting π/2 starts the first vertex at the top, (40, 8); each next
                    // vertex is 72 degrees further around.
                    double angle = 2 * Math.PI * i / sides - Math.PI / 2;
                    float x = centerX + (float) (outerRadius * Math.cos(angle));
                    float y = centerY + (float) (outerRadius * Math.sin(angle));
                    
                    if (i == 0) {
                        starPath.moveTo(x, y);
                    } else {
                        starPath.lineTo(x, y);
                    }
                }
                starPath.close();
                canvas.drawPath(starPath, fillPaint);
                break;

            case HEXAGON: // 六边形
                Path hexPath = new Path();
                // Same construction with 6 vertices, 60 degrees apart, the first at the top.
                int hexSides = 6;
                for (int i = 0; i < hexSides; i++) {
                    double angle = 2 * Math.PI * i / hexSides - Math.PI / 2;
                    float x = centerX + (float) (outerRadius * Math.cos(angle));
                    float y = centerY + (float) (outerRadius * Math.sin(angle));
                    
                    if (i == 0) {
                        hexPath.moveTo(x, y);
                    } else {
                        hexPath.lineTo(x, y);
                    }
                }
                hexPath.close();
                canvas.drawPath(hexPath, fillPaint);
                break;

            case OCTAGON: // 八边形
                Path octPath = new Path();
                // Same construction with 8 vertices, 45 degrees apart, the first at the top.
                int octSides = 8;
                for (int i = 0; i < octSides; i++) {
                    double angle = 2 * Math.PI * i / octSides - Math.PI / 2;
                    float x = centerX + (float) (outerRadius * Math.cos(angle));
                    float y = centerY + (float) (outerRadius * Math.sin(angle));
                    
                    if (i == 0) {
                        octPath.moveTo(x, y);
                    } else {
                        octPath.lineTo(x, y);
                    }
                }
                octPath.close();
                canvas.drawPath(octPath, fillPaint);
                break;

            case D_SHAPE: // D字形
                Path dShapePath = new Path();
                // Traces the box from x 8 to 52.8 (8 + 64 × 0.7) and y 8 to 72: top edge, right
                // edge, bottom edge back to (8, 72).
                dShapePath.moveTo(padding, padding);
                dShapePath.lineTo(padding + eyeSize * 0.7f, padding);
                dShapePath.lineTo(padding + eyeSize * 0.7f, padding + eyeSize);
                dShapePath.lineTo(padding, padding + eyeSize);
                // Adds half an ellipse inscribed in that same box, starting at its bottom (90
                // degrees) and sweeping 180 degrees through its left side to its top; close() then
                // joins back to (8, 8).
                dShapePath.arcTo(new RectF(padding, padding, padding + eyeSize * 0.7f, padding + eyeSize),
                        90, 180);
                dShapePath.close();
                canvas.drawPath(dShapePath, fillPaint);
                break;
        }

        return bitmap;
    }

    /**
     * 选择定位眼样式
     */
    private void selectEye(int position, BarcodeStyle.EyeStyle style, View itemView) {
        // Refreshes both cards so the old one loses the highlight and the new one gains it;
        // tapping the selected card refreshes it twice.
        int previousIndex = selectedIndex;
        selectedIndex = position;
        
        // 刷新视图
        notifyItemChanged(previousIndex);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        // One card per EyeStyle value.
        return styles.length;
    }

    /**
     * ViewHolder
     */
    static class EyeStyleViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        EyeStyleViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.S5);
        }
    }
}
