package com.dortevik.hm.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dortevik.hm.R;

/**
 * Indeterminate progress wheel: an arc in the bar colour that turns around a rim circle for as
 * long as the view is shown. The matProg_* attributes of the layout set colours, widths, radius
 * and speed.
 */
public class MaterialProgressBar extends View {

    private static final float ARC_DEGREES = 270f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int circleRadius;
    private boolean fillRadius;
    /** degrees per second */
    private float spinSpeed;
    private long lastFrame;
    private float angle;

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialProgressBar);
        try {
            barPaint.setColor(a.getColor(R.styleable.MaterialProgressBar_matProg_barColor, 0xFF5588FF));
            barPaint.setStrokeWidth(a.getDimension(R.styleable.MaterialProgressBar_matProg_barWidth, 4 * density));
            rimPaint.setColor(a.getColor(R.styleable.MaterialProgressBar_matProg_rimColor, Color.TRANSPARENT));
            rimPaint.setStrokeWidth(a.getDimension(R.styleable.MaterialProgressBar_matProg_rimWidth, 4 * density));
            circleRadius = a.getDimensionPixelSize(R.styleable.MaterialProgressBar_matProg_circleRadius, (int) (28 * density));
            fillRadius = a.getBoolean(R.styleable.MaterialProgressBar_matProg_fillRadius, false);
            spinSpeed = a.getFloat(R.styleable.MaterialProgressBar_matProg_spinSpeed, 0.75f) * 360f;
        } finally {
            a.recycle();
        }
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        rimPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = 2 * circleRadius + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float stroke = Math.max(barPaint.getStrokeWidth(), rimPaint.getStrokeWidth());
        int contentW = w - getPaddingLeft() - getPaddingRight();
        int contentH = h - getPaddingTop() - getPaddingBottom();
        float radius = fillRadius ? Math.min(contentW, contentH) / 2f : Math.min(circleRadius, Math.min(contentW, contentH) / 2f);
        radius -= stroke / 2f;
        float cx = getPaddingLeft() + contentW / 2f;
        float cy = getPaddingTop() + contentH / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        long now = SystemClock.uptimeMillis();
        if (lastFrame != 0) {
            angle = (angle + spinSpeed * (now - lastFrame) / 1000f) % 360f;
        }
        lastFrame = now;
        canvas.drawArc(bounds, angle - 90f, ARC_DEGREES, false, barPaint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // restarts the turn from where it stopped, without a jump for the hidden time
        lastFrame = 0;
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
