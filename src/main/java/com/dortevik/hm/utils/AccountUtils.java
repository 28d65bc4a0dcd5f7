/*
 * Builds display text for postal addresses and validates the text of Material TextInputLayout
 * fields on account forms. The two formatters build the text only from address parts that are not
 * empty, choosing each separator from which neighbouring parts are present. Each validator reads
 * the field's EditText, then either shows an error from string resources or clears the error, and
 * returns whether the input passed. validateZipCode runs validateAddressRequired first and checks
 * the format only when the field is not empty.
 */
package com.dortevik.hm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.utils.PhoneUtils;
import com.dortevik.hm.ui.promonitoring.vo.ProMonitoringAddressVO;
import com.dortevik.hm2.core.model.UserAddress;

public class AccountUtils {

    /**
     * Joins the parts that are not empty. For example "1 Main St", "Apt 2", "Springfield", "IL",
     * "62701" and "1234" give "1 Main St, Apt 2\nSpringfield, IL 62701-1234".
     */
    public static String formatProAddress(ProMonitoringAddressVO address) {
        StringBuilder addressText = new StringBuilder();

        boolean isLine1 = !TextUtils.isEmpty(address.getAddress1());
        boolean isLine2 = !TextUtils.isEmpty(address.getAddress2());
        boolean isCity = !TextUtils.isEmpty(address.getCity());
        boolean isState = !TextUtils.isEmpty(address.getState());
        boolean isZip = !TextUtils.isEmpty(address.getZip());
        boolean isZip4 = !TextUtils.isEmpty(address.getZip4());

        if (isLine1) {
            addressText.append(address.getAddress1());
            if (isLine2) {
                addressText.append(", ");
            } else {
                addressText.append("\n");
            }
        }
        if (isLine2) {
            addressText.append(address.getAddress2());
            addressText.append("\n");
        }
        if (isCity) {
            addressText.append(address.getCity());
        }
        if (isState) {
            if (isCity) {
                addressText.append(", ");
            }
            addressText.append(address.getState());
        }
        if (isZip) {
            // The space is added only when something is already on the city/state row, so a lone
            // zip has no leading blank.
            if (isCity || isState) {
                addressText.append(" ");
            }
            addressText.append(address.getZip());
        }
        if (isZip4) {
            addressText.append("-").append(address.getZip4());
        }

        return addressText.toString();
    }

    public static String formatMultilineAddress(UserAddress address) {
        return formatAddress(address, true);
    }

    /**
     * Delimiter index 0 ends a street row, 1 separates parts and 2 joins zip and zip4. Multiline,
     * "1 Main St", "Springfield", "IL" and "62701" give "1 Main St\nSpringfield, IL 62701";
     * single-line gives "1 Main St Springfield IL 62701".
     */
    public static String formatAddress(UserAddress address, boolean isMultiline) {
        String[] delimiters =
                isMultiline ? new String[] { "\n", ", ", "-" } : new String[] { " ", " ", " " };

        StringBuilder addressText = new StringBuilder();

        boolean isLine1 = !TextUtils.isEmpty(address.getAddressLine1());
        boolean isLine2 = !TextUtils.isEmpty(address.getAddressLine2());
        boolean isCity = !TextUtils.isEmpty(address.getCity());
        boolean isState = !TextUtils.isEmpty(address.getState());
        boolean isZip = !TextUtils.isEmpty(address.getZip());
        boolean isZip4 = !TextUtils.isEmpty(address.getZip4());

        if (isLine1) {
            addressText.append(address.getAddressLine1());
            if (isLine2) {
                addressText.append(delimiters[1]);
            } else {
                addressText.append(delimiters[0]);
            }
        }
        if (isLine2) {
            addressText.append(address.getAddressLine2());
            addressText.append(delimiters[0]);
        }

        // in case when user does not have address in it's profile, we display formatted address
        if (!isLine1 && !isLine2) {
            // Used only when both street lines are empty; it is followed by the row delimiter just
            // as a street line would be.
            addressText.append(address.getStreetAddress());
            addressText.append(delimiters[0]);
        }
        if (isCity) {
            addressText.append(address.getCity());
            addressText.append(delimiters[1]);
        }
        // A space is appended whether or not a state is present, so the zip is always preceded by
        // a space.
        if (isState) {
            addressText.append(address.getState());
            addressText.append(" ");
        } else {
            addressText.append(" ");
        }
        if (isZip) {
            addressText.append(address.getZip());
        }
        if (isZip4) {
            addressText.append(delimiters[2]).append(address.getZip4());
        }

        return addressText.toString();
    }

