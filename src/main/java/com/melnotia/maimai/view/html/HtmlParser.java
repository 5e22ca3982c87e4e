package com.melnotia.maimai.view.html;

import android.text.Html;

import com.melnotia.maimai.view.handler.HtmlTagHandler;

/** Turns html into styled text; images come from the getter, unknown tags go to the handler. */
public class HtmlParser {

    public static CharSequence parse(String html, Html.ImageGetter imageGetter, HtmlTagHandler tagHandler) {
        if (html == null) return "";
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
    }
}
