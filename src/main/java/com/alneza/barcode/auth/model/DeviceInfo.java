/*
 * Serializable bean of ten string fields describing the client device and app, sent inside
 * WxLoginRequest and QqLoginRequest. Each getter and setter only reads or writes its field with no
 * validation, so any field may be null or hold whatever the caller set.
 */
package com.alneza.barcode.auth.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Java serialization compares this value when reading; while it stays 1L, streams written
     * before fields were added or removed still deserialize, with absent fields left null.
     */
    private static final long serialVersionUID = 1L;
    
    private String deviceId;
    private String deviceModel;
    /**
     * A free-form string; nothing checks its address format.
     */
    private String ipAddress;
    private String osVersion;
    private String channel;
    /**
     * A free-form string like the other fields; no set of allowed values is enforced.
     */
    private String osType;
    private String networkType;
    private String appVersion;
    private String manufacturer;
    private String systemLang;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getSystemLang() {
        return systemLang;
    }

    public void setSystemLang(String systemLang) {
        this.systemLang = systemLang;
    }
}
