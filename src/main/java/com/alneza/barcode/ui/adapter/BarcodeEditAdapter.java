/*
 * Displays BarcodeItem rows, optionally with one ad placeholder row at a chosen adapter position,
 * so adapter positions and list indexes can differ by one. getItemCount adds a row for the ad and
 * getItemViewType marks its slot. onBindViewHolder maps rows after the slot back to list indexes.
 * Row taps and the popup menu's edit and delete entries go to EditActionListener with the item and
 * its list index. setAddItem places, moves or removes the ad row. removeItem deletes from the list
 * held by reference, then clamps the ad slot.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.model.BarcodeItem;
import com.alneza.barcode.model.BarcodeStyle;

import java.util.List;

/**
 * 条码编辑列表适配器
 * 支持广告占位项显示（可添加广告项和条码项）
 */
public class BarcodeEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface EditActionListener {
        void onItemClick(BarcodeItem item, int position);
        void onEditItem(BarcodeItem item, int position);
        void onDeleteItem(BarcodeItem item, int position);
    }

    private Context context;
    private List<BarcodeItem> items;
    private BarcodeStyle style;
    private EditActionListener listener;
    /**
     * Adapter position of the ad row, counted among all rows including the ad itself; negative
     * when no ad row is shown.
     */
    private int addItemPosition = -1; // 添加广告项的位置，-1表示不显示
    private String adCode; // 广告ID
    private String adType = "feed"; // 广告类型
    /**
     * Set only by setAddItem, as true exactly when the given position is 0 or more.
     */
    private boolean showAddItem = false; // 是否显示添加广告项

    // ViewHolder 类型
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;

    public void setStyle(BarcodeStyle style) {
        this.style = style;
        notifyDataSetChanged();
    }

    public void setListener(EditActionListener listener) {
        this.listener = listener;
    }

    public BarcodeEditAdapter(Context context, List<BarcodeItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 更新添加广告项的位置
     * 当addItemPosition超出items列表末尾时，将其移到列表末尾
     */
    public void updateAddItemPosition() {
        if (showAddItem && addItemPosition >= 0) {
            // 确保addItemPosition不超过当前items的size()
            if (addItemPosition > items.size()) {
                int oldPosition = addItemPosition;
                addItemPosition = items.size();
                if (oldPosition != addItemPosition) {
                    notifyItemChanged(addItemPosition);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the single ad slot yields TYPE_AD; every other position is a barcode row.
        if (showAddItem && position == addItemPosition) {
            return TYPE_AD; // 广告占位项
        } else {
            return TYPE_ITEM; // 条码项
        }
    }

    @Override
    public int getItemCount() {
        // One extra row while the ad is shown; for example, 4 items plus the ad gives 5 rows.
        return items.size() + (showAddItem ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(context).inflate(R.layout.Q0, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.S0, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            bindAdViewHolder((AdViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            // 计算实际的 items 索引
            int actualIndex = position;
            if (showAddItem && position > addItemPosition) {
                actualIndex = position - 1;
            }

            // Out-of-range indexes are skipped rather than letting items.get throw.
            if (actualIndex >= 0 && actualIndex < items.size()) {
                BarcodeItem item = items.get(actualIndex);
                bindItemViewHolder((ItemViewHolder) holder, item, actualIndex);
            }
        }
    }

    /**
     * 绑定广告占位项
     */
    private void bindAdViewHolder(AdViewHolder holder) {
        // With no ad code the container is hidden, so the placeholder row stays in the list but
        // shows nothing.
        if (adCode == null || adCode.isEmpty()) {
            holder.adContainer.hideAd();
            return;
        }

        holder.adContainer.showAd();
        // adType selects the load call. "draw" passes the screen width in pixels and a fixed
        // height of 1200. Unknown values fall through to the same native load as "feed".
        switch (adType) {
            case "banner":
                holder.adContainer.loadAd(adCode);
                break;
            case "draw":
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                int screenHeight = 1200;
                holder.adContainer.loadSizedAd(adCode, screenWidth, screenHeight);
                break;
            case "feed":
            default:
                holder.adContainer.loadNativeAd(adCode);
                break;
        }
    }

    /**
     * 绑定条码项
     */
    private void bindItemViewHolder(ItemViewHolder holder, BarcodeItem item, int position) {
        // 设置序号
        holder.indexText.setText("#" + (position + 1));

        // 设置预览图
        boolean isSquare = item.type != null && item.type.isSquareBarcode();
        // 使用FIT_CENTER缩放类型
        holder.previewImage.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);

        // A recycled bitmap cannot be drawn, so it is handled like a missing one and replaced by
        // the placeholder drawable.
        if (item.bitmap != null && !item.bitmap.isRecycled()) {
            holder.previewImage.setImageBitmap(item.bitmap);
        } else {
            // bitmap为null或已回收，使用占位图
            holder.previewImage.setImageResource(R.drawable.j);
        }

        // 设置内容
        holder.contentText.setText(item.content);

        // 设置尺寸
        if (style != null) {
            holder.sizeText.setText(style.getWidth() + "×" + style.getHeight() + "px");
        } else {
            holder.sizeText.setText("800×300px");
        }

        // 条目点击（单击预览）
        holder.itemView.setOnClickListener(v -> onItemClicked(item, position, v));

        // 更多按钮点击（显示菜单）
        holder.moreButton.setOnClickListener(v -> onMoreClicked(holder, item, position, v));
        // 确保按钮可以响应触摸事件
        holder.moreButton.setClickable(true);
        holder.moreButton.setFocusable(true);
    }

    /**
     * Takes an index into items, not an adapter position, and converts it to the row that is
     * announced as removed; out-of-range indexes are ignored.
     */
    public void removeItem(int adapterIndex) {
        // 边界检查
        if (adapterIndex < 0 || adapterIndex >= items.size()) {
            return;
        }

        // 计算 adapterPosition，考虑广告占位项的位置
        int adapterPosition;
        // For example, with the ad at position 2, removing items[2] removes adapter row 3, because
        // row 2 is the ad.
        if (showAddItem && addItemPosition >= 0 && adapterIndex >= addItemPosition) {
            // adapterIndex >= addItemPosition，说明删除的项在广告项之后或等于广告项位置
            // 所以position = adapterIndex + 1
            adapterPosition = adapterIndex + 1;
        } else {
            // 如果不显示广告项，或者adapterIndex < addItemPosition，adapterPosition = adapterIndex
            adapterPosition = adapterIndex;
        }

        // 从数据源中删除项
        items.remove(adapterIndex);

        // 通知适配器该项已被删除
        notifyItemRemoved(adapterPosition);

        // 通知适配器该位置之后的项需要重新绑定
        // 这包括广告项和后续的条码项
        int affectedCount = getItemCount() - adapterPosition;
        if (affectedCount > 0) {
            notifyItemRangeChanged(adapterPosition, affectedCount);
        }

        // 更新广告项位置（如果items列表的size()变化了）
        updateAddItemPosition();
    }

    /**
     * 设置添加广告项
     * @param position 添加广告项的位置，-1表示不显示
     * @param adCode 广告ID
     * @param adType 广告类型
     */
    public void setAddItem(int position, String adCode, String adType) {
        int oldPosition = addItemPosition;
        addItemPosition = position;
        this.adCode = adCode;
        this.adType = adType != null ? adType : "feed";
        this.showAddItem = position >= 0;

        // 智能更新通知
        if (oldPosition < 0 && showAddItem) {
            // 新增广告项
            notifyItemInserted(position);
        } else if (oldPosition >= 0 && !showAddItem) {
            // 删除广告项
            notifyItemRemoved(oldPosition);
        } else if (oldPosition >= 0 && showAddItem && oldPosition != position) {
            // 广告项位置变化
            notifyItemMoved(oldPosition, position);
        } else if (showAddItem) {
            // 广告项内容更新（adCode变化等）
            notifyItemChanged(position);
        }
    }

    private void onItemClicked(BarcodeItem item, int position, View view) {
        if (listener != null) {
            listener.onItemClick(item, position);
        }
    }

    private void onMoreClicked(ItemViewHolder holder, BarcodeItem item, int position, View view) {
        // 显示操作菜单（PopupMenu 会自动处理弹出位置）
        showItemMenu(holder.moreButton, item, position);
    }

    /**
     * A new popup is built per tap, and the delete entry's icon and title are tinted red before it
     * is shown.
     */
    private void showItemMenu(View anchor, BarcodeItem item, int position) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.b, popupMenu.getMenu());

        // 设置删除项为红色
        Menu menu = popupMenu.getMenu();
        MenuItem deleteItem = menu.findItem(R.id.j7);
        if (deleteItem != null) {
            // 获取图标并设置颜色
            Drawable icon = deleteItem.getIcon();
            if (icon != null) {
                // mutate gives this item its own drawable state, so the color filter does not
                // carry over to other users of the same drawable.
                icon = icon.mutate(); // 创建图标的副本，避免影响原始图标
                icon.setColorFilter(Color.parseColor("#FF3B30"), PorterDuff.Mode.SRC_IN);
                deleteItem.setIcon(icon);
            }

            // 设置标题为红色（使用 SpannableString）
            SpannableString spannableString = new SpannableString(deleteItem.getTitle());
            spannableString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF3B30")),
                0,
                spannableString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            );
            deleteItem.setTitle(spannableString);
        }

        popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemClicked(item, position, menuItem));
        popupMenu.show();
    }

    /**
     * Returns true for the edit and delete entries to mark the click handled, and false for any
     * other entry. The listener may be null, in which case the click is still consumed.
     */
    private boolean onMenuItemClicked(BarcodeItem item, int position, MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.k7) {
            if (listener != null) {
                listener.onEditItem(item, position);
            }
            return true;
        } else if (itemId == R.id.j7) {
            if (listener != null) {
                listener.onDeleteItem(item, position);
            }
            return true;
        }
        return false;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage;
        TextView indexText, contentText, sizeText;
        ImageButton moreButton;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.I5);
            indexText = itemView.findViewById(R.id.G9);
            contentText = itemView.findViewById(R.id.D9);
            sizeText = itemView.findViewById(R.id.H9);
            moreButton = itemView.findViewById(R.id.S0);
        }
    }

    static class AdViewHolder extends RecyclerView.ViewHolder {
        AdContainerView adContainer;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.b);
        }
    }
}
