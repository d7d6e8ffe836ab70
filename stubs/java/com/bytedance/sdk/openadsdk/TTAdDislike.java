// Stand-in for the ad SDK's TTAdDislike (com.bytedance.sdk.openadsdk): the callback of an express
// ad's close ("×").
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
