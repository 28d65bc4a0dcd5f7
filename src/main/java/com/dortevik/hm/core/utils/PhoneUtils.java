/*
 * Phone and email helpers built on normalizeDigits, which reduces a string to digits and dial
 * characters. formatPhoneNumber and getPhoneNumberVariants both pick a North American layout from
 * the length of that normalized string, and getNationalNumber is the first variant.
 * isUsOrCanadaNumber leaves validation to libphonenumber for the US and CA regions.
 */
package com.dortevik.hm.core.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.dortevik.hm.utils.HMLog;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneUtils {

    private static final String TAG = "PhoneUtils";

    /**
     * For a number with a 1 or +1 prefix this drops the prefix, e.g. "+1 555 123 4567" gives
     * "5551234567"; other lengths come back normalized but otherwise as entered.
     */
    public static String getNationalNumber(String phone) {
        String[] variants = getPhoneNumberVariants(phone);
        return variants[0];
    }

    public static String formatPhoneNumber(String phone) {
        if (null == phone) {
            return "";
        }

        // Inputs of any length not matched below are returned exactly as given, with their
        // punctuation, not in normalized form.
        String number = phone;
        String normalizedPhone = normalizeDigits(number);
        int len = normalizedPhone.length();
        // one hypen
        if (len == 7) {
            // For 7 characters, e.g. "5551234" gives "555-1234"; this branch and the 10-character
            // one do not require all digits, so dial symbols such as '*' count toward the length.
            String part1 = normalizedPhone.substring(0, 3);
            String part2 = normalizedPhone.substring(3, 7);
            number = part1 + "-" + part2;
        } else if (len == 10) {
            String areaCode = normalizedPhone.substring(0, 3);
            String part1 = normalizedPhone.substring(3, 6);
            String part2 = normalizedPhone.substring(6, 10);
            number = "(" + areaCode + ") " + part1 + "-" + part2;

        } else if (len == 11 && normalizedPhone.matches("^[0-9]+$")) {
            // with country code: 1 (xxx) xxx-xxxx format
            String countryCode = normalizedPhone.substring(0, 1);
            String areaCode = normalizedPhone.substring(1, 4);
            String part1 = normalizedPhone.substring(4, 7);
            String part2 = normalizedPhone.substring(7, 11);
            number = countryCode + " (" + areaCode + ") " + part1 + "-" + part2;

        } else if (normalizedPhone.startsWith("+") && (len - 1) == 11) {
            // Taken when the string is "+" plus 11 more characters, e.g. "+15551234567" gives "+1
            // (555) 123-4567"; the two-character country part keeps the plus.
            String country = normalizedPhone.substring(0, 2);
            String area = normalizedPhone.substring(2, 5);
            String part1 = normalizedPhone.substring(5, 8);
            String part2 = normalizedPhone.substring(8, 12);

            number = country + " (" + area + ") " + part1 + "-" + part2;
        }
        return number;
    }

    /**
     * phone must not be null, since normalizeDigits passes null through and length() would then
     * throw. Example: "(555) 123-4567" and "+1 555 123 4567" both give {"5551234567",
     * "15551234567", "+15551234567"}; a length not covered gives {normalized, "", ""}.
     */
    public static String[] getPhoneNumberVariants(String phone) {
        String[] result = new String[3];
        String normalizedDigits = normalizeDigits(phone);
        final int numberLength = normalizedDigits.length();

        String US_PREFIX = "1";
        String PLUS_US_PREFIX = "+" + US_PREFIX;
        String digitsWithoutPrefix = normalizedDigits;
        String tenDigitsNumberWithUSE164Prefix = "";
        String tenDigitsNumberWithUSE164PlusPrefix = "";
        if (numberLength == 10) {
            // 10 digits number with no US prefix
            tenDigitsNumberWithUSE164Prefix = US_PREFIX + normalizedDigits;
            tenDigitsNumberWithUSE164PlusPrefix = "+" + tenDigitsNumberWithUSE164Prefix;
        } else if (numberLength == 11 && normalizedDigits.startsWith(US_PREFIX)) {
            // 11 digits number with US prefix
            tenDigitsNumberWithUSE164PlusPrefix = "+" + normalizedDigits;
            tenDigitsNumberWithUSE164Prefix = normalizedDigits;
            digitsWithoutPrefix = normalizedDigits.substring(1);
        } else if (numberLength == 12 && normalizedDigits.startsWith(PLUS_US_PREFIX)) {
            // 12 digits number with US +1 prefix
            tenDigitsNumberWithUSE164Prefix = normalizedDigits.substring(1);
            tenDigitsNumberWithUSE164PlusPrefix = normalizedDigits;
            digitsWithoutPrefix = normalizedDigits.substring(2);
        }
        result[0] = digitsWithoutPrefix;
        // 10 digits number with US prefix in E164 format
        result[1] = tenDigitsNumberWithUSE164Prefix;
        // 10 digits number with US +1 prefix in E164 format
        result[2] = tenDigitsNumberWithUSE164PlusPrefix;
        return result;
    }

    private static boolean isPhoneDialChar(char c) {
        // These characters survive normalizeDigits; every other non-digit, such as spaces,
        // parentheses and dashes, is dropped.
        switch (c) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '*':
            case '#':
            case '+':
            case 'N':
            case ';':
            case ',':
                return true;
            default:
                return false;
        }
    }

    public static boolean isValidEmail(String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public static boolean isUsOrCanadaNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // The string is parsed once per default region, which matters only for numbers without
            // a country code, and is accepted if valid in either region. A parse failure is logged
            // and yields false.
            Phonenumber.PhoneNumber us = phoneNumberUtil.parse(number, "US");
            Phonenumber.PhoneNumber ca = phoneNumberUtil.parse(number, "CA");
            return phoneNumberUtil.isValidNumberForRegion(us, "US") || phoneNumberUtil.isValidNumberForRegion(ca, "CA");
        } catch (NumberParseException e) {
            HMLog.error(TAG, "NumberParseException was thrown: " + e);
        }
        return false;
    }

    public static String normalizeDigits(String number) {
        if (number == null) {
            return null;
        }
        int len = number.length();
        StringBuilder builder = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char currentChar = number.charAt(i);
            // Character.digit accepts any Unicode decimal digit and append(int) writes it as an
            // ASCII digit, so digits from other scripts are normalized too.
            int digit = Character.digit(currentChar, 10);
            if (digit != -1) {
                builder.append(digit);
            } else if (isPhoneDialChar(currentChar)) {
                builder.append(currentChar);
            }
        }
        return builder.toString();
    }
}
