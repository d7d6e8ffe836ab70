/*
 * Turns a text value into an Android bitmap of a linear or two-dimensional barcode. createBarcode
 * checks the type and content, asks ZXing's MultiFormatWriter for a bit matrix with no quiet zone,
 * and hands it to renderMatrix. renderMatrix scales each dark module into a filled rectangle
 * inside margins taken from the style, and can add a line of readable text through drawText.
 * createBarcodeWithContent takes that bitmap, adds extra multi-line text on one side with
 * drawEmbedContent, and scales the result back to the style width. The methods are static and
 * share no state, and the style object supplies every size, color and position.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.alneza.barcode.model.BarcodeStyle;
import com.alneza.barcode.model.BarcodeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods, so callers use it without creating an instance.
 */
public abstract class BarcodeImageGenerator {

    /**
     * Builds a bitmap of style width by style height, plus any text strip. Each matrix module
     * becomes a cellW by cellH rectangle placed inside the computed margins. The result may be
     * replaced by the copy that drawText returns.
     */
    private static Bitmap renderMatrix(BitMatrix matrix, BarcodeStyle style, String content, BarcodeType type) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int foreground = style.getForegroundColor();
        int background = style.getBackgroundColor();
        // A null type counts as a linear barcode here, so its vertical margin follows the height.
        boolean square = type != null && type.isSquareBarcode();

        // For example, width 400, height 200, matrix width 80 and margin 5 give round(400/80*5)=25
        // and round(400/50*5)=40, so baseH is 40. A linear code gets baseV round(5*200/50)=20.
        int rawH = style.getMargin();
        // 水平边距：取按矩阵宽度缩放与按参考尺寸50缩放两者中的较大值
        int baseH = Math.max(Math.round((float) style.getWidth() / matrixWidth * rawH), Math.round(style.getWidth() / 50.0f * rawH));
        // 2D 码上下边距与左右相同，其余按高度缩放
        int baseV = square ? baseH : Math.round(rawH * (style.getHeight() / 50.0f));
        // 限制最大边距不超过可用空间的一半
        int maxMarginX = Math.min(style.getWidth() / 2, style.getHeight() / 2);
        // Negative results become 0, and the horizontal margin is capped at half the smaller side.
        // With 400 by 200 the cap is 100, so 40 stays.
        baseH = Math.max(0, Math.min(baseH, maxMarginX));
        // The vertical margin is capped only by half the height.
        baseV = Math.max(0, Math.min(baseV, style.getHeight() / 2));

        // 计算条码区域（去除边距后）
        int contentW = style.getWidth() - 2 * baseH;
        // Because of the caps, either content size can end at 0, for example an even width of 100
        // with a margin of 50.
        int contentH = style.getHeight() - 2 * baseV;

        // 边距占满整个区域时，回退为几乎不留边距
        if (contentW <= 0) {
            // The fallback leaves one pixel on each side. Width 100 gives contentW 98 and baseH 1,
            // and widths of 1 or 2 give contentW 1 and baseH 0.
            contentW = Math.max(1, style.getWidth() - 2);
            baseH = (style.getWidth() - contentW) / 2;
        }
        if (contentH <= 0) {
            contentH = Math.max(1, style.getHeight() - 2);
            baseV = (style.getHeight() - contentH) / 2;
        }

        // Float cell sizes make the modules fill the content area exactly. For example, contentW
        // 320 over 80 modules gives 4.0 pixels each, while 300 gives 3.75.
        float cellW = contentW / (float) matrixWidth;
        float cellH = contentH / (float) matrixHeight;

        // Any value other than "top" puts the text below the barcode.
        String textPos = style.getTextPosition() != null ? style.getTextPosition() : "bottom";
        int topMargin = 0;
        int bottomMargin = 0;
        // Space is reserved only when text is shown and content is non-empty. The strip height is
        // the font's full height plus 24 pixels, and 8 more for square codes. A font height of 30
        // gives 54 for linear codes and 62 for square ones.
        if (style.isShowText() && content != null && (!content.isEmpty())) {
            Paint tp = new Paint();
            tp.setTextSize(style.getTextSize());
            Paint.FontMetrics m = tp.getFontMetrics();
            float h = (m.bottom - m.top) + 24f;
            int textHeight = (int) (square ? (h + 8f) : h); // 2D 码文字区域额外留白
            if ("top".equals(textPos)) {
                topMargin = textHeight;
            } else {
                bottomMargin = textHeight;
            }
        }

