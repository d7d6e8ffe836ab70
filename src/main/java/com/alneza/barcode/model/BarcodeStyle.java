/*
 * Holds the settings for drawing a barcode: colors, size, margin, error-correction level, dot and
 * eye shapes, caption and embedded-content text, logo appearance, and optional multi-color and
 * gradient fills. Each value lives in a private field whose default is set at declaration, and it
 * is read and written through plain getters and setters. Some setters clamp numbers to a fixed
 * range and setTextPosition accepts only two values; the rest store whatever they are given,
 * including null for enum and string fields. Four nested enums each pair a constant with a code
 * string and a display name.
 */
package com.alneza.barcode.model;

/**
 * 条码样式模型
 */
public class BarcodeStyle {
    // 基础样式
    public enum StyleType {
        /**
         * Each constant's code equals its own name, so valueOf(code) returns the same constant;
         * this also holds for DotShapeType, EyeStyle and ErrorCorrectionLevel.
         */
        SQUARE("SQUARE", "方块"),
        DOT("DOT", "圆点"),
        LINE("LINE", "线条");
        
        /**
         * code is the value to look up and compare by; displayName is text for showing to users.
         */
        private final String code;
        private final String displayName;
        
        StyleType(String code, String displayName) {
            this.code = code;
            this.displayName = displayName;
        }
        
