package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnotia.maimai.net.model.jce.RoomUserInfo;

/** A host's task badge on the seat: the task's stars, shown while the host has a task. */
public class HostTaskView extends AppCompatTextView {
    public HostTaskView(Context context) {
        super(context);
    }

    public HostTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHostTask(RoomUserInfo user) {
        boolean shown = user != null && user.hostTask != null && user.hostTask.maxStar > 0;
        setVisibility(shown ? VISIBLE : GONE);
        if (shown) {
            setText(String.valueOf(user.hostTask.maxStar));
        }
    }
}
