/*
 * Models one row of the history tab, which is either a single saved record or a summary of a group
 * of records. Instances come only from the two factory methods. A RECORD item therefore carries an
 * entity and a null summary, and a BATCH item carries a summary and a null entity. Callers check
 * getType before choosing which getter to read.
 */
package com.alneza.barcode.model.history;

import androidx.annotation.NonNull;

import com.alneza.barcode.database.entity.BarcodeEntity;

/**
 * History tab display item (single record or batch group).
 */
public class HistoryDisplayItem {

    /**
     * Decides which of entity or batchSummary is populated; the other is null.
     */
    public enum Type {
        RECORD,
        BATCH
    }

    /**
     * Immutable, precomputed view of a batch group: its id, the text for name, meta line and
     * badge, the record count, the newest time and a favourite flag, all fixed at construction.
     */
    public static class BatchSummary {
        private final String batchId;
        private final String displayName;
        private final String meta;
        private final String badgeText;
        private final int totalCount;
        private final long latestTime;
        private final boolean favorite;

        public BatchSummary(String batchId,
                            String displayName,
                            String meta,
                            String badgeText,
                            int totalCount,
                            long latestTime,
                            boolean favorite) {
            this.batchId = batchId;
            this.displayName = displayName;
            this.meta = meta;
            this.badgeText = badgeText;
            this.totalCount = totalCount;
            this.latestTime = latestTime;
            this.favorite = favorite;
        }

        public String getBatchId() {
            return batchId;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getMeta() {
            return meta;
        }

        public String getBadgeText() {
            return badgeText;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public long getLatestTime() {
            return latestTime;
        }

        public boolean isFavorite() {
            return favorite;
        }
    }

    private final Type type;
    private final BarcodeEntity entity;
    private final BatchSummary batchSummary;

    /**
     * Private, so that a type cannot be paired with the wrong payload outside the two factories.
     */
    private HistoryDisplayItem(Type type, BarcodeEntity entity, BatchSummary batchSummary) {
        this.type = type;
        this.entity = entity;
        this.batchSummary = batchSummary;
    }

    public static HistoryDisplayItem fromRecord(@NonNull BarcodeEntity entity) {
        return new HistoryDisplayItem(Type.RECORD, entity, null);
    }

    public static HistoryDisplayItem fromBatch(@NonNull BatchSummary summary) {
        return new HistoryDisplayItem(Type.BATCH, null, summary);
    }

    public Type getType() {
        return type;
    }

    public BarcodeEntity getEntity() {
        return entity;
    }

    public BatchSummary getBatchSummary() {
        return batchSummary;
    }
}
