/*
 * Lets the user assign each table column a usage (none, barcode or embedded) through one Spinner
 * per row, showing four columns per page. Column titles and sample values arrive as parallel
 * lists, and reloadPage slices the current page out of them. usages stays keyed by absolute column
 * index, so choices survive paging. Callers switch pages with setPage, read results with
 * findBarcodeColumn and findEmbeddedColumn, and hear of each change through
 * ColumnSelectorListener. A choice made through a Spinner leaves at most one barcode column:
 * picking it clears any other, and the option is hidden from other rows while a column holds it.
 */
package com.alneza.barcode.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.model.ColumnUsage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列用途选择Adapter
 * 按页显示各列，使用Spinner选择用途（无/条码/内嵌）
 */
public class ColumnSelectorAdapter extends RecyclerView.Adapter<ColumnSelectorAdapter.ColumnViewHolder> {

    private List<String> items;          // 列标题
    private List<String> pageItems;      // 当前页列标题
    /**
     * Entry i holds the sample values of column i, matching items by index; only the first value
     * of each column is ever displayed.
     */
    private List<List<String>> details;      // 每列示例数据
    private List<List<String>> pageDetails;  // 当前页每列示例数据
    /**
     * Keyed by the absolute column index (0 to items.size()-1), not by the row position on the
     * current page.
     */
    private Map<Integer, ColumnUsage> usages; // 列用途映射
    private int pageIndex = 0;
    /**
     * With 4 per page, page 0 holds columns 0–3, page 1 holds columns 4–7, and so on.
     */
    private int pageSize = 4;            // 每页列数

    /**
     * May stay null; every change checks for it before calling.
     */
    private ColumnSelectorListener listener;

    public interface ColumnSelectorListener {
        void onSelectionChanged();
    }

    public ColumnSelectorAdapter(List<String> items, List<List<String>> details) {
        this.items = items != null ? items : new ArrayList<>();
        this.details = details != null ? details : new ArrayList<>();
        this.pageItems = new ArrayList<>();
        this.pageDetails = new ArrayList<>();
        this.usages = new HashMap<>();

        // 默认全部为无
        for (int i = 0; i < this.items.size(); i++) {
            // Every column starts as NONE, so usages has an entry for each index before any row is
            // bound.
            usages.put(i, ColumnUsage.NONE);
        }

        // The first page is sliced here so getItemCount is correct from the first layout.
        reloadPage();
    }

    public void setListener(ColumnSelectorListener listener) {
        this.listener = listener;
    }

