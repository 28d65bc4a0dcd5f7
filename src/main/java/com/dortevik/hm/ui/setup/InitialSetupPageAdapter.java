/*
 * Drives a six-page setup pager and collects the geofencing setup entered on its pages.
 * instantiateItem caches each page the pager creates or restores, by position, so the other
 * methods can reach the map page (3), the geofencing switch page (4) and the notification page
 * (5). loadGeofencingInfo reads the info from the map page, updateGeofenceEnabled reads the
 * switch, and applyGeofencing hands both to the geofencing manager. loadGeofencingInfo must run
 * first, because the other two do nothing while geofencingInfo is null.
 */
package com.dortevik.hm.ui.setup;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.GeofencingInfo;
import com.dortevik.hm.ui.geofence.GeofenceController;

public class InitialSetupPageAdapter extends FragmentPagerAdapter {
    /**
     * Filled only in instantiateItem, and no method here removes entries; a position whose page
     * has not been instantiated yet returns null, which every lookup below checks.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private GeofencingInfo geofencingInfo;
    private boolean geofenceDone;
    private boolean geofenceEnabled;

    InitialSetupPageAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must agree with the cases in getItem, and applyGeofencing relies on getCount() - 1 being
        // the notification page (5).
        return 6;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The parent may return a fragment the FragmentManager already holds instead of calling
        // getItem, so caching here catches restored pages as well as new ones.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0:
                return new InitialSetupNotificationPermissionFragment();
            case 1:
                return new InitialSetupLocationPermissionFragment();
            case 2:
                return new InitialSetupLocationFragment();
            case 3:
                return new InitialSetupMapFragment();
            case 4:
                return new InitialSetupGeofencingSwitchFragment();
            // The default case falls through to case 5, so any position outside 0-4 gets the
            // notification page.
            default:
            case 5:
                return new InitialSetupNotificationFragment();
        }
    }

    void loadGeofencingInfo() {
        if (fragments.get(3) != null) {
            geofencingInfo = ((InitialSetupMapFragment) fragments.get(3)).loadGeofencingInfo();
        }
    }

    void applyGeofencing(boolean autoSubmitForm) {
        // When autoSubmitForm is false, the last page's form is submitted here, if that page
        // exists.
        if (!autoSubmitForm && fragments.get(getCount() - 1) != null) {
            ((InitialSetupNotificationFragment) fragments.get(getCount() - 1)).submitForm();
        }
        if (geofencingInfo != null) {
            // The cast assumes the manager registered under "geofencing" implements
            // IGeofencingManager.
            IGeofencingManager geofencingManager = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");
            geofencingManager.setGeofencingInfo(geofencingInfo);
            geofencingManager.setCurrentDeviceGeofencingEnabled(geofenceEnabled);
            // Geofences are added only while enabled and not already marked done by
            // setGeofenceDone.
            if (!geofenceDone && geofenceEnabled) {
                GeofenceController.getInstance().addGeofences(geofencingInfo);
            }
        }
    }

    void updateGeofenceEnabled() {
        if ((geofencingInfo != null) && (fragments.get(4) != null)) {
            geofenceEnabled = ((InitialSetupGeofencingSwitchFragment) fragments.get(4)).isSwitchChecked();
            // This can only turn the info on: if it is already enabled, an unchecked switch leaves
            // it enabled, while geofenceEnabled still follows the switch.
            if (!geofencingInfo.isEnabled()) {
                geofencingInfo.setEnabled(geofenceEnabled);
            }
        }
    }

    void setGeofenceDone() {
        geofenceDone = true;
    }


    void enableGeofencing() {
        if (geofencingInfo != null) {
            geofencingInfo.setEnabled(true);
        }
    }

    boolean isLocationSet() {
        // Reports false until the map page has been instantiated.
        return fragments.get(3) != null ? ((InitialSetupMapFragment) fragments.get(3)).isLocationLoaded() : false;
    }

}
