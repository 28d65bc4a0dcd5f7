/*
 * Builds a settings row by inflating a shared item layout into this LinearLayout and wiring up its
 * title, summary, main icon, event icon and divider. XML attributes are read into fields first,
 * and initViews then pushes them into the inflated child views, so loadAttributes has to run
 * before initViews. After construction the public setters change the child views directly, and the
 * text fields keep only their initial values.
 */
package com.dortevik.hm.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dortevik.hm.R;

public class PreferenceItem extends LinearLayout {

    /**
     * Initial values read from XML and applied by initViews; later only the two drawable fields
     * are updated, by the icon setters.
     */
    private String title;
    private String summary;
    private Drawable iconDrawable;
    private Drawable iconEventDrawable;

    protected ViewGroup container;
    private TextView titleView;
    private ImageView iconView;
    private ImageView iconEventView;
    private TextView summaryView;
    private View dividerView;

    /**
     * Resolved once in initViews; setSummary(String) uses the gray and setTriggered picks red or
     * green.
     */
    private int colorRed;
    private int colorGreen;
    private int colorGray;
    /**
     * Defaults to true, so the one-argument constructor, which reads no attributes, always shows
     * the divider.
     */
    private boolean dividersVisible = true;

    public PreferenceItem(Context context) {
        super(context);
        initViews(context);
    }

    public PreferenceItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        initViews(context);
    }

    public PreferenceItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
        initViews(context);
    }

    /**
     * Parse attributes from res/values/attrs.xml if they are part of the xml view definition.
     */
    private void loadAttributes(AttributeSet attrs) {

        if (attrs == null){
            return;
        }

        // The numeric indices are positions in the R.styleable.PreferenceItem array, so reordering
        // that array's attributes changes which value lands in each field.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceItem, 0, 0);
        try {
            title = a.getString(4);
            summary = a.getString(3);
            iconDrawable = a.getDrawable(2);
            iconEventDrawable = a.getDrawable(1);
            dividersVisible = a.getBoolean(0, true);
        } finally {
            // Recycling in finally releases the array even when a read throws.
            a.recycle();
        }
    }

    protected void initViews(Context context){

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and added as this layout's child only at the end, after
        // every child view is found and set up; subclasses reach it through the protected field
        // once super.initViews returns.
        container = (ViewGroup) inflater.inflate(R.layout.layout_preferences_item, this, false);
        colorRed = ContextCompat.getColor(context, R.color.colorTextRed);
        colorGreen = ContextCompat.getColor(context, R.color.colorTextGreen);
        colorGray = ContextCompat.getColor(context, R.color.colorGraySummary);

        titleView = container.findViewById(R.id.pref_item_title);
        // A null or empty title leaves whatever text the layout itself provides.
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        iconView = container.findViewById(R.id.pref_item_icon);
        if (iconDrawable != null){
            setIconDrawable(iconDrawable);
        } else {
            iconView.setVisibility(GONE);
        }
        iconEventView = container.findViewById(R.id.pref_item_icon_2);
        // Called even for null, which hides the event icon slot.
        setIconEventDrawable(iconEventDrawable);
        summaryView = container.findViewById(R.id.pref_item_summary);
        if (!TextUtils.isEmpty(summary)){
            setSummary(summary);
        }
        dividerView = container.findViewById(R.id.pref_divider);
        dividerView.setVisibility(dividersVisible ? VISIBLE : GONE);
        addView(container);
    }

    public String getSummary()
    {
        // Reads the view rather than the summary field, so it reflects later setSummary calls.
        return this.summaryView.getText().toString();
    }

    public String getTitle()
    {
        return this.titleView.getText().toString();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // Routes the background to the inflated row instead of this outer layout.
        container.setBackgroundResource(resid);
    }

    public void setDividersVisibility(boolean visibile)
    {
        this.dividersVisible = visibile;
        this.dividerView.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Only the title and main icon follow the enabled state, and the icon is faded to half
        // opacity when disabled.
        this.titleView.setEnabled(enabled);
        this.iconView.setEnabled(enabled);
        this.iconView.setAlpha(enabled ? 1 : 0.5f);
    }

    /**
     * Accepts a resource ID pointing to a drawable.
     */
    public void setIconDrawable(int resourceId) {
        // Delegates to the private Drawable overload, which makes the icon slot visible.
        setIconDrawable(ContextCompat.getDrawable(getContext(), resourceId));
    }

    /**
     * Accepts a Drawable object; hides the event icon when it is null.
     */
    public void setIconEventDrawable(Drawable drawable){
        iconEventDrawable = drawable;
        if (drawable != null) {
            iconEventView.setVisibility(VISIBLE);
            iconEventView.setImageDrawable(this.iconEventDrawable);
        } else {
            iconEventView.setVisibility(GONE);
        }
    }

    public void setIconEventVisibility(boolean visible)
    {
        // Changes visibility only and keeps the stored drawable, so passing true shows whatever
        // drawable was last set.
        this.iconEventView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sets a summary string for this item.
     */
    public void setSummary(String summaryInput){
        // Hides the summary for null or empty text and resets its color to gray, so setTriggered
        // or setSummaryColor must come after this call for their color to stick.
        summaryView.setVisibility(TextUtils.isEmpty(summaryInput) ? GONE : VISIBLE);
        this.summaryView.setText(summaryInput);
        this.summaryView.setTextColor(colorGray);
    }

    /**
     * Sets a summary string for this item.
     */
    public void setSummary(Spannable summaryInput){
        // Unlike the String overload, leaves the current summary text color unchanged.
        summaryView.setVisibility(TextUtils.isEmpty(summaryInput) ? GONE : VISIBLE);
        this.summaryView.setText(summaryInput);
    }

    /**
     * Sets a color of item summary
     */
    public void setSummaryColor(int color){
        summaryView.setTextColor(color);
    }

    /**
     * Change the label text.
     */
    public void setTitle(String labelInput){
        this.titleView.setText(labelInput);
    }

    /**
     * Change the color of the label.
     */
    public void setTitleColor(int color){
        this.titleView.setTextColor(color);
    }

    /**
     * Colors the summary text red when triggered, green otherwise.
     */
    public void setTriggered(boolean triggered){
        // Replaces any color set earlier by setSummaryColor or the gray from setSummary(String).
        summaryView.setTextColor(triggered ? colorRed : colorGreen);
    }

    /**
     * Accepts a Drawable object and makes the item icon slot visible.
     */
    private void setIconDrawable(Drawable drawable){
        iconDrawable = drawable;
        // The slot becomes visible whatever the drawable is, null included.
        iconView.setVisibility(VISIBLE);
        iconView.setImageDrawable(this.iconDrawable);
    }

}
