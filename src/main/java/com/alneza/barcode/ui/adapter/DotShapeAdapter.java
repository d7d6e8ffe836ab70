/*
 * Offers one selectable card per BarcodeStyle.DotShapeType, each previewing a small QR code drawn
 * with that dot shape. selectedIndex holds the chosen position and starts at the first shape. A
 * tap moves it, refreshes the old and new cards so their borders switch, and reports the shape to
 * DotShapeListener. setSelectedIndex moves the highlight without calling the listener.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;
import com.alneza.barcode.model.BarcodeStyle;

import app.barcode.BarcodeRenderer;

/**
 * 二维码点样选择Adapter
 */
public class DotShapeAdapter extends RecyclerView.Adapter<DotShapeAdapter.DotShapeViewHolder> {

    private Context context;
    private BarcodeStyle.DotShapeType[] shapes;
    /**
     * Position in shapes, which follows the enum's declaration order.
     */
    private int selectedIndex = 0;
    private DotShapeListener listener;

    /**
     * 点样选择监听器
     */
    public interface DotShapeListener {
        void onShapeSelected(BarcodeStyle.DotShapeType shape);
    }

    public DotShapeAdapter(Context context) {
        this.context = context;
        this.shapes = BarcodeStyle.DotShapeType.values();
    }

    @Override
    public DotShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.W0, parent, false);
        return new DotShapeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DotShapeViewHolder holder, int position) {
        final BarcodeStyle.DotShapeType shape = shapes[position];
        final int pos = position;
        
        holder.labelView.setText(shape.getDisplayName());
        
        // 生成二维码预览
        Bitmap preview = renderPreview(shape);
        // The preview is rendered on the main thread every time a card is bound, not cached.
        holder.imageView.setImageBitmap(preview);
        
        // 设置选中状态 - 高亮边框
        boolean isSelected = (position == selectedIndex);
        holder.itemView.setSelected(isSelected);
        
        // 更新卡片边框
        if (holder.itemView instanceof MaterialCardView) {
            MaterialCardView card = (MaterialCardView) holder.itemView;
            if (isSelected) {
                card.setStrokeWidth(3);
                // Selected cards get a 3-pixel colored stroke and higher elevation; others get a
                // 1-pixel light gray stroke.
                card.setStrokeColor(context.getResources().getColor(R.color.j));
                card.setCardElevation(3f);
            } else {
                card.setStrokeWidth(1);
                card.setStrokeColor(0xFFE0E0E0);
                card.setCardElevation(1f);
            }
        }
        
        // 点击处理
        holder.itemView.setOnClickListener(v -> selectItem(pos, shape, v));
    }

    /**
     * 渲染二维码预览
     */
    private Bitmap renderPreview(BarcodeStyle.DotShapeType shape) {
        // Renders a 250-pixel QR of fixed content with margin 1; a null result or any exception
        // yields a blank, transparent 250 by 250 bitmap instead.
        try {
            // 创建样式
            BarcodeStyle style = new BarcodeStyle();
            style.setWidth(250);
            style.setHeight(250);
            style.setDotShapeType(shape);
            style.setForegroundColor(0xFF000000);
            style.setBackgroundColor(0xFFFFFFFF);
            style.setMargin(1);
            
            // 使用简单内容生成二维码预览
            String content = "123";
            Bitmap bitmap = BarcodeRenderer.encodeQrCode(content, style);
            
            return bitmap != null ? bitmap : Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * 选择某项
     */
    private void selectItem(int position, BarcodeStyle.DotShapeType shape, View itemView) {
        // Tapping the selected card refreshes the same position twice and still calls the
        // listener.
        int previousIndex = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(previousIndex);
        notifyItemChanged(selectedIndex);
        if (listener != null) {
            listener.onShapeSelected(shape);
        }
    }

    @Override
    public int getItemCount() {
        return shapes.length;
    }

    /**
     * 设置点样选择监听器
     */
    public void setListener(DotShapeListener listener) {
        this.listener = listener;
    }

    /**
     * 设置选中的点样
     */
    public void setSelectedIndex(int index) {
        // Used to mirror an existing selection into the list, so the listener is not called.
        int previousIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(previousIndex);
        notifyItemChanged(selectedIndex);
    }

    /**
     * ViewHolder
     */
    static class DotShapeViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView labelView;

        DotShapeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.N5);
            labelView = itemView.findViewById(R.id.Aa);
        }
    }
}
