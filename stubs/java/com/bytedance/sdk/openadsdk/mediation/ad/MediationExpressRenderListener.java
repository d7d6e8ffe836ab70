// Stand-in for the ad SDK's MediationExpressRenderListener (com.bytedance.sdk.openadsdk.mediation.ad):
// render, show and click reports of a feed or draw ad.
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

public interface MediationExpressRenderListener {
    void onRenderSuccess(View view, float width, float height, boolean isRenderSuccess);

    void onRenderFail(View view, String msg, int code);

    void onAdClick();

    void onAdShow();
}
