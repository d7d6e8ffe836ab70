/*
 * Request body for the ad-reward POST, pairing an ad slot id with an ad identifier.
 */
package com.alneza.barcode.point.model;

public class AdRewardRequest {
    /** 广告位ID */
    private Long adConfigId;
    /** 广告唯一标识 */
    private String adId;

    /**
     * Both parameters are reference types, so a null can be passed and is stored as is.
     */
    public AdRewardRequest(Long adConfigId, String adId) {
        this.adConfigId = adConfigId;
        this.adId = adId;
    }

    public Long getAdConfigId() {
        return adConfigId;
    }

    public void setAdConfigId(Long adConfigId) {
        this.adConfigId = adConfigId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
