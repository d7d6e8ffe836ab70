// Stand-in for the ad SDK's MediationAdSlot (com.bytedance.sdk.openadsdk.mediation.ad): the
// mediation part of a slot; its reward name and amount go to a reward video's reward.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    private String rewardName;
    private int rewardAmount;

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public static class Builder {
        private final MediationAdSlot slot = new MediationAdSlot();

        /** Placeholders are silent. */
        public Builder setMuted(boolean muted) {
            return this;
        }

        /** Placeholders are express views already; no native ad needs turning into a banner. */
        public Builder setMediationNativeToBannerListener(Object listener) {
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

        public MediationAdSlot build() {
            return slot;
        }
    }
}
