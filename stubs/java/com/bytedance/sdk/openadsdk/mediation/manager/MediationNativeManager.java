// Stand-in for the ad SDK's mediation managers (com.bytedance.sdk.openadsdk.mediation.manager), one
// type for every placeholder ad: all render as express views, destroy releases the ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationNativeManager {
    private final String slotId;
    private final Runnable release;

    public MediationNativeManager(String slotId, Runnable release) {
        this.slotId = slotId;
        this.release = release;
    }

    /**
     * Always true here; the real manager tells whether the loaded ad is express.
     */
    public boolean isExpress() {
        return true;
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return new MediationAdEcpmInfo(slotId);
    }

    public void destroy() {
        release.run();
    }
}
