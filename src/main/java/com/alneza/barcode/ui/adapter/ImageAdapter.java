/*
 * Shows a list of image Uris as Glide-loaded center-cropped thumbnails, each with a remove button
 * and a 1-based index badge when there are two or more images. setUris copies the given list and
 * moveItem reorders it in place. The adapter never removes an item itself: tap and remove clicks
 * only report the row's current position and its Uri to the listeners.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.alneza.barcode.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表Adapter——用于展示已选择的图片列表。
 * 支持点击、删除和移动操作，多张图片时角标显示当前序号。
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * 图片点击回调
     */
    public interface OnImageClickListener {
        void onImageClick(int position, Uri uri);
    }

    /**
     * 图片删除回调
     */
    public interface OnImageDeleteListener {
        void onImageDelete(int position, Uri uri);
    }

    // 上下文
    private Context context;
    // 当前图片URI列表
    private List<Uri> uris;
    // 图片删除监听器
    private OnImageDeleteListener deleteListener;
    // 图片点击监听器
    private OnImageClickListener clickListener;

    /**
     * 创建图片列表适配器
     */
    public ImageAdapter(Context context) {
        this.context = context;
        this.uris = new ArrayList<>();
    }

    /**
     * 替换整个图片列表
     */
    public void setUris(List<Uri> uris) {
        // Copies the list, so later changes to the caller's list cannot alter rows without a
        // notification.
        this.uris = uris != null ? new ArrayList<>(uris) : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * 设置图片点击监听器
     */
    public void setOnImageClickListener(OnImageClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置图片删除监听器
     */
    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * 移动列表中指定位置的图片项
     *
     * @param fromPosition 原始位置
     * @param toPosition   目标位置
     */
    public void moveItem(int fromPosition, int toPosition) {
        // Shifts the item one slot at a time. Moving 1 to 3 in [a,b,c,d] gives [a,c,b,d] and then
        // [a,c,d,b], the same as removing at 1 and inserting at 3. Equal positions change nothing
        // but still notify.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Uri item = uris.remove(i);
                uris.add(i + 1, item);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Uri item = uris.remove(i);
                uris.add(i - 1, item);
            }
        }
        // A single move notification describes the net change, so the RecyclerView animates one
        // row.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.g1, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // The click lambdas below capture this bind-time uri and read the position at click time.
        final Uri uri = uris.get(position);

        //创建图片加载请求
        RequestBuilder<Drawable> thumbnailRequest = Glide
                .with(context)
                .load(uri)
                .centerCrop();

        //将图片加载到imageView控件中
        thumbnailRequest
                .placeholder(R.color.a)
                .error(R.color.a)
                .into(holder.imageView);

        // 绑定图片的点击监听器
        holder.imageView.setOnClickListener(v -> {
            // Position is read at click time so earlier moves or removals do not make it stale;
            // NO_POSITION, while a row is being removed, ignores the tap.
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION) {
                onImageClick(currentPosition, uri, v);
            }
        });
        // 绑定图片的删除监听器
        holder.removeButton.setOnClickListener(v -> {
            int currentPosition = holder.getAdapterPosition();
            if (currentPosition != RecyclerView.NO_POSITION) {
                onRemoveClick(currentPosition, uri, v);
            }
        });

        // 多张图片时显示序号
        if (uris.size() > 1) {
            // The badge uses the bind-time position and is shown only when the list holds at least
            // two images.
            holder.indexText.setText(String.valueOf(position + 1));
            holder.indexText.setVisibility(View.VISIBLE);
        } else {
            holder.indexText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    /**
     * 处理图片删除事件
     */
    private void onRemoveClick(int position, Uri uri, View view) {
        if (deleteListener != null) {
            // The listener receives the position read at click time together with the uri.
            deleteListener.onImageDelete(position, uri);
        }
    }

    /**
     * 处理图片点击事件
     */
    private void onImageClick(int position, Uri uri, View view) {
        if (clickListener != null) {
            clickListener.onImageClick(position, uri);
        }
    }

    /**
     * 图片项ViewHolder——持有图片视图引用
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;     // 图片显示
        ImageView removeButton;  // 删除按钮
        TextView indexText;      // 序号文本

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.V5);
            removeButton = itemView.findViewById(R.id.j0);
            indexText = itemView.findViewById(R.id.Ua);
        }
    }
}
