package com.melnotia.maimai.view.handler;

import android.text.Html;

/** Handles the tags that Html does not know while HtmlParser builds the text. */
public interface HtmlTagHandler extends Html.TagHandler {
}
