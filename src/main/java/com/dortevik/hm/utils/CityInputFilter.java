package com.dortevik.hm.utils;

import android.text.InputFilter;
import android.text.Spanned;

import kotlin.text.Regex;

public final class CityInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {

        // strips commas from the entered text
        if (source != null) {
            // Each edit's inserted text (source between start and end) is returned with every ","
            // removed. Text that has no commas is accepted as is, keeping its spans.
            CharSequence inserted = source.subSequence(start, end);
            if (!inserted.toString().contains(",")) {
                return null;
            }
            String stringToReplace = new Regex(",").replace(inserted, "");
            if (stringToReplace != null) {
                return stringToReplace;
            }
        }
        // A null source is accepted as is.
        return null;
    }
}
