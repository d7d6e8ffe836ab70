/*
 * Reads the CHANNEL_NAME meta-data string from the app's own manifest entry, trims it, and keeps
 * the result in a static field so later calls skip the package lookup; a missing value or failure
 * gives "generic".
 */
package app.barcode.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 渠道工具类，用于获取渠道信息
 */
public abstract class ChannelUtils {

    /**
     * Stays null until a call with a non-null context; after that it holds a value and the lookup
     * is not repeated.
     */
    private static String cachedChannel;

    /**
     * 获取当前渠道名称（从AndroidManifest.xml的CHANNEL_NAME读取）
     *
     * @param context 上下文
     * @return 渠道名称，如果读取失败则返回默认值 "generic"
     */
    public static String getChannelName(Context context) {
        if (cachedChannel != null && !cachedChannel.isEmpty()) {
            return cachedChannel;
        }

        if (context == null) {
            // A null context returns the fallback without caching it, so a later call with a
            // context still reads the manifest.
            return "generic";
        }

        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                                      PackageManager.GET_META_DATA);

            if (applicationInfo != null && applicationInfo.metaData != null) {
                String channel = applicationInfo.metaData.getString("CHANNEL_NAME");
                if (channel != null && !channel.trim().isEmpty()) {
                    cachedChannel = channel.trim();
                    return cachedChannel;
                }
            }
        } catch (Exception e) {
            Log.w("ChannelUtils", "读取渠道信息失败，使用默认渠道: " + "generic", e);
        }

        // 默认渠道
        cachedChannel = "generic";
        return cachedChannel;
    }
}
