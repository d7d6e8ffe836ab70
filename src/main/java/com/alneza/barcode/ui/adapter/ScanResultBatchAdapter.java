/*
 * Shows scan results in a list with two modes. In normal mode, a row tap and the per-row popup
 * menu pass actions to an ItemActionListener. In selection mode, check boxes are shown and taps
 * add or remove adapter positions in a shared set. selectAll turns selection mode on and
 * clearSelection turns it off; both, like setItems, rebuild or empty that set and rebind every
 * row. Each change to the selection is reported as a count through onSelectionChanged, and the
 * popup's favorite entry asks an optional StarredFilter which icon and title to show.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.model.ScanResultItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 扫码结果批量操作适配器
 */
public class ScanResultBatchAdapter extends RecyclerView.Adapter<ScanResultBatchAdapter.ScanResultViewHolder> {
    
    /**
     * Every item callback receives the item together with the adapter position the row was bound
     * at; onSelectionChanged receives the size of the selected set after each change.
     */
    public interface ItemActionListener {
        void onItemClick(ScanResultItem item, int position);
        void onItemEdit(ScanResultItem item, int position);
        void onItemDelete(ScanResultItem item, int position);
        void onItemShare(ScanResultItem item, int position);
        void onItemCopy(ScanResultItem item, int position);
        void onItemFavorite(ScanResultItem item, int position);
        void onItemMove(ScanResultItem item, int position);
        void onItemDetail(ScanResultItem item, int position); // 查看详情回调
        void onSelectionChanged(int selectedCount);
    }

    /**
     * Decides which favorite icon and title the popup menu shows; with no filter set, every item
     * is shown as not starred.
     */
    public interface StarredFilter {
        boolean isStarred(ScanResultItem item);
    }
    
    private Context context;
    private List<ScanResultItem> items;
    /**
     * Holds adapter positions rather than items, so the set only has meaning for the list it was
     * built against; this is why setItems empties it.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    /**
     * Read while binding and on every tap; only selectAll and clearSelection change it.
     */
    private boolean selectionMode = false;
    private ItemActionListener listener;
    private StarredFilter starredFilter;
    /**
     * Used only for scans at least 24 hours old; the pattern has month, day, hour and minute but
     * no year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    
    public ScanResultBatchAdapter(Context context, List<ScanResultItem> items) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount, selectAll and getSelectedItems never
        // see null.
        this.items = items != null ? items : new ArrayList<>();
    }
    
    @NonNull
    @Override
    public ScanResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.n1, parent, false);
        return new ScanResultViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ScanResultViewHolder holder, int position) {
        ScanResultItem item = items.get(position);
        
        // 设置添加的序号
        holder.indexTextView.setText(String.valueOf(item.getIndex()));
        
        // 设置内容
        holder.contentTextView.setText(item.getContent());
        
        // 设置类型
        holder.typeTextView.setText(item.getBarcodeType());
        
        // 设置时间
        holder.timeTextView.setText(formatScanTime(item.getScanTime()));
        
        // 设置重复标识
        holder.duplicateTextView.setVisibility(item.isDuplicate() ? View.VISIBLE : View.GONE);

        // 更多按钮显示状态跟随选择模式
        holder.moreButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        
        // 设置选中状态（先移除旧监听，避免复用的视图改动其他位置的选择）
        holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setOnCheckedChangeListener(null);
        // The check state comes only from selectedPositions, so a recycled row never keeps a tick
        // from the item it showed before.
        holder.checkBox.setChecked(selectedPositions.contains(position));
        
        // 设置点击事件
        holder.itemView.setOnClickListener(v -> onItemClick(position, item, v));
        // The more button is hidden in selection mode, so the popup menu can only open in normal
        // mode.
        holder.moreButton.setOnClickListener(v -> onMoreClick(item, position, v));
        
        // 设置复选框状态
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A tap on the box changes the set without notifyItemChanged, because the box already
            // shows its new state.
            onCheckChanged(position, buttonView, isChecked);
        });
    }

    /**
     * Picks a label from the elapsed milliseconds: under 60,000 gives "刚刚", under 3,600,000 gives
     * whole minutes, and under 86,400,000 gives whole hours. Anything older gives the absolute
     * date. For example, a diff of 150,000 gives 150000 / 60000 = 2, so "2分钟前"; a diff of
     * 7,500,000 gives 2 hours. A scan time in the future makes diff negative, which also gives
     * "刚刚".
     */
    private String formatScanTime(long scanTime) {
        long now = System.currentTimeMillis();
        long diff = now - scanTime;
        
        if (diff < 60000) { // 1分钟内
            return "刚刚";
        } else if (diff < 3600000) { // 1小时内
            return (diff / 60000) + "分钟前";
        } else if (diff < 86400000) { // 24小时内
            return (diff / 3600000) + "小时前";
        } else {
            return dateFormat.format(new Date(scanTime));
        }
    }
    
    // 列表项点击：选择模式下切换选中，否则回调
    private void onItemClick(int position, ScanResultItem item, View v) {
        if (selectionMode) {
            // toggleSelection rebinds this row, so its check box follows the new state.
            toggleSelection(position);
        } else {
            if (listener != null) {
                listener.onItemClick(item, position);
            }
        }
    }
    
    private void onMoreClick(ScanResultItem item, int position, View v) {
        showPopupMenu(v, item, position);
    }
    
