/*
 * Fills a new DeviceInfo on every call from system sources, and nothing is cached between calls.
 * The sign-in requests in AuthService attach it.
 */
package app.barcode.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.alneza.barcode.auth.model.DeviceInfo;

import java.util.Locale;

/**
 * Collects what the server is told about this device: OS, model, ids, channel, app version,
 * language and the kind of network.
 */
public final class DeviceInfoBuilder {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private DeviceInfoBuilder() {
    }

    public static DeviceInfo buildDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.setOsType("android");
        info.setOsVersion(Build.VERSION.RELEASE);
        info.setDeviceModel(Build.MODEL);
        info.setManufacturer(Build.MANUFACTURER);
        // Read on every call, with no fallback if the value comes back null.
        info.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.setChannel(ChannelUtils.getChannelName(context));
        info.setSystemLang(Locale.getDefault().toLanguageTag());
        try {
            // A failed package lookup leaves the app version unset instead of failing the whole
            // build.
            info.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        info.setNetworkType(networkType(context));
        return info;
    }

    /**
     * Reports "none" when there is no ConnectivityManager or no connected active network. A Wi-Fi
     * type gives "wifi", and every other connected type, ethernet included, gives "mobile".
     */
    private static String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm != null ? cm.getActiveNetworkInfo() : null;
        if (active == null || !active.isConnected()) return "none";
        return active.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
