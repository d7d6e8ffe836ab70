/*
 * Finds the content area of a bitmap by comparing pixels against the colour at (0, 0), taken as
 * the background, and returns a cropped copy that keeps a padding margin around it.
 * trimHorizontalBy scans only columns, so height is kept; trimAroundBy also scans rows. Both test
 * every scanInterval-th pixel along a line rather than every pixel, and both return null when the
 * input is null or recycled, when no side would lose more than the margin, or when createBitmap
 * throws, so a null result means keep the original. The two short methods pass a minimum padding
 * of 8 pixels.
 */
package app.barcode.util;

import android.graphics.Bitmap;

/**
 * 位图裁剪工具类
 * 提供通用的白边裁剪和边距裁剪功能
 */
public abstract class BitmapCropper {

    /**
     * 裁剪水平方向的白边
     * 只检测左右两边的白边（适用于扁平图片如条形码）
     *
     * @param bitmap 原始位图
     * @param dpi 当前DPI（用于计算裁剪边距）
     * @return 裁剪后的位图，如果无需裁剪或失败返回null
     */
    public static Bitmap trimHorizontal(Bitmap bitmap, int dpi) {
        return trimHorizontalBy(bitmap, dpi, 8);
    }

    /**
     * 裁剪水平方向的白边（带最小边距保护）
     *
     * @param bitmap 原始位图
     * @param dpi 当前DPI
     * @param minPixels 最小保留像素数（保护样式边距不被裁剪）
     * @return 裁剪后的位图，如果无需裁剪或失败返回null
     */
    public static Bitmap trimHorizontalBy(Bitmap bitmap, int dpi, int minPixels) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Comparison is exact ARGB equality, so a pixel that differs only slightly from the corner
        // colour, for example from anti-aliasing or compression, counts as content.
        int bgColor = bitmap.getPixel(0, 0);

        // 动态扫描间隔
        int scanInterval = Math.max(1, height / 50);

        // 从左侧查找非背景色列
        int leftBorder = 0;
        for (int x = 0; x < width; x++) {
            boolean columnHasNonBackground = false;
            for (int y = 0; y < height; y += scanInterval) {
                if (bitmap.getPixel(x, y) != bgColor) {
                    columnHasNonBackground = true;
                    break;
                }
            }
            if (columnHasNonBackground) {
                leftBorder = x;
                break;
            }
        }

        // 从右侧查找非背景色列
        int rightBorder = width - 1;
        for (int x = width - 1; x >= 0; x--) {
            boolean columnHasNonBackground = false;
            for (int y = 0; y < height; y += scanInterval) {
                if (bitmap.getPixel(x, y) != bgColor) {
                    columnHasNonBackground = true;
                    break;
                }
            }
            if (columnHasNonBackground) {
                rightBorder = x;
                break;
            }
        }

        // 固定保留边距（保护样式边框）
        int margin = Math.max(dpi * 10, minPixels);

        // Padding is clamped to the bitmap bounds so the crop rectangle always lies inside the
        // source.
        int newLeft = Math.max(0, leftBorder - margin);
        int newRight = Math.min(width - 1, rightBorder + margin);
        int newWidth = newRight - newLeft + 1;

        // A crop happens only when at least one side would shed more than margin pixels. Example:
        // width 1000, margin 30, content in columns 100 to 899 gives newLeft 70 and newRight 929;
        // 70 > 30, so an 860-pixel-wide copy is returned.
        if (newLeft > margin || newRight < width - margin - 1) {
            try {
                return Bitmap.createBitmap(bitmap, newLeft, 0, newWidth, height);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // Null here means no trim worth doing, not an error.
        return null;
    }

    /**
     * 裁剪四周的白边
     *
     * @param bitmap 原始位图
     * @param dpi 当前DPI（用于计算裁剪边距）
     * @return 裁剪后的位图，如果无需裁剪或失败返回null
     */
    public static Bitmap trimAround(Bitmap bitmap, int dpi) {
        return trimAroundBy(bitmap, dpi, 8);
    }

    /**
     * 裁剪四周的白边（带最小边距保护）
     *
     * @param bitmap 原始位图
     * @param dpi 当前DPI
     * @param minPixels 最小保留像素数（保护样式边距不被裁剪）
     * @return 裁剪后的位图，如果无需裁剪或失败返回null
     */
    public static Bitmap trimAroundBy(Bitmap bitmap, int dpi, int minPixels) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bgColor = bitmap.getPixel(0, 0);

        // 动态扫描间隔
        int scanInterval = Math.max(1, Math.min(width, height) / 50);

        // 从左侧查找非背景色列
        int leftBorder = 0;
        for (int x = 0; x < width; x++) {
            boolean columnHasNonBackground = false;
            for (int y = 0; y < height; y += scanInterval) {
                if (bitmap.getPixel(x, y) != bgColor) {
                    columnHasNonBackground = true;
                    break;
                }
            }
            if (columnHasNonBackground) {
                leftBorder = x;
                break;
            }
        }

        // 从右侧查找非背景色列
        int rightBorder = width - 1;
        for (int x = width - 1; x >= 0; x--) {
            boolean columnHasNonBackground = false;
            for (int y = 0; y < height; y += scanInterval) {
                if (bitmap.getPixel(x, y) != bgColor) {
                    columnHasNonBackground = true;
                    break;
                }
            }
            if (columnHasNonBackground) {
                rightBorder = x;
                break;
            }
        }

        // 从上方查找非背景色行
        int topBorder = 0;
        // Row scans mirror the column scans, stepping along x by the same interval.
        for (int y = 0; y < height; y++) {
            boolean rowHasNonBackground = false;
            for (int x = 0; x < width; x += scanInterval) {
                if (bitmap.getPixel(x, y) != bgColor) {
                    rowHasNonBackground = true;
                    break;
                }
            }
            if (rowHasNonBackground) {
                topBorder = y;
                break;
            }
        }

        // 从下方查找非背景色行
        int bottomBorder = height - 1;
        for (int y = height - 1; y >= 0; y--) {
            boolean rowHasNonBackground = false;
            for (int x = 0; x < width; x += scanInterval) {
                if (bitmap.getPixel(x, y) != bgColor) {
                    rowHasNonBackground = true;
                    break;
                }
            }
            if (rowHasNonBackground) {
                bottomBorder = y;
                break;
            }
        }

        // 固定保留边距（保护样式边框）
        int margin = Math.max(dpi * 10, minPixels);

        int newLeft = Math.max(0, leftBorder - margin);
        int newRight = Math.min(width - 1, rightBorder + margin);
        int newTop = Math.max(0, topBorder - margin);
        int newBottom = Math.min(height - 1, bottomBorder + margin);

        int newWidth = newRight - newLeft + 1;
        int newHeight = newBottom - newTop + 1;

        // If any single side trims past the margin, all four sides are cropped to the padded box
        // together.
        if (newLeft > margin || newRight < width - margin - 1 ||
                newTop > margin || newBottom < height - margin - 1) {
            try {
                return Bitmap.createBitmap(bitmap, newLeft, newTop, newWidth, newHeight);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }
}