    private void onCheckChanged(int position, CompoundButton buttonView, boolean isChecked) {
        // Ignored outside selection mode, where the box is hidden.
        if (selectionMode) {
            if (isChecked) {
                selectedPositions.add(position);
            } else {
                selectedPositions.remove(position);
            }
            notifySelectionChanged();
        }
    }
    
    // 通知选中数量变化
    private void notifySelectionChanged() {
        if (listener != null) {
            listener.onSelectionChanged(selectedPositions.size());
        }
    }
    
    // 创建弹出菜单并显示
    private void showPopupMenu(View v, ScanResultItem item, int position) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.c, popupMenu.getMenu());
        
        // 设置收藏菜单项的图标和标题
        MenuItem favoriteItem = popupMenu.getMenu().findItem(R.id.l7);
        if (favoriteItem != null) {
            // With no filter, the item counts as not starred.
            boolean isStarred = starredFilter != null && starredFilter.isStarred(item);
            if (isStarred) {
                favoriteItem.setIcon(R.drawable.H); // 已收藏图标
                favoriteItem.setTitle(context.getString(R.string.i0)); // 已收藏标题
            } else {
                favoriteItem.setIcon(R.drawable.G); // 未收藏图标
                favoriteItem.setTitle(context.getString(R.string.e0)); // 收藏标题
            }
        }
        
        // 将该菜单项设为红色
        MenuItem moveItem = popupMenu.getMenu().findItem(R.id.j7);
        if (moveItem != null) {
            // 设置图标为红色
            Drawable icon = moveItem.getIcon();
            if (icon != null) {
                icon = icon.mutate(); // 使用mutate以避免影响其他使用相同图标的地方
                icon.setColorFilter(Color.parseColor("#FF3B30"), android.graphics.PorterDuff.Mode.SRC_IN);
                moveItem.setIcon(icon);
            }
            
            // 设置标题文字为红色
            SpannableString spannableTitle = new SpannableString(moveItem.getTitle());
            // The span runs from 0 to the full title length, so the whole title takes the same
            // color as the icon.
            spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3B30")), 
                                   0, spannableTitle.length(), 
                                   Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            moveItem.setTitle(spannableTitle);
        }
        
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            return onMenuItemClick(item, position, menuItem);
        });
        
        popupMenu.show();
    }

    /**
     * Maps the clicked menu id to exactly one listener callback. It returns true in every case, so
     * the click counts as handled even with no listener or an id that matches nothing.
     */
    private boolean onMenuItemClick(ScanResultItem item, int position, MenuItem menuItem) {
        if (listener != null) {
            int id = menuItem.getItemId();
            if (id == R.id.m7) {
                listener.onItemDetail(item, position);
            } else if (id == R.id.i7) {
                listener.onItemEdit(item, position);
            } else if (id == R.id.g7) {
                listener.onItemCopy(item, position);
            } else if (id == R.id.h7) {
                listener.onItemDelete(item, position);
            } else if (id == R.id.l7) {
                listener.onItemFavorite(item, position);
            } else if (id == R.id.n7) {
                listener.onItemShare(item, position);
            } else if (id == R.id.j7) {
                listener.onItemMove(item, position);
            }
        }
        return true;
    }
    
    public void setItems(List<ScanResultItem> newItems) {
        this.items = newItems != null ? newItems : new ArrayList<>();
        // Positions from the old list no longer apply, so they are dropped while selection mode is
        // left as it was; the listener is then told the count is 0.
        selectedPositions.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }
    
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setStarredFilter(StarredFilter starredFilter) {
        this.starredFilter = starredFilter;
    }
    
    /**
     * Turns selection mode on (check boxes shown, row taps toggle) and adds every index from 0 to
     * size - 1. An empty list leaves the selection empty and still reports 0.
     */
    public void selectAll() {
        selectionMode = true;
        selectedPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            selectedPositions.add(i);
        }
        // A full rebind is needed because check box and more-button visibility change on every
        // row, not just on the selected ones.
        notifyDataSetChanged();
        notifySelectionChanged();
    }
    
    public void clearSelection() {
        // The rebind hides every check box and shows the more buttons again.
        selectionMode = false;
        selectedPositions.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }
    
    /**
     * Works whether or not selection mode is on. Only this row is rebound, and then the new count
     * is reported.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
        notifySelectionChanged();
    }
    
    public List<ScanResultItem> getSelectedItems() {
        List<ScanResultItem> selectedItems = new ArrayList<>();
        for (Integer position : selectedPositions) {
            // Skips positions beyond the current list. The result follows the set's iteration
            // order, which need not match list order.
            if (position >= 0 && position < items.size()) {
                selectedItems.add(items.get(position));
            }
        }
        return selectedItems;
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets values and
     * listeners.
     */
    static class ScanResultViewHolder extends RecyclerView.ViewHolder {
        TextView indexTextView, contentTextView, typeTextView;
        TextView timeTextView, duplicateTextView;
        ImageButton moreButton;
        CheckBox checkBox;
        
        ScanResultViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.e4);
            indexTextView = itemView.findViewById(R.id.Ua);
            contentTextView = itemView.findViewById(R.id.ia);
            typeTextView = itemView.findViewById(R.id.I9);
            timeTextView = itemView.findViewById(R.id.Jb);
            duplicateTextView = itemView.findViewById(R.id.Ba);
            moreButton = itemView.findViewById(R.id.c1);
        }
    }
}
