package com.alneza.ad.callback;

/**
 * 通用广告回调接口
 * 使用统一的回调接口，不区分类型
 */
public interface IAdCallback {

    /**
     * 广告加载成功
     *
     * @param adData 广告数据
     */
    void onAdLoad(Object adData);

    /**
     * 广告展示回调
     */
    default void onAdShow() {
    }

    /**
     * 广告点击回调
     */
    default void onAdClick() {
    }

    /**
     * 广告关闭回调
     */
    default void onAdClose() {
    }

    /**
     * 广告加载失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onError(int code, String msg);
}
