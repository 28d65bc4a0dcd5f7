/*
 * Maps tag strings to fragments, reusing an instance the FragmentManager already holds under that
 * tag and otherwise creating a fresh one. Each public tag constant is a fragment class's simple
 * name, and createFragment compares the incoming tag against them in a fixed if-else chain; an
 * unmatched tag throws IllegalArgumentException. A newly created fragment is returned without
 * being added to the manager, so a later call reuses it only after it has been committed under the
 * same tag.
 */
package com.dortevik.hm.ui.factories;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.ui.dashboard.DashboardFragment;
import com.dortevik.hm.ui.device.DeviceDetailsFragment;
import com.dortevik.hm.ui.device.DeviceSettingsFragment;
import com.dortevik.hm.ui.device.GpsDeviceDetailsFragment;
import com.dortevik.hm.ui.geofence.GeofenceDevicesFragment;
import com.dortevik.hm.ui.geofence.GeofenceFragment;
import com.dortevik.hm.ui.geofence.GeofencePickLocationFragment;
import com.dortevik.hm.ui.log.LogFragment;
import com.dortevik.hm.ui.modes.EditModeFragment;
import com.dortevik.hm.ui.modes.ModeDetailsFragment;
import com.dortevik.hm.ui.modes.ModesFragment;
import com.dortevik.hm.ui.more.MoreFragment;
import com.dortevik.hm.ui.more.NotificationDevicesFragment;
import com.dortevik.hm.ui.more.SystemNotificationFragment;
import com.dortevik.hm.ui.nest.details.NestDetailsFragment;
import com.dortevik.hm.ui.nest.prefs.NestPrefsFragment;
import com.dortevik.hm.ui.pincode.PinCodesEditFragment;
import com.dortevik.hm.ui.pincode.PinCodesFragment;
import com.dortevik.hm.ui.schedule.ScheduleDetailsFragment;
import com.dortevik.hm.ui.schedule.ScheduleFragment;
import com.dortevik.hm.ui.settings.ContactsDisclaimerFragment;
import com.dortevik.hm.ui.settings.NotificationContactsSettingsFragment;
import com.dortevik.hm.ui.siren.ActionCenterLogFragment;
import com.dortevik.hm.ui.siren.SirenDetailsFragment;
import com.dortevik.hm.ui.siren.SirenNotificationsFragment;
import com.dortevik.hm.ui.siren.prefs.SirenModesDelayFragment;
import com.dortevik.hm.ui.siren.prefs.SirenPrefsFragment;
import com.dortevik.hm2.ui.more.fragment.MoreAccountFragment;
import com.dortevik.hm2.ui.more.fragment.MoreHelpFragment;

public class HomeFragmentFactory extends AbstractFragmentFactory
{
    /**
     * Tags come from Class.getSimpleName, so dashboardTag is "DashboardFragment" and renaming a
     * fragment class changes its tag. These fields initialize in textual order, which the
     * DEFAULT_TITLE and MORE_TAG aliases below them rely on. Tags must stay distinct, because
     * createFragment returns the first branch whose tag is equal.
     */
    public static final String dashboardTag = DashboardFragment.class.getSimpleName();
    public static final String modesTag = ModesFragment.class.getSimpleName();
    public static final String logTag = LogFragment.class.getSimpleName();
    public static final String moreTag = MoreFragment.class.getSimpleName();
    public static final String deviceDetailsTag = DeviceDetailsFragment.class.getSimpleName();
    public static final String deviceSettingsTag = DeviceSettingsFragment.class.getSimpleName();
    public static final String modeDetailsTag = ModeDetailsFragment.class.getSimpleName();
    public static final String editModeTag = EditModeFragment.class.getSimpleName();
    /**
     * This class and MoreAccountFragment come from the hm2 package while the rest come from hm;
     * the tags hold simple names only, so the package does not show in them.
     */
    public static final String moreHelpTag = MoreHelpFragment.class.getSimpleName();
    public static final String moreAccountTag = MoreAccountFragment.class.getSimpleName();
    public static final String sirenPrefsTag = SirenPrefsFragment.class.getSimpleName();
    /**
     * The "Device" prefix gives "DeviceLogFragment", a second tag for the same LogFragment class,
     * so the manager can hold two LogFragment instances at once, one under each tag.
     */
    public static final String deviceLogTag = "Device" + LogFragment.class.getSimpleName();
    public static final String notificationContactsSettingsTag = NotificationContactsSettingsFragment.class.getSimpleName();
    public static final String contactsDisclaimerTag = ContactsDisclaimerFragment.class.getSimpleName();
    public static final String notificationDevicesTag = NotificationDevicesFragment.class.getSimpleName();
    public static final String systemNotificationTag = SystemNotificationFragment.class.getSimpleName();
    public static final String geofenceTag = GeofenceFragment.class.getSimpleName();
    public static final String scheduleTag = ScheduleFragment.class.getSimpleName();
    public static final String scheduleDetailsTag = ScheduleDetailsFragment.class.getSimpleName();
    public static final String geofenceDevicesTag = GeofenceDevicesFragment.class.getSimpleName();
    public static final String geofencePickLocationTag = GeofencePickLocationFragment.class.getSimpleName();
    public static final String gpsDeviceDetailsTag = GpsDeviceDetailsFragment.class.getSimpleName();
    public static final String sirenDetailsTag = SirenDetailsFragment.class.getSimpleName();
    public static final String sirenNotificationsTag = SirenNotificationsFragment.class.getSimpleName();
    public static final String sirenModesDelayTag = SirenModesDelayFragment.class.getSimpleName();
    public static final String actionCenterLogTag = ActionCenterLogFragment.class.getSimpleName();
    public static final String pinCodesTag = PinCodesFragment.class.getSimpleName();
    public static final String pinCodesEditTag = PinCodesEditFragment.class.getSimpleName();
    public static final String nestDetailsTag = NestDetailsFragment.class.getSimpleName();
    public static final String nestPrefsTag = NestPrefsFragment.class.getSimpleName();
    /** Title of the fragments that show no own tab: the dashboard one. */
    public static final String DEFAULT_TITLE = dashboardTag;
    /** Title of the fragments opened from the More tab. */
    public static final String MORE_TAG = moreTag;