    /**
     * Needs the layout to hold an EditText, and a hint whenever the text is empty, because the
     * lowercased hint fills the blank-field message. Returns false only for empty text.
     */
    public static boolean validateAddressRequired(TextInputLayout textInputLayout) {
        Context context = textInputLayout.getContext();
        boolean validation = true;

        String addressToValidate = textInputLayout.getEditText().getText().toString();
        boolean isEmpty = TextUtils.isEmpty(addressToValidate);
        if (isEmpty) {
            validation = false;

            textInputLayout.setErrorEnabled(true);
            String hint = textInputLayout.getHint().toString().toLowerCase();
            textInputLayout.setError(context.getString(R.string.error_address_blank, hint));
        } else {
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
        }

        return validation;
    }

    /**
     * Same checks and message as validateAddressRequired; only the order in which the error is
     * cleared differs.
     */
    public static boolean validateAddressRequiredAlt(TextInputLayout textInputLayout) {
        Context context = textInputLayout.getContext();
        boolean validation = true;

        String addressToValidate = textInputLayout.getEditText().getText().toString();
        boolean isEmpty = TextUtils.isEmpty(addressToValidate);
        if (isEmpty) {
            validation = false;

            textInputLayout.setErrorEnabled(true);
            String hint = textInputLayout.getHint().toString().toLowerCase();
            textInputLayout.setError(context.getString(R.string.error_address_blank, hint));
        } else {
            textInputLayout.setErrorEnabled(false);
            textInputLayout.setError(null);
        }

        return validation;
    }

    /**
     * An empty field gets the shared blank-field message. Other text must pass
     * PhoneUtils.isValidEmail, and only then does the method return true.
     */
    public static boolean validateEmail(TextInputLayout textInputLayout) {
        Context context = textInputLayout.getContext();

        String emailToValidate = textInputLayout.getEditText().getText().toString();
        boolean isEmpty = TextUtils.isEmpty(emailToValidate);
        if (isEmpty) {
            textInputLayout.setErrorEnabled(true);
            String hint = textInputLayout.getHint().toString().toLowerCase();
            textInputLayout.setError(context.getString(R.string.error_address_blank, hint));
        } else if (!PhoneUtils.isValidEmail(emailToValidate)) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(context.getString(R.string.more_account_change_email_invalid_error));
        } else {
            textInputLayout.setErrorEnabled(false);
            textInputLayout.setError(null);
            return true;
        }

        return false;
    }

    public static boolean validatePhoneNumber(TextInputLayout textInputLayout) {
        Context context = textInputLayout.getContext();

        // Both checks use the text after PhoneUtils.normalizeDigits, so emptiness is judged on the
        // normalized string and not on what was typed.
        String phoneNumberToValidate =
                PhoneUtils.normalizeDigits(textInputLayout.getEditText().getText().toString());

        boolean isEmpty = TextUtils.isEmpty(phoneNumberToValidate);
        if (isEmpty) {
            textInputLayout.setErrorEnabled(true);
            String hint = textInputLayout.getHint().toString().toLowerCase();
            textInputLayout.setError(context.getString(R.string.error_address_blank, hint));
        } else if (!PhoneUtils.isUsOrCanadaNumber(phoneNumberToValidate)) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(context.getString(R.string.more_account_change_number_invalid_error));
        } else {
            textInputLayout.setErrorEnabled(false);
            textInputLayout.setError(null);
            return true;
        }

        return false;
    }

    /**
     * An empty field keeps the blank error set by validateAddressRequired and fails. Other text
     * must fully match either "12345" with an optional space or hyphen and four more digits (for
     * example "62701-1234"), or the uppercase Canadian pattern such as "K1A 0B1". Lowercase "k1a
     * 0b1" fails because the match is case-sensitive.
     */
    public static boolean validateZipCode(TextInputLayout textInputLayout) {
        Context context = textInputLayout.getContext();
        boolean validation = true;
        boolean addressValidation = validateAddressRequired(textInputLayout);
        if (addressValidation) {
            String zipCodeToValidate = textInputLayout.getEditText().getText().toString();
            String zip5 = "\\d{5}([ \\-]\\d{4})?";
            String canadaZip = "[ABCEGHJKLMNPRSTVXY]\\d[ABCEGHJ-NPRSTV-Z][ ]?\\d[ABCEGHJ-NPRSTV-Z]\\d";
            boolean zipCodeFormatValidation = zipCodeToValidate.matches(zip5) || zipCodeToValidate.matches(canadaZip);
            if (!zipCodeFormatValidation) {
                validation = false;
                textInputLayout.setErrorEnabled(true);
                textInputLayout.setError(context.getString(R.string.error_address_zip_invalide));
            } else {
                textInputLayout.setError(null);
                textInputLayout.setErrorEnabled(false);
            }
        }
        // Both must be true. validation stays true when the format check was skipped, so an empty
        // field fails through addressValidation alone.
        return addressValidation && validation;
    }
}
