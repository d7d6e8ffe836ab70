/*
 * Displays a mixed history list of single barcode records and batch summaries, using one of two
 * row layouts chosen by item type. Lists arrive through setItems, setItemsWithDiff (DiffUtil for
 * up to 100 items) or appendItems, and single records can be removed by rowId. A record row's
 * thumbnail is first looked up in a byte-bounded LruCache keyed by rowId. On a miss, it is decoded
 * from a file or rendered on a thread pool and posted back to the main thread, where it is cached
 * and shown only if the row still holds the same record. Clicks go to optional listeners, and
 * detaching from the RecyclerView clears the cache and shuts the pool down.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.database.entity.BarcodeEntity;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;
import com.alneza.barcode.model.history.HistoryDisplayItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.barcode.BarcodeImageGenerator;
import app.barcode.BarcodeRenderer;
import app.barcode.util.BarcodeStyleJson;
import app.barcode.util.TimeUtils;

/**
 * 历史记录列表适配器——展示单条记录和批量生成记录。
 * 支持缩略图展示、快捷操作、收藏管理等功能。
 * 使用RECORD/BATCH类型区分不同展示样式。
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /// 单记录点击监听器
    public interface OnRecordClickListener {
        void onRecordClick(BarcodeEntity record);
    }

    /// 批次点击监听器
    public interface OnBatchClickListener {
        void onBatchClick(HistoryDisplayItem.BatchSummary batch);
    }

    /// 单记录快捷操作监听器
    public interface OnRecordActionListener {
        void onRecordAction(BarcodeEntity record);
    }

    /// 批次快捷操作监听器
    public interface OnBatchActionListener {
        void onBatchAction(HistoryDisplayItem.BatchSummary batch);
    }

    /// 收藏状态切换监听器
    public interface OnFavoriteToggleListener {
        void onRecordFavoriteToggle(BarcodeEntity record);
        void onBatchFavoriteToggle(HistoryDisplayItem.BatchSummary batch);
    }

    private final Context context;
    private List<HistoryDisplayItem> items = new ArrayList<>();  // 展示项列表（记录+批次混合）
    private OnRecordClickListener recordClickListener;
    private OnBatchClickListener batchClickListener;
    private OnRecordActionListener recordActionListener;
    private OnBatchActionListener batchActionListener;
    private OnFavoriteToggleListener favoriteToggleListener;
    /**
     * A cached pool starts a new thread whenever no idle one is free, so fast scrolling can run
     * many thumbnail renders at once.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();  // 缩略图加载线程池
    /**
     * For example, a 256 MB max heap gives a 32 MB budget. A 200×200 thumbnail at 4 bytes per
     * pixel costs 160,000 bytes, so about 209 such thumbnails fit before least-recently-used
     * entries are dropped.
     */
    private final LruCache<Long, Bitmap> thumbnailCache = new LruCache<Long, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(Long rowId, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };  // 缩略图缓存（key=BarcodeEntity.rowId），按字节数限制为可用内存的 1/8
    /**
     * Written during binding and in onThumbnailLoaded, which both run on the main thread; the
     * background loader never touches this map.
     */
    private final Map<ImageView, Long> pendingTargets = new HashMap<>();  // 记录每个ImageView当前等待加载的条码rowId

    /**
     * 创建历史记录适配器
     */
    public HistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置历史记录项列表
     */
    public void setItems(List<HistoryDisplayItem> items) {
        // Stores the list reference itself; appendItems and removeRecord later change this same
        // list object.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * 带 DiffUtil 的局部更新列表
     *
     * <p>超过 100 条时直接全量刷新。</p>
     *
     * @param newItems 新的历史记录项列表
     */
    public void setItemsWithDiff(List<HistoryDisplayItem> newItems) {
        final List<HistoryDisplayItem> newList = newItems != null ? newItems : new ArrayList<>();
        /// 条目数量超过 100 时直接全量刷新
        if (newList.size() > 100 || items.size() > 100) {
            this.items = newList;
            notifyDataSetChanged();
            return;
        }

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // The DiffUtil callbacks read the items field, which still holds the old list
                // until the assignment after calculateDiff.
                HistoryDisplayItem oldItem = items.get(oldItemPosition);
                HistoryDisplayItem newItem = newList.get(newItemPosition);

                // Records match by rowId and batches by batchId; a record and a batch never match,
                // even if their ids coincide.
                if (oldItem.getType() != newItem.getType()) {
                    return false;
                }
                if (oldItem.getType() == HistoryDisplayItem.Type.RECORD) {
                    return oldItem.getEntity().getRowId() == newItem.getEntity().getRowId();
                } else {
                    return oldItem.getBatchSummary().getBatchId().equals(newItem.getBatchSummary().getBatchId());
                }
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                HistoryDisplayItem oldItem = items.get(oldItemPosition);
                HistoryDisplayItem newItem = newList.get(newItemPosition);

                // 对比关键字段，任一字段不同即视为内容变化
                if (oldItem.getType() == HistoryDisplayItem.Type.RECORD) {
                    com.alneza.barcode.database.entity.BarcodeEntity oldE = oldItem.getEntity();
                    com.alneza.barcode.database.entity.BarcodeEntity newE = newItem.getEntity();
                    // Only these four fields decide whether a record row is rebound. A change to
                    // any other field is seen only if updatedAt changes with it.
                    return oldE.getRowId() == newE.getRowId()
                            && oldE.getUpdatedAt() == newE.getUpdatedAt()
                            && TextUtils.equals(oldE.getNote(), newE.getNote())
                            && oldE.getFavorite() == newE.getFavorite();
                } else {
                    HistoryDisplayItem.BatchSummary oldS = oldItem.getBatchSummary();
                    HistoryDisplayItem.BatchSummary newS = newItem.getBatchSummary();
                    return TextUtils.equals(oldS.getBatchId(), newS.getBatchId())
                            && TextUtils.equals(oldS.getDisplayName(), newS.getDisplayName())
                            && oldS.getTotalCount() == newS.getTotalCount()
                            && oldS.getLatestTime() == newS.getLatestTime()
                            && oldS.isFavorite() == newS.isFavorite();
                }
            }
        });

        // Assigned before dispatchUpdatesTo, because the notifications it sends can trigger binds
        // that read items.
        this.items = newList;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * 追加更多记录到列表
     */
    public void appendItems(List<HistoryDisplayItem> moreItems) {
        if (moreItems == null || moreItems.isEmpty()) return;
        // start is the old size, so with 20 rows and 10 more the notification covers positions 20
        // to 29.
        int start = items.size();
        items.addAll(moreItems);
        notifyItemRangeInserted(start, moreItems.size());
    }

    /**
     * 判断列表是否为空
     */
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * 删除指定 rowId 的记录项，局部通知 ItemRemoved
     *
     * @param rowId 目标 BarcodeEntity 的 rowId
     * @return 被删除条目在列表中的位置，未找到返回 -1
     */
    public int removeRecord(long rowId) {
        // Linear scan that skips batch rows and removes only the first record with this rowId.
        for (int i = 0; i < items.size(); i++) {
            HistoryDisplayItem item = items.get(i);
            if (item.getType() == HistoryDisplayItem.Type.RECORD
                    && item.getEntity().getRowId() == rowId) {
                items.remove(i);
                notifyItemRemoved(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * 清空缩略图缓存并释放所有 Bitmap
     */
    public void clearThumbnailCache() {
        // Iterates a snapshot copy, skipping entries that are null or already recycled, then
        // evictAll empties the cache.
        for (Bitmap bitmap : thumbnailCache.snapshot().values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbnailCache.evictAll();
        /// 同时清理等待中的目标映射
        pendingTargets.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /// 1 表示批次，0 表示单记录
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType() == HistoryDisplayItem.Type.BATCH ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 is a batch row; every other value gets the record layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.e1, parent, false);
            return new BatchViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.f1, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HistoryDisplayItem item = items.get(position);
        // The cast matches because onCreateViewHolder chose the holder class from the same view
        // type.
        if (getItemViewType(position) == 1) {
            bindBatch((BatchViewHolder) holder, item.getBatchSummary());
        } else {
            bindRecord((RecordViewHolder) holder, item.getEntity());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        /// 从 RecyclerView 分离时释放缩略图缓存并关闭线程池
        clearThumbnailCache();
        // After shutdown the pool rejects new tasks, so thumbnails cannot load again once the
        // adapter has been detached.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * 绑定单记录数据到 RecordViewHolder
     */
    private void bindRecord(RecordViewHolder holder, BarcodeEntity entity) {
        // The title falls back to the content when the location is null or empty.
        holder.titleView.setText(!TextUtils.isEmpty(entity.getLocation())
                ? entity.getLocation() : entity.getContent());
        holder.subtitleView.setText(entity.getNote());
        holder.timeView.setText(TimeUtils.formatRelative(entity.getCreatedAt()));
        if (holder.indexView != null) {
            // During some binds the position can be NO_POSITION. The index text then keeps
            // whatever it showed from an earlier bind.
            int idx = holder.getAdapterPosition();
            if (idx != RecyclerView.NO_POSITION) {
                holder.indexView.setText(String.valueOf(idx + 1));
                holder.indexView.setVisibility(View.VISIBLE);
            }
        }
        /// 加载缩略图：优先从内存缓存取，取不到再异步生成位图
        bindThumbnail(holder, entity);
        holder.favoriteButton.setImageResource(entity.getFavorite()
                ? R.drawable.z : R.drawable.y);

        // The click lambdas capture the entity bound now, so a recycled row reports its newest
        // record.
        holder.itemView.setOnClickListener(v -> onRecordItemClick(entity, v));
        holder.actionButton.setOnClickListener(v -> onRecordActionClick(entity, v));
        holder.favoriteButton.setOnClickListener(v -> onRecordFavoriteClick(entity, v));
    }

    /**
     * 绑定批次数据到 BatchViewHolder
     */
    private void bindBatch(BatchViewHolder holder, HistoryDisplayItem.BatchSummary batch) {
        holder.nameView.setText(batch.getDisplayName());
        // The count text is the total count followed by the suffix 条.
        holder.countView.setText(batch.getTotalCount() + "条");
        holder.metaView.setText(batch.getMeta());
        holder.timeView.setText(TimeUtils.formatRelative(batch.getLatestTime()));
        holder.badgeView.setText(batch.getBadgeText());
        if (holder.indexView != null) {
            int idx = holder.getAdapterPosition();
            if (idx != RecyclerView.NO_POSITION) {
                holder.indexView.setText(String.valueOf(idx + 1));
                holder.indexView.setVisibility(View.VISIBLE);
            }
        }
        holder.favoriteIcon.setImageResource(batch.isFavorite()
                ? R.drawable.z : R.drawable.y);
        holder.itemView.setOnClickListener(v -> onBatchItemClick(batch, v));
        holder.favoriteIcon.setOnClickListener(v -> onBatchFavoriteClick(batch, v));
        if (holder.actionButton != null) {
            holder.actionButton.setOnClickListener(v -> onBatchActionClick(batch, v));
        }
    }

    /**
     * 优先从内存缓存取缩略图，未命中则异步生成位图
     */
    private void bindThumbnail(RecordViewHolder holder, BarcodeEntity entity) {
        // A cache hit is shown right away with the placeholder tint removed and FIT_CENTER
        // scaling.
        Bitmap cached = thumbnailCache.get(entity.getRowId());
        if (cached != null && !cached.isRecycled()) {
            holder.thumbnailView.setImageBitmap(cached);
            holder.thumbnailView.setColorFilter(null);
            holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return;
        }

        // 已在加载同一条码的缩略图，跳过重复工作
        Long pendingId = pendingTargets.get(holder.thumbnailView);
        // If this view already waits for the same rowId, this returns without redrawing the
        // placeholder or queuing a second load. A different rowId overwrites the entry, and the
        // rowId check in onThumbnailLoaded rejects the older result.
        if (pendingId != null && pendingId.equals(entity.getRowId())) {
            return;
        }
        pendingTargets.put(holder.thumbnailView, entity.getRowId());

        // 先显示占位图
        if (cached == null) {
            // Content starting with "QR" gets the square placeholder and its tint; all other
            // content gets the other icon.
            if (entity.getContent() != null && entity.getContent().startsWith("QR")) {
                holder.thumbnailView.setImageResource(R.drawable.F);
                holder.thumbnailView.setColorFilter(ContextCompat.getColor(context, R.color.m), PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.thumbnailView.setImageResource(R.drawable.j);
                holder.thumbnailView.setColorFilter(ContextCompat.getColor(context, R.color.n), PorterDuff.Mode.SRC_ATOP);
            }
            holder.thumbnailView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // 在后台线程生成缩略图
        executor.execute(() -> loadThumbnail(entity, holder));
    }

    /**
     * 在后台线程中读取或生成缩略图位图
     */
    private void loadThumbnail(BarcodeEntity entity, RecordViewHolder holder) {
        Bitmap bitmap = null;
        // 优先使用本地已生成的图片文件
        if (!TextUtils.isEmpty(entity.getFormat())) {
            java.io.File imgFile = new java.io.File(entity.getFormat());
            if (imgFile.exists()) {
                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }
        }
        // 文件不可用时，回退到实时渲染
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                // The barcode type comes from getContent() and the stored style from getTag().
                BarcodeType type = BarcodeType.fromCode(entity.getContent());
                BarcodeStyle style = BarcodeStyleJson.parseStyle(entity.getTag());
                // Without a stored style, entity fields set the values when non-zero. Width comes
                // from getScale() (else 200 square, 300 otherwise) and height from getErrorLevel()
                // (else 200 or 100). Colors come from getScanCount() and getSortOrder(), with 0
                // falling back to black and white.
                if (style == null) {
                    style = new BarcodeStyle();
                    style.setWidth(entity.getScale() > 0 ? entity.getScale() : (type.isSquareBarcode() ? 200 : 300));
                    style.setHeight(entity.getErrorLevel() > 0 ? entity.getErrorLevel() : (type.isSquareBarcode() ? 200 : 100));
                    style.setForegroundColor(entity.getScanCount() != 0 ? entity.getScanCount() : Color.BLACK);
                    style.setBackgroundColor(entity.getSortOrder() != 0 ? entity.getSortOrder() : Color.WHITE);
                } else {
                    // 根据条码类型调整缩略图尺寸
                    if (type.isSquareBarcode()) {
                        style.setWidth(200);
                        style.setHeight(200);
                    } else {
                        style.setWidth(400);
                        style.setHeight(200);
                    }
                }
                // Thumbnails never draw the human-readable text line.
                style.setShowText(false);
                if (type.isSquareBarcode()) {
                    // getNote() supplies the encoded data for both renderers.
                    bitmap = BarcodeRenderer.encodeQrCode(entity.getNote(), style);
                } else {
                    bitmap = BarcodeImageGenerator.createBarcode(entity.getNote(), type, style);
                }
            } catch (Exception e) {
                // Any render failure leaves bitmap null, so the row keeps its placeholder.
                e.printStackTrace();
            }
        }
        // Posting through itemView moves the result to the main thread. The holder may have been
        // rebound by then, which onThumbnailLoaded checks.
        final Bitmap finalBitmap = bitmap;

        // 切回主线程操作 UI
        holder.itemView.post(() -> onThumbnailLoaded(holder, entity, finalBitmap));
    }

    /**
     * 后台加载缩略图完成后在主线程更新 UI，并校验 ViewHolder 是否已被复用
     */
    private void onThumbnailLoaded(RecordViewHolder holder, BarcodeEntity entity, Bitmap bitmap) {
        int pos = holder.getAdapterPosition();
        // The holder has left the list, or the list has shrunk since the load started, so the
        // result is dropped.
        if (pos == RecyclerView.NO_POSITION || pos >= items.size()) {
            pendingTargets.remove(holder.thumbnailView);
            return;
        }
        HistoryDisplayItem current = items.get(pos);
        // The result is used only if the row at this position is still a record with the same
        // rowId.
        if (current == null || current.getType() != HistoryDisplayItem.Type.RECORD
                || current.getEntity() == null
                || current.getEntity().getRowId() != entity.getRowId()) {
            pendingTargets.remove(holder.thumbnailView);
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            // The bitmap is cached only after the checks, so a result for a row that moved away is
            // dropped rather than stored.
            thumbnailCache.put(entity.getRowId(), bitmap);
            holder.thumbnailView.setImageBitmap(bitmap);
            holder.thumbnailView.setColorFilter(null);
            holder.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Clearing the entry lets a later bind of this view queue a fresh load if the cache has
        // evicted the bitmap.
        pendingTargets.remove(holder.thumbnailView);
    }

    /**
     * 批次整体点击
     */
    private void onBatchItemClick(HistoryDisplayItem.BatchSummary batch, View view) {
        // Each click handler forwards the item captured at bind time and does nothing when its
        // listener is unset; the View argument is not used.
        if (batchClickListener != null) {
            batchClickListener.onBatchClick(batch);
        }
    }

    /**
     * 批次收藏切换
     */
    private void onBatchFavoriteClick(HistoryDisplayItem.BatchSummary batch, View view) {
        if (favoriteToggleListener != null) {
            favoriteToggleListener.onBatchFavoriteToggle(batch);
        }
    }

    /**
     * 批次操作点击
     */
    private void onBatchActionClick(HistoryDisplayItem.BatchSummary batch, View view) {
        if (batchActionListener != null) {
            batchActionListener.onBatchAction(batch);
        }
    }

    /**
     * 单记录项点击
     */
    private void onRecordItemClick(BarcodeEntity record, View view) {
        if (recordClickListener != null) {
            recordClickListener.onRecordClick(record);
        }
    }

    /**
     * 单记录操作点击
     */
    private void onRecordActionClick(BarcodeEntity record, View view) {
        if (recordActionListener != null) {
            recordActionListener.onRecordAction(record);
        }
    }

    /**
     * 单记录收藏切换
     */
    private void onRecordFavoriteClick(BarcodeEntity record, View view) {
        if (favoriteToggleListener != null) {
            favoriteToggleListener.onRecordFavoriteToggle(record);
        }
    }

    /**
     * 设置收藏状态切换监听器
     */
    public void setOnFavoriteToggleListener(OnFavoriteToggleListener listener) {
        this.favoriteToggleListener = listener;
    }

    /**
     * 设置单记录项点击监听器
     */
    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.recordClickListener = listener;
    }

    /**
     * 设置批次点击监听器
     */
    public void setOnBatchClickListener(OnBatchClickListener listener) {
        this.batchClickListener = listener;
    }

    /**
     * 设置单记录快捷操作监听器
     */
    public void setOnRecordActionListener(OnRecordActionListener listener) {
        this.recordActionListener = listener;
    }

    /**
     * 设置批次快捷操作监听器
     */
    public void setOnBatchActionListener(OnBatchActionListener listener) {
        this.batchActionListener = listener;
    }

    /**
     * 历史记录项 ViewHolder
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {
        FrameLayout thumbnailContainer;    // 缩略图容器
        ImageView thumbnailView;           // 记录缩略图
        TextView titleView;                // 标题
        TextView subtitleView;             // 副标题（内容/文本）
        TextView timeView;                 // 时间文本
        TextView indexView;                // 序号文本
        ImageButton favoriteButton;        // 收藏按钮
        ImageButton actionButton;          // 快捷操作按钮

        RecordViewHolder(View view) {
            super(view);
            thumbnailContainer = view.findViewById(R.id.E5);
            thumbnailView = view.findViewById(R.id.U5);
            titleView = view.findViewById(R.id.fc);
            subtitleView = view.findViewById(R.id.Xb);
            timeView = view.findViewById(R.id.ec);
            // May be null in a layout without this view, which is why both bind methods check
            // indexView before using it.
            indexView = view.findViewById(R.id.Ua);
            favoriteButton = view.findViewById(R.id.A0);
            actionButton = view.findViewById(R.id.T0);
        }
    }

    /**
     * 历史批次项 ViewHolder
     */
    static class BatchViewHolder extends RecyclerView.ViewHolder {
        TextView badgeView;        // 批次标签文本
        TextView nameView;         // 批次名称
        TextView countView;        // 数量文本
        TextView metaView;         // 元数据文本
        TextView timeView;         // 时间文本
        TextView indexView;        // 序号文本
        ImageView favoriteIcon;    // 收藏图标
        ImageButton actionButton;  // 快捷操作按钮

        BatchViewHolder(View view) {
            super(view);
            badgeView = view.findViewById(R.id.J9);
            nameView = view.findViewById(R.id.N9);
            countView = view.findViewById(R.id.K9);
            metaView = view.findViewById(R.id.M9);
            timeView = view.findViewById(R.id.O9);
            indexView = view.findViewById(R.id.L9);
            favoriteIcon = view.findViewById(R.id.J5);
            // Batch rows look up the same action-button id as record rows; bindBatch skips the
            // listener when the lookup finds nothing.
            actionButton = view.findViewById(R.id.T0);
        }
    }
}
