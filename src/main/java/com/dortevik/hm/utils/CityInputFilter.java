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
            // Each edit's inserted text is returned with every "," removed. The result replaces
            // the source, so text that had no commas is also returned, as a string.
            String stringToReplace = new Regex(",").replace(source, "");
            if (stringToReplace != null) {
                return stringToReplace;
            }
        }
        // A null source gives the string "null" here.
        return String.valueOf(source);
    }
}
