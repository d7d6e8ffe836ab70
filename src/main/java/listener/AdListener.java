/*
 * Callers implement only the callbacks they need, because every method defaults to doing nothing.
 * An implementation with no overrides silently ignores load, show, click, close, skip, error and
 * every other event.
 */
package listener;

/**
 * 广告事件回调，各方法均有空实现，调用方按需覆盖
 */
public interface AdListener {

    /** 广告加载成功，ad 为广告对象 */
    default void onAdLoad(Object ad) {
    }

    default void onAdShow() {
    }

    default void onAdClick() {
    }

    default void onAdClose() {
    }

    /** 按可见性规则不展示广告（如会员免广告），reason 为原因 */
    default void onAdSkip(String reason) {
    }

    default void onAdClosed(String placementId) {
    }

    default void onAdDismiss(String message) {
    }

    default void onAdEvent(String event) {
    }

    default void onAdFinish(String message) {
    }

    default void onError(int code, String message) {
    }
}
