/*
 * Holds the app configuration as a tree of plain objects: identifiers at the root, plus one nested
 * class each for server, login and payment settings. Every class offers only getters, so values
 * come solely from whatever fills the fields when the JSON is read. Any field it leaves unset
 * stays null, or false for the enabled flags. Callers reaching into a section, such as
 * getLogin().getWx(), must therefore allow for a null section.
 */
package com.alneza.barcode.common.model;

/**
 * The app's configuration as read from assets/app_config.json by AppConfigManager.
 */
public class AppInfo {
    private String appKey;
    private String appId;
    private String appName;
    private ServerConfig server;
    private LoginConfig login;
    private PaymentConfig payment;

    public String getAppKey() { return appKey; }
    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public ServerConfig getServer() { return server; }
    public LoginConfig getLogin() { return login; }
    public PaymentConfig getPayment() { return payment; }

    public static class ServerConfig {
        private String baseUrl;
        private String apiSecret;

        public String getBaseUrl() { return baseUrl; }
        public String getApiSecret() { return apiSecret; }
    }

    public static class LoginConfig {
        private WxLoginConfig wx;
        private QqLoginConfig qq;

        public WxLoginConfig getWx() { return wx; }
        public QqLoginConfig getQq() { return qq; }
    }

    public static class WxLoginConfig {
        private boolean enabled;
        private String appId;

        public boolean isEnabled() { return enabled; }
        public String getAppId() { return appId; }
    }

    public static class QqLoginConfig {
        private boolean enabled;
        private String appId;

        public boolean isEnabled() { return enabled; }
        public String getAppId() { return appId; }
    }

    public static class PaymentConfig {
        private PayConfig wx;
        private PayConfig ali;

        public PayConfig getWx() { return wx; }
        public PayConfig getAli() { return ali; }
    }

    /**
     * Shared by both payment channels in PaymentConfig; it carries only the on/off switch.
     */
    public static class PayConfig {
        private boolean enabled;

        public boolean isEnabled() { return enabled; }
    }
}
