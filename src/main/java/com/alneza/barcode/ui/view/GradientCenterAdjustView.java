/*
 * Shows a draggable handle over a scaled, centered bitmap, or over a plain grey background when no
 * bitmap is set. It reports the handle's position as fractions from 0 to 1 of the bitmap's
 * displayed area. onDraw and onTouchEvent each recompute the same fit-inside rectangle from the
 * view and bitmap sizes, so a stored fraction maps to the same pixel in both. A drag starts on a
 * touch near the handle; moves update the fractions and keep at most one posted listener call
 * queued, and lifting or cancelling sends the final position at once. The isDragging flag is
 * shared by drawing, touch handling and the posted callback.
 */
package com.alneza.barcode.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 渐变中心点调整视图
 * 用于可视化调整渐变的中心位置
 */
public class GradientCenterAdjustView extends View {
    
    /**
     * The two plain paints draw the idle handle, and the two active paints draw it while dragging.
     */
    private Paint fillPaint;
    private Paint ringPaint;
    private Paint activeFillPaint;
    private Paint activeRingPaint;
    
    /**
     * Fractions of the bitmap's displayed rectangle when a bitmap is set, otherwise of the whole
     * view; setCenter and dragging both keep them within [0, 1].
     */
    private float centerX = 0.5f; // 0-1之间，相对于视图宽度
    private float centerY = 0.5f; // 0-1之间，相对于视图高度
    /**
     * The 12 and 30 here are dp values; initPaints replaces them with pixel values by multiplying
     * by the screen density.
     */
    private float handleRadius = 12f; // 拖动手柄半径（dp）
    private float touchRadius = 30f; // 触摸区域半径（dp）
    
    /**
     * True from the touch that grabs the handle until up or cancel; it selects the active paints
     * and gates posted callbacks.
     */
    private boolean isDragging = false;
    
    private CenterChangeListener centerChangeListener;
    /**
     * Holds the most recently posted listener call, so the next move or the release can remove it
     * from the queue before it runs.
     */
    private Runnable pendingCallback = null;
    
    public interface CenterChangeListener {
        void onCenterChanged(float centerX, float centerY);
    }
    
    public GradientCenterAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    /**
     * 初始化画笔
     */
    private void initPaints() {
        // Density converts dp to pixels: at density 2 the handle radius becomes 24 px and the
        // touch radius 60 px.
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12f * density;
        touchRadius = 30f * density;
        
        // 填充画笔（白色）
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        
        // 环形画笔（蓝色）
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(0xFF2196F3);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f * density);
        
        // 拖动时的填充画笔（黄色）
        activeFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeFillPaint.setColor(0xFFFFEB3B);
        activeFillPaint.setStyle(Paint.Style.FILL);
        
