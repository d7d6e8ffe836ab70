/*
 * Turns text into a styled QR code bitmap. encodeQrCode asks ZXing's QRCodeWriter for a BitMatrix,
 * renderMatrix stretches it onto a canvas of the style's width and height, and drawModules paints
 * every set cell with a chosen shape in one colour, a linear or radial gradient, or per-quadrant
 * colours. The result may then pass through overlayLogo, which layers a padded background, blurred
 * shadow, rounded logo and border at the centre, and through appendText, which builds a larger
 * bitmap with a caption above or below. Each stage returns a new bitmap or hands its input back
 * unchanged, and every setting is read from one BarcodeStyle.
 */
package app.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.alneza.barcode.model.BarcodeStyle;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码及Logo绘制
 */
public abstract class BarcodeRenderer {
    // ====== 二维码Logo叠加 ======
    /**
     * 在二维码中心叠加Logo图片，适配圆角、阴影和白底
     * @param qrBitmap 二维码位图
     * @param style 样式对象
     * @return 叠加后的位图
     */
    private static Bitmap overlayLogo(Bitmap qrBitmap, BarcodeStyle style) {
        String logoPath = style.getLogoPath();
        // No path returns the input bitmap untouched, so callers can always use the return value
        // in place of what they passed.
        if (TextUtils.isEmpty(logoPath)) return qrBitmap;
        try {
            Bitmap logoBitmap = BitmapFactory.decodeFile(logoPath);
            // decodeFile gives null for a missing or undecodable file, which also leaves the code
            // as it was.
            if (logoBitmap == null) return qrBitmap;
            int qrWidth = qrBitmap.getWidth();
            int qrHeight = qrBitmap.getHeight();
            float logoSizeRatio = style.getLogoSize();
            // A ratio of zero or below falls back to 15%, and the cap below then limits any ratio
            // to 20%.
            if (logoSizeRatio <= 0) logoSizeRatio = 0.15f;
            // Logo 最大占二维码边长的 20%
            logoSizeRatio = Math.min(logoSizeRatio, 0.2f);

            // 计算logo尺寸（基于二维码边长动态缩放）
            int minSide = Math.min(qrWidth, qrHeight);
            // Example: a 580-px code with ratio 0.15 gives an 87-px logo; the cast truncates any
            // fraction.
            int logoSize = (int) (minSide * logoSizeRatio);

            style.getErrorCorrectionLevel();

            // The logo is forced into a square of that size whatever its source aspect ratio, with
            // filtering on.
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoBitmap, logoSize, logoSize, true);
            // Drawing onto a fresh copy leaves qrBitmap unmodified; the layers are then painted
            // over it in order: background, shadow, logo, border.
            Bitmap resultBitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // Float division keeps an odd size difference split evenly on both sides of the logo.
            float left = (qrWidth - logoSize) / 2f;
            float top = (qrHeight - logoSize) / 2f;

            // Logo 底色背景（圆角或直角）
            if (style.isLogoHasWhiteBackground()) {
                float bgPaddingRatio = style.getLogoBackgroundPadding();
                int bgPadding = (int) (Math.min(qrWidth, qrHeight) * bgPaddingRatio);
                // Padding is a fraction of the shorter side added on both edges; e.g. ratio 0.02
                // on 580 px gives 11 px, so an 87-px logo sits on a centred 109-px square.
                int bgSize = logoSize + bgPadding * 2;
                float bgLeft = (qrWidth - bgSize) / 2f;
                float bgTop = (qrHeight - bgSize) / 2f;

                Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                bgPaint.setColor(style.getLogoBackgroundColor());

                // Logo背景圆角
                float logoCornerRatio = style.getLogoCornerRadius();
                // The same corner ratio drives this background and the logo, shadow and border
                // below, so all of them use one radius while the background is larger.
                float logoCornerRadius = Math.min(qrWidth, qrHeight) * logoCornerRatio;

                // 绘制背景矩形
                if (logoCornerRadius > 0) {
                    RectF bgRect = new RectF(bgLeft, bgTop, bgLeft + bgSize, bgTop + bgSize);
                    canvas.drawRoundRect(bgRect, logoCornerRadius, logoCornerRadius, bgPaint);
                } else {
                    canvas.drawRect(bgLeft, bgTop, bgLeft + bgSize, bgTop + bgSize, bgPaint);
                }
            }

            // Logo绘制（带透明度）
            Paint logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int opacity = style.getLogoOpacity();
            // A new Paint is fully opaque, so alpha is only set when the style asks for some
            // transparency.
            if (opacity < 255) {
                logoPaint.setAlpha(opacity);
            }

            // Logo圆角处理
            float cornerRatio = style.getLogoCornerRadius();
            float cornerRadius = Math.min(qrWidth, qrHeight) * cornerRatio;

            // Logo阴影效果
            if (style.isLogoHasShadow()) {
                float shadowRadius = style.getLogoShadowRadius();
                float shadowDx = style.getLogoShadowDx();
                float shadowDy = style.getLogoShadowDy();

                // 计算实际阴影参数
                int baseSize = Math.min(qrWidth, qrHeight);
                // Blur and offsets are stored as fractions of the shorter side so they scale with
                // the output; e.g. dx 0.01 on 580 px shifts the shadow 5.8 px right.
                float actualShadowRadius = baseSize * shadowRadius;
                float actualDx = baseSize * shadowDx;
                float actualDy = baseSize * shadowDy;

                Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                shadowPaint.setColor(style.getLogoShadowColor());
                // setAlpha after setColor replaces whatever alpha the shadow colour carried, so
                // the shadow is always drawn at half opacity.
                shadowPaint.setAlpha(128); // 半透明阴影
                shadowPaint.setMaskFilter(new BlurMaskFilter(
                    actualShadowRadius, BlurMaskFilter.Blur.NORMAL));

                // 绘制阴影
                float shadowLeft = left + actualDx;
                // The shadow is the logo's footprint moved by the offsets; drawing it before the
                // logo lets the logo cover all but the shifted, blurred edge.
                float shadowTop = top + actualDy;
                if (cornerRadius > 0) {
                    RectF shadowRect = new RectF(shadowLeft, shadowTop,
                        shadowLeft + logoSize, shadowTop + logoSize);
                    canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
                } else {
                    canvas.drawRect(shadowLeft, shadowTop,
                        shadowLeft + logoSize, shadowTop + logoSize, shadowPaint);
                }
            }

            // 绘制Logo
            if (cornerRadius > 0) {
                Bitmap roundedLogo = roundBitmapCorners(scaledLogo, cornerRadius);
                // The rounded copy is only needed for this one draw, so it is recycled at once;
                // the identity check keeps the scaled logo, which is released further down, from
                // being recycled here.
                canvas.drawBitmap(roundedLogo, left, top, logoPaint);
                if (roundedLogo != scaledLogo && !roundedLogo.isRecycled()) {
                    roundedLogo.recycle();
                }
            } else {
                canvas.drawBitmap(scaledLogo, left, top, logoPaint);
            }

            // Logo边框
            if (style.isLogoHasBorder()) {
                float borderWidthRatio = style.getLogoBorderWidth();
                // A stroke is centred on its path, so half of the border width overlaps the logo
                // and half lies outside it.
                float borderWidth = Math.min(qrWidth, qrHeight) * borderWidthRatio;
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setColor(style.getLogoBorderColor());
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setStrokeWidth(borderWidth);

                if (cornerRadius > 0) {
                    RectF border = new RectF(left, top, left + logoSize, top + logoSize);
                    canvas.drawRoundRect(border, cornerRadius, cornerRadius, borderPaint);
                } else {
                    canvas.drawRect(left, top, left + logoSize, top + logoSize, borderPaint);
                }
            }
            // 释放所有中间Bitmap资源
            if (!logoBitmap.isRecycled())
                logoBitmap.recycle();

            // createScaledBitmap can hand back its source when the size already matches; that
            // bitmap was recycled just above, so both checks here skip it.
            if (!scaledLogo.isRecycled() && scaledLogo != logoBitmap)
                scaledLogo.recycle();

            return resultBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while decoding or drawing falls back to the plain code instead of
            // failing the whole encode.
            return qrBitmap;
        }
    }



    // =====================================================================
    // 二维码渲染核心
    // =====================================================================

    private static Bitmap renderMatrix(BitMatrix matrix, BarcodeStyle style) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int targetWidth = style.getWidth();
        int targetHeight = style.getHeight();

        // The bitmap has the style's exact size and is filled with the background, so cells that
        // are not set stay background.
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(style.getBackgroundColor());

        // 水平/垂直独立缩放，扭曲时三个定位点也一起变形
        float scaleX = (float) targetWidth / matrixWidth;
        // Example: a 29-cell matrix drawn into 580×580 px gives 20 px per cell on both axes, while
        // 580×290 gives 20 by 10 and squashes every module.
        float scaleY = (float) targetHeight / matrixHeight;
        // save/restore confines the scale to drawModules, which then works purely in matrix cells.
        canvas.save();
        canvas.scale(scaleX, scaleY);
        drawModules(canvas, matrix, style, matrixWidth, matrixHeight);
        canvas.restore();

        return bitmap;
    }
    // =====================================================================
    // 多彩样式：根据模块坐标返回对应的颜色
    // =====================================================================

    /** 根据模块坐标返回多彩模式下的颜色 */
    private static int multiColorAt(int x, int y, int matrixWidth, int matrixHeight, BarcodeStyle style) {
        // Quadrants split at the integer half, so with an odd size the middle row and column go to
        // the bottom and right; e.g. width 29 puts x 0..13 left and x 14..28 right.
        boolean top = y < matrixHeight / 2;
        boolean left = x < matrixWidth / 2;
        if (top) {
            return left ? style.getMultiColorTopLeft() : style.getMultiColorTopRight();
        } else {
            return left ? style.getMultiColorBottomLeft() : style.getMultiColorBottomRight();
        }
    }
    /** 根据坐标是否属于定位点三大区域来决定是否使用普通矩阵 */
    private static boolean isFinderZone(int x, int y, int width, int height) {
        // Finder zones are the 8x8 corner blocks counted from where the code starts inside the
        // quiet zone, which is 7 pattern cells plus a 1-cell separator. The caller passes x and y
        // relative to that start and the code's own size, so for a 25-cell code the top-right zone
        // is x 17..24.
        return (x <= 7 && y <= 7)   ||      // 左上角
                (x >= width - 8 && x < width && y <= 7) ||  // 右上角
                (x <= 7 && y >= height - 8 && y < height);  // 左下角
    }
    /**
     * Maps the style's own enum onto ZXing's level; a constant not listed falls back to M, and a
     * null level throws NullPointerException from the switch.
     */
    private static ErrorCorrectionLevel toZxingErrorLevel(BarcodeStyle.ErrorCorrectionLevel level) {
        switch (level) {
            case L: return ErrorCorrectionLevel.L;
            case M: return ErrorCorrectionLevel.M;
            case Q: return ErrorCorrectionLevel.Q;
            case H: return ErrorCorrectionLevel.H;
            default: return ErrorCorrectionLevel.M;
        }
    }
    // =====================================================================
    // 绘制模块：支持多种形状 + 渐变 + 定位点保护
    // =====================================================================

    private static void drawModules(Canvas canvas, BitMatrix matrix, BarcodeStyle style,
                                    int matrixWidth, int matrixHeight) {
        // One Paint serves every module, so any change made for one module (multi-colour fill,
        // stroke settings in drawDotShape) carries over to the next unless reset.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BarcodeStyle.DotShapeType dotShape = style.getDotShapeType();

        // 设置着色器
        if (style.isEnableGradient()) {
            String direction = style.getGradientDirection();
            Shader shader;
            if ("radial".equals(direction)) {
                // Gradient geometry is in matrix cells because the canvas is already scaled; the
                // centre ratios pick a point across the matrix, and radius 1.0 reaches half the
                // longer side, e.g. 14.5 cells for a 29-cell matrix.
                float cx = style.getGradientCenterX() * matrixWidth;
                float cy = style.getGradientCenterY() * matrixHeight;
                float radius = Math.max(matrixWidth, matrixHeight) / 2f * style.getGradientRadius();
                shader = new RadialGradient(cx, cy, radius,
                    style.getGradientStartColor(), style.getGradientEndColor(), Shader.TileMode.CLAMP);
            } else {
                // Any direction other than radial, horizontal or vertical, including null, keeps
                // this diagonal from top-left to bottom-right.
                float sx = 0, sy = 0, ex = matrixWidth, ey = matrixHeight;
                if ("horizontal".equals(direction)) {
                    sx = 0; sy = matrixHeight / 2f; ex = matrixWidth; ey = matrixHeight / 2f;
                } else if ("vertical".equals(direction)) {
                    sx = matrixWidth / 2f; sy = 0; ex = matrixWidth / 2f; ey = matrixHeight;
                }
                // CLAMP carries the end colours past both ends of the gradient line.
                shader = new LinearGradient(sx, sy, ex, ey,
                    style.getGradientStartColor(), style.getGradientEndColor(), Shader.TileMode.CLAMP);
            }
            paint.setShader(shader);
        } else {
            paint.setColor(style.getForegroundColor());
        }

        // 编码区域：按样式绘制（多彩模式下逐模块换色）
        int quiet = matrix.getTopLeftOnBit()[0];   // 静区宽度：左上定位点从这里开始
        // Cells are visited row by row; unset cells are skipped and show the background.
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                if (matrix.get(x, y)) {
                    // Multi-colour applies only with gradients off; the colour is set for every
                    // module because neighbours may lie in other quadrants.
                    if (style.isEnableMultiColor() && !style.isEnableGradient()) {
                        paint.setColor(multiColorAt(x, y, matrixWidth, matrixHeight, style));
                        paint.setShader(null);   // 确保不被渐变覆盖
                    }
                    // Shifting by the quiet zone and shrinking the size by it on both sides gives
                    // isFinderZone the code's own grid; e.g. a 29-cell matrix with a 4-cell margin
                    // becomes a 21-cell code.
                    boolean isFinder = isFinderZone(x - quiet, y - quiet,
                            matrixWidth - 2 * quiet, matrixHeight - 2 * quiet);
                    // 定位点区域强制用纯方块，避免圆圈/星星等遮挡检测框
                    BarcodeStyle.DotShapeType shape = isFinder
                            ? BarcodeStyle.DotShapeType.NORMAL : dotShape;
                    drawDotShape(canvas, paint, x, y, shape);
                }
            }
        }
    }

    /** 按类型绘制单个模块形状（模块占据 x..x+1、y..y+1，中心为 +0.5） */
    private static void drawDotShape(Canvas canvas, Paint paint, int x, int y,
                                      BarcodeStyle.DotShapeType shape) {
        // Every shape is sized in cell units around this centre; shapes that don't fill the cell
        // leave gaps between neighbouring modules, while NORMAL joins them into solid areas.
        float cx = x + 0.5f;
        float cy = y + 0.5f;
        // A fresh Path per call keeps contours from earlier modules out of this one.
        Path path = new Path();

        // Paired labels share one branch and draw identically: LIQUID with ROUNDED_SQUARE,
        // LARGE_DOT with CIRCLE, RHOMBUS with DIAMOND; any value not listed falls to the plain
        // square.
        switch (shape) {
            case ROUNDED_SQUARE:
            case LIQUID:
                // 柔和圆角方块
                float cornerRadius = 0.3f;
                // Inset 0.1 on each side gives a 0.8 square with 0.3 corners, leaving a 0.2 gap
                // between neighbours.
                canvas.drawRoundRect(new RectF(x + 0.1f, y + 0.1f, x + 0.9f, y + 0.9f),
                    cornerRadius, cornerRadius, paint);
                break;
            case CIRCLE:
            case LARGE_DOT:
                canvas.drawCircle(cx, cy, 0.5f, paint);
                break;
            case DIAMOND:
            case RHOMBUS:
                // Vertices sit at the midpoints of the four cell edges, so neighbouring diamonds
                // touch tip to tip.
                path.moveTo(cx, y);
                path.lineTo(x + 1, cy);
                path.lineTo(cx, y + 1);
                path.lineTo(x, cy);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case SMALL_DOT:
                // Radius 0.25 gives a dot half the module's width.
                canvas.drawCircle(cx, cy, 0.25f, paint);
                break;
            case SMALL_SQUARE:
                canvas.drawRect(x + 0.25f, y + 0.25f, x + 0.75f, y + 0.75f, paint);
                break;
            case HORIZONTAL_STRIPE:
                // The 0.3-tall band spans the full cell width, so horizontal runs of modules join
                // into continuous lines.
                canvas.drawRect(x, y + 0.35f, x + 1, y + 0.65f, paint);
                break;
            case HEXAGON: {
                int sides = 6;
                double halfSide = Math.PI / sides;
                for (int i = 0; i < sides; i++) {
                    // Vertices every 60° from 0° on radius 0.5 give points at left and right and
                    // flat top and bottom edges about 0.43 from the centre.
                    float angle = (float) (i * 2 * halfSide);
                    float px = (float) Math.cos(angle) * 0.5f + cx;
                    float py = (float) Math.sin(angle) * 0.5f + cy;
                    if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                }
                path.close();
                canvas.drawPath(path, paint);
                break;
            }
            case PENTAGON: {
                int sides = 5;
                double step = 2 * Math.PI / sides;
                for (int i = 0; i < sides; i++) {
                    // Starting at −90° puts the first vertex straight up, so the pentagon points
                    // upward, with 72° between vertices.
                    double angle = (float) (step * i - Math.PI / 2);
                    float px = (float) Math.cos(angle) * 0.5f + cx;
                    float py = (float) Math.sin(angle) * 0.5f + cy;
                    if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                }
                path.close();
                canvas.drawPath(path, paint);
                break;
            }
            case STAR5: {
                // 五角星：10 个顶点交替外半径/内半径
                float outerR = 0.5f, innerR = 0.25f;
                double rotOffset = -Math.PI / 2;
                for (int i = 0; i < 10; i++) {
                    // Even indices sit on the outer radius and odd ones on the inner; 36° steps
                    // from −90° put the first point at the top.
                    float r = (i % 2 == 0) ? outerR : innerR;
                    float ang = (float) (i * 2 * Math.PI / 10 + rotOffset);
                    float px = cx + (float) Math.cos(ang) * r;
                    float py = cy + (float) Math.sin(ang) * r;
                    if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                }
                path.close();
                canvas.drawPath(path, paint);
                break;
            }
            case STAR6: {
                // 六角星：12 个顶点交替外半径/内半径
                float outerR = 0.5f, innerR = 0.25f;
                double rotOffset = -Math.PI / 2;
                for (int i = 0; i < 12; i++) {
                    float r = (i % 2 == 0) ? outerR : innerR;
                    // 30° steps alternate outer and inner radii, giving six outer points with the
                    // first at the top.
                    float ang = (float) (i * 2 * Math.PI / 12 + rotOffset);
                    float px = cx + (float) Math.cos(ang) * r;
                    float py = cy + (float) Math.sin(ang) * r;
                    if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
                }
                path.close();
                canvas.drawPath(path, paint);
                break;
            }
            case WATERDROP:
                // 上圆下尖的水滴形状
                path.addArc(new RectF(x + 0.1f, y, x + 0.9f, y + 0.6f), 180, 180);
                path.lineTo(cx, y + 1);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case WAVE: {
                // 正弦波纹填充
                path.moveTo(x, cy);
                for (float t = x; t <= x + 1; t += 0.1f) {
                    // Samples every 0.1 cell; the wave makes two full cycles across the module
                    // with amplitude 0.3, and the lines below close along the bottom edge so the
                    // area under the wave is filled.
                    float wy = cy + 0.3f * (float) Math.sin((t - x) * Math.PI * 4);
                    path.lineTo(t, wy);
                }
                path.lineTo(x + 1, y + 1);
                path.lineTo(x, y + 1);
                path.close();
                canvas.drawPath(path, paint);
                break;
            }
            case LEAF:
                // 树叶：贝塞尔曲线组成
                path.moveTo(cx, y);
                // Two quadratic curves meet at top and bottom centre, bowing left through a
                // control point at 0.2 and right through 0.8, giving a pointed lens.
                path.quadTo(x + 0.2f, cy, cx, y + 1);
                path.quadTo(x + 0.8f, cy, cx, y);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case TEARDROP:
                // 眼泪形状：下圆上尖
                path.moveTo(cx, y);
                // With forceMoveTo false, arcTo first draws a line from the top point to the
                // oval's right end, then sweeps clockwise through the bottom to the left end;
                // close returns to the tip.
                path.arcTo(new RectF(x + 0.1f, y + 0.4f, x + 0.9f, y + 1), 0, 180, false);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case HEART: {
                // 爱心：底部尖点加两段圆弧
                float hh = 0.62f;
                path.moveTo(cx, y + 1);
                // The left lobe runs from 135° (lower left of its oval) over the top to 315°, the
                // right lobe from 225° to 45°; arcTo links them with lines, and the 0.01 offsets
                // keep the two ovals 0.02 apart.
                path.arcTo(new RectF(x + 0.12f, y, cx - 0.01f, y + hh), 135f, 180f, false);
                path.arcTo(new RectF(cx + 0.01f, y, x + 0.88f, y + hh), 225f, 180f, false);
                path.close();
                canvas.drawPath(path, paint);
                break;
            }
            case RING: {
                // 空心圆环
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(0.2f);
                // Radius 0.4 with width 0.2 puts the ring between 0.3 and 0.5 from the centre,
                // touching the cell edges.
                canvas.drawCircle(cx, cy, 0.4f, paint);
                paint.setStyle(Paint.Style.FILL);
                break;
            }
            case CROSS: {
                // 交叉十字花
                paint.setStrokeWidth(0.4f);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // Round caps of width 0.4 extend the diagonals 0.2 past the cell corners, so the
                // arms meet those of diagonal neighbours.
                canvas.drawLine(x, y, x + 1, y + 1, paint);
                canvas.drawLine(x + 1, y, x, y + 1, paint);
                paint.setStyle(Paint.Style.FILL);
                // BUTT is Paint's default cap; the 0.4 stroke width stays set, but each stroked
                // shape sets its own width before drawing.
                paint.setStrokeCap(Paint.Cap.BUTT);
                break;
            }
            case PILL:
                // 药丸/胶囊形状：横向圆角矩形
                canvas.drawRoundRect(new RectF(x + 0.1f, y + 0.25f, x + 0.9f, y + 0.75f),
                    0.25f, 0.25f, paint);
                break;
            case NOTCH: {
                // 缺角方块（右上角切角）
                float notchSize = 0.3f;
                path.moveTo(x, y);
                // A 0.3 diagonal cut removes the top-right corner; the other three corners stay
                // square.
                path.lineTo(x + 1 - notchSize, y);
                path.lineTo(x + 1, y + notchSize);
                path.lineTo(x + 1, y + 1);
                path.lineTo(x, y + 1);
                path.close();
                canvas.drawPath(path, paint);
                break;
            }
            case HOLLOW_SQUARE: {
                // 空心方块：绘制边框矩形
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(0.2f);
                // A stroke of 0.2 centred on a 0.6 square covers from 0.1 to 0.9 of the cell.
                canvas.drawRect(x + 0.2f, y + 0.2f, x + 0.8f, y + 0.8f, paint);
                paint.setStyle(Paint.Style.FILL);
                break;
            }
            case TRIANGLE_UP:
                // Apex at top centre with the base along the bottom edge; TRIANGLE_DOWN mirrors it
                // vertically.
                path.moveTo(cx, y);
                path.lineTo(x + 1, y + 1);
                path.lineTo(x, y + 1);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case TRIANGLE_DOWN:
                path.moveTo(cx, y + 1);
                path.lineTo(x + 1, y);
                path.lineTo(x, y);
                path.close();
                canvas.drawPath(path, paint);
                break;
            case PLUS:
                // Two 0.3-wide bars 0.8 long overlap in the centre to form the plus.
                canvas.drawRect(x + 0.35f, y + 0.1f, x + 0.65f, y + 0.9f, paint);
                canvas.drawRect(x + 0.1f, y + 0.35f, x + 0.9f, y + 0.65f, paint);
                break;
            case NORMAL:
            default:
                // 普通方块
                canvas.drawRect(x, y, x + 1, y + 1, paint);
                break;
        }
    }

    // =====================================================================
    // 文字叠加
    // =====================================================================

    private static Bitmap appendText(Bitmap qrBitmap, String text, BarcodeStyle style) {
        // Null or empty text returns the input bitmap unchanged.
        if (text == null || text.isEmpty()) return qrBitmap;

        int fontSize = style.getTextSize();
        // Null means bottom, and any value other than "top" also lands in the bottom branch.
        String textPosition = style.getTextPosition() != null ? style.getTextPosition() : "bottom";

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(style.getTextColor());
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 计算文本区域
        Rect textBounds = new Rect();
        // getTextBounds gives the ink box relative to the baseline, so its top is negative; its
        // height drives the layout below.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        int textHeight = textBounds.height();
        float textWidth = textPaint.measureText(text);

        int qrWidth = qrBitmap.getWidth();
        int qrHeight = qrBitmap.getHeight();

        // 文字区域总高度：文字 + 与二维码的间距(16px) + 外侧边距(24px)
        int pad = 24;
        int padSide = 32;
        int textAreaHeight = textHeight + 16 + pad;  // 文字 + 间距 + 外侧边距

        // 新位图
        int newWidth = qrWidth + padSide * 2;
        // Example: a 580×580 code with 30-px text becomes 644 wide (32 px each side) and 650 tall
        // (580 + 30 + 16 + 24).
        int newHeight = qrHeight + textAreaHeight;
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // The caption area takes the code's background colour, filled before the code and text are
        // drawn.
        Canvas canvas = new Canvas(newBitmap);

        // 背景色填充
        canvas.drawColor(style.getBackgroundColor());

        // 根据位置决定文本和二维码的上下关系
        int qrTop;
        float textY;
        if ("top".equals(textPosition)) {
            // 文字在上：上边距从pad开始，文字居中
            qrTop = pad + textHeight + 16;
            // Text ink spans 24 to 24 + height and is followed by the 16-px gap, so the code
            // starts at pad + height + 16, e.g. 70 for 30-px text, with no margin added below it.
            canvas.drawBitmap(qrBitmap, padSide, qrTop, null);
            // Paint.Align.CENTER 下 x=中心位置，y=基线位置
            // 基线 = pad - textBounds.top，确保文字完全在区域内且带边距
            textY = pad - textBounds.top;
        } else {
            // 文字在下（默认）：二维码在上，文本在下
            qrTop = 0;
            // The code fills the top; a baseline at newHeight − pad − bounds.bottom puts the ink's
            // top at qrHeight + 16, giving the same 16-px gap and a 24-px margin underneath.
            canvas.drawBitmap(qrBitmap, padSide, qrTop, null);
            // 文字底部 = 区域高度 - pad，确保下边距
            textY = newHeight - pad - textBounds.bottom;
        }
        // The side padding is equal, so the centre of the widened bitmap is also the code's
        // centre.
        float textX = newWidth / 2f;
        canvas.drawText(text, textX, textY, textPaint);

        return newBitmap;
    }

    // =====================================================================
    // 二维码编码入口
    // =====================================================================

    /**
     * 用 ZXing 编码二维码内容，按样式渲染模块，可选叠加 Logo 和文本
     */
    public static Bitmap encodeQrCode(String content, BarcodeStyle style) throws WriterException {
        // Null or empty content is rejected before ZXing runs; encoding failures surface as
        // WriterException.
        if (TextUtils.isEmpty(content)) throw new IllegalArgumentException("Content cannot be empty");

        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, toZxingErrorLevel(style.getErrorCorrectionLevel()));
        // MARGIN is the quiet-zone width in cells, which drawModules later recovers from the first
        // set bit.
        hints.put(EncodeHintType.MARGIN, style.getMargin());

        QRCodeWriter qrWriter = new QRCodeWriter();
        // With 21×21 requested, never more than the code plus its margin, ZXing keeps one matrix
        // cell per module and all scaling happens in renderMatrix.
        BitMatrix matrix = qrWriter.encode(content, BarcodeFormat.QR_CODE, 21, 21, hints);

        Bitmap bitmap = renderMatrix(matrix, style);
        // overlayLogo repeats this empty-path check, so this guard only saves the call.
        if (!TextUtils.isEmpty(style.getLogoPath())) {
            bitmap = overlayLogo(bitmap, style);
        }
        if (style.isShowText()) {
            String displayText = style.getCustomText();
            // A custom text that is null, empty or only spaces falls back to the encoded content.
            if (displayText == null || displayText.trim().isEmpty()) displayText = content;
            if (displayText != null && !displayText.isEmpty()) {
                bitmap = appendText(bitmap, displayText, style);
            }
        }
        return bitmap;
    }


    // =====================================================================
    // 工具：圆角裁剪
    // =====================================================================

    private static Bitmap roundBitmapCorners(Bitmap src, float radius) {
        int w = src.getWidth(), h = src.getHeight();
        // An opaque rounded-rect mask is painted first, then SRC_IN draws the source only where
        // the mask has alpha, leaving transparent corners; src is left as is and a new bitmap
        // returned.
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paint's default colour is opaque black; only the mask's alpha matters to SRC_IN.
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        return output;
    }
}
