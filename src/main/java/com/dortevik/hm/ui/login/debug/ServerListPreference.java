/*
 * Extends a ListPreference by adding one extra entry for a custom URL, with an empty value, after
 * the entries defined for it. Any value not found among the listed values is reported as the index
 * of that extra entry. A stored URL outside the list therefore shows as the custom choice.
 */
package com.dortevik.hm.ui.login.debug;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.dortevik.hm.R;

import java.util.Arrays;

public class ServerListPreference extends ListPreference {

    /**
     * Position of the appended custom entry, which is always the last index.
     */
    private int customEntryIndex;

    public ServerListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        addCustomEntry(context);
    }

    public ServerListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addCustomEntry(context);
    }

    public ServerListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        addCustomEntry(context);
    }

    public ServerListPreference(Context context) {
        super(context);

        addCustomEntry(context);
    }

    /**
     * Runs after super in every constructor, so the entries read from attributes are already
     * present. With 3 entries both arrays grow to length 4, and customEntryIndex becomes 3.
     */
    private void addCustomEntry(Context context) {

        final CharSequence[] entries = getEntries();
        final CharSequence[] values = getEntryValues();

        final CharSequence[] entriesWithCustom = Arrays.copyOf(entries, entries.length + 1);
        final CharSequence[] valuesWithCustom = Arrays.copyOf(values, values.length + 1);

        customEntryIndex = entriesWithCustom.length - 1;

        entriesWithCustom[customEntryIndex] = context.getString(R.string.custom_url_entry_name);
        // An empty value marks the custom entry; the actual URL is kept elsewhere.
        valuesWithCustom[customEntryIndex] = "";

        setEntries(entriesWithCustom);
        setEntryValues(valuesWithCustom);
    }

    //values that are not in the list map to the custom entry.
    @Override
    public int findIndexOfValue(String value) {
        int result = super.findIndexOfValue(value);
        if (result == -1)
            result = customEntryIndex;

        return result;
    }

    /**
     * True for the empty value and for any value not in the list, because findIndexOfValue maps
     * both to the custom index.
     */
    public boolean isCustomUrl(String value) {
        int idx = findIndexOfValue(value);

        return idx == customEntryIndex;
    }
}
