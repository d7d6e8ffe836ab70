/*
 * Shows style templates as cards, each with a name, an optional description, a use count and a
 * preview image decoded from a file path; barcode templates get their edges trimmed. In normal
 * mode, a card tap calls onUse and the edit icon calls onEdit. In selection mode, both the card
 * and the select icon toggle the template's id in a set. Selection is keyed by id rather than
 * position, so setTemplates keeps it and only drops ids missing from the new list.
 * setSelectionMode and selectAll rebind every card and report the selected count to the listener.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;
import com.alneza.barcode.database.entity.BarcodeStyleTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.barcode.util.BitmapCropper;

/**
 * 样式模板适配器
 */
public class StyleTemplateAdapter extends RecyclerView.Adapter<StyleTemplateAdapter.TemplateViewHolder> {

    /**
     * onSelectionChanged receives the number of selected ids after each toggle, mode change or
     * select-all.
     */
    public interface TemplateActionListener {
        void onEdit(BarcodeStyleTemplate template);
        void onUse(BarcodeStyleTemplate template);
        void onSelectionChanged(int selectedCount);
    }

    private Context context;
    private List<BarcodeStyleTemplate> templates;
    private TemplateActionListener listener;
    private boolean selectionMode = false;
    /**
     * Each id added here comes from a template in the current list, and setTemplates removes ids
     * that leave it; isAllSelected relies on this to compare sizes.
     */
    private Set<Long> selectedIds = new HashSet<>();

    public StyleTemplateAdapter(Context context, List<BarcodeStyleTemplate> templates) {
        this.context = context;
        // A null list becomes an empty one, so counting, looping and pruning never see null.
        this.templates = templates != null ? templates : new ArrayList<>();
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.o1, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        BarcodeStyleTemplate template = templates.get(position);

        // 设置名称
        holder.nameView.setText(template.getFontFamily());

        // 设置描述
        if (template.getDescription() != null && !template.getDescription().isEmpty()) {
            holder.descriptionView.setText(template.getDescription());
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        // 设置使用次数
        holder.usageView.setText("使用 " + template.getUseCount() + "次");

        // 设置预览图
        if (template.getFontPath() != null && !template.getFontPath().isEmpty()) {
            // The placeholder drawable is used in three cases: an empty or null path, a missing
            // file, or a decode that gives no usable bitmap.
            File file = new File(template.getFontPath());
            if (file.exists()) {
                android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(template.getFontPath());
                if (bitmap != null && !bitmap.isRecycled()) {
                    // 根据模板类型应用不同的裁剪策略
                    String templateType = template.getType();
                    // Cropping applies only when the template type equals "barcode". Any other
                    // value, including null, shows the bitmap uncropped.
                    if ("barcode".equals(templateType)) {
                        // 条形码：裁剪边缘
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // 判断是否为正方形（长宽接近相等）
                        boolean isSquare = Math.abs(width - height) < Math.max(width, height) * 0.1; // 长宽差异小于10%视为正方形
                        
                        // 裁剪参数，未设置时为1
                        int cropPercent = template.getPaddingLeft() > 0 ? template.getPaddingLeft() : 1;
                        
                        android.graphics.Bitmap cropped;
                        // Square images are trimmed on all four sides, other shapes only on the
                        // left and right.
                        if (isSquare) {
                            // 正方形条形码：裁剪四面
                            cropped = BitmapCropper.trimAround(bitmap, cropPercent);
                        } else {
                            // 长方形条形码：只裁剪左右
                            cropped = BitmapCropper.trimHorizontal(bitmap, cropPercent);
                        }
                        
                        // Switches to the cropped bitmap only if it is usable. The original is
                        // recycled only when a different bitmap came back, so a cropper that
                        // returns its input keeps the shown bitmap alive.
                        if (cropped != null && !cropped.isRecycled()) {
                            if (bitmap != cropped) bitmap.recycle();
                            bitmap = cropped;
                        }
                    }
                    holder.previewView.setImageBitmap(bitmap);
                } else {
                    holder.previewView.setImageResource(R.drawable.j);
                }
            } else {
                holder.previewView.setImageResource(R.drawable.j);
            }
        } else {
            holder.previewView.setImageResource(R.drawable.j);
        }

        // 选择模式：显示勾选框，隐藏编辑按钮
        if (selectionMode) {
            holder.editView.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.VISIBLE);
            // A selected card gets the tick image and one background; an unselected card gets no
            // image and the other background.
            boolean isSelected = selectedIds.contains(template.getId());
            holder.selectView.setSelected(isSelected);
            
            if (isSelected) {
                holder.selectView.setImageResource(R.drawable.k);
                holder.selectView.setBackgroundResource(R.drawable.a);
            } else {
                // A resource id of 0 clears the image, so only the background marks the unselected
                // state.
                holder.selectView.setImageResource(0);
                holder.selectView.setBackgroundResource(R.drawable.b);
            }
            
            // The select icon and the card toggle the same way, so either one can be tapped.
            holder.selectView.setOnClickListener(v -> {
                onSelectClick(template, position, v);
            });
            
            holder.cardView.setOnClickListener(v -> {
                onCardClick(template, position, v);
            });
        } else {
            // 普通模式：显示编辑按钮，隐藏勾选框
            holder.editView.setVisibility(View.VISIBLE);
            holder.selectView.setVisibility(View.GONE);
            
            holder.editView.setOnClickListener(v -> {
                onEditClick(template, v);
            });
            
            holder.cardView.setOnClickListener(v -> {
                onUseClick(template, v);
            });
        }
    }
    
