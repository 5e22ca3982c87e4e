/*
 * Colours each "@name" mention in chat text with one fixed colour and turns styled text back into
 * a plain string.
 */
package com.dallevex.keke.common.text;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Chat text: mentions ("@nick ") are shown in colour; the plain text is what is sent or copied. */
public final class ChatTextUtils {
    private static final Pattern MENTION = Pattern.compile("@[^@\\s]+");
    private static final int MENTION_COLOR = Color.parseColor("#53F9FE");

    private ChatTextUtils() {
    }

    public static CharSequence format(CharSequence text) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text typed right before or
            // after a mention.
            spannable.setSpan(new ForegroundColorSpan(MENTION_COLOR), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static String toPlainText(CharSequence text) {
        // toString drops every span, including the mention colours added by format.
        return text == null ? "" : text.toString();
    }
}
