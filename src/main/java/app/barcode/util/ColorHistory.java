/*
 * Keeps a most-recent-first list of up to 10 colour ints in private SharedPreferences, stored as
 * one comma-separated string under a single key. A lazily created, process-wide instance wraps the
 * preferences; each read re-parses the string, and addColor reads, reorders, trims and rewrites
 * it. describeColor is a separate static helper that names a colour for display.
 */
package app.barcode.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorHistory {

    private SharedPreferences prefs;
    private static ColorHistory instance;

    /**
     * Only the preferences from the application context are stored, so the instance keeps no
     * reference to an Activity passed in.
     */
    private ColorHistory(Context context) {
        prefs = context.getApplicationContext()
                .getSharedPreferences("color_history", Context.MODE_PRIVATE);
    }

    /**
     * synchronized ensures one instance is created; the first call's context decides it and later
     * contexts are ignored.
     */
    public static synchronized ColorHistory getInstance(Context context) {
        if (instance == null) {
            instance = new ColorHistory(context);
        }
        return instance;
    }

    public List<Integer> getColors() {
        List<Integer> colors = new ArrayList<>();
        try {
            String colorsStr = prefs.getString("recent_colors", "");
            if (!colorsStr.isEmpty()) {
                String[] colorArray = colorsStr.split(",");
                for (String colorStr : colorArray) {
                    try {
                        // A malformed entry is skipped and the rest still load: "1,x,2" yields [1,
                        // 2].
                        colors.add(Integer.parseInt(colorStr));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (ClassCastException e) {
            // 存储的数据类型不符时，清除并重新开始
            e.printStackTrace();
            // A ClassCastException means the key holds a non-string value; it is removed and the
            // empty list is returned.
            prefs.edit().remove("recent_colors").apply();
        }
        return colors;
    }

    public void addColor(int color) {
        List<Integer> colors = getColors();
        // Removing an existing copy first keeps entries unique, so re-adding a colour moves it to
        // the front instead of duplicating it.
        colors.remove(Integer.valueOf(color));
        colors.add(0, color);
        // 只保留最近10个
        if (colors.size() > 10) {
            // Only the first 10, the newest, are written back, so the oldest entry drops off.
            colors = colors.subList(0, 10);
        }
        saveColors(colors);
    }

    public boolean hasColors() {
        return !getColors().isEmpty();
    }

    public void clearColors() {
        prefs.edit().remove("recent_colors").apply();
    }

    private void saveColors(List<Integer> colors) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < colors.size(); i++) {
            sb.append(colors.get(i));
            if (i < colors.size() - 1) {
                sb.append(",");
            }
        }
        prefs.edit().putString("recent_colors", sb.toString()).apply();
    }

    public static String describeColor(int colorInt) {
        if (colorInt == Color.BLACK) return "黑色";
        if (colorInt == Color.WHITE) return "白色";
        if (colorInt == Color.RED) return "红色";
        if (colorInt == Color.GREEN) return "绿色";
        if (colorInt == Color.BLUE) return "蓝色";
        if (colorInt == Color.YELLOW) return "黄色";
        if (colorInt == Color.CYAN) return "青色";
        if (colorInt == Color.MAGENTA) return "品红";
        if (colorInt == Color.GRAY) return "灰色";
        int red = Color.red(colorInt);
        int green = Color.green(colorInt);
        int blue = Color.blue(colorInt);
        // Checks run in order and the first match wins; the named constants match only by exact
        // value, so half-transparent black falls through to the ranges and ends as "#000000".
        if (red > 200 && green < 100 && blue < 100) return "红色系";
        if (red < 100 && green > 200 && blue < 100) return "绿色系";
        if (red < 100 && green < 100 && blue > 200) return "蓝色系";
        if (red > 200 && green > 200 && blue < 100) return "黄色系";
        if (red > 200 && green < 100 && blue > 200) return "紫色系";
        if (red < 100 && green > 200 && blue > 200) return "青色系";
        if (red > 150 && green > 100 && blue < 100) return "橙色系";
        // Anything matching no constant or range becomes a hex string without alpha: 0xFF336699
        // gives "#336699".
        return String.format("#%06X", (0xFFFFFF & colorInt));
    }
}
