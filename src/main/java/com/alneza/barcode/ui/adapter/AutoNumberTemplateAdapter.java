/*
 * Shows a list of TemplateStore templates. Each row gets an optional icon, the id, the placeholder
 * pattern and a usage line that depends on the template's source. History templates show how long
 * ago they were last used; others show their description, or their start and step values. Row taps
 * and delete taps go to one TemplateListener set by the caller. Delete is active only when the
 * adapter was built as editable and the source is "custom". setTemplates swaps the list reference
 * and rebinds every row.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.barcode.util.TemplateStore;

/**
 * 模板列表（快捷/历史）Adapter
 */
public class AutoNumberTemplateAdapter extends RecyclerView.Adapter<AutoNumberTemplateAdapter.TemplateViewHolder> {

    private Context context;
    private List<TemplateStore.Template> templates;
    /**
     * Fixed at construction; combined with the template's source in onBindViewHolder to decide
     * whether the delete icon is active.
     */
    private boolean editable; // 是否可删除
    /**
     * Optional; while it is null, taps on rows and on the delete icon do nothing.
     */
    private TemplateListener listener;

    public AutoNumberTemplateAdapter(Context context, List<TemplateStore.Template> templates, boolean editable) {
        this.context = context;
        this.templates = templates;
        this.editable = editable;
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.R0, parent, false);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        TemplateStore.Template template = templates.get(position);

        // 图标显示
        if (template.icon != null && !template.icon.isEmpty()) {
            holder.titleText.setText(template.icon);
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        // 名称
        holder.nameText.setText(template.id);

        // 详细信息
        holder.detailText.setText(template.placeholderPattern());

        // 使用情况
        if ("history".equals(template.source)) {
            String timeStr = formatRelativeTime(template.lastUsed);
            holder.usageText.setText("最后使用：" + timeStr);
        } else {
            if (template.description != null && !template.description.isEmpty()) {
                holder.usageText.setText(template.description);
            } else {
                holder.usageText.setText("起始：" + template.start + "  步长：" + template.step);
            }
        }

        // 删除按钮
        if (editable && "custom".equals(template.source)) {
            holder.deleteButton.setImageResource(android.R.drawable.ic_menu_delete);
            holder.deleteButton.setOnClickListener(v -> onDeleteClicked(template, v));
        } else {
            holder.deleteButton.setImageResource(R.drawable.i);
            // Clearing the listener keeps a recycled view from firing onDeleteTemplate for a row
            // that is not deletable.
            holder.deleteButton.setOnClickListener(null);
        }

        // 点击事件
        holder.itemView.setOnClickListener(v -> onItemClicked(template, v));
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public void setTemplates(List<TemplateStore.Template> templates) {
        this.templates = templates;
        // Full refresh, because the new list can differ from the old one in any way.
        notifyDataSetChanged();
    }

    public void setListener(TemplateListener listener) {
        this.listener = listener;
    }

    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, nameText, detailText, usageText;
        ImageView deleteButton;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.Ra);
            nameText = itemView.findViewById(R.id.gb);
            detailText = itemView.findViewById(R.id.Oa);
            usageText = itemView.findViewById(R.id.xa);
            deleteButton = itemView.findViewById(R.id.F5);
        }
    }

    /**
     * Buckets elapsed milliseconds with integer division. For example, a diff of 5,400,000 ms
     * gives 5400000 / 3600000 = 1 hour ago. Anything 30 days or older is shown as an absolute
     * yyyy-MM-dd date in the default locale. A future timestamp makes diff negative and lands in
     * the first branch.
     */
    private String formatRelativeTime(long timestamp) {
        long now = System.currentTimeMillis();
        long diff = now - timestamp;

        if (diff < 60000) {
            return "刚刚";
        } else if (diff < 3600000) {
            return (diff / 60000) + "分钟前";
        } else if (diff < 86400000) {
            return (diff / 3600000) + "小时前";
        } else if (diff < 86400000L * 30) {
            return (diff / 86400000) + "天前";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return sdf.format(new Date(timestamp));
        }
    }

    private void onItemClicked(TemplateStore.Template template, View view) {
        if (listener != null) {
            listener.onSelectTemplate(template);
        }
    }

    private void onDeleteClicked(TemplateStore.Template template, View view) {
        if (listener != null) {
            listener.onDeleteTemplate(template);
        }
    }

    public interface TemplateListener {
        void onSelectTemplate(TemplateStore.Template template);
        void onDeleteTemplate(TemplateStore.Template template);
    }
}
