/*
 * Maps tags to five fragment types, reusing one the FragmentManager already holds under the tag
 * and otherwise creating a new instance that is returned without being added.
 */
package com.dortevik.hm.ui.factories;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.ui.device.NewDeviceFragment;
import com.dortevik.hm.ui.device.NewDeviceSettingsFragment;
import com.dortevik.hm.ui.pincode.NewPinCodesFragment;
import com.dortevik.hm.ui.settings.NewPinCodesSuccessFragment;
import com.dortevik.hm.ui.siren.NewDeviceSirenNotificationsFragment;

public class NewDeviceFragmentFactory extends AbstractFragmentFactory {
    public static final String newDeviceTag = NewDeviceFragment.class.getSimpleName();
    public static final String newDeviceSettingsTag = NewDeviceSettingsFragment.class.getSimpleName();
    public static final String newDeviceSirenNotificationsTag = NewDeviceSirenNotificationsFragment.class.getSimpleName();
    public static final String newPinCodesTag = NewPinCodesFragment.class.getSimpleName();
    public static final String newPinCodesSuccessTag = NewPinCodesSuccessFragment.class.getSimpleName();

    @Override
    public Fragment createFragment(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            return fragment;
        } else {
            if (newDeviceTag.equals(tag)) {
                fragment = new NewDeviceFragment();
            } else if (tag.contains(newDeviceSettingsTag)){
                // Reached when the tag merely contains the settings tag, so tags such as
                // "NewDeviceSettingsFragment2" each get their own NewDeviceSettingsFragment under
                // distinct tags. The check runs after the exact newDeviceTag match, and a null tag
                // that gets past the lookup throws NullPointerException at contains.
                fragment = new NewDeviceSettingsFragment();
            } else if (newDeviceSirenNotificationsTag.equals(tag)) {
                fragment = new NewDeviceSirenNotificationsFragment();
            } else if (newPinCodesTag.equals(tag)) {
                fragment = new NewPinCodesFragment();
            } else if (newPinCodesSuccessTag.equals(tag)) {
                fragment = new NewPinCodesSuccessFragment();
            }
            // An unmatched tag leaves fragment null and null is returned, unlike
            // HomeFragmentFactory, which throws.
            return fragment;
        }
    }

}
