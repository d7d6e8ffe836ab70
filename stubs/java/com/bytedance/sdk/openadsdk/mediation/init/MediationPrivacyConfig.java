// Stand-in for the ad SDK's MediationPrivacyConfig (com.bytedance.sdk.openadsdk.mediation.init): the
// app's privacy answers for mediated ads.
package com.bytedance.sdk.openadsdk.mediation.init;

public interface MediationPrivacyConfig {
    boolean isLimitPersonalAds();

    boolean isProgrammaticRecommend();
}
