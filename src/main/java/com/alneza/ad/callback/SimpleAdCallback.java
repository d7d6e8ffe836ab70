/*
 * Gives empty bodies for load, show, click and close, so subclasses only have to implement
 * onError.
 */
package com.alneza.ad.callback;

/**
 * 简化版广告回调（可选实现）
 * 提供空实现，方便只关心部分回调的场景
 */
public abstract class SimpleAdCallback implements IAdCallback {

    @Override
    public void onAdLoad(Object adData) {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public void onAdClose() {
    }
}
