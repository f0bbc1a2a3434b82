/*
 * Stand-in for the CountryCodePicker library (not served by any registry): a TextView showing the
 * selected dialling code (France, +33, by default); a click opens a list of a few countries. The
 * registered phone field is checked against the selected country with libphonenumber.
 */
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class CountryCodePicker extends TextView {

    /** Told whether the registered number is valid, each time its text changes. */
    public interface PhoneNumberInputValidityListener {
        void onFinish(CountryCodePicker ccp, boolean isValid);
    }

    private static final String[] REGIONS = {"FR", "BE", "CH", "LU", "MC", "DE", "ES", "IT", "PT", "GB"};

    private String region = "FR";
    private TextView phoneTextView;
    private PhoneNumberInputValidityListener validityListener;

    private final TextWatcher watcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override public void afterTextChanged(Editable s) { notifyValidity(); }
    };

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(v -> showCountryDialog());
        // Clickable only: not focusable, so the phone field next to it keeps the initial focus.
        setFocusable(false);
        showSelection();
    }

    public void registerPhoneNumberTextView(TextView textView) {
        if (phoneTextView != null) phoneTextView.removeTextChangedListener(watcher);
        phoneTextView = textView;
        if (textView != null) textView.addTextChangedListener(watcher);
    }

    public TextView getRegisteredPhoneNumberTextView() {
        return phoneTextView;
    }

    public void setPhoneNumberInputValidityListener(PhoneNumberInputValidityListener listener) {
        validityListener = listener;
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
    }

    /** True when the registered field holds a number valid for the selected country. */
    public boolean isValid() {
        if (phoneTextView == null) return false;
        String text = phoneTextView.getText().toString().trim();
        if (text.isEmpty()) return false;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumberForRegion(util.parse(text, region), region);
        } catch (NumberParseException e) {
            return false;
        }
    }

    private void notifyValidity() {
        if (validityListener != null) validityListener.onFinish(this, isValid());
    }

    private void showSelection() {
        setText(getSelectedCountryCodeWithPlus() + " \u25BE");
    }

    private static String label(String r) {
        return new Locale("", r).getDisplayCountry() + " (+"
                + PhoneNumberUtil.getInstance().getCountryCodeForRegion(r) + ")";
    }

    private void showCountryDialog() {
        String[] labels = new String[REGIONS.length];
        for (int i = 0; i < REGIONS.length; i++) labels[i] = label(REGIONS[i]);
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> {
                    region = REGIONS[which];
                    showSelection();
                    notifyValidity();
                })
                .show();
    }
}
