/*
 * Reports the screen size and converts fixed dp heights to pixels with the display density,
 * rounded to the nearest pixel. For example, at density 2.75 the banner is 165 px and the feed ad
 * is 825 px.
 */
package util;

import android.content.res.Resources;

/**
 * 广告尺寸工具，尺寸均为像素
 */
public final class AdSizeUtils {

    private static final int BANNER_HEIGHT_DP = 60;
    private static final int FEED_HEIGHT_DP = 300;

    private AdSizeUtils() {
    }

    public static int getScreenWidth(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Resources res) {
        return res.getDisplayMetrics().heightPixels;
    }

    public static int getBannerAdHeight(Resources res) {
        return Math.round(BANNER_HEIGHT_DP * res.getDisplayMetrics().density);
    }

    public static int getFeedAdHeight(Resources res) {
        return Math.round(FEED_HEIGHT_DP * res.getDisplayMetrics().density);
    }
}