    /**
     * Looks the tag up first and only builds a fragment when none is found, so an instance already
     * attached or recreated by the manager is reused instead of duplicated. The manager is only
     * read here; nothing is added or committed.
     */
    @Override
    public Fragment createFragment(FragmentManager fragmentManager, final String tag)
    {
        // A null result means nothing is registered under this tag in this manager; any non-null
        // fragment is returned as is, whatever its class.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        // Each branch calls equals on a tag constant, so a null tag matches no branch and, if the
        // lookup found nothing, ends in the exception. Both logTag and deviceLogTag produce a
        // plain LogFragment. A new fragment needs both a tag constant and a branch here, or
        // requesting it throws; for tag "Foo" the message reads: There is no fragment associated
        // with "Foo" tag. Branch order does not matter while the tags stay distinct.
        if(fragment != null)
           return fragment;
        else if(dashboardTag.equals(tag))
            fragment = new DashboardFragment();
        else if(modesTag.equals(tag))
            fragment = new ModesFragment();
        else if(logTag.equals(tag))
            fragment = new LogFragment();
        else if(moreTag.equals(tag))
            fragment = new MoreFragment();
        else if(deviceDetailsTag.equals(tag))
            fragment = new DeviceDetailsFragment();
        else if(modeDetailsTag.equals(tag))
            fragment = new ModeDetailsFragment();
        else if(editModeTag.equals(tag))
            fragment = new EditModeFragment();
        else if(deviceSettingsTag.equals(tag))
            fragment = new DeviceSettingsFragment();
        else if(moreHelpTag.equals(tag))
            fragment = new MoreHelpFragment();
        else if(moreAccountTag.equals(tag))
            fragment = new MoreAccountFragment();
        else if(deviceLogTag.equals(tag))
            fragment = new LogFragment();
        else if(contactsDisclaimerTag.equals(tag))
            fragment = new ContactsDisclaimerFragment();
        else if(notificationContactsSettingsTag.equals(tag))
            fragment = new NotificationContactsSettingsFragment();
        else if(notificationDevicesTag.equals(tag))
            fragment = new NotificationDevicesFragment();
        else if(systemNotificationTag.equals(tag))
            fragment = new SystemNotificationFragment();
        else if(geofenceTag.equals(tag))
            fragment = new GeofenceFragment();
        else if(geofenceDevicesTag.equals(tag))
            fragment = new GeofenceDevicesFragment();
        else if(geofencePickLocationTag.equals(tag))
            fragment = new GeofencePickLocationFragment();
        else if(scheduleTag.equals(tag))
            fragment = new ScheduleFragment();
        else if(scheduleDetailsTag.equals(tag))
            fragment = new ScheduleDetailsFragment();
        else if (gpsDeviceDetailsTag.equals(tag))
            fragment = new GpsDeviceDetailsFragment();
        else if (sirenDetailsTag.equals(tag))
            fragment = new SirenDetailsFragment();
        else if (sirenNotificationsTag.equals(tag))
            fragment = new SirenNotificationsFragment();
        else if (actionCenterLogTag.equals(tag))
            fragment = new ActionCenterLogFragment();
        else if (nestDetailsTag.equals(tag))
            fragment = new NestDetailsFragment();
        else if (nestPrefsTag.equals(tag))
            fragment = new NestPrefsFragment();
        else if (pinCodesTag.equals(tag))
            fragment = new PinCodesFragment();
        else if (pinCodesEditTag.equals(tag))
            fragment = new PinCodesEditFragment();
        else if (sirenPrefsTag.equals(tag))
            fragment = new SirenPrefsFragment();
        else if (sirenModesDelayTag.equals(tag))
            fragment = new SirenModesDelayFragment();
        else
            throw new IllegalArgumentException("There is no fragment associated with \"" + tag + "\" tag.");

        // Every path that reaches this line has assigned a new instance; the found-fragment path
        // returned earlier and the unmatched path threw.
        return fragment;
    }

}
