// Stand-in for Umeng's MobclickAgent (com.umeng.analytics): sends nothing; each call is recorded in
// CALLS so a test can read it.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public enum PageMode { AUTO, MANUAL }

    /** No caller names a scenario. */
    public enum EScenarioType { }

    public static void setPageCollectionMode(PageMode mode) {
        CALLS.add("setPageCollectionMode " + mode);
    }

    /**
     * In this stub the call is only recorded, and the type can only be null because EScenarioType
     * has no constants, unlike Umeng's, which defines scenario constants.
     */
    public static void setScenarioType(Context context, EScenarioType type) {
        CALLS.add("setScenarioType " + type);
    }

    public static void onEvent(Context context, String eventId) {
        CALLS.add("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        CALLS.add("onEvent " + eventId + " " + params);
    }

    public static void onPageStart(String page) {
        CALLS.add("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        CALLS.add("onPageEnd " + page);
    }

    public static void onProfileSignIn(String userId) {
        CALLS.add("onProfileSignIn " + userId);
    }

    public static void onProfileSignOff() {
        CALLS.add("onProfileSignOff");
    }
}
