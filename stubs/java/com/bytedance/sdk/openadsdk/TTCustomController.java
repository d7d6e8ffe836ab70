// Stand-in for the ad SDK's TTCustomController (com.bytedance.sdk.openadsdk): the app's privacy
// switches for the SDK.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public interface TTCustomController {
    boolean isCanUseWifiState();

    boolean isCanUseWriteExternal();

    boolean isCanUseAndroidId();

    boolean isCanUseLocation();

    String getDevOaid();

    boolean isCanUsePhoneState();

    boolean alist();

    MediationPrivacyConfig getMediationPrivacyConfig();
}
