/*
 * Keeps one instance per process over a private preferences file. Each call reads the stored
 * string, works on a fresh list and writes the whole string back with apply, so no list is held in
 * memory.
 */
package app.barcode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores up to 10 recently used logo files in SharedPreferences, most recent first, one path a
 * line.
 */
public class LogoHistory {

    private static LogoHistory instance;
    private final SharedPreferences prefs;

    private LogoHistory(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("logo_history", Context.MODE_PRIVATE);
    }

    public static synchronized LogoHistory getInstance(Context context) {
        if (instance == null) {
            instance = new LogoHistory(context);
        }
        return instance;
    }

    public List<String> getLogos() {
        List<String> logos = new ArrayList<>();
        // Empty pieces are skipped, so a missing key or an empty stored string gives an empty
        // list.
        for (String path : prefs.getString("recent_logos", "").split("\n")) {
            if (!path.isEmpty()) logos.add(path);
        }
        return logos;
    }

    /** Re-adding a path moves it to the front. */
    public void addLogo(String path) {
        List<String> logos = getLogos();
        logos.remove(path);
        logos.add(0, path);
        // Example: with ten paths stored, adding a new one puts it first and drops the oldest, the
        // tenth.
        save(logos.size() > 10 ? logos.subList(0, 10) : logos);
    }

    public void removeLogo(String path) {
        List<String> logos = getLogos();
        // A path not in the list changes nothing, but the list is still saved.
        logos.remove(path);
        save(logos);
    }

    private void save(List<String> logos) {
        prefs.edit().putString("recent_logos", TextUtils.join("\n", logos)).apply();
    }
}
