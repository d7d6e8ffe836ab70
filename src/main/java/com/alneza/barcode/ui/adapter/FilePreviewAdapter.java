/*
 * Shows a list of parsed preview records one page at a time in a RecyclerView. The full list in
 * items is the source of truth. rebuildPageItems copies the slice for pageIndex and pageSize into
 * pageItems, and every mutator calls it before notifying, so the RecyclerView only ever sees the
 * current page. Row positions are page-relative. The item-click callback converts them to an index
 * into the full list, while the delete callback passes the page-relative position, which is the
 * form removeItem takes back.
 */
package com.alneza.barcode.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件预览Adapter——用于展示预览解析出的条码列表。
 * 支持分页显示、点击和删除操作。
 */
public class FilePreviewAdapter extends RecyclerView.Adapter<FilePreviewAdapter.PreviewViewHolder> {

    /**
     * 预览项——表示解析后的一条条码/文本记录
     */
    public static class PreviewItem {
        public String primaryText;    // 主编号
        public String secondaryText;  // 辅助文本
        /**
         * Chooses the green tick or red cross styling in onBindViewHolder and decides whether
         * getCheckedItems includes the item.
         */
        public boolean checked;       // 是否通过校验
        /**
         * Shown in a long Toast on row tap only when no item-click listener is set and checked is
         * false; a null value shows nothing.
         */
        public String errorMessage;   // 校验失败原因
        public int index;             // 序号

        public PreviewItem(String primaryText, String secondaryText, boolean checked,
                           String errorMessage, int index) {
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.checked = checked;
            this.errorMessage = errorMessage;
            this.index = index;
        }

        /**
         * 获取显示文本
         */
        public String getDisplayText() {
            // Blank or whitespace-only secondary text is ignored, so ("A1", "  ") gives "A1".
            // Otherwise it is trimmed and joined with one space, so ("A1", " x ") gives "A1 x".
            if (this.secondaryText == null || this.secondaryText.trim().isEmpty()) {
                return this.primaryText;
            }
            return this.primaryText + " " + this.secondaryText.trim();
        }
    }

    /**
     * 条目点击回调
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * 删除回调
     */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    /**
     * Stored as the very list passed in, without a copy, so removeItem also removes from the
     * caller's list.
     */
    private List<PreviewItem> items;      // 全部预览项
    /**
     * Replaced by a new list on every rebuild; onBindViewHolder and getItemCount read only this
     * slice.
     */
    private List<PreviewItem> pageItems;  // 当前页展示的项
    private int pageSize = 50;            // 每页大小
    private int pageIndex = 0;            // 当前页索引
    private OnItemClickListener itemClickListener;
    private OnDeleteListener deleteListener;

    /**
     * 创建预览适配器
     *
     * @param items 可为 null
     */
    public FilePreviewAdapter(List<PreviewItem> items) {
        // A null argument becomes an empty list, so the later code never needs a null check on
        // items.
        this.items = items != null ? items : new ArrayList<>();
        this.pageItems = new ArrayList<>();
        rebuildPageItems();
    }

    /**
     * 设置全部数据项
     */
    public void setItems(List<PreviewItem> items) {
        this.items = items != null ? items : new ArrayList<>();
        // Resets to the first page so a shorter new list is not shown at a page index past its
        // end.
        this.pageIndex = 0;
        rebuildPageItems();
        notifyDataSetChanged();
    }

    /**
     * 设置当前页码和每页大小
     */
    public void setPage(int pageIndex, int pageSize) {
        // No range check here. An index past the last page yields an empty page, because
        // rebuildPageItems clamps the end but not the start.
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        rebuildPageItems();
        notifyDataSetChanged();
    }

