// Stand-in for the ad SDK's TTAdLoadType (com.bytedance.sdk.openadsdk): how a load is meant.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
