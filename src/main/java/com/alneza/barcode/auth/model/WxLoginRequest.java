/*
 * Request body for loginWx: an authorization code, an optional appKey and the DeviceInfo. The
 * two-argument constructor leaves appKey null, and the no-argument one leaves all three null for
 * setters.
 */
package com.alneza.barcode.auth.model;

import java.io.Serializable;

public class WxLoginRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String code;
    private String appKey;
    private DeviceInfo deviceInfo;

    public WxLoginRequest() {
    }

    public WxLoginRequest(String code, DeviceInfo deviceInfo) {
        this.code = code;
        this.deviceInfo = deviceInfo;
    }

    public WxLoginRequest(String code, String appKey, DeviceInfo deviceInfo) {
        this.code = code;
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
}
