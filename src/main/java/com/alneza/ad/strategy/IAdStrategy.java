package com.alneza.ad.strategy;

import android.app.Activity;
import android.view.ViewGroup;

import com.alneza.ad.callback.IAdCallback;
import com.alneza.ad.config.AdConstants;
import com.alneza.ad.request.AdRequest;

/**
 * 广告加载策略接口
 * 每种广告类型实现此接口
 */
public interface IAdStrategy {

    /**
     * 加载广告
     *
     * @param request  广告请求
     * @param callback 回调
     */
    void load(AdRequest request, IAdCallback callback);

    /**
     * 展示广告
     *
     * @param activity   Activity
     * @param adObject   广告对象
     * @param container  容器（可选）
     */
    void show(Activity activity, Object adObject, ViewGroup container);

    /**
     * 销毁广告
     *
     * @param adObject 广告对象
     */
    void destroy(Object adObject);

    /**
     * 获取广告类型
     *
     * @return 广告类型
     */
    AdConstants.AdType getAdType();
}
