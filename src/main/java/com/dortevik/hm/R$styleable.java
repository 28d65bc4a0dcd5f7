/*
 * Holds the attribute tables that custom views read their XML attributes through. Each int array
 * lists attribute ids, and each constant named table_attribute is the position of that attribute
 * in its table. These constants are the indexes used when reading values from a TypedArray
 * returned by obtainStyledAttributes. Within every table the attributes appear in alphabetical
 * order and are numbered from 0 upward.
 */
package com.dortevik.hm;

/**
 * Holds only constants and is final, so it is never subclassed.
 */
public final class R$styleable {
    public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
    public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;
    /**
     * Index 0 reads metaButtonBarButtonStyle and index 1 reads metaButtonBarStyle, matching the
     * two constants above.
     */
    public static final int[] ButtonBarContainerTheme = {R.attr.metaButtonBarButtonStyle, R.attr.metaButtonBarStyle};
    public static final int GeofencingPermissionsGuideItemView_action_item_image = 0;
    public static final int GeofencingPermissionsGuideItemView_action_item_text = 1;
    public static final int[] GeofencingPermissionsGuideItemView = {R.attr.action_item_image, R.attr.action_item_text};
    public static final int MaterialProgressBar_matProg_barColor = 0;
    public static final int MaterialProgressBar_matProg_barSpinCycleTime = 1;
    public static final int MaterialProgressBar_matProg_barWidth = 2;
    public static final int MaterialProgressBar_matProg_circleRadius = 3;
    public static final int MaterialProgressBar_matProg_fillRadius = 4;
    public static final int MaterialProgressBar_matProg_linearProgress = 5;
    public static final int MaterialProgressBar_matProg_progressIndeterminate = 6;
    public static final int MaterialProgressBar_matProg_rimColor = 7;
    public static final int MaterialProgressBar_matProg_rimWidth = 8;
    public static final int MaterialProgressBar_matProg_spinSpeed = 9;
    /**
     * MaterialProgressBar_matProg_rimColor is 7 because R.attr.matProg_rimColor is the eighth
     * element here. Inserting an attribute before it would shift that index and every one after
     * it.
     */
    public static final int[] MaterialProgressBar = new int[]{R.attr.matProg_barColor, R.attr.matProg_barSpinCycleTime, R.attr.matProg_barWidth, R.attr.matProg_circleRadius, R.attr.matProg_fillRadius, R.attr.matProg_linearProgress, R.attr.matProg_progressIndeterminate, R.attr.matProg_rimColor, R.attr.matProg_rimWidth, R.attr.matProg_spinSpeed};
    public static final int NotificationContactItem_add_label = 0;
    public static final int NotificationContactItem_dividers = 1;
    public static final int NotificationContactItem_is_draggable = 2;
    public static final int NotificationContactItem_test_button = 3;
    public static final int NotificationContactItem_test_label = 4;
    public static final int NotificationContactItem_title = 5;
    public static final int[] NotificationContactItem = {R.attr.add_label, R.attr.dividers, R.attr.is_draggable, R.attr.test_button, R.attr.test_label, R.attr.title};
    public static final int PreferenceItem_dividers = 0;
    public static final int PreferenceItem_icon_event = 1;
    public static final int PreferenceItem_icon_pref = 2;
    public static final int PreferenceItem_summary = 3;
    public static final int PreferenceItem_title = 4;
    /**
     * dividers and title also occur in NotificationContactItem at indexes 1 and 5, but here they
     * are 0 and 4. An index is valid only with its own table.
     */
    public static final int[] PreferenceItem = {R.attr.dividers, R.attr.icon_event, R.attr.icon_pref, R.attr.summary, R.attr.title};
    public static final int ProMonitoringActivateItemView_pro_monitoring_action_item_details = 0;
    public static final int ProMonitoringActivateItemView_pro_monitoring_action_item_image = 1;
    public static final int ProMonitoringActivateItemView_pro_monitoring_action_item_title = 2;
    public static final int[] ProMonitoringActivateItemView = {R.attr.pro_monitoring_action_item_details, R.attr.pro_monitoring_action_item_image, R.attr.pro_monitoring_action_item_title};
    public static final int PulsatorLayout_pulse_color = 0;
    public static final int PulsatorLayout_pulse_count = 1;
    public static final int PulsatorLayout_pulse_duration = 2;
    public static final int PulsatorLayout_pulse_interpolator = 3;
    public static final int PulsatorLayout_pulse_maxScale = 4;
    public static final int PulsatorLayout_pulse_repeat = 5;
    public static final int PulsatorLayout_pulse_startFromScratch = 6;
    public static final int[] PulsatorLayout = {R.attr.pulse_color, R.attr.pulse_count, R.attr.pulse_duration, R.attr.pulse_interpolator, R.attr.pulse_maxScale, R.attr.pulse_repeat, R.attr.pulse_startFromScratch};
    public static final int SwipeRefreshLayout_onRefreshListener = 0;
    public static final int SwipeRefreshLayout_refreshing = 1;
    public static final int SwipeRefreshLayout_swipeRefreshLayoutProgressSpinnerBackgroundColor = 2;
    public static final int[] SwipeRefreshLayout = {R.attr.onRefreshListener, R.attr.refreshing, R.attr.swipeRefreshLayoutProgressSpinnerBackgroundColor};
}
