/*
 * A RelativeLayout that works out whether the soft keyboard is shown. On every measure pass it
 * compares the height it is given with the display height, and it reports the result to an
 * optional listener.
 */
package com.dortevik.hm.ui.common;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Objects;

public class KeyboardStateLayout extends RelativeLayout {

	/**
	 * Starts at the largest int, so the first non-zero gap becomes the baseline.
	 */
	private int maxHeightDifference = Integer.MAX_VALUE;
	private Point screenSize;
	private OnKeyboardStateListener keyboardListener;

	public KeyboardStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreenSize();
	}

	public KeyboardStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initScreenSize();
	}

	private void initScreenSize() {
		screenSize = new Point();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		Objects.requireNonNull((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);

		// The smallest non-zero difference is taken as the baseline; a larger one means the keyboard is shown
		int currentHeightDifference = screenSize.y - measuredHeight;
		// For example, with a display height of 1920, a first measure of 1776 sets the baseline to
		// 144 and reports false. A later measure of 1100 gives a gap of 820, which is above 144,
		// so it reports true. A gap of zero never becomes the baseline.
		if (currentHeightDifference != 0 && currentHeightDifference < maxHeightDifference) {
			maxHeightDifference = currentHeightDifference;
		}
		if (keyboardListener != null) {
			// Called on every measure pass, not only when the state changes, so listeners may
			// receive the same value many times.
			keyboardListener.onKeyboardStateChanged(currentHeightDifference > maxHeightDifference);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
		this.keyboardListener = listener;
	}

	public interface OnKeyboardStateListener {

		void onKeyboardStateChanged(boolean isKeyboardShown);
	}

}
