package com.dortevik.hm.ui.common;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;

import java.util.Locale;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Reformats the whole text on every edit and puts the cursor where the formatter remembered the
 * caret among the digits.
 */
public class PhoneNumberFormattingTextWatcher extends BaseTextWatcher {

    private AsYouTypeFormatter formatter;

    private boolean isFormatting = false;

    public PhoneNumberFormattingTextWatcher(){
        // Falls back to the US region when no country is given.
        this(Locale.US.getCountry());
    }

    public PhoneNumberFormattingTextWatcher(String countryCode) {
        if (countryCode == null) throw new IllegalArgumentException();
        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
    }

    /**
     * Feeds the specified {@code char} to the {@code formatter}.
     * @param c the digit character
     * @param lastCharAndNonSep if true, the cursor is placed after this character,
     *     so the formatter remembers its position
     * @return the formatted number so far.
     */
    private String formatChar(char c, boolean lastCharAndNonSep) {
        return lastCharAndNonSep ? formatter.inputDigitAndRememberPosition(c) : formatter.inputDigit(c);
    }

    /**
     * Formats the input string {@code s}.
     *
     * @param s the input string to format
     * @param start the position of the cursor, as an offset to {@code s}
     * @return the formatted representation of {@code s}
     */
    private String formatNumber(CharSequence s, int start) {
        // Stays null when the text holds no dialable characters, and then the text is left as
        // typed.
        String formatted = null;
        formatter.clear();
        char lastNonSeparator = 0;
        boolean hasCursor = false;
        int len = s.length();

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (PhoneNumberUtils.isReallyDialable(c)) {
                // Each digit is fed one step late, so that the digit is known to sit just before
                // the cursor by the time it is fed.
                if (lastNonSeparator != 0) {
                    formatted = formatChar(lastNonSeparator, hasCursor);
                    hasCursor = false;
                }
                lastNonSeparator = c;
            }
            // The cursor at offset start falls after character start - 1; a later separator does
            // not clear the flag, so the cursor sticks to the preceding digit.
            if (i == start - 1) {
                hasCursor = true;
            }
        }
        if (lastNonSeparator != 0) {
            formatted = formatChar(lastNonSeparator, hasCursor);
        }
        return formatted;
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        // Replacing the text below fires this callback again; the flag stops that nested call from
        // reformatting.
        if (isFormatting) return;

        int start = Selection.getSelectionEnd(s);
        String formatted = formatNumber(s, start);
        if (formatted != null) {
            int pos = formatter.getRememberedPosition();
            isFormatting = true;
            s.replace(0, s.length(), formatted, 0, formatted.length());
            // Another watcher or input filter may change the text during replace, so the
            // remembered position is only used when the text still matches.
            if (formatted.equals(s.toString())) {
                Selection.setSelection(s, pos);
            }
            isFormatting = false;
        }
    }
}
