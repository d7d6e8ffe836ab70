/*
 * Draws the camera scanning overlay: a dimmed mask around a mode-dependent scan frame, a frame
 * border with corner marks, a sweeping line and dashed boxes around detected codes. onSizeChanged
 * computes the frame for the current ScanMode and starts the looping animation whose progress
 * places the line. setScanMode recomputes the frame once the view has a size. Detected boxes
 * arrive through updateTrackedCodes, which eases each box toward its new position by matching it
 * with a nearby box from the previous update. onDraw paints the boxes green or red by their
 * highlighted flag. Both box lists are guarded by a lock on trackedCodes, shared by updating,
 * clearing and drawing.
 */
package com.alneza.barcode.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描器覆盖层视图
 * 绘制扫描框和识别到的二维码边框
 */
public class ScannerOverlayView extends View {
    
    // 扫描模式枚举
    public enum ScanMode {
        /**
         * In the shown code the mode only changes the shape and position of the scan frame.
         */
        ALL_FORMATS,     // 扫描所有格式
        QR_CODE_ONLY,    // 只扫描二维码
        BARCODE_ONLY     // 只扫描条码
    }
    
    private Paint framePaint;
    private Paint cornerPaint;
    private Paint linePaint;
    private Paint maskPaint;
    private Paint validPaint;  // 绿色：有数据
    private Paint invalidPaint; // 红色：无数据
    
    /**
     * Null until the first size change; until then onDraw draws nothing and getScanFrame returns
     * null.
     */
    private RectF scanFrame;
    /**
     * Animation progress from 0 to 1, mapped onto the frame's height to place the scan line.
     */
    private float scanProgress = 0f;
    
    private ValueAnimator scanAnimator;
    
    /**
     * trackedCodes is what gets drawn; previousCodes keeps the last smoothed boxes as the starting
     * point for the next update, and both are used under the trackedCodes lock.
     */
    private List<TrackedCode> trackedCodes = new ArrayList<>();
    private List<TrackedCode> previousCodes = new ArrayList<>();  // 上一帧的二维码（用于平滑）
    
    // 当前扫描模式
    private ScanMode scanMode = ScanMode.ALL_FORMATS;
    
    /**
     * One detected code's box in this view's drawing coordinates; highlighted selects the green
     * paint, otherwise the red one.
     */
    public static class TrackedCode {
        public RectF bounds;
        public boolean highlighted; // 是否识别到二维码
        
        public TrackedCode(RectF bounds, boolean highlighted) {
            this.bounds = bounds;
            this.highlighted = highlighted;
        }
    }
    
    public ScannerOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ScannerOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    
    private void initPaints() {
        // 扫描框画笔
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2);
        
