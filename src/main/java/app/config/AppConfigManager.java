/*
 * Keeps one process-wide instance on the application context. loadConfig fills the cached AppInfo
 * and getAppInfo reads it; both are synchronized, so a reader never sees a half-finished load.
 * Callers must call loadConfig before getAppInfo returns anything.
 */
package app.config;

import android.content.Context;
import android.util.Log;

import com.alneza.barcode.common.model.AppInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads assets/app_config.json once and hands out the parsed AppInfo.
 */
public class AppConfigManager {
    private static AppConfigManager instance;

    private final Context context;
    private AppInfo appInfo;

    private AppConfigManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfigManager(context);
        }
        return instance;
    }

    /**
     * Loads the file on the first call; later calls keep what was read. A missing or broken file
     * leaves getAppInfo() null.
     */
    public synchronized void loadConfig() {
        // Only a successful load is kept. After a failure appInfo is still null, so the next call
        // reads the file again.
        if (appInfo != null) return;
        try (InputStream in = context.getAssets().open("app_config.json")) {
            appInfo = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), AppInfo.class);
        } catch (IOException | JsonParseException e) {
            // The error is logged and swallowed, so callers learn of it only through a null
            // getAppInfo().
            Log.e("AppConfigManager", "读取app_config.json失败", e);
        }
    }

    public synchronized AppInfo getAppInfo() {
        return appInfo;
    }
}
