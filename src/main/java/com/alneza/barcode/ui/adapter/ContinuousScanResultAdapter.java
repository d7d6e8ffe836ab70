/*
 * Shows a list of scan results, each row with a zero-padded index, content, type, scan time,
 * duplicate badge, copy and share buttons, and a thumbnail of the code. submitList replaces the
 * whole list, and copy and share clicks go straight to ResultActionListener. Each bind first sets
 * a tinted placeholder icon, then, when content and type are both present, renders the real code
 * on a cached thread pool and posts it back to the row. applyBitmap drops the result if the holder
 * now shows another item, and the owner calls shutdownExecutor once the list is no longer needed.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.ScanResultItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;

/**
 * 显示连续扫码结果的适配器
 */
public class ContinuousScanResultAdapter extends RecyclerView.Adapter<ContinuousScanResultAdapter.ResultViewHolder> {

    /**
     * The adapter's own list; submitList copies entries into it, so later changes to the caller's
     * list do not show until it is submitted again.
     */
    private final List<ScanResultItem> items = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Month-day plus 24-hour time with seconds, no year.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());
    private final ResultActionListener listener;
    /**
     * Each bind with renderable content submits one render task; a cached pool creates threads as
     * needed and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public interface ResultActionListener {
        void onCopy(ScanResultItem item);
        void onShare(ScanResultItem item);
    }

    public ContinuousScanResultAdapter(Context context, List<ScanResultItem> items, ResultActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        submitList(items);
    }

    /**
     * Clears and refills the list, then redraws every row; a null argument leaves the list empty.
     */
    public void submitList(List<ScanResultItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.m1, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        ScanResultItem item = items.get(position);
        holder.contentView.setText(item.getContent());
        // Pads to at least two digits: index 7 shows "07", while 123 stays "123".
        holder.indexView.setText(String.format(Locale.getDefault(), "%02d", item.getIndex()));
        // A null type falls back to a string resource for display, and bindBarcodeImage then skips
        // rendering.
        String typeText = item.getBarcodeType() != null ? item.getBarcodeType() : holder.itemView.getContext().getString(R.string.D);
        holder.typeView.setText(typeText);
        String timeText = timeFormat.format(item.getScanTime());
        holder.timeView.setText(timeText);
        // The badge is removed from layout (GONE), not just hidden, for items not marked
        // duplicate.
        holder.duplicateView.setVisibility(item.isDuplicate() ? View.VISIBLE : View.GONE);
        bindBarcodeImage(holder, item);

        // The lambdas capture this bind's item, so a recycled row reports the item it currently
        // shows.
        holder.copyButton.setOnClickListener(v -> onCopyClick(item, v));
        holder.shareButton.setOnClickListener(v -> onShareClick(item, v));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void onCopyClick(ScanResultItem item, View target) {
        if (listener != null) {
            listener.onCopy(item);
        }
    }

    private void onShareClick(ScanResultItem item, View target) {
        if (listener != null) {
            listener.onShare(item);
        }
    }

    static class ResultViewHolder extends RecyclerView.ViewHolder {
        final TextView indexView;
        final ImageView imageView;
        final TextView contentView;
        final TextView timeView;
        final TextView duplicateView;
        final TextView typeView;
        final ImageButton copyButton;
        final ImageButton shareButton;

        ResultViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.Ua);
            imageView = itemView.findViewById(R.id.f6);
            contentView = itemView.findViewById(R.id.ia);
            timeView = itemView.findViewById(R.id.Jb);
            duplicateView = itemView.findViewById(R.id.Ba);
            typeView = itemView.findViewById(R.id.F9);
            copyButton = itemView.findViewById(R.id.b0);
            shareButton = itemView.findViewById(R.id.j0);
        }
    }

    /**
     * 绑定条码图片：先显示默认图标，内容和条码类型都存在时再异步渲染实际条码图片
     */
    private void bindBarcodeImage(ResultViewHolder holder, ScanResultItem item) {
        String content = item.getContent();
        String barcodeType = item.getBarcodeType();

        // Without content or a type there is nothing to encode, so only the placeholder is set.
        if (content == null || content.isEmpty() || barcodeType == null) {
            // 无法渲染，显示默认图标
            boolean isQr = isQrLike(barcodeType);
            holder.imageView.setImageResource(isQr ? R.drawable.I : R.drawable.j);
            int tintColor = isQr ? R.color.j : android.R.color.holo_orange_light;
            holder.imageView.setColorFilter(ContextCompat.getColor(holder.imageView.getContext(), tintColor));
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return;
        }

        // 根据条码类型决定显示方式
        boolean isQr = isQrLike(barcodeType);
        // The placeholder is set before the background render so a recycled row never keeps the
        // previous item's image while the new one is being drawn.
        holder.imageView.setImageResource(isQr ? R.drawable.I : R.drawable.j);
        int tintColor = isQr ? R.color.j : android.R.color.holo_orange_light;
        holder.imageView.setColorFilter(ContextCompat.getColor(holder.imageView.getContext(), tintColor));
        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // 异步渲染条码图片
        executor.execute(() -> renderBarcode(barcodeType, content, holder, item));
    }

    private boolean isQrLike(String barcodeType) {
        if (barcodeType == null) return false;
        // Matching is case-insensitive by substring, so "qr_code" counts as QR-like; this only
        // picks the placeholder, not the rendering path.
        String t = barcodeType.toUpperCase(Locale.ROOT);
        return t.contains("QR") || t.contains("DATA_MATRIX") || t.contains("DM");
    }

    /**
     * 在后台线程渲染条码
     */
    private void renderBarcode(String barcodeType, String content, ResultViewHolder holder, ScanResultItem item) {
        try {
            // Runs on an executor thread; only QR_CODE goes through the QR encoder, and every
            // other type goes through the linear barcode generator.
            BarcodeType type = BarcodeType.fromCode(barcodeType);
            BarcodeStyle style = new BarcodeStyle();
            style.setWidth(200);
            style.setHeight(200);
            style.setForegroundColor(0xFF000000);
            style.setBackgroundColor(0xFFFFFFFF);
            style.setShowText(false);

            Bitmap barcodeBitmap = null;
            if (type == BarcodeType.QR_CODE) {
                barcodeBitmap = BarcodeRenderer.encodeQrCode(content, style);
            } else {
                // 一维码设置较矮的高度
                style.setHeight(80);
                // Linear codes are rendered at 200 by 80 instead of 200 by 200.
                barcodeBitmap = BarcodeImageGenerator.createBarcode(content, type, style);
            }

            // 在UI线程更新ImageView
            final Bitmap finalBitmap = barcodeBitmap;
            // Views may only be touched on the main thread, so the result is posted to the row's
            // view.
            holder.itemView.post(() -> applyBitmap(holder, item, finalBitmap));
        } catch (Exception e) {
            // 渲染失败，保持默认图标
            Log.w("ContinuousScanResultAdapter", "生成条码图片失败: " + e.getMessage());
        }
    }

    /**
     * 应用渲染好的条码图片到ImageView
     */
    private void applyBitmap(ResultViewHolder holder, ScanResultItem item, Bitmap bitmap) {
        // The holder may have been rebound or the list replaced while rendering; the result is
        // applied only if the same item object still sits at the holder's current position.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION || pos >= items.size() || items.get(pos) != item) {
            // ViewHolder已被复用，回收bitmap
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }
        holder.imageView.setImageBitmap(bitmap);
        // Removes the placeholder tint so the rendered code keeps its own black and white.
        holder.imageView.setColorFilter(null);
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * 清理资源
     */
    public void shutdownExecutor() {
        // After shutdown the executor rejects new tasks, so call this only once no more rows will
        // be bound.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
