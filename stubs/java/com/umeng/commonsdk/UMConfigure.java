// Stand-in for Umeng's UMConfigure (com.umeng.commonsdk): sends nothing; each call is recorded in
// CALLS so a test can read it.
package com.umeng.commonsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void preInit(Context context, String appKey, String channel) {
        CALLS.add("preInit " + appKey + " " + channel);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        CALLS.add("submitPolicyGrantResult " + granted);
    }

    public static void setLogEnabled(boolean enabled) {
        CALLS.add("setLogEnabled " + enabled);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        CALLS.add("init " + appKey + " " + channel + " " + deviceType);
    }
}
