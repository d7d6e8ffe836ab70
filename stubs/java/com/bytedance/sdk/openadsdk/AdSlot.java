// Stand-in for the ad SDK's AdSlot (com.bytedance.sdk.openadsdk): the request a placeholder ad is
// made from (slot id, size, count, reward).
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    String codeId;
    int width, height, adCount = 1;
    /** Holds the reward too: a slot built without one gets its own, with the reward set on the slot. */
    MediationAdSlot mediation;

    public static class Builder {
        private final AdSlot slot = new AdSlot();
        private final MediationAdSlot.Builder reward = new MediationAdSlot.Builder();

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
            reward.setRewardName(rewardName);
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            reward.setRewardAmount(rewardAmount);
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
            if (slot.mediation == null) slot.mediation = reward.build();
            return slot;
        }
    }
}