        // 四角标记画笔
        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.parseColor("#42A5F5"));
        // Corners are drawn as filled rectangles, so their thickness comes from the rectangle
        // sizes in drawCornerMarks.
        cornerPaint.setStyle(Paint.Style.FILL); // FILL，用于画短矩形
        cornerPaint.setStrokeWidth(4);
        
        // 扫描线画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#42A5F5"));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(3);
        
        // 遮罩画笔（半透明黑色）
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.parseColor("#99000000"));
        maskPaint.setStyle(Paint.Style.FILL);
        
        // 有数据的二维码框（绿色虚线）
        validPaint = new Paint();
        validPaint.setAntiAlias(true);
        validPaint.setColor(Color.parseColor("#4CAF50")); // 绿色
        validPaint.setStyle(Paint.Style.STROKE);
        validPaint.setStrokeWidth(8f);
        // Dashes of 20 px drawn and 10 px gap, starting at phase 0.
        validPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
        
        // 无数据的二维码框（红色虚线）
        invalidPaint = new Paint();
        invalidPaint.setAntiAlias(true);
        invalidPaint.setColor(Color.parseColor("#FF5252")); // 红色
        invalidPaint.setStyle(Paint.Style.STROKE);
        invalidPaint.setStrokeWidth(8f);
        invalidPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
    }
    
    public void startScanning() {
        startScanAnimation();
    }
    
    public void stopScanning() {
        // Cancels the line animation only when it is running; startScanning builds a fresh one.
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
    }
    
    public void updateTrackedCodes(List<TrackedCode> codes) {
        // Locks the same object that drawTrackedCodes and clearTrackedCodes lock while both lists
        // change.
        synchronized (trackedCodes) {
            // Null or empty input hides all boxes at once and drops the history, so the next code
            // to appear is drawn at its raw position.
            if (codes == null || codes.isEmpty()) {
                // 没有识别到二维码，清空（立即隐藏）
                trackedCodes.clear();
                previousCodes.clear();
                invalidate();
                return;
            }
            
            // 平滑处理：与上一帧的二维码位置进行插值
            List<TrackedCode> smoothedCodes = new ArrayList<>();
            
            for (TrackedCode newCode : codes) {
                TrackedCode smoothed = null;
                
                // 查找上一帧中是否有位置接近的二维码
                for (TrackedCode prevCode : previousCodes) {
                    // Each new box uses the first previous box whose center lies within 100 px;
                    // several new boxes may match the same previous one.
                    if (isNearby(newCode.bounds, prevCode.bounds)) {
                        // 平滑插值：新位置 = 旧位置 + (新位置 - 旧位置) * 平滑系数
                        float smoothFactor = 0.3f; // 越小越平滑，但跟踪越慢
                        // Moves 30% of the way from the old box to the new one: a left edge going
                        // from 100 to 200 is drawn at 130, and the next update starts from 130.
                        RectF smoothedBounds = smoothRect(prevCode.bounds, newCode.bounds, smoothFactor);
                        smoothed = new TrackedCode(smoothedBounds, newCode.highlighted);
                        break;
                    }
                }
                
                // 如果找到上一帧的对应二维码，使用平滑后的位置；否则使用新位置
                smoothedCodes.add(smoothed != null ? smoothed : newCode);
            }
            
            // 更新当前帧和上一帧
            trackedCodes.clear();
            // The smoothed boxes become both the drawn list and the history, so smoothing builds
            // on the positions last drawn rather than on raw positions.
            trackedCodes.addAll(smoothedCodes);
            previousCodes.clear();
            previousCodes.addAll(smoothedCodes);
        }
        
        invalidate();
    }
    
    /**
     * 判断两个矩形是否位置接近（用于判断是否是同一个二维码）
     */
    private boolean isNearby(RectF rect1, RectF rect2) {
        float center1X = rect1.centerX();
        float center1Y = rect1.centerY();
        float center2X = rect2.centerX();
        float center2Y = rect2.centerY();
        
        // Compares box centers only and ignores size; the 100 px threshold is in the same
        // coordinates as the boxes.
        float distance = (float) Math.sqrt(
            Math.pow(center1X - center2X, 2) + Math.pow(center1Y - center2Y, 2)
        );
        
        // 如果中心点距离小于100像素，认为是同一个二维码
        return distance < 100;
    }
    
    /**
     * 对两个矩形进行平滑插值
     */
    private RectF smoothRect(RectF oldRect, RectF newRect, float factor) {
        // Linear interpolation of each edge: factor 0 keeps oldRect and factor 1 gives newRect.
        return new RectF(
            oldRect.left + (newRect.left - oldRect.left) * factor,
            oldRect.top + (newRect.top - oldRect.top) * factor,
            oldRect.right + (newRect.right - oldRect.right) * factor,
            oldRect.bottom + (newRect.bottom - oldRect.bottom) * factor
        );
    }
    
    public void clearTrackedCodes() {
        synchronized (trackedCodes) {
            // Only the drawn list is cleared; previousCodes keeps its boxes, so a later update
            // near them is still smoothed against them.
            trackedCodes.clear();
        }
        invalidate();
    }
    
    /**
     * 设置扫描模式并更新扫描框
     * @param mode 扫描模式
     */
    public void setScanMode(ScanMode mode) {
        // Setting the current mode again does nothing; before layout the mode is only stored, and
        // onSizeChanged builds the frame from it.
        if (this.scanMode != mode) {
            this.scanMode = mode;
            
            // 如果视图还没有布局完成（宽高为0），先保存模式，等待onSizeChanged
            if (getWidth() > 0 && getHeight() > 0) {
                updateScanFrame(getWidth(), getHeight());
                invalidate(); // 强制重绘
                Log.i("ScannerOverlay", "\u2705 \u626b\u63cf\u6a21\u5f0f\u5207\u6362: " + mode.name());
            } else {
                Log.d("ScannerOverlay", "\ud83d\udcd0 \u626b\u63cf\u6a21\u5f0f\u5df2\u66f4\u65b0\uff08\u7b49\u5f85\u5e03\u5c40\u5b8c\u6210\uff09: " + mode.name());
            }
        }
    }
    
    /**
     * 根据当前扫描模式更新扫描框尺寸和位置
     * @param w 视图宽度
     * @param h 视图高度
     */
    private void updateScanFrame(int w, int h) {
        int frameWidth, frameHeight, verticalOffset;
        
        switch (scanMode) {
            // Square frame at 70% of the shorter side, raised by a fifth of the height; for
            // 1080x1920 that is a 756 px square with offset -384 and top (1920 - 756) / 2 - 384 =
            // 198.
            case QR_CODE_ONLY:
                // 二维码模式 - 正方形窗口
                // 使用宽度和高度的较小值的70%作为边长
                int qrSize = (int) (Math.min(w, h) * 0.7f);
                frameWidth = qrSize;
                frameHeight = qrSize;
                // 向上偏移20%高度，让窗口整体在屏幕上部
                verticalOffset = -(int)(h * 0.2f);
                break;
                
            // Wide, short frame raised by its own height; for 1080x1920 it is 972x384 with top
            // (1920 - 384) / 2 - 384 = 384.
            case BARCODE_ONLY:
                // 条码模式 - 窄长框
                frameWidth = (int) (w * 0.9f);
                frameHeight = (int) (h * 0.2f); // 高度为视图高度的20%
                // 向上偏移一个框高
                verticalOffset = -frameHeight;
                break;
                
            // 95% of each dimension, centered with no offset; for 1080x1920 it is 1026x1824 at
            // left 27, top 48.
            case ALL_FORMATS:
            default:
                // 通用模式 - 使用屏幕占比计算
                frameWidth = (int) (w * 0.95f);
                frameHeight = (int) (h * 0.95f);
                verticalOffset = 0;
                break;
        }
        
        // 计算窗口位置
        int frameLeft = (w - frameWidth) / 2;
        // Integer division centers the frame, then the mode's offset moves it up.
        int frameTop = ((h - frameHeight) / 2) + verticalOffset;
        
        // 确保窗口不会超出屏幕
        frameTop = Math.max(0, frameTop);
        // With the clamp above, this keeps the frame's top at or below 0 and its bottom at or
        // above h for every mode here, since no frame is taller than the view.
        if (frameTop + frameHeight > h) {
            frameTop = h - frameHeight;
        }
        
        scanFrame = new RectF(
            frameLeft,
            frameTop,
            frameLeft + frameWidth,
            frameTop + frameHeight
        );
        
        // 调试日志：确认扫描框尺寸
        Log.d("ScannerOverlay", String.format(
            "\u626b\u63cf\u6846\u66f4\u65b0: \u6a21\u5f0f=%s, \u5c3a\u5bf8=%dx%d, \u4f4d\u7f6e=(%d,%d), \u504f\u79fb=%d",
            scanMode.name(), frameWidth, frameHeight, frameLeft, frameTop, verticalOffset
        ));
    }
    
    /**
     * 获取当前扫描框区域（相对于预览视图）
     * @return 扫描框的RectF
     */
    public RectF getScanFrame() {
        return scanFrame;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 如果scanFrame还未初始化，不绘制任何内容
        if (scanFrame == null) {
            return;
        }
        
        int w = getWidth();
        int h = getHeight();
        
        // 绘制遮罩（四周）
        canvas.drawRect(0, 0, w, scanFrame.top, maskPaint); // 上
        canvas.drawRect(0, scanFrame.top, scanFrame.left, scanFrame.bottom, maskPaint); // 左
        canvas.drawRect(scanFrame.right, scanFrame.top, w, scanFrame.bottom, maskPaint); // 右
        canvas.drawRect(0, scanFrame.bottom, w, h, maskPaint); // 下
        
        // 绘制扫描框边框
        canvas.drawRect(scanFrame, framePaint);
        
        // 绘制四角标记
        drawCornerMarks(canvas);
        
        // 绘制扫描线
        float lineY = scanFrame.top + (scanFrame.height() * scanProgress);
        canvas.drawLine(
            scanFrame.left,
            lineY,
            scanFrame.right,
            lineY,
            linePaint
        );
        
        // 绘制识别到的二维码边框
        drawTrackedCodes(canvas);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // 初始化扫描框（使用当前设置的扫描模式）
        updateScanFrame(w, h);
        
        // Each size change restarts the line animation from 0 along with the new frame.
        startScanAnimation();
    }
    
    private void drawCornerMarks(Canvas canvas) {
        // Each corner is an L of two filled bars, 40 px long and 8 px thick, centered on the frame
        // edges so that half the thickness lies outside the frame.
        float cornerSize = 40f;
        float cornerThickness = 8f;
        
        // 左上角
        canvas.drawRect(
            scanFrame.left - cornerThickness / 2,
            scanFrame.top - cornerThickness / 2,
            scanFrame.left + cornerSize,
            scanFrame.top + cornerThickness / 2,
            cornerPaint
        );
        canvas.drawRect(
            scanFrame.left - cornerThickness / 2,
            scanFrame.top - cornerThickness / 2,
            scanFrame.left + cornerThickness / 2,
            scanFrame.top + cornerSize,
            cornerPaint
        );
        
        // 右上角
        canvas.drawRect(
            scanFrame.right - cornerSize,
            scanFrame.top - cornerThickness / 2,
            scanFrame.right + cornerThickness / 2,
            scanFrame.top + cornerThickness / 2,
            cornerPaint
        );
        canvas.drawRect(
            scanFrame.right - cornerThickness / 2,
            scanFrame.top - cornerThickness / 2,
            scanFrame.right + cornerThickness / 2,
            scanFrame.top + cornerSize,
            cornerPaint
        );
        
        // 左下角
        canvas.drawRect(
            scanFrame.left - cornerThickness / 2,
            scanFrame.bottom - cornerThickness / 2,
            scanFrame.left + cornerSize,
            scanFrame.bottom + cornerThickness / 2,
            cornerPaint
        );
        canvas.drawRect(
            scanFrame.left - cornerThickness / 2,
            scanFrame.bottom - cornerSize,
            scanFrame.left + cornerThickness / 2,
            scanFrame.bottom + cornerThickness / 2,
            cornerPaint
        );
        
        // 右下角
        canvas.drawRect(
            scanFrame.right - cornerSize,
            scanFrame.bottom - cornerThickness / 2,
            scanFrame.right + cornerThickness / 2,
            scanFrame.bottom + cornerThickness / 2,
            cornerPaint
        );
        canvas.drawRect(
            scanFrame.right - cornerThickness / 2,
            scanFrame.bottom - cornerSize,
            scanFrame.right + cornerThickness / 2,
            scanFrame.bottom + cornerThickness / 2,
            cornerPaint
        );
    }
    
    /**
     * Holds the same lock as updateTrackedCodes, so the list cannot change while it is being
     * iterated.
     */
    private void drawTrackedCodes(Canvas canvas) {
        synchronized (trackedCodes) {
            for (TrackedCode code : trackedCodes) {
                // 根据是否有数据选择颜色：绿色=有数据，红色=无数据
                Paint paint = code.highlighted ? validPaint : invalidPaint;
                canvas.drawRect(code.bounds, paint);
            }
        }
    }
    
    private void startScanAnimation() {
        // 如果已有动画，先取消
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
        
        // Runs from 0 to 1 linearly over 2000 ms, repeating forever from 0, so the line sweeps
        // from top to bottom and then jumps back.
        scanAnimator = ValueAnimator.ofFloat(0f, 1f);
        scanAnimator.setDuration(2000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setRepeatMode(ValueAnimator.RESTART); // 每次从头开始
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.addUpdateListener(this::onScanProgress);
        scanAnimator.start();
    }
    
    private void onScanProgress(ValueAnimator animation) {
        // Each frame stores the value and redraws so that onDraw moves the line.
        scanProgress = (float) animation.getAnimatedValue();
        invalidate();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach ends the infinite animation once the view leaves the window.
        stopScanning();
    }
}