    /**
     * No bounds check: a page past the last gives an empty slice and therefore no rows.
     */
    public void setPage(int page) {
        this.pageIndex = page;
        reloadPage();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds both page lists from scratch; with 10 columns and pageIndex 2, start is 8 and end
     * is min(12, 10) = 10, so the page holds columns 8 and 9.
     */
    private void reloadPage() {
        pageItems.clear();
        pageDetails.clear();
        int start = pageIndex * pageSize;
        int end = Math.min(start + pageSize, items.size());
        for (int i = start; i < end; i++) {
            pageItems.add(items.get(i));
            // details may be shorter than items; the missing entries always fall at the end, so
            // existing samples keep the same page position as their titles.
            if (i < details.size()) {
                pageDetails.add(details.get(i));
            }
        }
    }

    /**
     * Rounds up so a partial last page counts: 10 columns give ceil(2.5) = 3 pages, and 0 columns
     * give 0.
     */
    public int getPageCount() {
        return (int) Math.ceil((double) items.size() / pageSize);
    }

    public int getColumnCount() {
        return items.size();
    }

    /**
     * 获取用途为条码的列索引，如果没有返回-1
     */
    public int findBarcodeColumn() {
        // Only one column can be BARCODE through the Spinner path, so the first match is the only
        // one.
        for (Map.Entry<Integer, ColumnUsage> entry : usages.entrySet()) {
            if (entry.getValue() == ColumnUsage.BARCODE) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * 获取用途为内嵌列的列索引，如果没有返回-1
     */
    public int findEmbeddedColumn() {
        // Several columns may be EMBEDDED, since nothing clears the others; this returns whichever
        // matching entry the HashMap iteration reaches first.
        for (Map.Entry<Integer, ColumnUsage> entry : usages.entrySet()) {
            if (entry.getValue() == ColumnUsage.EMBEDDED) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * 清除其他列的条码用途
     */
    private void clearOtherBarcode(int excludeIndex) {
        // put on an existing key is not a structural change, so updating the map while iterating
        // its entrySet does not throw ConcurrentModificationException.
        for (Map.Entry<Integer, ColumnUsage> entry : usages.entrySet()) {
            if (entry.getKey() != excludeIndex && entry.getValue() == ColumnUsage.BARCODE) {
                usages.put(entry.getKey(), ColumnUsage.NONE);
            }
        }
    }

    /**
     * 构建下拉选项列表
     */
    private List<String> buildUsageOptions(int actualIndex) {
        // Options are always NONE, then BARCODE if allowed, then EMBEDDED; if column 2 is the
        // barcode column, column 0 sees only NONE and EMBEDDED while column 2 sees all three.
        List<String> options = new ArrayList<>();
        options.add(ColumnUsage.NONE.getDisplayName());
        // 当前列是条码，或者没有其他条码时，才显示"条码"选项
        if (usages.get(actualIndex) == ColumnUsage.BARCODE || !hasBarcodeUsage()) {
            options.add(ColumnUsage.BARCODE.getDisplayName());
        }
        options.add(ColumnUsage.EMBEDDED.getDisplayName());
        return options;
    }

    @Override
    public ColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.U0, parent, false);
        return new ColumnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColumnViewHolder holder, int position) {
        // Maps the row back to its column, e.g. page 1, position 2 gives index 6, shown as column
        // 7.
        int actualIndex = pageIndex * pageSize + position;
        String title = pageItems.get(position);

        holder.columnTitle.setText(String.format("• 第%d列", actualIndex + 1));
        holder.exampleText.setText(String.format("示例: %s", sampleText(position)));

        bindSpinner(holder, actualIndex);
    }

    /**
     * 绑定用途选择Spinner
     */
    private void bindSpinner(ColumnViewHolder holder, int actualIndex) {
        ColumnUsage current = usages.get(actualIndex);
        // A column with no entry is treated as NONE.
        if (current == null) current = ColumnUsage.NONE;
        final List<String> options = buildUsageOptions(actualIndex);

        // A fresh adapter per bind, so the option list always reflects the current barcode
        // ownership.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                holder.itemView.getContext(),
                android.R.layout.simple_spinner_item,
                options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        holder.usageSpinner.setAdapter(adapter);

        // 设置当前选中项
        int currentIndex = options.indexOf(current.getDisplayName());
        if (currentIndex >= 0) {
            holder.usageSpinner.setSelection(currentIndex);
        }

        // Captured for the listener so it updates the column this row showed when bound.
        final int ai = actualIndex;
        holder.usageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ColumnUsage newUsage = ColumnUsage.fromDisplayName(options.get(position));
                // A Spinner reports its initial selection after setAdapter and setSelection; this
                // check lets that echo pass without changing state or triggering another refresh.
                if (usages.get(ai) != newUsage) {
                    // 如果设为条码，清除其他列的条码
                    if (newUsage == ColumnUsage.BARCODE) {
                        clearOtherBarcode(ai);
                    }
                    usages.put(ai, newUsage);
                    // Rebinds every row so other columns' option lists gain or lose BARCODE to
                    // match the new state.
                    notifyDataSetChanged();
                    if (listener != null) listener.onSelectionChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * 检查是否已存在条码用途的列
     */
    private boolean hasBarcodeUsage() {
        for (ColumnUsage usage : usages.values()) {
            if (usage == ColumnUsage.BARCODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the first sample value of the column, cut to 15 characters plus "..." (a 20-character
     * value shows its first 15); a missing list, empty list, null or empty value all give "(空)".
     */
    private String sampleText(int indexOnPage) {
        if (pageDetails != null && indexOnPage < pageDetails.size()) {
            List<String> col = pageDetails.get(indexOnPage);
            if (col != null && !col.isEmpty()) {
                String s = col.get(0);
                if (s != null && !s.isEmpty()) {
                    // 截取前15字符
                    if (s.length() > 15) return s.substring(0, 15) + "...";
                    return s;
                }
            }
        }
        return "(空)";
    }

    @Override
    public int getItemCount() {
        // The last page can be shorter: 10 columns on page 2 give 2 rows.
        return pageItems.size();
    }

    static class ColumnViewHolder extends RecyclerView.ViewHolder {
        TextView columnTitle;
        TextView exampleText;
        Spinner usageSpinner;

        public ColumnViewHolder(View itemView) {
            super(itemView);
            columnTitle = itemView.findViewById(R.id.aa);
            exampleText = itemView.findViewById(R.id.ca);
            usageSpinner = itemView.findViewById(R.id.W8);
        }
    }
}
