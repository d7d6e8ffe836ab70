/*
 * Lists scan results as cards. Each card shows a two-digit index, the code type with underscores
 * turned into hyphens, the content, a relative or dated scan time, a type icon, and a duplicate
 * marker with a tinted background. The copy button and the long-press menu copy the content to the
 * clipboard, and the menu can also share it through a chooser. A "highlight" payload goes through
 * the three-argument onBindViewHolder to fade in one row without a full rebind.
 */
package com.alneza.barcode.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;
import com.alneza.barcode.model.ScanResultItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 扫码结果列表适配器
 * 每项显示：编号、码内容、码类型标签、时间、操作按钮
 */
public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ResultViewHolder> {

    private Context context;
    /**
     * Raw list; each element is cast to ScanResultItem when bound.
     */
    private List items;
    /**
     * One formatter per adapter for month-day and hour-minute in the default locale, used only for
     * scans at least a day old.
     */
    private SimpleDateFormat dateFormat;
    /** 闪烁高亮的位置 (-1 无) */
    private int highlightPosition;

    /** ── 构造 ── */

    public ScanResultAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        this.dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    }

    /**
     * ViewHolder for a single scan result item.
     */
    static class ResultViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView cardView;
        ImageView iconView;
        TextView indexView;
        TextView typeView;
        TextView contentView;
        TextView timeView;
        TextView duplicateView;
        ImageButton copyButton;
        ImageButton menuButton;

        ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item view itself is the card, so the row layout's root must be a
            // MaterialCardView or this cast throws.
            cardView = (MaterialCardView) itemView;
            indexView = itemView.findViewById(R.id.Ua);
            typeView = itemView.findViewById(R.id.F9);
            contentView = itemView.findViewById(R.id.ia);
            timeView = itemView.findViewById(R.id.Jb);
            duplicateView = itemView.findViewById(R.id.Ba);
            copyButton = itemView.findViewById(R.id.b0);
            menuButton = itemView.findViewById(R.id.j0);
            iconView = itemView.findViewById(R.id.f6);
        }
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.m1, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        ScanResultItem item = (ScanResultItem) items.get(position);

        // 序号
        holder.indexView.setText(String.format(Locale.getDefault(), "%02d", item.getIndex()));

        // 条码类型标签
        holder.typeView.setText(formatType(item.getBarcodeType()));

        // 内容
        holder.contentView.setText(item.getContent());

        // 时间
        holder.timeView.setText(formatTime(item.getScanTime()));

        // 重复文字标记
        holder.duplicateView.setVisibility(item.isDuplicate() ? View.VISIBLE : View.GONE);

        // 图标
        holder.iconView.setImageResource(barcodeIcon(item.getBarcodeType()));

        // 重复高亮
        if (holder.cardView != null) {
            // Both branches set a color because a recycled card would otherwise keep the previous
            // row's tint.
            if (item.isDuplicate()) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#33FFC107"));
            } else {
                // If the color resource lookup throws, white is used instead.
                try {
                    holder.cardView.setCardBackgroundColor(
                            context.getResources().getColor(R.color.k, null));
                } catch (Exception e) {
                    holder.cardView.setCardBackgroundColor(Color.WHITE);
                }
            }
        }

        // 复制按钮
        holder.copyButton.setOnClickListener(v -> onCopyClicked(item, v));
        // 卡片点击
        holder.itemView.setOnClickListener(v -> onItemClick(item, position, v));
        // 长按
        holder.itemView.setOnLongClickListener(v -> showContextMenu(item, position, v));
        // 菜单按钮
        if (holder.menuButton != null) {
            // The menu button is optional in the layout, so its listener is set only when the view
            // was found.
            holder.menuButton.setOnClickListener(v -> onDetailClicked(item, position, v));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position, List payloads) {
        // A bind without the "highlight" payload falls back to the full bind through the
        // superclass, which calls the two-argument method.
        if (payloads.isEmpty() || !payloads.contains("highlight")) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }
        // Only the row at highlightPosition flashes, fading from 30% opacity back to full over 300
        // ms; the reset to -1 stops a later highlight bind from flashing it again.
        if (position == highlightPosition) {
            holder.itemView.setAlpha(0.3f);
            holder.itemView.animate().alpha(1.0f).setDuration(300).start();
            highlightPosition = -1;
        }
    }

    private void onCopyClicked(ScanResultItem item, View v) {
        copyToClipboard(item.getContent());
    }

    private void onItemClick(ScanResultItem item, int position, View v) {
    }

    private void onDetailClicked(ScanResultItem item, int position, View v) {
    }

    private boolean showContextMenu(ScanResultItem item, int position, View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        // Menu ids 0, 1 and 2 are matched by number in onMenuItemSelected.
        popup.getMenu().add(0, 0, 0, context.getString(R.string.o));
        popup.getMenu().add(0, 1, 1, context.getString(R.string.q));
        popup.getMenu().add(0, 2, 2, context.getString(R.string.p));
        popup.setOnMenuItemClickListener(mi -> onMenuItemSelected(item, position, mi));
        popup.show();
        // Returning true consumes the long press, so the card's click listener does not also fire.
        return true;
    }

    private boolean onMenuItemSelected(ScanResultItem item, int position, MenuItem mi) {
        int id = mi.getItemId();
        // Id 0 copies and id 1 shares; true is returned for every id, so the menu treats each
        // click as handled.
        if (id == 0) {
            copyToClipboard(item.getContent());
        } else if (id == 1) {
            shareText(item.getContent());
        }
        return true;
    }

    // ── Helpers ──

    private void copyToClipboard(String text) {
        // Null content is skipped, and the confirmation toast appears only when the clipboard
        // service is found.
        if (text == null) return;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("ScanResult", text));
            Toast.makeText(context, context.getString(R.string.N), Toast.LENGTH_SHORT).show();
        }
    }

    private void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    private String formatType(String type) {
        // Null or empty types show a string resource; otherwise "QR_CODE" becomes "QR-CODE".
        if (type == null || type.isEmpty()) return context.getString(R.string.Q);
        return type.replace('_', '-');
    }

    private String formatTime(long timestamp) {
        // Example: a scan 150,000 ms ago shows 2 minutes, and one 5 hours ago shows 5 hours.
        // Integer division truncates, so 119 seconds still reads as 1 minute. A timestamp in the
        // future gives a negative difference and the just-now label, and 24 hours or more falls
        // through to the date format.
        long diff = System.currentTimeMillis() - timestamp;
        if (diff < 60_000) return "刚刚";
        if (diff < 3_600_000) return (diff / 60_000) + "分钟前";
        if (diff < 86_400_000) return (diff / 3_600_000) + "小时前";
        return dateFormat.format(new Date(timestamp));
    }

    private int barcodeIcon(String type) {
        if (type == null) return R.drawable.j;
        // The type is upper-cased with Locale.ROOT, so "qr_code" also matches, and any type
        // containing QR anywhere gets the QR icon.
        return (type.toUpperCase(Locale.ROOT).contains("QR") ? R.drawable.F : R.drawable.j);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