        // 拖动时的环形画笔（橙色）
        activeRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeRingPaint.setColor(0xFFFF9800);
        activeRingPaint.setStyle(Paint.Style.STROKE);
        activeRingPaint.setStrokeWidth(4f * density);
    }
    
    /**
     * 设置中心点位置
     */
    public void setCenter(float x, float y) {
        // Clamps each coordinate to [0, 1], so 1.4 becomes 1 and -0.2 becomes 0; unlike dragging,
        // this does not notify the listener.
        this.centerX = Math.max(0, Math.min(1, x));
        this.centerY = Math.max(0, Math.min(1, y));
        invalidate();
    }
    
    /**
     * 获取中心点X
     */
    public float getCenterX() {
        return centerX;
    }
    
    /**
     * 获取中心点Y
     */
    public float getCenterY() {
        return centerY;
    }
    
    /**
     * 设置中心点变化监听器
     */
    public void setOnCenterChangedListener(CenterChangeListener listener) {
        this.centerChangeListener = listener;
    }
    
    private Bitmap qrBitmap;
    
    /**
     * 设置二维码位图
     */
    public void setQRCodeBitmap(Bitmap bitmap) {
        // Only redraws; the handle keeps its fractions, which now map onto the new bitmap's
        // displayed area.
        this.qrBitmap = bitmap;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getWidth();
        int height = getHeight();
        
        // Skips drawing until the view has been laid out with a nonzero size.
        if (width <= 0 || height <= 0) {
            return;
        }
        
        // 绘制二维码背景（如果有）- 居中显示
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            // 计算居中显示的矩形（保持二维码原始比例）
            // 将二维码缩放到适合视图大小，但不拉伸
            float scaleX = (float) width / qrBitmap.getWidth();
            float scaleY = (float) height / qrBitmap.getHeight();
            // The smaller ratio fits the whole bitmap without stretching: a 400x300 view and a
            // 200x200 bitmap give ratios 2 and 1.5, so scale 1.5 and a 300x300 image at left 50,
            // top 0.
            float scale = Math.min(scaleX, scaleY);
            
            float scaledWidth = qrBitmap.getWidth() * scale;
            float scaledHeight = qrBitmap.getHeight() * scale;
            
            // 居中位置
            float left = (width - scaledWidth) / 2f;
            float top = (height - scaledHeight) / 2f;
            
            RectF destRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
            
            // 使用高质量的绘制选项
            Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bitmapPaint.setFilterBitmap(true);
            // A null source rectangle draws the whole bitmap, filtered, into destRect.
            canvas.drawBitmap(qrBitmap, null, destRect, bitmapPaint);
            
            // 计算中心点在二维码上的实际位置
            float actualCenterX = left + (centerX * scaledWidth);
            // In the example above, fractions 0.5 and 0.5 put the handle at (50 + 150, 0 + 150) =
            // (200, 150).
            float actualCenterY = top + (centerY * scaledHeight);
            
            // While dragging, the handle is a thicker ring at radius plus 6 px with a filled disc
            // at radius plus 2 px; when idle, it is a ring at radius plus 2 px around a smaller
            // white disc.
            if (isDragging) {
                // 外环
                canvas.drawCircle(actualCenterX, actualCenterY, handleRadius + 6f, activeRingPaint);
                // 内填充
                canvas.drawCircle(actualCenterX, actualCenterY, handleRadius + 2f, activeFillPaint);
            } else {
                canvas.drawCircle(actualCenterX, actualCenterY, handleRadius + 2f, ringPaint);
                canvas.drawCircle(actualCenterX, actualCenterY, handleRadius - 2f, fillPaint);
            }
        } else {
            // 没有二维码时，绘制默认背景
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(0xFFF5F5F5);
            // Without a bitmap, the fractions are taken over the whole view.
            canvas.drawRect(0, 0, width, height, bgPaint);
            
            // 绘制中心点
            float indicatorX = width * centerX;
            float indicatorY = height * centerY;
            
            if (isDragging) {
                canvas.drawCircle(indicatorX, indicatorY, handleRadius + 6f, activeRingPaint);
                canvas.drawCircle(indicatorX, indicatorY, handleRadius + 2f, activeFillPaint);
            } else {
                canvas.drawCircle(indicatorX, indicatorY, handleRadius + 2f, ringPaint);
                canvas.drawCircle(indicatorX, indicatorY, handleRadius - 2f, fillPaint);
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        int height = getHeight();
        
        // Returning false before layout means this view does not take the gesture.
        if (width <= 0 || height <= 0) {
            return false;
        }
        
        float touchX = event.getX();
        float touchY = event.getY();
        
        // 计算二维码的实际显示区域（居中显示时的区域）
        float qrLeft = 0;
        float qrTop = 0;
        float qrWidth = width;
        float qrHeight = height;
        
        // Repeats the fit-inside scaling from onDraw so a touch is measured against the rectangle
        // the handle was drawn in; without a bitmap the whole view is used.
        if (qrBitmap != null) {
            // 计算保持比例的缩放
            float scaleX = (float) width / qrBitmap.getWidth();
            float scaleY = (float) height / qrBitmap.getHeight();
            float scale = Math.min(scaleX, scaleY);
            
            qrWidth = qrBitmap.getWidth() * scale;
            qrHeight = qrBitmap.getHeight() * scale;
            qrLeft = (width - qrWidth) / 2f;
            qrTop = (height - qrHeight) / 2f;
        }
        
        // 计算中心点在二维码上的实际位置
        float actualCenterX = qrLeft + (centerX * qrWidth);
        float actualCenterY = qrTop + (centerY * qrHeight);
        
        // Pixel distance from the touch to the handle, compared below against the density-scaled
        // touchRadius.
        float distance = (float) Math.sqrt(Math.pow(touchX - actualCenterX, 2) + 
                                          Math.pow(touchY - actualCenterY, 2));
        
        switch (event.getAction()) {
            // A down within touchRadius of the handle starts a drag, stops the parent from
            // intercepting and consumes the gesture; a down elsewhere falls through to the default
            // handling.
            case MotionEvent.ACTION_DOWN:
                // 如果触摸点在中心点附近，开始拖动
                if (distance <= touchRadius) {
                    isDragging = true;
                    invalidate();
                    // 请求父视图不拦截触摸事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
                
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // 限制触摸点在二维码显示区域内
                    float clampedX = Math.max(qrLeft, Math.min(qrLeft + qrWidth, touchX));
                    // The touch is clamped to the displayed rectangle and then normalized: with
                    // left 50 and width 300, a touch at x 20 clamps to 50 and gives 0, and a touch
                    // at 200 gives 0.5.
                    float clampedY = Math.max(qrTop, Math.min(qrTop + qrHeight, touchY));
                    
                    // 计算新的中心点位置（相对于二维码显示区域）
                    float newCenterX = Math.max(0, Math.min(1, (clampedX - qrLeft) / qrWidth));
                    float newCenterY = Math.max(0, Math.min(1, (clampedY - qrTop) / qrHeight));
                    
                    // A change under 0.001 of the width or height counts as none, so tiny jitter
                    // still moves the handle but schedules no listener call.
                    boolean changed = Math.abs(centerX - newCenterX) > 0.001f || 
                                     Math.abs(centerY - newCenterY) > 0.001f;
                    
                    centerX = newCenterX;
                    centerY = newCenterY;
                    invalidate();
                    
                    // 替换待分发的回调
                    if (changed && centerChangeListener != null) {
                        // Removing the earlier posted call before posting a new one leaves at most
                        // one queued, so a burst of moves produces one listener call that reads
                        // the latest fractions when it runs.
                        if (pendingCallback != null) {
                            removeCallbacks(pendingCallback);
                        }
                        pendingCallback = this::dispatchCenterChanged;
                        post(pendingCallback);
                    }
                    
                    return true;
                }
                // 检查是否在中心点附近，如果是则开始拖动
                else if (distance <= touchRadius * 1.5f) {
                    // A move that arrives while not dragging can still grab the handle within a
                    // looser 1.5 times touchRadius; this move only starts the drag and does not
                    // move the handle.
                    isDragging = true;
                    invalidate();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
                
            // Up and cancel end a drag the same way: the queued call is dropped and the listener
            // gets the final fractions synchronously, before isDragging is cleared.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // 松手时立即通知最终位置
                    if (pendingCallback != null) {
                        removeCallbacks(pendingCallback);
                        pendingCallback = null;
                    }
                    if (centerChangeListener != null) {
                        centerChangeListener.onCenterChanged(centerX, centerY);
                    }
                    isDragging = false;
                    invalidate();
                    // 恢复父视图的触摸事件拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                break;
        }
        
        return super.onTouchEvent(event);
    }
    
    private void dispatchCenterChanged() {
        // A posted call that runs after the drag has ended reports nothing, so the release's
        // synchronous call is the last one of a gesture.
        if (isDragging && centerChangeListener != null) {
            centerChangeListener.onCenterChanged(centerX, centerY);
        }
        pendingCallback = null;
    }
}
