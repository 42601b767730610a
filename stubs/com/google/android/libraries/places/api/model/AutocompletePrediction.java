// Stand-in for the Google Places SDK's AutocompletePrediction (not served here): a place offered for typed
// text. Its texts come back with each match of that text styled with the given style.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String query;

    /** primaryText is the place's name, secondaryText its address, query the typed text. */
    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return styled(primaryText + ", " + secondaryText, matchStyle);
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString styled = new SpannableString(text);
        if (matchStyle == null || query.isEmpty()) return styled;
        String lower = text.toLowerCase(Locale.ROOT);
        String wanted = query.toLowerCase(Locale.ROOT);
        for (int at = lower.indexOf(wanted); at >= 0; at = lower.indexOf(wanted, at + wanted.length())) {
            styled.setSpan(CharacterStyle.wrap(matchStyle), at, at + wanted.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }
}
