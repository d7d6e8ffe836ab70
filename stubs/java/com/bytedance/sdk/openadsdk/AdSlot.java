// Stand-in for the ad SDK's AdSlot (com.bytedance.sdk.openadsdk): the request a placeholder ad is
// made from (slot id, size, count, reward).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    String codeId;
    int width, height, adCount = 1, rewardAmount;
    String rewardName;
    MediationAdSlot mediation;

    String rewardName() {
        return mediation != null && mediation.getRewardName() != null ? mediation.getRewardName() : rewardName;
    }

    int rewardAmount() {
        return mediation != null && mediation.getRewardAmount() > 0 ? mediation.getRewardAmount() : rewardAmount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediation) {
            slot.mediation = mediation;
            return this;
        }

        /** A placeholder fills the screen either way. */
        public Builder setOrientation(int orientation) {
            return this;
        }

        /** Nothing is fetched, so loading and preloading are the same. */
        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
