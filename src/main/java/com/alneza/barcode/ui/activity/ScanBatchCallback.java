/*
 * Receives a BarcodeRepository query result and hands it, cast to Long, to the static
 * ScanResultBatchActivity.forwardFilteredPersistResult together with the activity, three captured
 * count arrays and a completion Runnable.
 */
package com.alneza.barcode.ui.activity;

import repository.BarcodeRepository;

/**
 * BarcodeRepository.BarcodeQueryCallback 的实现
 * 将查询结果转发给 ScanResultBatchActivity 处理
 */
public final class ScanBatchCallback implements BarcodeRepository.BarcodeQueryCallback {

    public final ScanResultBatchActivity activity;
    public final int[] countsFirst;
    public final int[] countsSecond;
    public final int[] countsThird;
    public final Runnable onDone;

    public ScanBatchCallback(ScanResultBatchActivity activity, int[] countsFirst, int[] countsSecond, int[] countsThird, Runnable onDone) {
        this.activity = activity;
        this.countsFirst = countsFirst;
        this.countsSecond = countsSecond;
        this.countsThird = countsThird;
        this.onDone = onDone;
    }

    @Override
    public final void onResult(Object result) {
        // The cast requires the result to be a Long or null; any other type throws
        // ClassCastException before the activity is reached.
        ScanResultBatchActivity.forwardFilteredPersistResult(activity, countsFirst, countsSecond, countsThird, onDone, (Long) result);
    }
}
