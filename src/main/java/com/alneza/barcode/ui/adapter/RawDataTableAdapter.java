/*
 * Shows a table of string rows one page at a time, with a header row always at adapter position 0.
 * With hasHeader, the header is the first element of rows and data starts at index 1; otherwise
 * the separate header list is shown and every element of rows is data. setPage sets the page and
 * page size, and getItemCount and onBindViewHolder both derive the visible slice from page *
 * pageSize. Each bind rebuilds the row from fresh TextView cells.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表格适配器 - 用于原始数据查看器的表格展示
 * 默认每页 50 行，支持首行高亮
 */
public class RawDataTableAdapter extends RecyclerView.Adapter<RawDataTableAdapter.RowViewHolder> {

    /** Table rows */
    private List<List<String>> rows;
    /** Column headers, shown when the rows contain no header row */
    private List<String> header;
    /** Whether the first row is a header */
    private boolean hasHeader;
    /** Current page (0-indexed) */
    private int page = 0;
    /** Rows per page */
    private int pageSize = 50;

    public RawDataTableAdapter(List<List<String>> rows, List<String> header,
                               boolean hasHeader) {
        this.rows = rows != null ? rows : new ArrayList<>();
        this.header = header != null ? header : new ArrayList<>();
        this.hasHeader = hasHeader;
    }

    /** Navigate to a specific page */
    public void setPage(int page, int pageSize) {
        // No bounds check is made; a page beyond the data makes getItemCount return 0.
        this.page = page;
        this.pageSize = pageSize;
        notifyDataSetChanged();
    }

    /** Total pages */
    public int getPageCount() {
        // Leaves out the header row when it lives in rows. For example, 121 rows with a header
        // give 120 data rows, and a page size of 50 yields ceil(2.4) = 3 pages.
        int totalRows = hasHeader ? rows.size() - 1 : rows.size();
        return (int) Math.ceil((double) totalRows / pageSize);
    }

    /** Number of visible rows (including the header row) */
    @Override
    public int getItemCount() {
        // An empty rows list shows nothing, not even the separate header.
        if (rows.isEmpty()) return 0;
        // Number of data rows to display
        int dataRows = hasHeader ? rows.size() - 1 : rows.size();
        // Example: 120 data rows on page 2 with size 50 give start 100 and end 120, so 20 data
        // rows plus the header make 21.
        int start = page * pageSize;
        if (start >= dataRows) return 0;
        int end = Math.min(start + pageSize, dataRows);
        // Plus one for the header row
        return (end - start) + 1;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.l1, parent, false);
        return new RowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        // Holders are recycled, so the previous row's cells must be removed before new ones are
        // added.
        holder.rowLayout.removeAllViews();

        boolean isHeader;
        int rowIndex;
        List<String> rowData;

        if (hasHeader) {
            if (position == 0) {
                // First row = header
                isHeader = true;
                rowIndex = 0;
            } else {
                isHeader = false;
                // On page 0, position 1 reads rows[1], the first data row, because rows[0] is the
                // header; on page 1 it reads rows[51].
                rowIndex = page * pageSize + position; // row 0 is the header
            }
            // Returning here leaves the row with no cells.
            if (rowIndex >= rows.size()) return;
            rowData = rows.get(rowIndex);
        } else {
            if (position == 0) {
                // Show the separate header list first
                isHeader = true;
                rowData = header;
            } else {
                isHeader = false;
                // Without a header in rows, one is subtracted for the header at position 0, so
                // page 1 position 1 reads rows[50].
                rowIndex = page * pageSize + position - 1;
                if (rowIndex >= rows.size()) return;
                rowData = rows.get(rowIndex);
            }
        }

        // Determine background color
        if (isHeader) {
            holder.rowLayout.setBackgroundColor(0xFFE3F2FD);
        } else {
            // Data rows alternate backgrounds by adapter position parity, with the header counted
            // as position 0.
            holder.rowLayout.setBackgroundColor(
                    position % 2 == 0 ? 0xFFFAFAFA : 0xFFFFFFFF);
        }

        // Add cells
        for (int col = 0; col < rowData.size(); col++) {
            TextView cell = createCell(holder.rowLayout.getContext(),
                    rowData.get(col), isHeader);
            holder.rowLayout.addView(cell);
        }
    }

    private TextView createCell(Context ctx, String text, boolean isHeader) {
        TextView cell = new TextView(ctx);
        cell.setText(text != null ? text : "");
        // The padding values are raw pixels, while the minimum and maximum widths are converted
        // from dp.
        cell.setPadding(16, 12, 16, 12);
        // setTextSize with a plain number is measured in sp.
        cell.setTextSize(isHeader ? 14 : 13);
        cell.setTextColor(isHeader ? 0xFF1976D2 : 0xFF424242);
        cell.setTypeface(null, isHeader ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        cell.setMinWidth(dpToPx(ctx, 100));
        cell.setMaxWidth(dpToPx(ctx, 200));
        cell.setSingleLine(false);
        // Long text wraps to at most two lines and is cut off with an ellipsis.
        cell.setMaxLines(2);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        cell.setBackgroundResource(R.drawable.O);
        return cell;
    }

    private int dpToPx(Context ctx, int dp) {
        // For example, 100 dp at density 2.0 gives 200 px.
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;

        public RowViewHolder(@NonNull View v) {
            super(v);
            rowLayout = v.findViewById(R.id.E6);
        }
    }
}
