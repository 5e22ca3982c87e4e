package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A seat user's likes; the hat's wearer (the most liked) is shown in bold. */
public class ChatLikeValueView extends AppCompatTextView {
    public ChatLikeValueView(Context context) {
        super(context);
    }

    public ChatLikeValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeValue(long likeValue, boolean isTop) {
        setText(String.valueOf(likeValue));
        setTypeface(null, isTop ? Typeface.BOLD : Typeface.NORMAL);
    }
}
