/*
 * Maps layout resource ids to the generated binding classes so the data binding library can build
 * a binding for an inflated view. A static table turns each of twelve layout ids into a case
 * number. The single-view getDataBinder looks the id up, checks the root view's tag against the
 * string expected for that layout, and only then constructs the matching binding. Ids outside the
 * table yield null. collectDependencies names one further mapper, from the library's base adapters
 * package, and the array overload only validates tags and never builds a binding.
 */
package com.dortevik.hm;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.databinding.ActivityButterfleyeLoginBindingImpl;
import com.dortevik.hm.databinding.FragmentButterfleyeVideosBindingImpl;
import com.dortevik.hm.databinding.FragmentMoreBindingImpl;
import com.dortevik.hm.databinding.FragmentProMonitorAgenciesBindingImpl;
import com.dortevik.hm.databinding.FragmentProMonitorPermitBindingImpl;
import com.dortevik.hm.databinding.FragmentProMonitorSafewordBindingImpl;
import com.dortevik.hm.databinding.FragmentProMonitorSettingsBindingImpl;
import com.dortevik.hm.databinding.FragmentSirenModesDelayBindingImpl;
import com.dortevik.hm.databinding.FragmentSirenPreferencesBindingImpl;
import com.dortevik.hm.databinding.LayoutSirenModeItemBindingImpl;
import com.dortevik.hm.databinding.LayoutStandardSplashProgressBindingImpl;
import com.dortevik.hm.databinding.VideoListItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are R.layout ids, values are the switch cases 1 to 12. SparseIntArray.get returns 0 for
     * a missing key, so 0 means "not ours" and must never be used as a case value.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(10);

    static {
        // Each number put here must equal the case in getDataBinder that builds the binding for
        // the same layout, so renumbering one side without the other builds the wrong class or
        // throws a tag error.
        layoutIds.put(R.layout.fragment_more, 1);
        layoutIds.put(R.layout.fragment_pro_monitor_agencies, 2);
        layoutIds.put(R.layout.fragment_pro_monitor_permit, 3);
        layoutIds.put(R.layout.fragment_pro_monitor_safeword, 4);
        layoutIds.put(R.layout.fragment_pro_monitor_settings, 5);
        layoutIds.put(R.layout.fragment_siren_modes_delay, 6);
        layoutIds.put(R.layout.fragment_siren_preferences, 7);
        layoutIds.put(R.layout.layout_siren_mode_item, 8);
        layoutIds.put(R.layout.layout_standard_splash_progress, 9);
        layoutIds.put(R.layout.video_list_item, 10);
        layoutIds.put(R.layout.fragment_butterfleye_videos, 11);
        layoutIds.put(R.layout.activity_butterfleye_login, 12);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A raw ArrayList, sized for its single element, so it can be returned as
        // List<DataBinderMapper> with only an unchecked warning.
        List arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For a layout id outside the table, get yields 0, so the check below fails and the method
        // returns null without reading the view. For R.layout.fragment_more the value is 1, and
        // case 1 runs.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Once a layout is found in the table, its root view must carry a tag, and a null tag
            // throws rather than returning null.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case compares the tag with the literal "layout/<layout name>_0" through equals
            // on the literal. A tag of another type or text throws IllegalArgumentException naming
            // the layout and the tag received.
            switch (localizedLayoutId) {
                case 1:
                    // A view tagged "layout/fragment_more_0" yields a FragmentMoreBindingImpl. Any
                    // other tag, even "layout/fragment_more_1", reaches the throw below.
                    if ("layout/fragment_more_0".equals(tag)) {
                        return new FragmentMoreBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_more is invalid. Received: " + tag);
                case 2:
                    if ("layout/fragment_pro_monitor_agencies_0".equals(tag)) {
                        return new FragmentProMonitorAgenciesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pro_monitor_agencies is invalid. Received: " + tag);
                case 3:
                    if ("layout/fragment_pro_monitor_permit_0".equals(tag)) {
                        return new FragmentProMonitorPermitBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pro_monitor_permit is invalid. Received: " + tag);
                case 4:
                    if ("layout/fragment_pro_monitor_safeword_0".equals(tag)) {
                        return new FragmentProMonitorSafewordBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pro_monitor_safeword is invalid. Received: " + tag);
                case 5:
                    if ("layout/fragment_pro_monitor_settings_0".equals(tag)) {
                        return new FragmentProMonitorSettingsBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pro_monitor_settings is invalid. Received: " + tag);
                case 6:
                    if ("layout/fragment_siren_modes_delay_0".equals(tag)) {
                        return new FragmentSirenModesDelayBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_siren_modes_delay is invalid. Received: " + tag);
                case 7:
                    if ("layout/fragment_siren_preferences_0".equals(tag)) {
                        return new FragmentSirenPreferencesBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_siren_preferences is invalid. Received: " + tag);
                case 8:
                    if ("layout/layout_siren_mode_item_0".equals(tag)) {
                        return new LayoutSirenModeItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_siren_mode_item is invalid. Received: " + tag);
                case 9:
                    if ("layout/layout_standard_splash_progress_0".equals(tag)) {
                        return new LayoutStandardSplashProgressBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_standard_splash_progress is invalid. Received: " + tag);
                case 10:
                    if ("layout/video_list_item_0".equals(tag)) {
                        return new VideoListItemBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for video_list_item is invalid. Received: " + tag);
                case 11:
                    if ("layout/fragment_butterfleye_videos_0".equals(tag)) {
                        return new FragmentButterfleyeVideosBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_butterfleye_videos is invalid. Received: " + tag);
                case 12:
                    if ("layout/activity_butterfleye_login_0".equals(tag)) {
                        return new ActivityButterfleyeLoginBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_butterfleye_login is invalid. Received: " + tag);
                // The table holds only the values 1 to 12, so this branch is reached only if an
                // entry is added without a matching case, and then the method returns null.
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only views[0] is checked. The method returns null for a null or empty array, for an id
        // outside the table, or when the first view has a tag. It throws only when the layout is
        // known and the first view is untagged. For example, a known id with a tagged views[0]
        // still returns null.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }
}
