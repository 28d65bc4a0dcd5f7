/*
 * Shows a one-button notice that the Android version is outdated, at most about once a week.
 * showIfNeeded compares the current time with the last prompt time stored in preferences. When a
 * prompt is due, it builds the dialog, saves the new time and shows it. isOsDeprecated, which
 * flags SDK levels below 22, is not consulted by showIfNeeded.
 */
package com.dortevik.hm.utils;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.common.MaterialDialogFragment;

import java.util.Calendar;

public class DeprecateOSDialog {

    private final Context context;
    private IPreferenceHelper preferenceHelper;
    private MaterialDialogFragment dialog;
    /**
     * Equals 604,800,000 ms.
     */
    private long oneWeekMillis = 7 * 24 * 60 * 60 * 1000L;

    public DeprecateOSDialog(Context context) {
        this.context = context;

        preferenceHelper = ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper();
    }

    private void showDeprecateDialog() {
        dialog = MaterialDialogFragment.createDialogWithListener(context.getString(R.string.deprecate_os_title),
                context.getString(R.string.deprecate_os_description),
                context.getString(R.string.ok),
                null,
                new MaterialDialogFragment.DefaultClickDialogListener());

        savePromptTime();
    }

    private long currentTimeMillis(){
        return Calendar.getInstance().getTimeInMillis();
    }

    public static boolean isOsDeprecated(){
        return Build.VERSION.SDK_INT < 22;
    }

    private void savePromptTime(){
        preferenceHelper.putLong("sp_date_os_version", currentTimeMillis());
    }

    public void showIfNeeded(FragmentManager fragmentManager){
        long currentTime = currentTimeMillis();

        // The current time is the default, so delta is 0 when no prompt has ever been saved, which
        // marks the first run. A negative delta, for example after the clock is moved back, shows
        // nothing.
        long lastRequest = preferenceHelper.getLong("sp_date_os_version", currentTime);
        long delta = currentTime - lastRequest;

        //show prompt 1st time or if at least a week has passed
        if (delta == 0 || delta >= oneWeekMillis) {
            // This call has to come before showDialog because it assigns dialog, and it also saves
            // the prompt time before the dialog appears.
            showDeprecateDialog();
            dialog.showDialog(fragmentManager);
        }
    }
}
