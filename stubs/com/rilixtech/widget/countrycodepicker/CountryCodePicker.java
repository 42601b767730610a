// Stand-in for rilixtech CountryCodePicker (library not served here): shows the selected country's calling
// code (Jordan, +962) and reads the phone number typed in the text view registered with it. It offers no
// other country.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import io.michaelrocks.libphonenumber.android.Phonenumber;

public class CountryCodePicker extends AppCompatTextView {
    private static final int COUNTRY_CODE = 962;

    private TextView phoneNumberView;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+" + COUNTRY_CODE);
    }

    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberView = textView;
    }

    /** The typed number is left as typed: the app formats it with its own watcher. */
    public void enablePhoneAutoFormatter(boolean enable) {
    }

    /** No example number is put in the field as a hint. */
    public void enableHint(boolean enable) {
    }

    /**
     * The registered field's number in the selected country: written nationally (a leading trunk 0 is
     * dropped) or with +962 / 00962 in front. Null when it is no number of that country.
     */
    public Phonenumber.PhoneNumber getPhoneNumber() {
        if (phoneNumberView == null) {
            return null;
        }
        String text = phoneNumberView.getText().toString().trim();
        String digits = text.replaceAll("\\D", "");
        if (text.startsWith("+") || digits.startsWith("00")) {
            digits = digits.replaceFirst("^00", "");
            if (!digits.startsWith(String.valueOf(COUNTRY_CODE))) {
                return null;
            }
            digits = digits.substring(String.valueOf(COUNTRY_CODE).length());
        }
        digits = digits.replaceFirst("^0+", "");
        if (digits.isEmpty() || digits.length() > 17) {
            return null;
        }
        return new Phonenumber.PhoneNumber().setCountryCode(COUNTRY_CODE).setNationalNumber(Long.parseLong(digits));
    }
}