        public String getCode() {
            return code;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    // 扩展点阵样式
    public enum DotShapeType {
        NORMAL("NORMAL", "普通"),              // 普通矩形点
        ROUNDED_SQUARE("ROUNDED_SQUARE", "圆角方形"),  // 圆角方形点
        CIRCLE("CIRCLE", "圆形"),              // 圆形点
        DIAMOND("DIAMOND", "菱形"),            // 菱形点
        TRIANGLE_UP("TRIANGLE_UP", "向上三角"),    // 向上三角
        TRIANGLE_DOWN("TRIANGLE_DOWN", "向下三角"), // 向下三角
        HEXAGON("HEXAGON", "六边形"),          // 六边形点
        PENTAGON("PENTAGON", "五边形"),         // 五边形点
        STAR5("STAR5", "五角星"),              // 五角星点
        STAR6("STAR6", "六角星"),              // 六角星点
        WATERDROP("WATERDROP", "水滴"),        // 水滴形
        TEARDROP("TEARDROP", "倒水滴"),       // 倒水滴形
        LEAF("LEAF", "叶片"),                  // 叶片形
        HEART("HEART", "心形"),                // 心形点
        CROSS("CROSS", "十字"),                // 十字形
        PLUS("PLUS", "加号"),                  // 加号形
        RING("RING", "环形"),                  // 环形点
        HOLLOW_SQUARE("HOLLOW_SQUARE", "中空方块"), // 中空方块
        PILL("PILL", "长圆"),                 // 胶囊形状
        NOTCH("NOTCH", "缺口方"),              // 带缺口的方形
        WAVE("WAVE", "波浪"),                 // 波浪形
        LIQUID("LIQUID", "液态"),             // 液态形
        TILE("TILE", "瓷砖"),                  // 瓷砖形
        /**
         * RHOMBUS has the same display name as DIAMOND, so a display name does not identify a
         * single shape; match on code instead.
         */
        RHOMBUS("RHOMBUS", "菱形"),           // 菱形
        SMALL_DOT("SMALL_DOT", "小圆点"),       // 小圆点
        LARGE_DOT("LARGE_DOT", "大圆点"),       // 大圆点
        SMALL_SQUARE("SMALL_SQUARE", "小方点"),  // 小方点
        HORIZONTAL_STRIPE("HORIZONTAL_STRIPE", "横向条纹"); // 横向条纹
        
        private final String code;
        private final String displayName;
        
        DotShapeType(String code, String displayName) {
            this.code = code;
            this.displayName = displayName;
        }
        
        public String getCode() {
            return code;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    // 定位点样式
    public enum EyeStyle {
        SQUARE("SQUARE", "方形"),
        CIRCLE("CIRCLE", "圆形"),
        ROUNDED_SQUARE("ROUNDED_SQUARE", "圆角方形"),
        DIAMOND("DIAMOND", "菱形"),
        STAR("STAR", "星形"),
        HEXAGON("HEXAGON", "六边形"),
        OCTAGON("OCTAGON", "八边形"),
        D_SHAPE("D_SHAPE", "D形");
        
        private final String code;
        private final String displayName;
        
        EyeStyle(String code, String displayName) {
            this.code = code;
            this.displayName = displayName;
        }
        
        public String getCode() {
            return code;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * A new instance starts black on white at 800 by 300, with margin 4, corner radius 0 and
     * error-correction level M, until setters change these values.
     */
    private int foregroundColor = android.graphics.Color.BLACK;
    private int backgroundColor = android.graphics.Color.WHITE;
    private int width = 800;
    private int height = 300;
    private int cornerRadius = 0;
    private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.M;
    private StyleType styleType = StyleType.SQUARE;
    private int margin = 4;
    private boolean showText = false;
    private int textSize = 32;
    private int textColor = android.graphics.Color.BLACK;
    /**
     * The default matches the fallback in setTextPosition, so a rejected value and an untouched
     * style read the same.
     */
    private String textPosition = "bottom";
    /**
     * Null until set. builtinLogoName and logoPath are independent: no setter clears one when the
     * other is set, so both can be non-null at once.
     */
    private String logoPath;
    private String eyeImagePath;
    private String builtinLogoName;  // 内置logo名称
    /**
     * Not updated by setLogoPath; it changes only through its own setter.
     */
    private String lastUsedLogoPath;
    private String customText;
    private boolean showEmbedContent = false;
    /**
     * Unlike textPosition, this string is stored unchecked by its setter, so any value, null
     * included, can end up here.
     */
    private String embedContentPosition = "top";
    /**
     * The default of 28 lies inside the 16 to 500 range that setEmbedContentSize enforces.
     */
    private int embedContentSize = 28;
    private int embedContentColor = android.graphics.Color.BLACK;
    
    // 扩展点阵样式
    private DotShapeType dotShapeType = DotShapeType.NORMAL;
    
    // 定位点样式
    private EyeStyle eyeStyle = EyeStyle.SQUARE;
    /**
     * The three eye colors and the eye border color all default to black, the same as
     * foregroundColor.
     */
    private int eyeColorTopLeft = android.graphics.Color.BLACK;      // 左上角定位点颜色
    private int eyeColorTopRight = android.graphics.Color.BLACK;     // 右上角定位点颜色
    private int eyeColorBottomLeft = android.graphics.Color.BLACK;   // 左下角定位点颜色
    private int eyeBorderColor = android.graphics.Color.BLACK;       // 定位点框颜色
    private boolean useImageFillEye = false;                          // 是否用照片填充定位点

    /**
     * Ranges set by the setters are 0 to 0.2 for corner radius, 0 to 0.05 for padding, 0.1 to 0.2
     * for size, 0 to 255 for opacity, 0 to 0.01 for border width and 0 to 0.02 for shadow radius;
     * every declared default falls inside its range.
     */
    private float logoCornerRadius = 0f;
    private boolean logoHasWhiteBackground = false;
    private float logoBackgroundPadding = 0f;
    private float logoSize = 0.15f;
    private int logoOpacity = 255;
    private boolean logoHasBorder = false;
    private int logoBorderColor = android.graphics.Color.BLACK;
    private float logoBorderWidth = 0.002f;
    private boolean logoHasShadow = false;
    private int logoShadowColor = android.graphics.Color.BLACK;
    private float logoShadowRadius = 0.005f;
    /**
     * The shadow offsets are the only logo numbers with no clamp, so any float, negative ones
     * included, is kept.
     */
    private float logoShadowDx = 0.002f;
    private float logoShadowDy = 0.002f;
    /**
     * Defaults to white like backgroundColor; logoHasWhiteBackground is a separate flag that
     * starts false.
     */
    private int logoBackgroundColor = android.graphics.Color.WHITE;
    
    // 多色模块配置
    private boolean enableMultiColor = false;
    /**
     * All four quadrant colors default to black like foregroundColor, and enableMultiColor starts
     * false.
     */
    private int multiColorTopLeft = android.graphics.Color.BLACK;      // 左上区域颜色
    private int multiColorTopRight = android.graphics.Color.BLACK;     // 右上区域颜色
    private int multiColorBottomLeft = android.graphics.Color.BLACK;   // 左下区域颜色
    private int multiColorBottomRight = android.graphics.Color.BLACK;  // 右下区域颜色
    
    // 过渡渐变配置
    private boolean enableGradient = false;
    /**
     * Both gradient ends default to black, so both must be set for the two ends to differ.
     */
    private int gradientStartColor = android.graphics.Color.BLACK;     // 渐变起始颜色
    private int gradientEndColor = android.graphics.Color.BLACK;       // 渐变结束颜色
    /**
     * A free-form string that setGradientDirection stores as given; no value is checked here.
     */
    private String gradientDirection = "horizontal";                   // 渐变方向
    /**
     * Both centers start at 0.5, mid-way in the 0 to 1 range their setters enforce.
     */
    private float gradientCenterX = 0.5f;                              // 方向渐变中心点X坐标(0.0-1.0)
    private float gradientCenterY = 0.5f;                              // 方向渐变中心点Y坐标(0.0-1.0)
    /**
     * The default of 1.0 lies inside the 0.3 to 3.0 range setGradientRadius enforces.
     */
    private float gradientRadius = 1.0f;                               // 方向渐变半径(0.3-3.0)

    public enum ErrorCorrectionLevel {
        L("L", "低 (7%)"),
        M("M", "中 (15%)"),
        Q("Q", "较高 (25%)"),
        H("H", "高 (30%)");

        private final String code;
        private final String displayName;

        ErrorCorrectionLevel(String code, String displayName) {
            this.code = code;
            this.displayName = displayName;
        }

        public String getCode() {
            return code;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getBuiltinLogoName() {
        return builtinLogoName;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public String getCustomText() {
        return customText;
    }

    // 扩展点阵样式 Getter/Setter
    public DotShapeType getDotShapeType() {
        return dotShapeType;
    }

    public int getEmbedContentColor() {
        return embedContentColor;
    }

    public String getEmbedContentPosition() {
        return embedContentPosition;
    }

    public int getEmbedContentSize() {
        return embedContentSize;
    }

    public ErrorCorrectionLevel getErrorCorrectionLevel() {
        return errorCorrectionLevel;
    }

    public int getEyeBorderColor() {
        return eyeBorderColor;
    }

    public int getEyeColorBottomLeft() {
        return eyeColorBottomLeft;
    }

    // 定位点样式 Getter/Setter
    public int getEyeColorTopLeft() {
        return eyeColorTopLeft;
    }

    public int getEyeColorTopRight() {
        return eyeColorTopRight;
    }

    public String getEyeImagePath() {
        return eyeImagePath;
    }

    public EyeStyle getEyeStyle() {
        return eyeStyle;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public float getGradientCenterX() {
        return gradientCenterX;
    }

    public float getGradientCenterY() {
        return gradientCenterY;
    }

    public String getGradientDirection() {
        return gradientDirection;
    }

    public int getGradientEndColor() {
        return gradientEndColor;
    }

    public float getGradientRadius() {
        return gradientRadius;
    }

    public int getGradientStartColor() {
        return gradientStartColor;
    }

    public int getHeight() {
        return height;
    }

    public String getLastUsedLogoPath() {
        return lastUsedLogoPath;
    }

    public int getLogoBackgroundColor() {
        return logoBackgroundColor;
    }

    public float getLogoBackgroundPadding() {
        return logoBackgroundPadding;
    }

    public int getLogoBorderColor() {
        return logoBorderColor;
    }

    public float getLogoBorderWidth() {
        return logoBorderWidth;
    }

    public float getLogoCornerRadius() {
        return logoCornerRadius;
    }

    /**
     * Always between 0 and 255, because the default is 255 and the setter clamps to that range.
     */
    public int getLogoOpacity() {
        return logoOpacity;
    }

    // Logo相关 Getter/Setter
    public String getLogoPath() {
        return logoPath;
    }

    public int getLogoShadowColor() {
        return logoShadowColor;
    }

    public float getLogoShadowDx() {
        return logoShadowDx;
    }

    public float getLogoShadowDy() {
        return logoShadowDy;
    }

    public float getLogoShadowRadius() {
        return logoShadowRadius;
    }

    /**
     * Always between 0.1 and 0.2, from either the 0.15 default or the clamp in setLogoSize.
     */
    public float getLogoSize() {
        return logoSize;
    }

    public int getMargin() {
        return margin;
    }

    public int getMultiColorBottomLeft() {
        return multiColorBottomLeft;
    }

    public int getMultiColorBottomRight() {
        return multiColorBottomRight;
    }

    // 多色模块 Getter/Setter
    public int getMultiColorTopLeft() {
        return multiColorTopLeft;
    }

    public int getMultiColorTopRight() {
        return multiColorTopRight;
    }

    // 基本属性 Getter/Setter
    public StyleType getStyleType() {
        return styleType;
    }

    // 文本相关 Getter/Setter
    public int getTextColor() {
        return textColor;
    }

    public String getTextPosition() {
        // Returns only top or bottom, since neither the default nor the setter allows anything
        // else.
        return textPosition;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getWidth() {
        return width;
    }

    public boolean isEnableGradient() {
        return enableGradient;
    }

    public boolean isEnableMultiColor() {
        return enableMultiColor;
    }

    public boolean isLogoHasBorder() {
        return logoHasBorder;
    }

    public boolean isLogoHasShadow() {
        return logoHasShadow;
    }

    public boolean isLogoHasWhiteBackground() {
        return logoHasWhiteBackground;
    }

    public boolean isShowEmbedContent() {
        return showEmbedContent;
    }

    public boolean isShowText() {
        return showText;
    }

    public boolean isUseImageFillEye() {
        return useImageFillEye;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBuiltinLogoName(String builtinLogoName) {
        this.builtinLogoName = builtinLogoName;
    }

    public void setCornerRadius(int cornerRadius) {
        // Clamps to 0 to 500: -10 becomes 0 and 720 becomes 500.
        this.cornerRadius = Math.max(0, Math.min(500, cornerRadius));
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    public void setDotShapeType(DotShapeType dotShapeType) {
        this.dotShapeType = dotShapeType;
    }

    public void setEmbedContentColor(int embedContentColor) {
        this.embedContentColor = embedContentColor;
    }

    public void setEmbedContentPosition(String embedContentPosition) {
        this.embedContentPosition = embedContentPosition;
    }

    public void setEmbedContentSize(int embedContentSize) {
        // Clamps to 16 to 500: 10 is stored as 16 and 600 as 500.
        this.embedContentSize = Math.max(16, Math.min(500, embedContentSize));
    }

    public void setEnableGradient(boolean enableGradient) {
        this.enableGradient = enableGradient;
    }

    public void setEnableMultiColor(boolean enableMultiColor) {
        this.enableMultiColor = enableMultiColor;
    }

    public void setErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel) {
        // Stores null as given; like the other enum setters, it does not replace null with a
        // default.
        this.errorCorrectionLevel = errorCorrectionLevel;
    }

    public void setEyeBorderColor(int eyeBorderColor) {
        this.eyeBorderColor = eyeBorderColor;
    }

    public void setEyeColorBottomLeft(int eyeColorBottomLeft) {
        this.eyeColorBottomLeft = eyeColorBottomLeft;
    }

    public void setEyeColorTopLeft(int eyeColorTopLeft) {
        this.eyeColorTopLeft = eyeColorTopLeft;
    }

    public void setEyeColorTopRight(int eyeColorTopRight) {
        this.eyeColorTopRight = eyeColorTopRight;
    }

    public void setEyeImagePath(String eyeImagePath) {
        this.eyeImagePath = eyeImagePath;
    }

    public void setEyeStyle(EyeStyle eyeStyle) {
        this.eyeStyle = eyeStyle;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setGradientCenterX(float gradientCenterX) {
        // Keeps the center in 0 to 1: 1.4 becomes 1.0 and -0.2 becomes 0. A NaN argument passes
        // through both Math calls and is stored as NaN.
        this.gradientCenterX = Math.max(0f, Math.min(1f, gradientCenterX));
    }

    public void setGradientCenterY(float gradientCenterY) {
        // The same 0 to 1 clamp as setGradientCenterX.
        this.gradientCenterY = Math.max(0f, Math.min(1f, gradientCenterY));
    }

    public void setGradientDirection(String gradientDirection) {
        this.gradientDirection = gradientDirection;
    }

    public void setGradientEndColor(int gradientEndColor) {
        this.gradientEndColor = gradientEndColor;
    }

    public void setGradientRadius(float gradientRadius) {
        // Clamps to 0.3 to 3.0: 0.1 is stored as 0.3 and 5 as 3.0.
        this.gradientRadius = Math.max(0.3f, Math.min(3.0f, gradientRadius));
    }

    public void setGradientStartColor(int gradientStartColor) {
        this.gradientStartColor = gradientStartColor;
    }

    public void setHeight(int height) {
        // No range check, so zero or negative heights are stored as given.
        this.height = height;
    }

    public void setLastUsedLogoPath(String lastUsedLogoPath) {
        this.lastUsedLogoPath = lastUsedLogoPath;
    }

    public void setLogoBackgroundColor(int logoBackgroundColor) {
        this.logoBackgroundColor = logoBackgroundColor;
    }

    public void setLogoBackgroundPadding(float logoBackgroundPadding) {
        // Clamps to 0 to 0.05: 0.08 becomes 0.05.
        this.logoBackgroundPadding = Math.max(0f, Math.min(0.05f, logoBackgroundPadding));
    }

    public void setLogoBorderColor(int logoBorderColor) {
        this.logoBorderColor = logoBorderColor;
    }

    public void setLogoBorderWidth(float logoBorderWidth) {
        // Clamps to 0 to 0.01: 0.02 becomes 0.01.
        this.logoBorderWidth = Math.max(0f, Math.min(0.01f, logoBorderWidth));
    }

    public void setLogoCornerRadius(float logoCornerRadius) {
        // Clamps to 0 to 0.2: 0.3 becomes 0.2.
        this.logoCornerRadius = Math.max(0f, Math.min(0.2f, logoCornerRadius));
    }

    public void setLogoHasBorder(boolean logoHasBorder) {
        this.logoHasBorder = logoHasBorder;
    }

    public void setLogoHasShadow(boolean logoHasShadow) {
        this.logoHasShadow = logoHasShadow;
    }

    public void setLogoHasWhiteBackground(boolean logoHasWhiteBackground) {
        this.logoHasWhiteBackground = logoHasWhiteBackground;
    }

    public void setLogoOpacity(int logoOpacity) {
        // Clamps to 0 to 255: 300 becomes 255 and -1 becomes 0.
        this.logoOpacity = Math.max(0, Math.min(255, logoOpacity));
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setLogoShadowColor(int logoShadowColor) {
        this.logoShadowColor = logoShadowColor;
    }

    public void setLogoShadowDx(float logoShadowDx) {
        // Stored unclamped, unlike the shadow radius.
        this.logoShadowDx = logoShadowDx;
    }

    public void setLogoShadowDy(float logoShadowDy) {
        this.logoShadowDy = logoShadowDy;
    }

    public void setLogoShadowRadius(float logoShadowRadius) {
        // Clamps to 0 to 0.02: 0.05 becomes 0.02.
        this.logoShadowRadius = Math.max(0f, Math.min(0.02f, logoShadowRadius));
    }

    public void setLogoSize(float logoSize) {
        // Clamps to 0.1 to 0.2: 0.05 becomes 0.1 and 0.5 becomes 0.2.
        this.logoSize = Math.max(0.1f, Math.min(0.2f, logoSize));
    }

    public void setMargin(int margin) {
        // No range check, so a negative margin is stored as given.
        this.margin = margin;
    }

    public void setMultiColorBottomLeft(int multiColorBottomLeft) {
        this.multiColorBottomLeft = multiColorBottomLeft;
    }

    public void setMultiColorBottomRight(int multiColorBottomRight) {
        this.multiColorBottomRight = multiColorBottomRight;
    }

    public void setMultiColorTopLeft(int multiColorTopLeft) {
        this.multiColorTopLeft = multiColorTopLeft;
    }

    public void setMultiColorTopRight(int multiColorTopRight) {
        this.multiColorTopRight = multiColorTopRight;
    }

    public void setShowEmbedContent(boolean showEmbedContent) {
        this.showEmbedContent = showEmbedContent;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setStyleType(StyleType styleType) {
        this.styleType = styleType;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextPosition(String textPosition) {
        // Only exact, case-sensitive top or bottom are kept; null, Top, center or any other value
        // becomes bottom.
        if (textPosition != null && (textPosition.equals("top") || textPosition.equals("bottom"))) {
            this.textPosition = textPosition;
        } else {
            this.textPosition = "bottom";
        }
    }

    public void setTextSize(int textSize) {
        // No range check, unlike embedContentSize, which is clamped to 16 to 500.
        this.textSize = textSize;
    }

    public void setUseImageFillEye(boolean useImageFillEye) {
        this.useImageFillEye = useImageFillEye;
    }

    public void setWidth(int width) {
        // Like setHeight, stores the value without any check.
        this.width = width;
    }
}