    /**
     * 删除指定位置的项
     */
    public void removeItem(int position) {
        if (position >= 0 && position < pageItems.size()) {
            // Maps the page-relative position into the full list, e.g. pageIndex 1, pageSize 50,
            // position 3 gives index 53. The page is then rebuilt, so the following items shift up
            // into it.
            int realIndex = pageIndex * pageSize + position;
            if (realIndex >= 0 && realIndex < items.size()) {
                items.remove(realIndex);
                rebuildPageItems();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取所有项
     */
    public List<PreviewItem> getItems() {
        return items;
    }

    /**
     * 获取当前页码
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * 获取每页大小
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 获取总页数
     */
    public int getPageCount() {
        // Rounds up so a partial page counts: 101 items at 50 per page gives 3 pages, and an empty
        // list gives 0.
        return (int) Math.ceil((double) items.size() / pageSize);
    }

    /**
     * 获取已校验通过的条目显示文本列表
     *
     * @return 校验通过的条目显示文本列表
     */
    public List<String> getCheckedItems() {
        // Walks every item, not just the current page, and keeps list order.
        List<String> result = new ArrayList<>();
        for (PreviewItem item : items) {
            if (item.checked) {
                result.add(item.getDisplayText());
            }
        }
        return result;
    }

    /**
     * 设置条目点击监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置删除监听器
     */
    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * 重建当前页的数据项列表
     */
    private void rebuildPageItems() {
        pageItems = new ArrayList<>();
        // start is the first full-list index of the page and end is clamped to the list size, so
        // the last page may be short. If start is already past the end, the loop adds nothing.
        int start = pageIndex * pageSize;
        int end = Math.min(start + pageSize, items.size());
        for (int i = start; i < end; i++) {
            pageItems.add(items.get(i));
        }
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.d1, parent, false);
        return new PreviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        // position indexes pageItems, not items.
        PreviewItem item = pageItems.get(position);

        // 交替行背景色
        if (position % 2 == 1) {
            // Odd page positions get the light shade and even ones white. The position restarts at
            // 0 on every page, so the stripe pattern and the 1-based number shown below both
            // restart per page.
            holder.itemView.setBackgroundColor(Color.parseColor("#F8F9FA"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        // 序号
        holder.positionText.setText(String.valueOf(position + 1));

        // 条码/文本内容
        holder.titleText.setText(item.getDisplayText());

        // 校验状态显示
        if (item.checked) {
            // A passed item shows a green tick with dark title text; a failed one shows a red
            // cross and a red title.
            holder.statusText.setText("✓");
            holder.statusText.setTextColor(Color.parseColor("#4CAF50"));
            holder.itemContainer.setBackgroundResource(R.drawable.g);
            holder.titleText.setTextColor(Color.parseColor("#212121"));
        } else {
            holder.statusText.setText("✕");
            holder.statusText.setTextColor(Color.parseColor("#F44336"));
            holder.itemContainer.setBackgroundResource(R.drawable.f);
            holder.titleText.setTextColor(Color.parseColor("#F44336"));
        }

        // 删除按钮始终显示
        holder.deleteButton.setVisibility(View.VISIBLE);
        // The position is read inside onDeleteClick at click time rather than captured here, so
        // the callback sees the row's current place after earlier rows were removed.
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(holder, v));

        // 整行点击
        holder.itemView.setOnClickListener(v -> onItemClick(holder, item, v));
    }

    @Override
    public int getItemCount() {
        return pageItems.size();
    }

    /**
     * 处理条目点击
     */
    private void onItemClick(PreviewViewHolder holder, PreviewItem item, View view) {
        if (itemClickListener != null) {
            // Converted to a full-list index, e.g. pageIndex 2, pageSize 50, position 0 gives 100.
            int position = holder.getAdapterPosition();
            int absoluteIndex = pageIndex * pageSize + position;
            itemClickListener.onItemClick(absoluteIndex);
        } else if (!item.checked && item.errorMessage != null) {
            // 如果没有监听器且未通过校验，显示错误提示
            Toast.makeText(view.getContext(), item.errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 处理删除按钮点击
     */
    private void onDeleteClick(PreviewViewHolder holder, View view) {
        if (deleteListener != null) {
            int position = holder.getAdapterPosition();
            // Passes the page-relative position, which removeItem accepts directly; this handler
            // removes nothing itself.
            deleteListener.onDelete(position);
        }
    }

    /**
     * 预览项ViewHolder——持有条目视图引用
     */
    static class PreviewViewHolder extends RecyclerView.ViewHolder {
        TextView positionText;       // 序号文本
        TextView titleText;          // 条码内容文本
        TextView statusText;         // 校验状态文本
        ImageView deleteButton;      // 删除按钮
        View itemContainer;          // 整行容器

        public PreviewViewHolder(View itemView) {
            super(itemView);
            positionText = itemView.findViewById(R.id.Eb);
            titleText = itemView.findViewById(R.id.ia);
            statusText = itemView.findViewById(R.id.Tb);
            deleteButton = itemView.findViewById(R.id.j0);
            itemContainer = itemView.findViewById(R.id.b9);
        }
    }
}
