/*
 * Tab strip that ignores touch. Before each draw it sets the PagerTabStrip private field named "L"
 * to 0 by reflection, logging instead of failing if the field is absent.
 */
package com.dortevik.hm.ui.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerTabStrip;

import com.dortevik.hm.utils.HMLog;

import java.lang.reflect.Field;

public class PagerTabStripNoIndicator extends PagerTabStrip {

    private static final String TAG = "PagerTabStripNoIndicator";

    public PagerTabStripNoIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Field field = PagerTabStrip.class.getDeclaredField("L");
            field.setAccessible(true);
            field.set(this, 0);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            HMLog.errorWithCause(TAG, "onDraw", e);
        }
        super.onDraw(canvas);
    }

    /**
     * Intercepting every event keeps touches from reaching the tab titles, and consuming them
     * without calling super means taps never move the pager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }
}
