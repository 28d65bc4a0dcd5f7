/*
 * Extends the settings row with a switch placed in the layout's controller container and forwards
 * its checked changes to an optional listener. The switch is created in the overridden initViews,
 * which runs inside the superclass constructor, and a click anywhere on the row toggles it. Only
 * the attribute-taking constructors exist.
 */
package com.dortevik.hm.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.dortevik.hm.R;

public class PreferenceSwitchItem extends PreferenceItem implements CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned inside initViews during the superclass constructor; an initializer on this field
     * would run afterwards and reset it.
     */
    private SwitchCompat switchView;
    private OnCheckedChangeListener checkedChangeListener;

    public interface OnCheckedChangeListener{
        void onSwitchChecked(PreferenceSwitchItem item, boolean isChecked);
    }

    public PreferenceSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceSwitchItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews(Context context) {

        super.initViews(context);
        // Depends on container having been inflated by super.initViews.
        final ViewGroup controllerContainer = container.findViewById(R.id.controller_container);
        switchView = new SwitchCompat(context);
        controllerContainer.addView(switchView);
        switchView.setOnCheckedChangeListener(PreferenceSwitchItem.this);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // A disabled switch ignores row clicks.
                if (switchView.isEnabled()){
                    // Toggling through the switch triggers onCheckedChanged, so a row click
                    // reaches the listener just like a direct tap.
                    switchView.setChecked(!switchView.isChecked());
                }
            }
        });
    }

    public SwitchCompat getSwitch(){
        return this.switchView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // With no listener set, changes are dropped.
        if (checkedChangeListener != null) {
            checkedChangeListener.onSwitchChecked(this, isChecked);
        }
    }

    public void setChecked(boolean checked){
        // The listener is notified here too whenever the state actually changes, since the switch
        // reports programmatic changes.
        this.switchView.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        this.switchView.setEnabled(enabled);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        this.checkedChangeListener = listener;
    }

}
