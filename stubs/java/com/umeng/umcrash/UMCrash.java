// Stand-in for Umeng's crash SDK UMCrash (com.umeng.umcrash): sends nothing; each call is recorded
// in CALLS so a test can read it.
package com.umeng.umcrash;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMCrash {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static void init(Context context, String appKey, String channel) {
        CALLS.add("init " + appKey + " " + channel);
    }

    public static void generateCustomLog(String log, String type) {
        CALLS.add("generateCustomLog " + type + " " + log);
    }
}
