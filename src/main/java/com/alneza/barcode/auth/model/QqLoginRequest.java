/*
 * Request body for loginQq, with two shapes: one built on a code (with optional appKey), and one
 * built on tokens (accessToken, openId, optional unionId, expiresIn, appKey). Both carry
 * DeviceInfo. Each constructor fills only its own fields and leaves the rest null, and nothing
 * stops both shapes being set at once through setters.
 */
package com.alneza.barcode.auth.model;

import java.io.Serializable;

public class QqLoginRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String code;
    private String appKey;
    private DeviceInfo deviceInfo;
    private String accessToken;
    private String openId;
    private String unionId;
    /**
     * Integer rather than int, so an unset value stays null instead of becoming 0.
     */
    private Integer expiresIn;

    /**
     * Leaves every field null, for filling through setters.
     */
    public QqLoginRequest() {
    }

    /**
     * Code shape without appKey; every token field stays null.
     */
    public QqLoginRequest(String code, DeviceInfo deviceInfo) {
        this.code = code;
        this.deviceInfo = deviceInfo;
    }

    public QqLoginRequest(String code, String appKey, DeviceInfo deviceInfo) {
        this.code = code;
        this.appKey = appKey;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Token shape without appKey or unionId, which both stay null.
     */
    public QqLoginRequest(String accessToken, String openId, Integer expiresIn, DeviceInfo deviceInfo) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.expiresIn = expiresIn;
        this.deviceInfo = deviceInfo;
    }

    public QqLoginRequest(String accessToken, String openId, Integer expiresIn, String appKey, DeviceInfo deviceInfo) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.expiresIn = expiresIn;
        this.appKey = appKey;
        this.deviceInfo = deviceInfo;
    }

    /**
     * The only constructor that sets unionId. Here unionId comes before expiresIn, and the three
     * leading String parameters are adjacent, so swapping openId and unionId still compiles.
     */
    public QqLoginRequest(String accessToken, String openId, String unionId, Integer expiresIn, String appKey, DeviceInfo deviceInfo) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.unionId = unionId;
        this.expiresIn = expiresIn;
        this.appKey = appKey;
        this.deviceInfo = deviceInfo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }
}
