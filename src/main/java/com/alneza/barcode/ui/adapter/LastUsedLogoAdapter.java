package com.alneza.barcode.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.alneza.barcode.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of recently used logos.
 *
 * Each item shows:
 *   - Thumbnail (loaded via Glide from local file)
 *   - Label
 *   - Optional file name when a path is set
 *   - Click to select and notify listener
 */
public class LastUsedLogoAdapter extends RecyclerView.Adapter<LastUsedLogoAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setItems is called. setItems stores the
     * caller's list reference directly rather than a copy.
     */
    private List<LogoItem> logos = new ArrayList<>();
    private OnLogoSelectedListener listener;
    private OnLogoRemoveListener removeListener;

    /** Callback interface for logo item selection. */
    public interface OnLogoSelectedListener {
        void onSelected(String logoPath);
    }

    /** Callback interface for removing a logo item. */
    public interface OnLogoRemoveListener {
        void onRemove(String path, int position);
    }

    /** Data model for a logo item. */
    public static class LogoItem {
        public String path;      // local file path
        public String label;     // display label
        public long addedTime;

        public LogoItem(String path, String label, long addedTime) {
            this.path = path;
            this.label = label;
            this.addedTime = addedTime;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.h1, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int pos) {
        // pos indexes logos directly, because this adapter has no header or extra rows.
        LogoItem item = logos.get(pos);

        // Load thumbnail via Glide with placeholder
        if (item.path != null && !item.path.isEmpty()) {
            // A path whose file is gone falls back to the same R.color.a fill as a missing path.
            // Every branch sets the image, so a recycled holder never keeps an earlier item's
            // thumbnail.
            File f = new File(item.path);
            if (f.exists()) {
                Glide.with(h.itemView.getContext())
                        .load(f)
                        .placeholder(R.color.a)
                        .error(R.color.a)
                        .centerCrop()
                        .into(h.thumbnailView);
            } else {
                h.thumbnailView.setImageResource(R.color.a);
            }
        } else {
            h.thumbnailView.setImageResource(R.color.a);
        }

        // Show the label, falling back to "Logo"
        h.labelView.setText(item.label != null ? item.label : "Logo");

        // Show the file name only when a path is set
        if (item.path != null && !item.path.isEmpty()) {
            // Only the last path segment is shown, e.g. /data/logos/a.png shows as a.png.
            String fileName = new File(item.path).getName();
            h.nameView.setText(fileName);
            h.nameView.setVisibility(View.VISIBLE);
        } else {
            // GONE collapses the row's space. Visibility is set on every bind because a recycled
            // holder may still be VISIBLE.
            h.nameView.setVisibility(View.GONE);
        }

        // Card click → select logo
        h.cardView.setOnClickListener(v -> onLogoSelected(item, v));

        // X button → remove this logo
        h.removeButton.setOnClickListener(v -> onLogoRemove(item, pos, v));
    }

    /**
     * Passes on the path and the position captured at bind time. The list here is not changed;
     * removal only happens through removeItem.
     */
    private void onLogoRemove(LogoItem item, int position, View view) {
        if (removeListener != null) {
            removeListener.onRemove(item.path, position);
        }
    }

    /** Remove an item from the adapter by position. */
    public void removeItem(int position) {
        // Out-of-range positions are ignored, so a repeated or late request for an index that is
        // already gone does nothing.
        if (position < 0 || position >= logos.size()) return;
        logos.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward so their click handlers capture the shifted
        // positions.
        notifyItemRangeChanged(position, logos.size());
    }

    private void onLogoSelected(LogoItem item, View view) {
        if (listener != null) {
            // Clicks made before a listener is set are dropped.
            listener.onSelected(item.path);
        }
    }

    /** Replace the entire logo list. */
    public void setItems(List<LogoItem> items) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        this.logos = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setSelectedListener(OnLogoSelectedListener l) { this.listener = l; }

    public void setRemoveListener(OnLogoRemoveListener l) { this.removeListener = l; }

    @Override
    public int getItemCount() { return logos.size(); }

    /** ViewHolder for a single logo thumbnail item. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView cardView;
        ImageView        thumbnailView;
        TextView         labelView;
        TextView         nameView;
        ImageButton      removeButton;

        public ViewHolder(@NonNull View v) {
            super(v);
            cardView       = (MaterialCardView) v.findViewById(R.id.J3);
            thumbnailView  = v.findViewById(R.id.X5);
            labelView      = v.findViewById(R.id.Xa);
            nameView       = v.findViewById(R.id.Ya);
            removeButton   = v.findViewById(R.id.l0);
        }
    }
}
