/*
 * Draws a hue ring the user can touch to pick a fully saturated, full-brightness color, with hue 0
 * (red) at the top and hue increasing clockwise. onSizeChanged sets the ring geometry and builds
 * the sweep-gradient shader. onDraw paints the ring, its white center and a marker at the current
 * hue. onTouchEvent turns a touch angle back into that same hue and then notifies the listener.
 * The single hue field is the shared state, and both drawing and touch rely on the center and
 * radii from onSizeChanged, so nothing is placed correctly before the first size change.
 */
package com.alneza.barcode.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色盘视图
 * 用于选择渐变色的色相
 */
public class ColorWheelView extends View {
    
    private Paint huePaint;
    private Paint innerPaint;
    private Paint indicatorPaint;
    
    private float centerX;
    private float centerY;
    private float outerRadius;
    private float innerRadius;
    
    /**
     * Kept in degrees and read directly by drawing, touch and getSelectedColor; touch always
     * stores a value in [0, 360).
     */
    private float hue = 0f; // 0-360度，默认为红色（0度）
    
    private ColorChangeListener colorChangeListener;
    
    public interface ColorChangeListener {
        void onColorChanged(int color);
    }
    
    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    /**
     * 初始化画笔
     */
    private void initPaints() {
        // 色相环画笔
        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        // 内部填充画笔
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        // 指示器画笔
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(4f);
    }
    
    /**
     * 获取当前色相
     * @return 0-360度
     */
    public float getHue() {
        return hue;
    }
    
    /**
     * 设置色相
     */
    public void setHue(float hue) {
        // Java's % keeps the sign, so 370 becomes 10 but -30 stays -30; this path redraws but does
        // not notify the listener.
        this.hue = hue % 360f;
        invalidate();
    }
    
    /**
     * 获取当前选中的颜色
     */
    public int getSelectedColor() {
        // Saturation and value are fixed at 1, so only the hue changes the returned color.
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }
    
    /**
     * 设置颜色变化监听器
     */
    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.colorChangeListener = listener;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // 绘制色环背景
        canvas.save();
        // SweepGradient starts its colors at the positive x axis (3 o'clock); rotating the canvas
        // by -90 degrees about the center moves hue 0 to 12 o'clock, matching the indicator and
        // touch math.
        canvas.rotate(-90, centerX, centerY); // 让红色（0度）在顶部
        canvas.drawCircle(centerX, centerY, outerRadius, huePaint);
        canvas.restore();
        
        // 绘制内部白色圆
        innerPaint.setColor(0xFFFFFFFF); // 白色背景
        // Painting over the center of the gradient disc leaves only the band between innerRadius
        // and outerRadius visible as the ring.
        canvas.drawCircle(centerX, centerY, innerRadius, innerPaint);
        
        // 绘制指示器圆点
        float indicatorAngle = (float) Math.toRadians(hue - 90);
        // The marker sits midway through the band, so radii 160 and 48 put it 104 px from the
        // center.
        float indicatorRadius = (outerRadius + innerRadius) / 2;
        float indicatorX = centerX + (float) Math.cos(indicatorAngle) * indicatorRadius;
        float indicatorY = centerY + (float) Math.sin(indicatorAngle) * indicatorRadius;
        
        // 指示器外圆
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(4f);
        indicatorPaint.setColor(Color.WHITE);
        // A 12 px white outline is drawn first, then an 8 px disc of the current color on top of
        // it.
        canvas.drawCircle(indicatorX, indicatorY, 12f, indicatorPaint);
        
        // 指示器内圆（填充当前选中的颜色）
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
        canvas.drawCircle(indicatorX, indicatorY, 8f, indicatorPaint);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        centerX = w / 2f;
        centerY = h / 2f;
        
        // 留出一些边距
        outerRadius = Math.min(w, h) / 2f * 0.8f;
        innerRadius = outerRadius * 0.3f; // 内圆为外圆的30%
        
        // 生成色相渐变（0-360度，共361个颜色）
        int[] hueColors = new int[361];
        for (int i = 0; i <= 360; i++) {
            hueColors[i] = Color.HSVToColor(new float[]{i, 1f, 1f});
        }
        
        // 创建SweepGradient实现色相环
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, hueColors, null);
        // The shader is tied to the center computed above, so it has to be rebuilt on every size
        // change.
        huePaint.setShader(sweepGradient);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || 
            event.getAction() == MotionEvent.ACTION_MOVE) {
            
            float dx = event.getX() - centerX;
            float dy = event.getY() - centerY;
            // Only touches inside the band between innerRadius and outerRadius are consumed;
            // others, including the white center, fall through to the default handling.
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            
            // 只响应环形区域内的触摸
            if (distance >= innerRadius && distance <= outerRadius) {
                // 计算角度（从-90度开始，让红色在顶部）
                float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
                // atan2 gives -180 to 180 degrees from the positive x axis, clockwise on screen;
                // adding 360 to negatives maps them into 0 to 360.
                if (angle < 0) {
                    angle += 360;
                }
                // 调整角度，让红色（0度）在顶部
                angle = (angle + 90) % 360;
                
                // The +90 step above undoes the drawing rotation: a touch straight above the
                // center has atan2 angle -90, normalized to 270, and (270 + 90) % 360 = 0, which
                // is red.
                hue = angle; // 直接使用角度作为色相值（0-360）
                invalidate();
                
                // 通知颜色变化
                if (colorChangeListener != null) {
                    // The listener fires from touch only, on every consumed down and move event,
                    // even when the hue has not changed.
                    colorChangeListener.onColorChanged(getSelectedColor());
                }
                
                // Consuming the down event keeps the following move events coming to this view.
                return true;
            }
        }
        
        return super.onTouchEvent(event);
    }
}
