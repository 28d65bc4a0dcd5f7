/*
 * Adds per-channel notification icons to each mode row built by AbsModesAdapter. inflateItemView
 * puts the icon layout inside the base row's icons_container, and createViewHolder returns the
 * subclass holder that finds those icons. After the base binding, onBindViewHolder sets each
 * icon's visibility from the mode's NotificationSettings.
 */
package com.dortevik.hm.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.utils.NotificationSettingsUtils;

import java.util.List;

class NotificationsModesAdapter extends AbsModesAdapter {

    /**
     * Holds one ImageView per notification channel plus the disabled label, all found in the
     * layout that inflateItemView added to the row.
     */
    protected class ViewHolder extends AbsModesAdapter.ViewHolder {

        private final ImageView mobileIcon;
        private final ImageView teloIcon;
        private final ImageView phoneIcon;
        private final ImageView emailIcon;
        private final ImageView smsIcon;
        private final ImageView sirenIcon;
        private final ImageView proMonitoringIcon;
        private final TextView disabledText;

        ViewHolder(View itemView) {
            super(itemView);
            mobileIcon = itemView.findViewById(R.id.device_mode_mobile);
            teloIcon = itemView.findViewById(R.id.device_mode_telo);
            phoneIcon = itemView.findViewById(R.id.device_mode_phone);
            emailIcon = itemView.findViewById(R.id.device_mode_email);
            smsIcon = itemView.findViewById(R.id.device_mode_sms);
            sirenIcon = itemView.findViewById(R.id.device_mode_siren);
            proMonitoringIcon = itemView.findViewById(R.id.device_mode_pro_monitoring);
            disabledText = itemView.findViewById(R.id.device_mode_disabled);
        }
    }

    NotificationsModesAdapter(Context context, List<Mode> items, OnModeClickListener listener) {
        super(context, items, listener);
    }

    @Override
    protected View inflateItemView(ViewGroup parent) {
        View modeView = super.inflateItemView(parent);
        // Passing true places the icons inside icons_container, so the ViewHolder can find them
        // from the row view.
        LayoutInflater.from(context).inflate(R.layout.layout_notif_icons,
                (ViewGroup) modeView.findViewById(R.id.icons_container), true);
        return modeView;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The cast holds because createViewHolder always returns this ViewHolder.
        final ViewHolder viewHolder =
                (ViewHolder) holder;
        final NotificationSettings settings =
                modes.get(position).getNotificationSettings();
        // A channel's icon shows only when isNotificationEnabled(settings) is true and that
        // channel's status is ON; for example, push ON while notifications are not enabled leaves
        // every icon hidden and shows the disabled text.
        final boolean customSettingsApplied = NotificationSettingsUtils.isNotificationEnabled(settings);

        viewHolder.mobileIcon.setVisibility(customSettingsApplied
                && (settings.getPush() == NotificationSettings.Status.ON) ? View.VISIBLE : View.GONE);
        viewHolder.teloIcon.setVisibility(customSettingsApplied
                && (settings.getTelo() == NotificationSettings.Status.ON)? View.VISIBLE : View.GONE);
        viewHolder.phoneIcon.setVisibility(customSettingsApplied
                && (settings.getPhone() == NotificationSettings.Status.ON) ? View.VISIBLE : View.GONE);
        viewHolder.emailIcon.setVisibility(customSettingsApplied
                && (settings.getEmail() == NotificationSettings.Status.ON) ? View.VISIBLE : View.GONE);
        viewHolder.smsIcon.setVisibility(customSettingsApplied
                && (settings.getSms() == NotificationSettings.Status.ON) ? View.VISIBLE : View.GONE);
        viewHolder.sirenIcon.setVisibility(customSettingsApplied
                && (settings.getSirenStatus() == NotificationSettings.Status.ON) ? View.VISIBLE : View.GONE);
        viewHolder.proMonitoringIcon.setVisibility(customSettingsApplied
                && (settings.getPromonitoring() == NotificationSettings.Status.ON) ? View.VISIBLE : View.GONE);

        // Shown exactly when notifications are not enabled; when they are enabled but no channel
        // is ON, the row shows neither icons nor this text.
        viewHolder.disabledText.setVisibility(customSettingsApplied
                ? View.GONE : View.VISIBLE);
    }
}