    /**
     * Adds the id if it is absent and removes it if present, then rebinds only this card so its
     * icon and background switch.
     */
    private void onSelectClick(BarcodeStyleTemplate template, int position, View v) {
        if (selectedIds.contains(template.getId())) {
            selectedIds.remove(template.getId());
        } else {
            selectedIds.add(template.getId());
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size());
        }
    }
    
    private void onCardClick(BarcodeStyleTemplate template, int position, View v) {
        if (selectedIds.contains(template.getId())) {
            selectedIds.remove(template.getId());
        } else {
            selectedIds.add(template.getId());
        }
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size());
        }
    }
    
    private void onEditClick(BarcodeStyleTemplate template, View v) {
        if (listener != null) listener.onEdit(template);
    }
    
    private void onUseClick(BarcodeStyleTemplate template, View v) {
        if (listener != null) listener.onUse(template);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public void setTemplates(List<BarcodeStyleTemplate> newTemplates) {
        this.templates = newTemplates != null ? newTemplates : new ArrayList<>();
        // 清理已删除模板的选择ID
        selectedIds.removeIf(id -> isMissingTemplate(id));
        notifyDataSetChanged();
    }

    public void setListener(TemplateActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing, and reports nothing, when the mode is already the requested one. Turning the
     * mode off empties the set; turning it on keeps any ids already in the set.
     */
    public void setSelectionMode(boolean enabled) {
        if (this.selectionMode != enabled) {
            this.selectionMode = enabled;
            if (!enabled) {
                selectedIds.clear();
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelectionChanged(selectedIds.size());
            }
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * true adds the id of every current template, and repeated ids collapse in the set; false
     * empties the set. The selection mode itself is not changed.
     */
    public void selectAll(boolean selected) {
        if (selected) {
            for (BarcodeStyleTemplate template : templates) {
                selectedIds.add(template.getId());
            }
        } else {
            selectedIds.clear();
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(selectedIds.size());
        }
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected, even though 0 equals 0.
        return !templates.isEmpty() && selectedIds.size() == templates.size();
    }

    public List<BarcodeStyleTemplate> getSelectedTemplates() {
        List<BarcodeStyleTemplate> selected = new ArrayList<>();
        // Walks the list rather than the set, so the result is in list order and holds only
        // templates still present.
        for (BarcodeStyleTemplate template : templates) {
            if (selectedIds.contains(template.getId())) {
                selected.add(template);
            }
        }
        return selected;
    }

    /**
     * Linear scan over the current list; an id counts as missing when no template has that value.
     */
    private boolean isMissingTemplate(Long id) {
        for (BarcodeStyleTemplate template : templates) {
            if (template.getId() == id.longValue()) {
                return false;
            }
        }
        return true;
    }

    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView cardView;
        ImageView previewView;
        TextView nameView;
        TextView descriptionView;
        TextView usageView;
        ImageView editView;
        ImageView selectView;  // 勾选框

        TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            // The row layout's root must be a MaterialCardView, or this cast throws when the row
            // is created.
            cardView = (MaterialCardView) itemView;
            previewView = itemView.findViewById(R.id.a6);
            nameView = itemView.findViewById(R.id.Wb);
            descriptionView = itemView.findViewById(R.id.Vb);
            usageView = itemView.findViewById(R.id.qc);
            editView = itemView.findViewById(R.id.M5);
            selectView = itemView.findViewById(R.id.K5);
        }
    }
}
