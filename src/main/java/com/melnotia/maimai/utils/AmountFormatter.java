package com.melnotia.maimai.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import java.util.Locale;

/** Coin amounts and counts as text, and texts with a coloured number or a coin icon in them. */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    /** Short form: 999, 1.2K, 3.4M, 5B. */
    public static String format(long amount) {
        long abs = Math.abs(amount);
        if (abs < 1000) {
            return String.valueOf(amount);
        }
        String[] units = {"K", "M", "B"};
        double value = amount / 1000.0;
        int unit = 0;
        while (Math.abs(value) >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String text = String.format(Locale.ENGLISH, "%.1f", Math.floor(value * 10) / 10);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    public static String format(int amount) {
        return format((long) amount);
    }

    public static String formatCount(long count) {
        return format(count);
    }

    public static String formatAmount(int amount) {
        return formatAmount((long) amount);
    }

    /** Full form with thousands separators: 12,345. */
    public static String formatAmount(long amount) {
        return String.format(Locale.ENGLISH, "%,d", amount);
    }

    /** The text cut to max characters, with "..." when it was longer. */
    public static String ellipsize(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...";
    }

    /** The text with the first occurrence of part in the colour. */
    public static Spannable highlight(CharSequence text, String part, int color) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        int start = part == null || part.isEmpty() ? -1 : span.toString().indexOf(part);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static Spannable highlightText(CharSequence text, String part, int color) {
        return highlight(text, part, color);
    }

    public static Spannable colorSpan(CharSequence text, String part, int color) {
        return highlight(text, part, color);
    }

    /** The text with the first occurrence of tag shown as the drawable (which must have bounds). */
    public static Spannable insertIcon(CharSequence text, String tag, Drawable icon) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        int start = span.toString().indexOf(tag);
        if (start >= 0) {
            span.setSpan(new ImageSpan(icon), start, start + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static Spannable imageSpan(CharSequence text, String tag, Drawable icon) {
        return insertIcon(text, tag, icon);
    }
}
