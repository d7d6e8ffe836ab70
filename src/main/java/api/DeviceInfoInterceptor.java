/*
 * Adds device and app identification headers to each outgoing OkHttp request, then passes it down
 * the chain. For each call it builds a fresh device info object and copies each non-null field
 * into a header of the same name. It then reads appKey and appName from the app configuration and
 * adds each when it is non-empty. header() replaces any existing value with the same name, so
 * running it twice on one request leaves one copy of each header. If reading the configuration
 * fails, the error is logged and the request still proceeds with the device headers already set.
 */
package api;

import android.content.Context;

import com.alneza.barcode.common.model.AppInfo;

import app.config.AppConfigManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.barcode.util.DeviceInfoBuilder;

/**
 * 设备信息请求头拦截器
 */
public class DeviceInfoInterceptor implements Interceptor {
    /**
     * Holds the application context, so the short-lived Context passed to the constructor is not
     * retained.
     */
    private final Context context;

    public DeviceInfoInterceptor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // 构建设备信息
        com.alneza.barcode.auth.model.DeviceInfo deviceInfo = DeviceInfoBuilder.buildDeviceInfo(context);

        // 构建新的请求，添加设备信息 Header
        Request.Builder requestBuilder = originalRequest.newBuilder();

        // 添加各个设备信息 Header
        if (deviceInfo.getOsType() != null) {
            // Null fields are skipped rather than sent, because OkHttp's header() does not accept
            // a null value.
            requestBuilder.header("osType", deviceInfo.getOsType());
        }
        if (deviceInfo.getDeviceId() != null) {
            requestBuilder.header("deviceId", deviceInfo.getDeviceId());
        }
        if (deviceInfo.getDeviceModel() != null) {
            requestBuilder.header("deviceModel", deviceInfo.getDeviceModel());
        }
        if (deviceInfo.getManufacturer() != null) {
            requestBuilder.header("manufacturer", deviceInfo.getManufacturer());
        }
        if (deviceInfo.getChannel() != null) {
            requestBuilder.header("channel", deviceInfo.getChannel());
        }
        if (deviceInfo.getAppVersion() != null) {
            requestBuilder.header("appVersion", deviceInfo.getAppVersion());
        }
        if (deviceInfo.getSystemLang() != null) {
            requestBuilder.header("systemLang", deviceInfo.getSystemLang());
        }
        if (deviceInfo.getNetworkType() != null) {
            requestBuilder.header("networkType", deviceInfo.getNetworkType());
        }
        if (deviceInfo.getOsVersion() != null) {
            requestBuilder.header("osVersion", deviceInfo.getOsVersion());
        }

        // 从 AppConfig 读取 appKey 和 appName
        try {
            // The whole config read sits inside the try. Any exception here, including one from
            // loadConfig, only drops the appKey and appName headers.
            AppConfigManager configManager = AppConfigManager.getInstance(context);
            configManager.loadConfig(); // 确保配置已加载
            AppInfo appInfo = configManager.getAppInfo();
            if (appInfo != null) {
                String appKey = appInfo.getAppKey();
                // An empty string is treated like null and produces no header.
                if (appKey != null && !appKey.isEmpty()) {
                    requestBuilder.header("appKey", appKey);
                }

                String appName = appInfo.getAppName();
                if (appName != null && !appName.isEmpty()) {
                    requestBuilder.header("appName", appName);
                }
            }
        } catch (Exception e) {
            android.util.Log.w("DeviceInfoHeaderInterceptor", "获取 AppConfig 失败", e);
        }

        // 继续执行请求
        return chain.proceed(requestBuilder.build());
    }
}
