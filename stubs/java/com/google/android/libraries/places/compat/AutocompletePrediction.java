// Stand-in for the Places compat client (AutocompletePrediction): written for this project from
// the app's calls, no Google code. One suggested place, given by its full address text.
package com.google.android.libraries.places.compat;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import com.google.android.gms.common.data.Freezable;

public final class AutocompletePrediction implements Freezable<AutocompletePrediction> {

    private final String fullText;

    public AutocompletePrediction(String fullText) {
        this.fullText = fullText;
    }

    /** The full text; with a style, the whole text carries a copy of it. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null) {
            return fullText;
        }
        SpannableString text = new SpannableString(fullText);
        // Google's prediction styles only the parts that match the query, not the whole text.
        text.setSpan(CharacterStyle.wrap(matchStyle), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** A prediction never changes, so it is its own frozen copy. */
    @Override
    public AutocompletePrediction freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
