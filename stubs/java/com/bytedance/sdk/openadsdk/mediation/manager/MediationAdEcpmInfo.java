// Stand-in for the ad SDK's MediationAdEcpmInfo (com.bytedance.sdk.openadsdk.mediation.manager): what
// a shown placeholder earned (nothing) and where it came from.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String slotId;

    MediationAdEcpmInfo(String slotId) {
        this.slotId = slotId;
    }

    /**
     * Fixed at "0" here; the real info gives the shown ad's eCPM.
     */
    public String getEcpm() {
        return "0";
    }

    public String getSdkName() {
        return "placeholder";
    }

    public String getSlotId() {
        return slotId;
    }
}
