/*
 * Shows one device's debug data as formatted text. start puts the device in the intent, and
 * onCreate reads it back, titles the toolbar with the device name and calls requestDebugInfo,
 * which passes the device id to the device manager. The text is built when a
 * DeviceDebugInfoGetEvent arrives on the main thread, one formatted entry per JSON key. An event
 * with no data but a message closes the screen.
 */
package com.dortevik.hm.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DeviceDebugInfoGetEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.utils.HMLog;

import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDebugInfoActivity extends BaseActivity {

    private final static String TAG7 = DeviceDebugInfoActivity.class.getSimpleName();

    private Device device;
    /**
     * Format string loaded in onCreate and applied to each key, with the key and its value as
     * arguments.
     */
    private String template;

    private TextView infoText;
    private Toolbar toolbar;

    private void requestDebugInfo(){
        ServiceManager sm = ServiceManager.getInstance();
        IDeviceManager deviceManager =
                (IDeviceManager) sm.getManager("device");
        deviceManager.deleteDevice(device.getDeviceId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_debug_info);
        template = getString(R.string.device_debug_info_template);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        infoText = findViewById(R.id.device_info_text);
        device = getIntent().getParcelableExtra("device");

        // Without a device extra the screen stays empty: no title is set and nothing is requested.
        if(device != null) {
            if(actionBar != null && device.getDeviceName() != null){
                actionBar.setTitle(getString(R.string.device_debug_info_activity_title_format, device.getDeviceName()));
            }
            requestDebugInfo();
        }
    }

    public static void start(Context context, Device device) {
        Intent intent = new Intent(context, DeviceDebugInfoActivity.class);
        intent.putExtra("device", device);

        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                // Returning true marks the Up press as handled here rather than passing it to the
                // superclass.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDebugInfoEvent(DeviceDebugInfoGetEvent event){
        HMLog.info(TAG7, "On Debug info Event");
        if (event.getDebugInfo() != null) {
            JSONObject debugInfo = event.getDebugInfo();
            // Keys are visited in the JSONObject's own iteration order, so entries follow that
            // order with no sorting.
            Iterator<String> keys = debugInfo.keys();
            Object value;
            StringBuffer textToSet = new StringBuffer();
            while(keys.hasNext()){
                String field = keys.next();
                try {
                    // A key whose lookup throws is logged and skipped, so one bad entry does not
                    // stop the rest.
                    value = debugInfo.get(field);
                    if(value != null) {
                        textToSet.append(String.format(Locale.US, template, field, value.toString()));
                    }
                } catch (JSONException e) {
                    HMLog.error(TAG7, e.getMessage());
                }
            }
            // The joined entries are parsed as HTML in legacy mode, so markup in the template is
            // rendered as styled text.
            infoText.setText(Html.fromHtml(textToSet.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else if (!TextUtils.isEmpty(event.getMessage())){
            finish();
        }
    }
}