        // The width always equals the style width. Only the height grows, by the text strip.
        Bitmap barcodeBitmap = Bitmap.createBitmap(style.getWidth(), style.getHeight() + topMargin + bottomMargin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(barcodeBitmap);
        // The whole bitmap is filled with the background first, so unset modules and margins show
        // that color.
        canvas.drawColor(background);
        Paint paint = new Paint();
        paint.setColor(foreground);
        // With anti-aliasing off, module edges at fractional positions are not blended with the
        // background.
        paint.setAntiAlias(false);

        // When the text is on top, the barcode's first row is shifted down by the text strip.
        int top = baseV + topMargin;
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // Only set bits are drawn. Each rectangle ends where the next one starts, so runs
                // of dark modules join into solid bars.
                if (matrix.get(x, y)) {
                    float left = baseH + x * cellW;
                    float t = top + y * cellH;
                    canvas.drawRect(left, t, left + cellW, t + cellH, paint);
                }
            }
        }

        // Custom text wins if it is non-blank after trimming, but it is drawn untrimmed. The
        // barcode's top and bottom pixel rows are passed on so the text can keep its gap from
        // them.
        if (style.isShowText()) {
            String toDraw = style.getCustomText() != null && !style.getCustomText().trim().isEmpty() ? style.getCustomText() : content;
            if (toDraw != null && !toDraw.isEmpty()) {
                // drawText returns a new mutable copy, which replaces the local reference.
                barcodeBitmap = drawText(barcodeBitmap, toDraw, style, top, top + contentH, topMargin, bottomMargin, square);
            }
        }

        return barcodeBitmap;
    }

    /**
     * Rejects three types with a message that suggests alternatives. All other types, including
     * ones with no case here, return without effect.
     */
    private static void checkSupportedType(BarcodeType type) {
        switch (type) {
            case RSS_14:
                throw new IllegalArgumentException("RSS-14 格式暂不支持生成，仅支持扫描识别。\n建议使用 CODE-128 或 EAN-13 代替。");
            case RSS_EXPANDED:
                throw new IllegalArgumentException("RSS-Expanded 格式暂不支持生成，仅支持扫描识别。\n建议使用 CODE-128 或其他格式代替。");
            case MAXICODE:
                throw new IllegalArgumentException("MaxiCode 格式暂不支持生成，仅支持扫描识别。\n建议使用 DataMatrix 或 PDF417 代替。");
        }
    }

    /**
     * Splits the text on newlines and picks a bold text size that fits the chosen side. It then
     * builds a larger bitmap with a text area on that side and draws the barcode and the lines
     * into it. The position defaults to "top". An unknown position is neither horizontal nor
     * vertical, so no fitting happens, and it is laid out like "top".
     */
    private static Bitmap drawEmbedContent(Bitmap barcodeBitmap, String embedContent, BarcodeStyle style) {
        Paint embedPaint = new Paint();
        embedPaint.setColor(style.getEmbedContentColor());
        embedPaint.setAntiAlias(true);
        embedPaint.setTypeface(Typeface.DEFAULT_BOLD);

        String[] lines = embedContent.split("\n");
        String position = style.getEmbedContentPosition() != null ? style.getEmbedContentPosition() : "top";
        float baseSize = style.getEmbedContentSize();
        float estimatedTextW = 0f;
        float estimatedTextH = 0f;
        boolean isVertical = "left".equals(position) || "right".equals(position);
        boolean isHorizontal = "top".equals(position) || "bottom".equals(position);
        float adjustedTextSize = baseSize;

        // Above or below the barcode, the widest line must fit in 90% of the bitmap width. For
        // example, width 400 allows 360, so a 450-pixel line at size 40 scales to 40*360/450=32.
        if (isHorizontal) {
            float availableW = barcodeBitmap.getWidth() * 0.9f;
            embedPaint.setTextSize(adjustedTextSize);
            Paint.FontMetrics fm = embedPaint.getFontMetrics();
            float baseLineHeight = fm.bottom - fm.top;
            float lineHeight = baseLineHeight + baseLineHeight * 0.2f;
            float maxWidth = 0f;
            for (String ln : lines) {
                if (!ln.isEmpty()) {
                    float w = embedPaint.measureText(ln);
                    if (w > maxWidth) maxWidth = w;
                }
            }
            // The positive-width guard keeps the size from collapsing to zero. Empty lines are
            // skipped when measuring width.
            if (maxWidth > availableW && availableW > 0) {
                adjustedTextSize = adjustedTextSize * (availableW / maxWidth);
                embedPaint.setTextSize(adjustedTextSize);
                fm = embedPaint.getFontMetrics();
                baseLineHeight = fm.bottom - fm.top;
                lineHeight = baseLineHeight + baseLineHeight * 0.2f;
                maxWidth = 0f;
                for (String ln : lines) {
                    if (!ln.isEmpty()) {
                        float w = embedPaint.measureText(ln);
                        if (w > maxWidth) maxWidth = w;
                    }
                }
            }
        } else if (isVertical) {
            // Beside the barcode, all lines, each 1.2 times the font height, must fit in 80% of
            // the bitmap height. For example, height 300 allows 240, so three lines of 100 scale
            // the size by 0.8.
            float availableH = barcodeBitmap.getHeight() * 0.8f;
            embedPaint.setTextSize(adjustedTextSize);
            Paint.FontMetrics fm = embedPaint.getFontMetrics();
            float baseLineHeight = fm.bottom - fm.top;
            float lineHeight = baseLineHeight + baseLineHeight * 0.2f;
            float totalH = lines.length * lineHeight;
            if (totalH > availableH && availableH > 0) {
                adjustedTextSize = adjustedTextSize * (availableH / totalH);
                embedPaint.setTextSize(adjustedTextSize);
                fm = embedPaint.getFontMetrics();
                baseLineHeight = fm.bottom - fm.top;
                lineHeight = baseLineHeight + baseLineHeight * 0.2f;
            }
        }

        // The floor of 16 is applied after fitting, so on small bitmaps or with long lines the
        // text can still exceed the limits above.
        final float minSize = 16f;
        if (adjustedTextSize < minSize) {
            adjustedTextSize = minSize;
            embedPaint.setTextSize(adjustedTextSize);
            Paint.FontMetrics fm = embedPaint.getFontMetrics();
            float baseLineHeight = fm.bottom - fm.top;
            float lineHeight = baseLineHeight + baseLineHeight * 0.2f;
        }

        // Metrics are read again at the settled size, and all layout below uses these final
        // values.
        embedPaint.setTextSize(adjustedTextSize);
        Paint.FontMetrics finalFm = embedPaint.getFontMetrics();
        float finalBaseLineHeight = finalFm.bottom - finalFm.top;
        float finalLineHeight = finalBaseLineHeight + finalBaseLineHeight * 0.2f;

        // The height covers every line at 1.2 times the font height, plus 16 pixels, 8 of which
        // sit above the first line. It is used by the top, bottom and default layouts.
        int textAreaH = (int) (finalLineHeight * lines.length + 16);

        // The widest non-empty line at the final size, plus 32 pixels, gives the side area width.
        // That matches the 16-pixel inset used for left and right text.
        for (String ln : lines) {
            if (!ln.isEmpty()) {
                float w = embedPaint.measureText(ln);
                if (w > estimatedTextW) estimatedTextW = w;
            }
        }
        int textAreaW = (int) (estimatedTextW + 32f);

        int finalW;
        int finalH;
        // Top, bottom and unknown positions grow the height. Left and right grow the width, and
        // since textAreaW is at least 32 the max always picks the sum.
        if (!isVertical) {
            finalW = barcodeBitmap.getWidth();
            finalH = barcodeBitmap.getHeight() + textAreaH;
        } else {
            finalW = Math.max(barcodeBitmap.getWidth() + textAreaW, barcodeBitmap.getWidth());
            finalH = barcodeBitmap.getHeight();
        }

        Bitmap finalBitmap = Bitmap.createBitmap(finalW, finalH, Bitmap.Config.ARGB_8888);
        Canvas finalCanvas = new Canvas(finalBitmap);
        // Filling with the style background makes the added text area match the barcode's
        // background.
        finalCanvas.drawColor(style.getBackgroundColor());

        int barcodeX = 0;
        int barcodeY = 0;
        float textX = 0f;
        float textY = 0f;

        // The barcode moves down by the text height for top and the default, and right by the text
        // width for left. For bottom and right it stays at the origin.
        switch (position) {
            case "top":
                barcodeY = textAreaH;
                barcodeX = 0;
                break;
            case "bottom":
                barcodeY = 0;
                barcodeX = 0;
                break;
            case "left":
                barcodeX = textAreaW;
                barcodeY = 0;
                break;
            case "right":
                barcodeX = 0;
                barcodeY = 0;
                break;
            default:
                barcodeY = textAreaH;
                barcodeX = 0;
        }

        finalCanvas.drawBitmap(barcodeBitmap, barcodeX, barcodeY, null);

        // Each baseline is its box top minus fm.top, so glyph tops land on that box top. Empty
        // lines are not drawn but still advance by one line height, which keeps blank lines as
        // spacing.
        switch (position) {
            case "top":
                embedPaint.setTextAlign(Paint.Align.CENTER);
                textX = finalW / 2f;
                textY = 8f - finalFm.top;
                for (String line : lines) {
                    if (!line.isEmpty()) {
                        finalCanvas.drawText(line, textX, textY, embedPaint);
                    }
                    textY += finalLineHeight;
                }
                break;
            case "bottom":
                embedPaint.setTextAlign(Paint.Align.CENTER);
                textX = finalW / 2f;
                // Bottom text starts 8 pixels below the pasted barcode.
                textY = barcodeBitmap.getHeight() + 8f - finalFm.top;
                for (String line : lines) {
                    if (!line.isEmpty()) {
                        finalCanvas.drawText(line, textX, textY, embedPaint);
                    }
                    textY += finalLineHeight;
                }
                break;
            // Side text is centered vertically. For example, finalH 300 with two lines of 60
            // starts its box at 90.
            case "left":
                embedPaint.setTextAlign(Paint.Align.LEFT);
                textX = 16f;
                float totalTextHeight = finalLineHeight * lines.length;
                textY = (finalH - totalTextHeight) / 2f - finalFm.top;
                for (String line : lines) {
                    if (!line.isEmpty()) {
                        finalCanvas.drawText(line, textX, textY, embedPaint);
                    }
                    textY += finalLineHeight;
                }
                break;
            case "right":
                embedPaint.setTextAlign(Paint.Align.RIGHT);
                textX = finalW - 16f;
                float totalTextHeight2 = finalLineHeight * lines.length;
                textY = (finalH - totalTextHeight2) / 2f - finalFm.top;
                for (String line : lines) {
                    if (!line.isEmpty()) {
                        finalCanvas.drawText(line, textX, textY, embedPaint);
                    }
                    textY += finalLineHeight;
                }
                break;
            // Unknown positions draw exactly as "top" does, matching the barcode offset chosen for
            // them.
            default:
                embedPaint.setTextAlign(Paint.Align.CENTER);
                textX = finalW / 2f;
                textY = 8f - finalFm.top;
                for (String line : lines) {
                    if (!line.isEmpty()) {
                        finalCanvas.drawText(line, textX, textY, embedPaint);
                    }
                    textY += finalLineHeight;
                }
        }

        return finalBitmap;
    }

    /**
     * Draws one centered monospace line onto a mutable ARGB_8888 copy and returns that copy. The
     * baseline keeps a 12-pixel gap from the barcode's edge, then is clamped to stay 4 pixels
     * inside the bitmap.
     */
    private static Bitmap drawText(Bitmap originalBitmap, String content, BarcodeStyle style, int barcodeTop, int barcodeBottom, int topMargin, int bottomMargin, boolean square) {
        Bitmap mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        Paint textPaint = new Paint();
        textPaint.setColor(style.getTextColor());
        textPaint.setTextSize(style.getTextSize());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.MONOSPACE);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float fontBottom = metrics.bottom;
        // textTop is the ascent as a positive distance above the baseline, and textBottom is the
        // descent below it.
        float textTop = -metrics.ascent;
        float textBottom = metrics.descent;

        String textPos = style.getTextPosition() != null ? style.getTextPosition() : "bottom";

        // Text is centered on the bitmap width, so text wider than the bitmap is cut off on both
        // sides.
        float x = originalBitmap.getWidth() / 2f;
        float y;
        // For top text, the descent ends 12 pixels above the barcode. For bottom text, the ascent
        // starts 12 pixels below it.
        if ("top".equals(textPos)) {
            y = barcodeTop - 12f - textBottom;
        } else {
            y = barcodeBottom + 12f + textTop;
        }

        // For top text, the 4-pixel edge check runs last. If the glyph top would sit above 4, the
        // baseline is pushed down even if that eats into the gap.
        if ("top".equals(textPos)) {
            float actualTop = y - textTop;
            float requiredTop = barcodeTop - 12f;
            if (y + textBottom > requiredTop) {
                y = requiredTop - textBottom;
            }
            if (actualTop < 4) {
                y = 4f + textTop;
            }
        } else {
            // For example, bitmap height 254, barcodeBottom 200, textTop 22 and textBottom 6 give
            // y=234 and a glyph bottom of 240. That is within 250, so y stays. Otherwise the edge
            // clamp wins over the gap.
            float actualBottom = y + textBottom;
            float requiredBottom = barcodeBottom + 12f;
            if (y - textTop < requiredBottom) {
                y = requiredBottom + textTop;
            }
            if (actualBottom > originalBitmap.getHeight() - 4) {
                y = originalBitmap.getHeight() - 4 - textBottom;
            }
        }

        canvas.drawText(content, x, y, textPaint);
        return mutableBitmap;
    }

    /**
     * Checks run in order: empty content, then unsupported type, then per-type content rules,
     * before any encoding. Failed checks throw IllegalArgumentException, and the encoder's
     * WriterException passes through.
     */
    public static Bitmap createBarcode(String content, BarcodeType type, BarcodeStyle style) throws WriterException {
        if (TextUtils.isEmpty(content)) {
            throw new IllegalArgumentException("Content cannot be empty");
        }
        checkSupportedType(type);
        validateContent(content, type);

        BarcodeFormat format = toBarcodeFormat(type);
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // With margin 0 the matrix has no quiet zone of its own, and renderMatrix supplies the
        // margins.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix;
        try {
            // A 1×1 request returns the matrix at the writer's own minimum size, and renderMatrix
            // does all the scaling.
            matrix = writer.encode(content, format, 1, 1, hints);
        } catch (IllegalArgumentException e) {
            // An ISO-8859-1 complaint becomes a message about multibyte characters. Any other
            // UPC-E failure becomes an explanation of its digit patterns, and every other error is
            // rethrown unchanged.
            String msg = e.getMessage();
            if (msg != null && msg.contains("ISO-8859-1")) {
                throw new IllegalArgumentException(type.getDisplayName() + " 不支持中文等多字节字符，请使用英文、数字和符号");
            }
            if (type == BarcodeType.UPC_E) {
                throw new IllegalArgumentException("UPC-E 生成失败：此数字组合无法压缩为 UPC-E 格式\n" +
                        "原因：UPC-E 仅支持特定数字模式（需包含连续的0）\n" +
                        "建议：\n" +
                        "1. 尝试其他7位数字（如：0123000、0100000）\n" +
                        "2. 或改用 UPC-A 格式（11位数字，兼容性更好）");
            }
            throw e;
        }

        return renderMatrix(matrix, style, content, type);
    }

    /**
     * Embedding happens only with non-empty text and the style flag set; otherwise the plain
     * barcode comes back. The composite is scaled back to style width keeping its ratio. For
     * example, 550 by 300 becomes 400 by round(300*400/550)=218.
     */
    public static Bitmap createBarcodeWithContent(String content, BarcodeType type, BarcodeStyle style, String embedContent) throws WriterException {
        Bitmap barcodeBitmap = createBarcode(content, type, style);

        if (embedContent != null && !embedContent.isEmpty() && style.isShowEmbedContent()) {
            barcodeBitmap = drawEmbedContent(barcodeBitmap, embedContent, style);
            int targetW = style.getWidth();
            if (barcodeBitmap.getWidth() != targetW) {
                float scale = (float) targetW / barcodeBitmap.getWidth();
                int targetH = Math.round(barcodeBitmap.getHeight() * scale);
                Bitmap scaled = Bitmap.createScaledBitmap(barcodeBitmap, targetW, targetH, true);
                // The intermediate bitmap is recycled only when scaling produced a new object.
                if (scaled != barcodeBitmap && !barcodeBitmap.isRecycled()) barcodeBitmap.recycle();
                barcodeBitmap = scaled;
            }
        }

        return barcodeBitmap;
    }

    /**
     * Maps each listed type to the ZXing format of the same name. Any other type falls back to
     * CODE_128.
     */
    private static BarcodeFormat toBarcodeFormat(BarcodeType type) {
        switch (type) {
            case RSS_14:
                return BarcodeFormat.RSS_14;
            case RSS_EXPANDED:
                return BarcodeFormat.RSS_EXPANDED;
            case MAXICODE:
                return BarcodeFormat.MAXICODE;
            case EAN_13:
                return BarcodeFormat.EAN_13;
            case EAN_8:
                return BarcodeFormat.EAN_8;
            case UPC_A:
                return BarcodeFormat.UPC_A;
            case UPC_E:
                return BarcodeFormat.UPC_E;
            case ITF:
                return BarcodeFormat.ITF;
            case CODE_39:
                return BarcodeFormat.CODE_39;
            case CODABAR:
                return BarcodeFormat.CODABAR;
            case CODE_128:
                return BarcodeFormat.CODE_128;
            case CODE_93:
                return BarcodeFormat.CODE_93;
            case DATA_MATRIX:
                return BarcodeFormat.DATA_MATRIX;
            case PDF_417:
                return BarcodeFormat.PDF_417;
            case AZTEC:
                return BarcodeFormat.AZTEC;
            default:
                return BarcodeFormat.CODE_128;
        }
    }

    /**
     * Applies format rules per type before encoding, and types with no case pass unchecked.
     * Numeric formats first require digits only, then allowed lengths.
     */
    private static void validateContent(String content, BarcodeType type) {
        switch (type) {
            case EAN_13:
                if (!content.matches("\\d+")) {
                    throw new IllegalArgumentException("EAN-13只能包含数字");
                }
                // 12 digits, to which the writer appends the 13th check digit itself, or the full
                // 13 digits of a scanned code, whose check digit the writer verifies. EAN-8, UPC-A
                // and UPC-E follow the same rule with 7 or 8, 11 or 12 and 7 or 8 digits.
                if (content.length() != 12 && content.length() != 13) {
                    throw new IllegalArgumentException("EAN-13必须是12位数字（系统自动生成第13位校验位）");
                }
                break;
            case EAN_8:
                if (!content.matches("\\d+")) {
                    throw new IllegalArgumentException("EAN-8只能包含数字");
                }
                if (content.length() != 7 && content.length() != 8) {
                    throw new IllegalArgumentException("EAN-8必须是7位数字（系统自动生成第8位校验位）");
                }
                break;
            case UPC_A:
                if (!content.matches("\\d+")) {
                    throw new IllegalArgumentException("UPC-A只能包含数字");
                }
                if (content.length() != 11 && content.length() != 12) {
                    throw new IllegalArgumentException("UPC-A必须是11位数字（系统自动生成第12位校验位）");
                }
                break;
            case UPC_E:
                if (!content.matches("\\d+")) {
                    throw new IllegalArgumentException("UPC-E只能包含数字");
                }
                if (content.length() != 7 && content.length() != 8) {
                    throw new IllegalArgumentException("UPC-E必须是7位数字（如：0123000），系统自动生成第8位校验位\n注意：仅支持特定数字组合，建议使用UPC-A");
                }
                break;
            case ITF:
                if (!content.matches("\\d+")) {
                    throw new IllegalArgumentException("ITF只能包含数字");
                }
                // ITF encodes digits in pairs, so the length must be even. For example, "1234"
                // passes and "123" fails.
                if (content.length() % 2 != 0) {
                    throw new IllegalArgumentException("ITF必须是偶数位数字（2、4、6、8...位）");
                }
                if (content.length() < 2) {
                    throw new IllegalArgumentException("ITF至少需要2位数字");
                }
                break;
            case CODE_39:
                // Lowercase letters fail here, so "abc" must be supplied as "ABC".
                if (!content.matches("[A-Z0-9\\-. $/+%]+")) {
                    throw new IllegalArgumentException("CODE-39仅支持：大写字母A-Z、数字0-9、符号(- . $ / + % 空格)");
                }
                if (content.length() < 1) {
                    throw new IllegalArgumentException("CODE-39内容不能为空");
                }
                break;
            case CODABAR:
                // Allowed characters are digits, - $ : / . + and the letters A to D. At least two
                // characters are required.
                if (!content.matches("[0-9\\-$:/.+ABCD]+")) {
                    throw new IllegalArgumentException("Codabar仅支持：数字0-9、符号(- $ : / . +)、字母A-D");
                }
                if (content.length() < 2) {
                    throw new IllegalArgumentException("Codabar至少需要2个字符");
                }
                break;
            case CODE_128:
                if (content.isEmpty()) {
                    throw new IllegalArgumentException("CODE-128内容不能为空");
                }
                for (char c : content.toCharArray()) {
                    // Control characters below 32 are rejected except tab, line feed and carriage
                    // return. For example, U+0007 fails while "\t" passes, and characters from 32
                    // upward, including non-ASCII ones, are not checked here.
                    if (c < 32 && c != '\t' && c != '\n' && c != '\r') {
                        throw new IllegalArgumentException("CODE-128不支持不可打印字符");
                    }
                }
                break;
            default:
                break;
        }
    }
}
