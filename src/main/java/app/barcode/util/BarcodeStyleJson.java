/*
 * Converts BarcodeStyle to and from JSON through one shared Gson instance. Four nested adapters,
 * registered on that instance, write each of four enum types as the string from its getCode() and
 * read it back by matching that string against every constant, so the JSON holds codes rather than
 * enum names. Reading does not fail on an unknown code: each adapter falls back to a fixed default
 * constant. parseStyle returns null for null, blank or unparseable input, and serializeStyle
 * returns null for a null style.
 */
package app.barcode.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.alneza.barcode.model.BarcodeStyle;

import java.lang.reflect.Type;

/**
 * 条形码样式JSON序列化工具类
 * 用于将BarcodeStyle对象与JSON字符串互相转换
 */
public abstract class BarcodeStyleJson {

    /**
     * Built once when the class loads and shared by both entry points; an enum field of
     * BarcodeStyle whose type has no adapter registered here gets Gson's default enum handling
     * instead of its code.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(BarcodeStyle.ErrorCorrectionLevel.class, new ErrorCorrectionLevelAdapter())
            .registerTypeAdapter(BarcodeStyle.StyleType.class, new StyleTypeAdapter())
            .registerTypeAdapter(BarcodeStyle.DotShapeType.class, new DotShapeTypeAdapter())
            .registerTypeAdapter(BarcodeStyle.EyeStyle.class, new EyeStyleAdapter())
            .create();

    /**
     * 将BarcodeStyle对象序列化为JSON字符串
     */
    public static String serializeStyle(BarcodeStyle style) {
        if (style == null)
            return null;
        return gson.toJson(style);
    }

    /**
     * 从JSON字符串反序列化为BarcodeStyle对象
     */
    public static BarcodeStyle parseStyle(String json) {
        // Whitespace-only text such as "  " is treated like null before Gson sees it.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            // Any exception from Gson, such as for malformed JSON, is printed and turned into
            // null, the same result as for empty input, so callers cannot tell the two cases
            // apart.
            return gson.fromJson(json, BarcodeStyle.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 错误纠正级别适配器
     */
    private static class ErrorCorrectionLevelAdapter implements JsonSerializer<BarcodeStyle.ErrorCorrectionLevel>,
            JsonDeserializer<BarcodeStyle.ErrorCorrectionLevel> {

        @Override
        public JsonElement serialize(BarcodeStyle.ErrorCorrectionLevel src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // Writes the code string, not the enum name; the deserializer below reads back exactly
            // this value.
            return new JsonPrimitive(src.getCode());
        }

        @Override
        public BarcodeStyle.ErrorCorrectionLevel deserialize(JsonElement json, Type typeOfT,
                                                             JsonDeserializationContext context) {
            // Linear search over all constants; the first whose code equals the text is returned,
            // so codes are expected to be unique within the enum.
            String code = json.getAsString();
            for (BarcodeStyle.ErrorCorrectionLevel level : BarcodeStyle.ErrorCorrectionLevel.values()) {
                if (level.getCode().equals(code)) {
                    return level;
                }
            }
            // A code matching no constant loads as M instead of failing, so a stored style with an
            // unknown level still parses.
            return BarcodeStyle.ErrorCorrectionLevel.M;
        }
    }

    /**
     * 样式类型适配器
     */
    private static class StyleTypeAdapter implements JsonSerializer<BarcodeStyle.StyleType>,
            JsonDeserializer<BarcodeStyle.StyleType> {

        @Override
        public JsonElement serialize(BarcodeStyle.StyleType src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return new JsonPrimitive(src.getCode());
        }

        @Override
        public BarcodeStyle.StyleType deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) {
            String code = json.getAsString();
            for (BarcodeStyle.StyleType type : BarcodeStyle.StyleType.values()) {
                if (type.getCode().equals(code)) {
                    return type;
                }
            }
            // A code matching no constant loads as SQUARE.
            return BarcodeStyle.StyleType.SQUARE;
        }
    }

    /**
     * 点阵形状类型适配器
     */
    private static class DotShapeTypeAdapter implements JsonSerializer<BarcodeStyle.DotShapeType>,
            JsonDeserializer<BarcodeStyle.DotShapeType> {

        @Override
        public JsonElement serialize(BarcodeStyle.DotShapeType src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return new JsonPrimitive(src.getCode());
        }

        @Override
        public BarcodeStyle.DotShapeType deserialize(JsonElement json, Type typeOfT,
                                                     JsonDeserializationContext context) {
            String code = json.getAsString();
            for (BarcodeStyle.DotShapeType type : BarcodeStyle.DotShapeType.values()) {
                if (type.getCode().equals(code)) {
                    return type;
                }
            }
            // A code matching no constant loads as NORMAL.
            return BarcodeStyle.DotShapeType.NORMAL;
        }
    }

    /**
     * 定位点样式适配器
     */
    private static class EyeStyleAdapter implements JsonSerializer<BarcodeStyle.EyeStyle>,
            JsonDeserializer<BarcodeStyle.EyeStyle> {

        @Override
        public JsonElement serialize(BarcodeStyle.EyeStyle src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            return new JsonPrimitive(src.getCode());
        }

        @Override
        public BarcodeStyle.EyeStyle deserialize(JsonElement json, Type typeOfT,
                                                 JsonDeserializationContext context) {
            String code = json.getAsString();
            for (BarcodeStyle.EyeStyle eyeStyle : BarcodeStyle.EyeStyle.values()) {
                if (eyeStyle.getCode().equals(code)) {
                    return eyeStyle;
                }
            }
            // A code matching no constant loads as SQUARE; this EyeStyle default is separate from
            // the StyleType one even though both constants are named SQUARE.
            return BarcodeStyle.EyeStyle.SQUARE;
        }
    }
}
