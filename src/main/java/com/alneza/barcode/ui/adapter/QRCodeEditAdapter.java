/*
 * Shows a list of barcode items, each with its one-based number, thumbnail, content and the pixel
 * size from the current style, and can splice one ad row into the list at a chosen adapter
 * position. Adapter positions and logical item indexes differ by one after the ad row, so
 * onBindViewHolder, getItemCount and removeItemAt convert between them using placeholderVisible
 * and placeholderPosition. Taps and the overflow menu's edit and delete entries reach the
 * OnBarcodeActionListener with the logical index captured when the row was bound. setPlaceholder,
 * removePlaceholder and movePlaceholderToEnd keep the ad row's state and the RecyclerView
 * notifications in step.
 */
package com.alneza.barcode.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alneza.barcode.R;
import com.alneza.barcode.ad.view.AdContainerView;
import com.alneza.barcode.model.BarcodeItem;
import com.alneza.barcode.model.BarcodeStyle;

import java.util.List;

/**
 * RecyclerView adapter for the QR-code edit list, with an optional ad placeholder row.
 */
public class QRCodeEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Raw list shared with the caller; removeItemAt removes from it directly, and every element is
     * cast to BarcodeItem when bound.
     */
    private List items;
    private BarcodeStyle style;
    private OnBarcodeActionListener listener;

    /** Callback interface for barcode item actions. */
    public interface OnBarcodeActionListener {
        /** Called when the user taps a barcode item. */
        void onItemOpened(BarcodeItem item, int position);
        /** Called when the user picks the edit action for a barcode item. */
        void onItemEdit(BarcodeItem item, int position);
        /** Called when the user picks the delete action for a barcode item. */
        void onItemDelete(BarcodeItem item, int position);
    }

    // ── Ad placeholder ─────────────────────────────────────────
    private static final int VIEW_TYPE_BARCODE     = 0;
    private static final int VIEW_TYPE_AD          = 1;
    /**
     * Adapter position of the ad row, meaningful only while placeholderVisible is true; -1 means
     * there is no ad row.
     */
    private int placeholderPosition = -1;
    /**
     * Chooses the loading path in bindAd: "draw" and "banner" have their own cases and any other
     * value loads a native ad.
     */
    private String adType = "feed";
    /**
     * Placement key passed to the ad view; when it is null or empty, bindAd hides the ad view
     * instead of loading.
     */
    private String adPlacement;
    private boolean placeholderVisible = false;

    static class BarcodeViewHolder extends RecyclerView.ViewHolder {
        ImageView  thumbnailView;
        TextView   contentView;
        TextView   sizeView;
        TextView   indexView;
        ImageButton moreButton;

        public BarcodeViewHolder(@NonNull View v) {
            super(v);
            thumbnailView = v.findViewById(R.id.I5);
            contentView   = v.findViewById(R.id.D9);
            sizeView      = v.findViewById(R.id.H9);
            indexView     = v.findViewById(R.id.G9);
            moreButton = v.findViewById(R.id.S0);
        }
    }

    // ── Ad placeholder ViewHolder ──────────────────────────────
    static class AdViewHolder extends RecyclerView.ViewHolder {
        AdContainerView adView;
        AdViewHolder(@NonNull View v) {
            super(v);
            adView = v.findViewById(R.id.b);
        }
    }

    public QRCodeEditAdapter(Context c, List items) {
        this.context = c; this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            View v = LayoutInflater.from(context).inflate(R.layout.Q0, parent, false);
            return new AdViewHolder(v);
        }
        View v = LayoutInflater.from(context).inflate(R.layout.k1, parent, false);
        return new BarcodeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdViewHolder) {
            bindAd((AdViewHolder) holder);
            return;
        }
        if (!(holder instanceof BarcodeViewHolder)) return;
        // Rows after the ad row are shifted down by one, so they map back to the previous logical
        // index. For example, with the ad at 3, adapter position 5 binds item 4, while positions 0
        // to 2 map unchanged.
        int itemPos = (placeholderVisible && position > placeholderPosition)
                ? position - 1 : position;
        // Positions that map outside the list bind nothing, and the holder keeps whatever it
        // showed before.
        if (itemPos < 0 || itemPos >= items.size()) return;
        BarcodeItem item = (BarcodeItem) items.get(itemPos);
        bindItem((BarcodeViewHolder) holder, item, itemPos);
    }

    @Override
    public int getItemCount() {
        // The ad row is one extra row on top of the items, so 4 items plus a visible ad give 5
        // rows.
        return items.size() + (placeholderVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (placeholderVisible && position == placeholderPosition) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_BARCODE;
    }

    /**
     * Rebinds every row, because each row's size label reads the style.
     */
    public void setStyle(BarcodeStyle style) {
        this.style = style;
        notifyDataSetChanged();
    }

    private void bindItem(BarcodeViewHolder h, BarcodeItem item, int position) {
        // Shows the logical index plus one, so the first item reads #1 wherever the ad row sits.
        h.indexView.setText("#" + (position + 1));

        if (item.bitmap != null) {
            h.thumbnailView.setImageBitmap(item.bitmap);
        } else {
            h.thumbnailView.setImageResource(R.drawable.j);
        }

        h.contentView.setText(item.content);

        // Without a style, a fixed 800×800px label is shown.
        h.sizeView.setText(style != null
                ? style.getWidth() + "×" + style.getHeight() + "px"
                : "800×800px");

        // The listeners capture the item and logical index at bind time, so a row keeps reporting
        // its old index until it is rebound; removeItemAt therefore notifies the range after the
        // removed row.
        h.itemView.setOnClickListener(v -> onItemClicked(item, position, v));
        h.moreButton.setOnClickListener(v -> onMoreClicked(h, item, position, v));
        h.moreButton.setClickable(true);
        h.moreButton.setFocusable(true);
    }

    private void onMoreClicked(BarcodeViewHolder h, BarcodeItem item, int pos, View view) {
        showPopupMenu(h.moreButton, item, pos);
    }

    private void onItemClicked(BarcodeItem item, int pos, View view) {
        if (listener != null) {
            listener.onItemOpened(item, pos);
        }
    }

    private void showPopupMenu(View anchor, BarcodeItem item, int pos) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.b, popup.getMenu());

        MenuItem deleteItem = popup.getMenu().findItem(R.id.j7);
        if (deleteItem != null) {
            Drawable icon = deleteItem.getIcon();
            if (icon != null) {
                // mutate gives this icon its own state, so the color filter does not tint other
                // uses of the same drawable resource.
                icon = icon.mutate();
                icon.setColorFilter(Color.parseColor("#FF3B30"), PorterDuff.Mode.SRC_IN);
                deleteItem.setIcon(icon);
            }
            // The delete title is recolored with a span over its whole length, in the same color
            // as the icon tint.
            SpannableString s = new SpannableString(deleteItem.getTitle());
            s.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3B30")),
                    0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            deleteItem.setTitle(s);
        }

        popup.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(item, pos, menuItem));
        popup.show();
    }

    private boolean onMenuItemSelected(BarcodeItem item, int pos, MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.k7) {
            if (listener != null) listener.onItemEdit(item, pos);
            return true;
        }
        else if (id == R.id.j7) {
            if (listener != null) listener.onItemDelete(item, pos);
            return true;
        }
        // Returning false leaves ids other than the edit and delete entries unhandled.
        return false;
    }

    /** Move placeholder back to the end of the list if it lies beyond it. */
    public void movePlaceholderToEnd() {
        // Nothing happens when no ad row is visible, or when it already lies within
        // 0..items.size(), the valid adapter positions for it.
        if (!placeholderVisible || placeholderPosition < 0) return;
        if (placeholderPosition <= items.size()) return;
        // Example: with 3 items and the ad at 4, it moves to 3, the last row; only a change
        // notification is sent for the new position.
        int newPos = items.size();
        placeholderPosition = newPos;
        notifyItemChanged(newPos);
    }

    /** Remove the ad placeholder from the list. */
    public void removePlaceholder() {
        if (!placeholderVisible || placeholderPosition < 0) return;
        // The old position is kept before clearing, so the removal notification names the row that
        // disappeared.
        int pos = placeholderPosition;
        placeholderPosition = -1;
        placeholderVisible = false;
        notifyItemRemoved(pos);
    }

    private void bindAd(AdViewHolder holder) {
        // Without a placement key the ad view is hidden and nothing is loaded.
        if (adPlacement == null || adPlacement.isEmpty()) {
            holder.adView.hideAd();
            return;
        }
        holder.adView.showAd();
        switch (adType) {
            case "draw":
                // The draw case requests an ad as wide as the screen in pixels, with a fixed
                // height of 1200.
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                holder.adView.loadSizedAd(adPlacement, screenWidth, 1200);
                break;
            case "banner":
                holder.adView.loadAd(adPlacement);
                break;
            case "feed":
            default:
                holder.adView.loadNativeAd(adPlacement);
                break;
        }
    }

    /** Remove a barcode item at the given logical index. */
    public void removeItemAt(int index) {
        // index is a logical item index, not an adapter position; out-of-range values do nothing.
        if (index < 0 || index >= items.size()) return;

        // Compute the adapter position to notify (account for visible ad placeholder)
        int adapterPosition = index;
        // Items at or after the ad row sit one adapter position later; for example, with the ad at
        // 2, removing item 2 notifies adapter position 3.
        if (placeholderVisible && placeholderPosition >= 0 && index >= placeholderPosition) {
            adapterPosition = index + 1;
        }

        items.remove(index);
        notifyItemRemoved(adapterPosition);

        // Notify range change from the removed position to the end
        int remaining = getItemCount() - adapterPosition;
        // remaining is counted after the removal and covers every row from the removed position to
        // the end, so their captured indexes and #n labels are rebound. Example: 5 items plus an
        // ad become a count of 5 after one removal, and removing at adapter position 3 leaves 2
        // rows to refresh.
        if (remaining > 0) {
            notifyItemRangeChanged(adapterPosition, remaining);
        }

        // Keep the placeholder within the list bounds
        movePlaceholderToEnd();
    }

    /** Set the ad placeholder position and type. Pass -1 to remove. */
    public void setPlaceholder(int position, String placementKey, String adType) {
        // The old position is compared with the new one so that exactly one notification is sent.
        // That is an insert when the ad row appears, a remove when it goes, a move when its
        // position changes, and a change when it stays put, so the new type and placement are
        // rebound. A negative position hides the row, and a null adType falls back to "feed".
        int oldPosition = placeholderPosition;
        this.placeholderPosition = position;
        this.adType = adType != null ? adType : "feed";
        this.adPlacement = placementKey;
        this.placeholderVisible = (position >= 0);
        if (oldPosition < 0 && placeholderVisible) {
            notifyItemInserted(position);
        } else if (oldPosition >= 0 && !placeholderVisible) {
            notifyItemRemoved(oldPosition);
        } else if (oldPosition >= 0 && placeholderVisible && oldPosition != position) {
            notifyItemMoved(oldPosition, position);
        } else if (placeholderVisible) {
            notifyItemChanged(position);
        }
    }

    public void setListener(OnBarcodeActionListener l) {
        this.listener = l;
    }
}
