/*
 * TextView that renders an HTML string through HtmlParser, using an HtmlImageGetter bound to this
 * view together with the tagHandler field. tagHandler is never assigned in this class, so parse
 * receives null for it.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melnotia.maimai.view.html.HtmlImageGetter;
import com.melnotia.maimai.view.html.HtmlParser;
import com.melnotia.maimai.view.handler.HtmlTagHandler;

public class HtmlTextView extends TextView {
    private HtmlTagHandler tagHandler = null;

    public HtmlTextView(Context context) {
        super(context);
        init(context);
    }
    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
    }

    public void setHtml(String text){
        // Each call builds a new HtmlImageGetter for this view and replaces the whole current text
        // with the parsed result.
        setText(HtmlParser.parse(text, new HtmlImageGetter(this), tagHandler));
    }

}
