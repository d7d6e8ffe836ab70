/*
 * Keeps a locally generated device identifier in private SharedPreferences. getOaid returns the
 * stored value, or creates, saves and returns a random UUID when the value is missing or empty.
 * resetOaid deletes the value, so the next getOaid call makes a new one.
 */
package com.alneza.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class OaidManager {
    private static final String PREF = "ad_privacy_prefs";
    private static final String KEY_OAID = "custom_oaid";

    static String TAG = "OaidManagerTAG";
    public static String getOaid(Context context) {
        //获取OAID，没有则生成随机值并保存
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String oaid = sp.getString(KEY_OAID, null);
        if (oaid == null || oaid.isEmpty()) {
            oaid = UUID.randomUUID().toString();
            // apply writes to disk in the background, but later reads in this process already see
            // the new value.
            sp.edit().putString(KEY_OAID, oaid).apply();
        }
        Log.d(TAG, "oaid:"+oaid);
        return oaid;

    }

    // 重置OAID
    public static void resetOaid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        sp.edit().remove(KEY_OAID).apply();
    }
}
