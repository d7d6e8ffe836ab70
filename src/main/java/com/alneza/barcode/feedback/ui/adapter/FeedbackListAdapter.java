/*
 * Binds a list of Feedback records to RecyclerView rows inflated from item_feedback. Each row
 * shows a type label, a status badge with its own text and colors, a content excerpt, up to three
 * image thumbnails loaded with Glide, and a formatted creation time. onCreateViewHolder inflates a
 * row and caches its child views in FeedbackViewHolder. onBindViewHolder fills those views from
 * the item at the given position, using three private switch helpers that map the same integer
 * status to a label, a text color and a background color. Row taps go to whichever
 * OnFeedbackClickListener is set at the moment of the tap.
 */
package com.alneza.barcode.feedback.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alneza.barcode.R;
import com.alneza.barcode.feedback.model.Feedback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 反馈列表适配器（RecyclerView）
 */
public class FeedbackListAdapter extends RecyclerView.Adapter<FeedbackListAdapter.FeedbackViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so changes made to it elsewhere show up on the
     * next bind; the adapter still has to be notified of them for the rows to refresh.
     */
    private final List<Feedback> feedbacks;
    private OnFeedbackClickListener listener;
    /**
     * A single formatter per adapter, built with the device's default locale when the adapter is
     * created; it prints year-month-day followed by the hour on a 24-hour clock and the minutes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Callback for a tap on a row; it receives the Feedback that was bound to that row.
     */
    public interface OnFeedbackClickListener {
        void onFeedbackClick(Feedback feedback);
    }

    public FeedbackListAdapter(List<Feedback> feedbacks) {
        // A null list is replaced by an empty one, so getItemCount and onBindViewHolder never
        // dereference null.
        this.feedbacks = feedbacks != null ? feedbacks : new ArrayList<>();
    }

    public void setOnFeedbackClickListener(OnFeedbackClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are built for it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feedback, parent, false);
        return new FeedbackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackViewHolder holder, int position) {
        Feedback feedback = feedbacks.get(position);
        if (feedback != null) {
            // 设置反馈类型
            holder.typeText.setText(feedback.getFeedbackTypeDesc() != null ? feedback.getFeedbackTypeDesc() : "其他");
            
            // 设置状态
            int status = feedback.getStatus() != null ? feedback.getStatus() : 0;
            // A null status was turned into 0 just above, so it shows as status 0; any value other
            // than 0, 1 or 2 falls to the default branch of each helper.
            String statusText = getStatusText(status);
            int statusTextColor = getStatusTextColor(status);
            int statusBgColor = getStatusBackgroundColor(status);
            holder.statusText.setText(statusText);
            holder.statusText.setTextColor(statusTextColor);
            holder.statusText.setBackgroundColor(statusBgColor);
            
            // 设置内容摘要
            String content = feedback.getContent();
            // Text longer than 50 chars keeps its first 50 plus an ellipsis, so 80 chars become
            // 53; text of exactly 50 is left as is. Length is counted in UTF-16 units.
            if (content != null && content.length() > 50) {
                content = content.substring(0, 50) + "...";
            }
            holder.contentText.setText(content != null ? content : "");
            
            // 设置图片
            if (feedback.getImages() != null && !feedback.getImages().isEmpty()) {
                // Caps the thumbnails at three: an item with five images shows only its first
                // three.
                int imageCount = Math.min(feedback.getImages().size(), 3);
                holder.imagesContainer.setVisibility(View.VISIBLE);
                // Rows are recycled, so thumbnails added for an earlier item must be removed
                // before this item's are added, or they would pile up.
                holder.imagesContainer.removeAllViews();
                
                for (int i = 0; i < imageCount; i++) {
                    android.widget.ImageView imageView = new android.widget.ImageView(holder.itemView.getContext());
                    // 60 dp is converted to pixels with the screen density. At density 2.0 each
                    // thumbnail is 120 px square, with an 8 px right margin from the 4 dp below.
                    int size = (int) (60 * holder.itemView.getContext().getResources().getDisplayMetrics().density);
                    android.view.ViewGroup.MarginLayoutParams params = new android.view.ViewGroup.MarginLayoutParams(size, size);
                    params.setMargins(0, 0, (int) (4 * holder.itemView.getContext().getResources().getDisplayMetrics().density), 0);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackgroundResource(R.drawable.bg_feedback_image);
                    
                    // Glide shows the placeholder while the image loads and the error drawable if
                    // the load fails.
                    Glide.with(holder.itemView.getContext())
                            .load(feedback.getImages().get(i))
                            .placeholder(R.drawable.ic_image_placeholder)
                            .error(R.drawable.ic_image_error)
                            .into(imageView);
                    
                    holder.imagesContainer.addView(imageView);
                }
            } else {
                // Old thumbnails stay in the container but are hidden; the next item that has
                // images clears them before adding its own.
                holder.imagesContainer.setVisibility(View.GONE);
            }
            
            // 设置时间
            if (feedback.getCreateTime() != null) {
                holder.timeText.setText(dateFormat.format(feedback.getCreateTime()));
            } else {
                // Cleared explicitly so a recycled row doesn't keep the previous item's time.
                holder.timeText.setText("");
            }
            
            // 设置点击事件
            holder.itemView.setOnClickListener(v -> {
                // The listener field is read at tap time, so a listener set or replaced after
                // binding still gets the tap; with none set, the tap does nothing.
                if (listener != null) {
                    listener.onFeedbackClick(feedback);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return feedbacks.size();
    }

    /**
     * Maps a status code to its label. Codes 0, 1 and 2 have their own text, and anything else
     * gets the fallback label; the two color helpers below use the same codes and must stay in
     * step with this one.
     */
    private String getStatusText(int status) {
        switch (status) {
            case 0:
                return "未处理";
            case 1:
                return "处理中";
            case 2:
                return "已解决";
            default:
                return "未知";
        }
    }

    /**
     * Unknown codes reuse the colors of status 0, and getStatusBackgroundColor does the same.
     */
    private int getStatusTextColor(int status) {
        switch (status) {
            case 0:
                return 0xFF757575; // 灰色
            case 1:
                return 0xFFFF6B35; // 橙色
            case 2:
                return 0xFF4CAF50; // 绿色
            default:
                return 0xFF757575;
        }
    }

    private int getStatusBackgroundColor(int status) {
        switch (status) {
            case 0:
                return 0xFFE0E0E0; // 浅灰色
            case 1:
                return 0xFFFFF3E0; // 浅橙色
            case 2:
                return 0xFFE8F5E9; // 浅绿色
            default:
                return 0xFFE0E0E0;
        }
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding does not repeat
     * findViewById for every position.
     */
    static class FeedbackViewHolder extends RecyclerView.ViewHolder {
        android.widget.TextView typeText;
        android.widget.TextView statusText;
        android.widget.TextView contentText;
        android.view.ViewGroup imagesContainer;
        android.widget.TextView timeText;
        android.widget.ImageView iconView;

        FeedbackViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tv_feedback_type);
            statusText = itemView.findViewById(R.id.tv_feedback_status);
            contentText = itemView.findViewById(R.id.tv_feedback_content);
            imagesContainer = itemView.findViewById(R.id.layout_feedback_images);
            timeText = itemView.findViewById(R.id.tv_feedback_time);
            iconView = itemView.findViewById(R.id.iv_feedback_icon);
        }
    }
}
