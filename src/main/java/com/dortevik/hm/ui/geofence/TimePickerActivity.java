/*
 * Lets the user pick one of four delays after which to return to a mode passed in the intent
 * extras, and hands the choice to the geofencing manager as a SwitchBackMode. Labels and values
 * come from two parallel string-array resources. Button i shows textLabels[i] and carries tag i,
 * so a tap maps to postValues[i]. Taps on the root panel or the cancel button close the activity
 * without choosing.
 */
package com.dortevik.hm.ui.geofence;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.SwitchBackMode;

public class TimePickerActivity extends AppCompatActivity {

    /**
     * Static, and reassigned on every onCreate. Each array needs at least four entries, because
     * both are indexed by button position.
     */
    private static String[] textLabels, postValues;

    private long modeId;
    private String modeName;

    /**
     * Order matters: a button's position here is its index into both string arrays.
     */
    private final static int[] buttonIds = new int[] {
            R.id.after15minutes,
            R.id.after1hour,
            R.id.after4hours,
            R.id.after8hours
    };

    private final View.OnClickListener pickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            selectOption(v.getTag());
            finish();
        }
    };

    /**
     * The title also gets this listener, so a tap on it is consumed here instead of reaching the
     * root panel and closing the activity.
     */
    private final View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() != R.id.switchBackPickerTitle) {
                finish();
            }
        }
    };

    /**
     * Tags that are not Integers are ignored. For example, tapping after1hour has tag 1 and stores
     * postValues[1] with modeId cast to int. When modeId is 0, nothing is stored, but pickListener
     * still finishes the activity.
     */
    private void selectOption(final Object tag) {
        if (tag instanceof Integer) {
            int index = (Integer) tag;
            if (index <= postValues.length) {
                if (modeId > 0) {
                    SwitchBackMode mode = new SwitchBackMode((int)modeId, postValues[index]);
                    ((IGeofencingManager) ServiceManager.getInstance().getManager("geofencing")).setSwitchBackMode(mode);
                }
            } else {
                throw new IndexOutOfBoundsException("Unsupported index requested: " + index + "; length: " + postValues.length);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, modeId stays 0 and modeName stays null.
        if ((getIntent() != null) && (getIntent().getExtras() != null)){
            modeId = getIntent().getExtras().getLong("modeId", 0);
            modeName = getIntent().getExtras().getString("modeName");
        }

        setContentView(R.layout.activity_time_picker);
        textLabels = getResources().getStringArray(R.array.switchbackAfterTextList);
        postValues = getResources().getStringArray(R.array.switchbackAfterPostList);
        findViewById(R.id.rootPanel).setOnClickListener(dismissClickListener);
        findViewById(R.id.cancelPickButton).setOnClickListener(dismissClickListener);
        TextView titleLabel = findViewById(R.id.switchBackPickerTitle);
        titleLabel.setText(getString(R.string.switch_back_to_previous_mode_mode, modeName));
        titleLabel.setOnClickListener(dismissClickListener);
        // Sets each button's label, tag and click listener from its position in buttonIds.
        for (int i = 0; i < buttonIds.length; i++) {
            TextView textLabel = findViewById(buttonIds[i]);
            textLabel.setText(textLabels[i]);
            textLabel.setTag(i);
            textLabel.setOnClickListener(pickListener);
        }
    }
}
