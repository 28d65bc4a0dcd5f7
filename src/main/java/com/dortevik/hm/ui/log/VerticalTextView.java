/*
 * Text view that draws its text a quarter turn counterclockwise, reading bottom to top. onMeasure
 * lets the normal text layout measure, keeps those sizes and reports them swapped, and onDraw uses
 * the kept sizes to place the single upper-cased line.
 */
package com.dortevik.hm.ui.log;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView
{

    public VerticalTextView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public VerticalTextView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    private String getPlainText()
    {
        // toString drops spans and styling, so only the plain characters are drawn.
        return super.getText().toString();
    }

    private int measuredWidth;
    private int measuredHeight;
    private final Rect textBounds = new Rect();

    @Override
    protected void onDraw(final Canvas canvas)
    {
        canvas.save();
        // Moves the origin to the bottom-right corner of the swapped view; the rotation then makes
        // the text run upward.
        canvas.translate(measuredHeight, measuredWidth);
        canvas.rotate(-90);

        final Paint paint = getPaint();
        paint.setColor(getTextColors().getDefaultColor());

        final String text = getPlainText().toUpperCase();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // x offsets the text from the bottom by the left compound padding; with a kept height of
        // 40 and a text height of 20, y is (20-40)/2 = -10, which roughly centers the line across
        // the width.
        canvas.drawText(text, getCompoundPaddingLeft(), (textBounds.height() - measuredHeight) / 2, paint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Kept before the swap, because onDraw needs the unrotated sizes.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // Swap width and height for the rotated text
        setMeasuredDimension(measuredHeight, measuredWidth);
    }
}
