/*
 * Formats prices with exactly two decimals and wraps them in spans that size the integer and
 * decimal parts differently. Also provides a helper that colors a range of text.
 */
package com.dallavan.common.log;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PriceFormatter {
    /**
     * For 12.3 the text is "¥ 12.30". The ¥ at index 0 and the digits after the dot get
     * decimalSize. Indexes 1 to 3, the space and "12", get integerSize. The dot itself gets no
     * size span. Sizes are in dip because the span's second argument is true.
     */
    public static Spannable formatPrice(double price, int decimalSize, int integerSize) {
        String string = formatCurrency(price);
        Spannable spannableString = new SpannableStringBuilder(string);
        spannableString.setSpan(new AbsoluteSizeSpan(decimalSize, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(integerSize, true), 1, string.indexOf("."), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(decimalSize, true), string.indexOf(".") + 1, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder colorize(String newtext, int start, int end, int foregroundColor) {
        SpannableStringBuilder style = new SpannableStringBuilder(newtext);
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at end takes the color but text inserted at
        // start does not.
        style.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * Non-negative values gain a leading "+", and negatives keep the formatter's "-". So 3.5 gives
     * "+3.50", with the sign and integer digits at integerSize and "50" at decimalSize.
     */
    public static Spannable formatChange(double change, int decimalSize, int integerSize) {
        String string = formatAmount(change);
        if (change >= 0) {
            string = "+" + string;
        }
        Spannable spannableString = new SpannableStringBuilder(string);
        spannableString.setSpan(new AbsoluteSizeSpan(integerSize, true), 0, string.indexOf("."), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(decimalSize, true), string.indexOf(".") + 1, string.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static String formatAmount(double amountDouble) {
        // The pattern #0.00 with US symbols always gives at least one integer digit, a dot and two
        // decimals, with no grouping, so indexOf(".") in the callers never returns -1. For
        // example, 1234.5 becomes "1234.50".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        return decimalFormat.format(amountDouble);
    }

    public static String formatCurrency(double amountDouble) {
        return "¥ " + formatAmount(amountDouble);
    }

}
