package com.melnotia.maimai.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that hands a paste to its listener instead of pasting itself, so the listener can format it.
 */
public class ListenEditText extends EditText {
    private TextChangeListener listener;

    public ListenEditText(Context context) {
        super(context);
    }

    public ListenEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface TextChangeListener {
        void onPaste(Object msg);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste && listener != null) {
            listener.onPaste(null);
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
