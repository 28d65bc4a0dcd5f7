/*
 * Fills one row of the log list from a DeviceLog. createView inflates the row and stores it as
 * itemView. bind then sets the mode strip colour, the mode label, the title colour and text, the
 * time with the account time zone, the event icon and an optional video thumbnail. Child views are
 * found lazily from itemView on first use, so createView or setItemView has to run before bind or
 * any view getter. The time zone id and server offset are read once, when the binding is built,
 * and subclasses can override isDateChanged, getTimeText and bind.
 */
package com.dortevik.hm.ui.log.expand.binding;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.utils.LogUtils;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.utils.DateUtils;
import com.dortevik.hm.utils.TimeZoneUtils;
import com.squareup.picasso.Picasso;

import kotlin.text.StringsKt;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseLogBinding {

    /**
     * Root view of the row. It stays null until createView or setItemView runs, and getItemView
     * throws while it is null.
     */
    protected View itemView;
    /**
     * Each view delegate looks up its view in itemView on the first getValue and caches it. Later
     * setItemView calls therefore do not change views that were already resolved.
     */
    private final Lazy eventTitle$delegate;
    private final Lazy eventDate$delegate;
    private final Lazy deviceIcon$delegate;
    private final Lazy videoThumbnail$delegate;
    private final Lazy modeName$delegate;
    private final Lazy modeStrip$delegate;
    /**
     * Account time zone id read at construction and appended to every time text when it is
     * non-empty.
     */
    private final String timeZone;
    private final Lazy shadowLayout$delegate;
    private final int dateFormat;

    /**
     * Only creates the lazy delegates. No view is looked up here, because itemView is not yet set.
     */
    public BaseLogBinding() {
        modeStrip$delegate = LazyKt.lazy(() -> {
            return findModeStrip$lambda$0(this);
        });
        modeName$delegate = LazyKt.lazy(() -> {
            return findModeName$lambda$1(this);
        });
        deviceIcon$delegate = LazyKt.lazy(() -> {
            return findDeviceIcon$lambda$2(this);
        });
        eventTitle$delegate = LazyKt.lazy(() -> {
            return findEventTitle$lambda$3(this);
        });
        videoThumbnail$delegate = LazyKt.lazy(() -> {
            return findVideoThumbnail$lambda$4(this);
        });
        eventDate$delegate = LazyKt.lazy(() -> {
            return findEventDate$lambda$5(this);
        });
        shadowLayout$delegate = LazyKt.lazy(() -> {
            return findShadowLayout$lambda$6(this);
        });
        timeZone = TimeZoneUtils.getAccountTimeZoneId();
        dateFormat = DateUtils.getServerOffset();
    }

    /**
     * Rewrites the first space-separated word of the message. A digits-only word is taken as a
     * phone number: it is formatted and, when the properties map its first number variant to a
     * name, prefixed with that name. For example, a message that starts with a number W and has a
     * stored name N becomes "N / formatted(W)" followed by the rest. A word containing "@" becomes
     * "name (word)" when a display name is stored for it. In every other case the message is
     * returned unchanged.
     */
    private final String buildTitle(DeviceLog deviceLog) {
        String value = deviceLog.getMessage();
        // The message must be non-null; this check throws otherwise.
        Intrinsics.checkNotNull(value);
        List words = StringsKt.split(value, new String[]{" "}, false, 0);
        if (!words.isEmpty()) {
            String item = (String)words.get(0);
            HashMap properties = deviceLog.getProperties();
            if (TextUtils.isDigitsOnly(item)) {
                String contactName = (String)properties.get(PhoneUtils.getPhoneNumberVariants(item)[0]);
                String data = PhoneUtils.formatPhoneNumber(item);
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(contactName)) {
                    builder.append(contactName);
                    builder.append(" / ");
                }

                builder.append(data);
                // Everything after the first word, including its leading space, is kept verbatim.
                String substring = value.substring(item.length());
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                builder.append(substring);
                return builder.toString();
            }

            if (StringsKt.contains(item, "@", false)) {
                String displayName = (String)properties.get(item);
                if (!TextUtils.isEmpty(displayName)) {
                    String substring = value.substring(item.length());
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                    return displayName + " (" + item + ")" + substring;
                }
            }
        }
        return value;
    }

    /**
     * Starts from the message. When the log has notification recipients, it adds a new line with
     * the "sent to" string and then the phones followed by the emails. Each recipient is shown by
     * its contact name from the properties, or failing that by the formatted number or the raw
     * address.
     */
    private final String buildNotificationText(DeviceLog deviceLog) {
        // A null message makes the StringBuilder constructor throw.
        StringBuilder sb = new StringBuilder(deviceLog.getMessage());
        DeviceLog.Notification notification = deviceLog.getNotifications();
        if (notification != null) {
            List emails = notification.getEmails();
            List phones = notification.getPhones();
            int phonesCount = phones.size();
            int emailsCount = emails.size();
            String phonesText = LogUtils.formatList(phones);
            String emailsText = LogUtils.formatList(emails);
            // The recipient line is added only when at least one of the two lists formats to
            // non-empty text.
            if (!TextUtils.isEmpty(phonesText) || !TextUtils.isEmpty(emailsText)) {
                HashMap attributes = deviceLog.getProperties();
                sb.append("\n").append(this.getItemView().getContext().getString(R.string.log_list_notif_sent_to)).append(" ");
                boolean hasListedPhones = false;

                for(int index = 0; index < phonesCount; ++index) {
                    String phone = (String)phones.get(index);
                    String[] variants = PhoneUtils.getPhoneNumberVariants(phone);
                    String contactName = (String)attributes.get(variants[0]);
                    String label = TextUtils.isEmpty(contactName) ? PhoneUtils.formatPhoneNumber(phone) : contactName;
                    if (!TextUtils.isEmpty(label)) {
                        sb.append(label);
                        // A comma follows each labelled phone except the one at the last index.
                        if (index != phonesCount - 1) {
                            sb.append(", ");
                        }

                        hasListedPhones = true;
                    }
                }

                for(int i = 0; i < emailsCount; ++i) {
                    String email = (String)emails.get(i);
                    String contactName = (String)attributes.get(email);
                    String label = TextUtils.isEmpty(contactName) ? email : contactName;
                    if (!TextUtils.isEmpty(label)) {
                        // The first email gets a leading comma only when some phone was listed, so
                        // both lists read as one. For example, phone labels A and B with email c
                        // give "A, B, c".
                        if (i == 0 && hasListedPhones) {
                            sb.append(", ");
                        }

                        sb.append(label);
                        if (i != emailsCount - 1) {
                            sb.append(", ");
                        }
                    }
                }
            }
        }

        String text = sb.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        return text;
    }

    private final String getDescription(DeviceLog deviceLog) {
        Device.Type deviceType = deviceLog.getDeviceType();
        // Mapping 0 gives BASE the value 1, so base-station logs get buildTitle's rewritten text.
        // Every other type, including a null type, gets the message with its recipients.
        return (deviceType != null ? (WhenMappings.$EnumSwitchMapping$0[deviceType.ordinal()] == 1) : false) ? this.buildTitle(deviceLog) : this.buildNotificationText(deviceLog);
    }

    /**
     * Overridable source of the time text; bind appends the time zone to whatever this returns.
     */
    public String getTimeText(DeviceLog item) {
        Intrinsics.checkNotNullParameter(item, "item");
        return this.formatTime(item);
    }

    private final int getBackgroundResId(DeviceLog deviceLog) {
        // Non-alert logs use the plain background. Alerts use the alert background, with a
        // separate one for NEST_SMOKE.
        return deviceLog.isAlert() ? (deviceLog.getDeviceType() == Device.Type.NEST_SMOKE ? R.drawable.log_item_nest_background_alert : R.drawable.log_item_background_alert) : R.drawable.log_item_background;
    }

    /**
     * For BASE logs the event type picks the icon: a mode change shows the base image, and contact
     * added or removed events show a phone, email or SMS icon by channel. Other or null event
     * types fall back to the type's icon for the alert flag. PROMONITORING always takes its alert
     * icon. Expects a non-null device type.
     */
    private final int getIconResId(DeviceLog deviceLog) {
        int iconResId;
        if (deviceLog.getDeviceType() == Device.Type.BASE) {
            DeviceLog.EventType eventType = deviceLog.getEventType();
            if (eventType == null) {
                iconResId = deviceLog.getDeviceType().getLogEventIconId(deviceLog.isAlert());
            } else {
                iconResId = switch(BaseLogBinding.WhenMappings.$EnumSwitchMapping$1[eventType.ordinal()]) {
                    case 1 -> R.drawable.dashboard_base;
                    case 2, 3 -> R.drawable.event_phone;
                    case 4, 5 -> R.drawable.event_email;
                    case 6, 7 -> R.drawable.event_sms;
                    default -> deviceLog.getDeviceType().getLogEventIconId(deviceLog.isAlert());
                };
            }
        } else if (deviceLog.getDeviceType() == Device.Type.PROMONITORING) {
            iconResId = deviceLog.getDeviceType().getLogEventIconId(true);
        } else {
            iconResId = deviceLog.getDeviceType().getLogEventIconId(deviceLog.isAlert());
        }

        return iconResId;
    }

    /**
     * Each find helper runs once, through its Lazy delegate, and looks its view up by id in
     * itemView. findViewById yields null when the id is absent.
     */
    private static final TextView findEventTitle$lambda$3(BaseLogBinding $this$findEventTitle) {
        return (TextView)$this$findEventTitle.getItemView().findViewById(R.id.log_item_event_title);
    }

    private static final ImageView findDeviceIcon$lambda$2(BaseLogBinding $this$findDeviceIcon) {
        return (ImageView)$this$findDeviceIcon.getItemView().findViewById(R.id.log_item_device_icon);
    }

    /**
     * Maps the five named modes to their colour resources through mapping 2. Any other mode type
     * gets colorOtherMode. The resource is then resolved to a colour int for the given context.
     */
    private final int getModeColor(Context context, Mode.Type modeType) {
        int colorResId;
        switch (BaseLogBinding.WhenMappings.$EnumSwitchMapping$2[modeType.ordinal()]) {
            case 1:
                colorResId = R.color.colorHome;
                break;
            case 2:
                colorResId = R.color.colorAway;
                break;
            case 3:
                colorResId = R.color.colorNight;
                break;
            case 4:
                colorResId = R.color.colorVacationMode;
                break;
            case 5:
                colorResId = R.color.colorOffMode;
                break;
            default:
                colorResId = R.color.colorOtherMode;
        }
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Adds a space and the account time zone id, so a text T becomes "T zone". With no zone id the
     * text is returned unchanged.
     */
    protected final String appendTimeZone(String relativeTime) {
        Intrinsics.checkNotNullParameter(relativeTime, "relativeTime");
        StringBuilder sb = new StringBuilder(relativeTime);
        if (!TextUtils.isEmpty(this.timeZone)) {
            sb.append(" ").append(this.timeZone);
        }

        String text = sb.toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        return text;
    }

    private static final View findModeStrip$lambda$0(BaseLogBinding $this$findModeStrip) {
        return $this$findModeStrip.getItemView().findViewById(R.id.log_item_mode_strip);
    }

    private final ImageView getDeviceIcon() {
        return (ImageView)this.deviceIcon$delegate.getValue();
    }

    private final TextView getEventTitle() {
        return (TextView)this.eventTitle$delegate.getValue();
    }

    private final ImageView getVideoThumbnail() {
        return (ImageView)this.videoThumbnail$delegate.getValue();
    }

    /**
     * Compares mode names, not dates. It returns true when there is no previous log or the
     * previous log's mode name differs, and bind shows the mode label exactly then. For example,
     * two consecutive logs with equal mode names give false.
     */
    public boolean isDateChanged(DeviceLog current, DeviceLog previous) {
        Intrinsics.checkNotNullParameter(current, "current");
        return !(previous == null) && Intrinsics.areEqual(current.getModeName(), previous.getModeName()) ? false : true;
    }

    private final TextView getModeName() {
        return (TextView)this.modeName$delegate.getValue();
    }

    private final View getModeStrip() {
        return (View)this.modeStrip$delegate.getValue();
    }

    protected final void setItemView(View itemView) {
        Intrinsics.checkNotNullParameter(itemView, "<set-?>");
        this.itemView = itemView;
    }

    /**
     * Throws UninitializedPropertyAccessException while no view is set; the return null after that
     * call is never reached.
     */
    protected final View getItemView() {
        View itemView = this.itemView;
        if (itemView != null) {
            return itemView;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("itemView");
            return null;
        }
    }

    public void bind(DeviceLog item, DeviceLog previousLog, DeviceLog nextLog) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Reading the context here already requires itemView, so bind fails at once if createView
        // was not called.
        Context context = this.getItemView().getContext();
        boolean alert = item.isAlert();
        Intrinsics.checkNotNull(context);
        Mode.Type modeType = item.getMode();
        // The log must have a mode; a null mode throws here, before any view is touched.
        Intrinsics.checkNotNullExpressionValue(modeType, "getModeType(...)");
        int modeColor = this.getModeColor(context, modeType);
        this.getModeStrip().setBackgroundColor(modeColor);
        // The label shows only at the start of a run of logs with the same mode name. Inside a run
        // it is cleared and set INVISIBLE, which still reserves its space in the layout.
        if (this.isDateChanged(item, previousLog)) {
            this.getModeName().setVisibility(View.VISIBLE);
            this.getModeName().setText(item.getModeName());
            this.getModeName().setTextColor(modeColor);
        } else {
            this.getModeName().setText("");
            this.getModeName().setVisibility(View.INVISIBLE);
        }

        // The title is red for alerts and light black otherwise.
        int textColor = alert ? R.color.colorRed : R.color.colorTextLightBlack;
        this.getEventTitle().setTextColor(ContextCompat.getColor(context, textColor));
        String teloTime = this.getTimeText(item);
        String dateText = this.appendTimeZone(teloTime);
        this.getEventDate().setText(dateText);
        this.getEventTitle().setText(this.getDescription(item));
        // Mode-change events, manual or geo, show the icon of the new mode and leave the icon
        // background as it was. Every other event sets the type icon and the alert-dependent
        // background.
        if (item.getEventType() == DeviceLog.EventType.CURRENT_MODE_CHANGED || item.getEventType() == DeviceLog.EventType.GEO_MODE_CHANGED) {
            ModeUtils.setModeIcon(item.getMode(), this.getDeviceIcon());
        } else {
            this.getDeviceIcon().setImageResource(this.getIconResId(item));
            this.getDeviceIcon().setBackgroundResource(this.getBackgroundResId(item));
        }

        // A thumbnail loads only when the link is non-empty and is not the literal text "null" in
        // any letter case. Picasso's fit scales the image to the view's bounds, and GONE removes
        // the view from the layout.
        if (!TextUtils.isEmpty(item.getThumbnailLink()) && !StringsKt.equals("null", item.getThumbnailLink(), true)) {
            this.getVideoThumbnail().setVisibility(View.VISIBLE);
            Picasso.get().load(item.getThumbnailLink()).fit().into(this.getVideoThumbnail());
        } else {
            this.getVideoThumbnail().setVisibility(View.GONE);
        }

    }

    /**
     * Relative date text for the log's time, built with the row's context, so itemView must be
     * set.
     */
    protected final String formatTime(DeviceLog item) {
        Intrinsics.checkNotNullParameter(item, "item");
        String date = DateUtils.getRelativeDateString(this.getItemView().getContext(), item.getTime());
        Intrinsics.checkNotNullExpressionValue(date, "getTeloTimeStringFromUtc(...)");
        return date;
    }

    protected final TextView getEventDate() {
        return (TextView)this.eventDate$delegate.getValue();
    }

    private static final ImageView findVideoThumbnail$lambda$4(BaseLogBinding $this$findVideoThumbnail) {
        return (ImageView)$this$findVideoThumbnail.getItemView().findViewById(R.id.video_thumbnail);
    }

    private static final TextView findEventDate$lambda$5(BaseLogBinding $this$findEventDate) {
        return (TextView)$this$findEventDate.getItemView().findViewById(R.id.log_item_event_date);
    }

    /**
     * Inflates the row with attachToRoot false, so the parent only supplies layout parameters, and
     * stores the result as itemView. It must run before bind, because every view lookup goes
     * through itemView.
     */
    public final View createView(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        this.setItemView(inflater.inflate(R.layout.layout_log_item, parent, false));
        return this.getItemView();
    }

    protected final View getShadowLayout() {
        return (View)this.shadowLayout$delegate.getValue();
    }

    private static final View findShadowLayout$lambda$6(BaseLogBinding $this$findShadowLayout) {
        return $this$findShadowLayout.getItemView().findViewById(R.id.shadowLayout);
    }

    private static final TextView findModeName$lambda$1(BaseLogBinding $this$findModeName) {
        return ((TextView)$this$findModeName.getItemView().findViewById(R.id.log_item_mode_name));
    }

    /**
     * Turns enum ordinals into the case numbers used by the switches above; unlisted ordinals stay
     * 0 and take the default branch. Each entry is guarded, so a constant missing from the enum at
     * run time leaves its slot at 0 instead of failing class initialisation.
     */
    public static final class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;
        public static final int[] $EnumSwitchMapping$1;
        public static final int[] $EnumSwitchMapping$2;

        static {
            int[] deviceTypes = new int[Device.Type.values().length];
            try {
                deviceTypes[Device.Type.BASE.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                deviceTypes[Device.Type.PROMONITORING.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$0 = deviceTypes;
            int[] eventTypes = new int[DeviceLog.EventType.values().length];
            try {
                eventTypes[DeviceLog.EventType.CURRENT_MODE_CHANGED.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                eventTypes[DeviceLog.EventType.PHONE_CONTACT_ADDED.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                eventTypes[DeviceLog.EventType.PHONE_CONTACT_REMOVED.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                eventTypes[DeviceLog.EventType.EMAIL_CONTACT_ADDED.ordinal()] = 4;
            } catch (NoSuchFieldError e) {}
            try {
                eventTypes[DeviceLog.EventType.EMAIL_CONTACT_REMOVED.ordinal()] = 5;
            } catch (NoSuchFieldError e) {}
            try {
                eventTypes[DeviceLog.EventType.SMS_CONTACT_ADDED.ordinal()] = 6;
            } catch (NoSuchFieldError e) {}
            try {
                eventTypes[DeviceLog.EventType.SMS_CONTACT_REMOVED.ordinal()] = 7;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$1 = eventTypes;
            int[] modeTypes = new int[Mode.Type.values().length];
            try {
                modeTypes[Mode.Type.HOME.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                modeTypes[Mode.Type.AWAY.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                modeTypes[Mode.Type.NIGHT.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                modeTypes[Mode.Type.VACATION.ordinal()] = 4;
            } catch (NoSuchFieldError e) {}
            try {
                modeTypes[Mode.Type.OFF.ordinal()] = 5;
            } catch (NoSuchFieldError e) {}
            $EnumSwitchMapping$2 = modeTypes;
        }
    }

}
