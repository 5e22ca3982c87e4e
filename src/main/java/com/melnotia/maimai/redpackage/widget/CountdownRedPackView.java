/*
 * A text view that formats a pack's leaveSecond as minutes and seconds. It redraws from the same
 * pack object on each UpdateRedPackageEvent that arrives while it is attached. It keeps no timer,
 * so the text shows whatever leaveSecond holds when each event arrives.
 */
package com.melnotia.maimai.redpackage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.redpackage.bean.LuckyGoldPack;
import com.melnotia.maimai.redpackage.event.UpdateRedPackageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** A pack's time left (mm:ss), kept current by the manager's tick (UpdateRedPackageEvent) while shown. */
public class CountdownRedPackView extends AppCompatTextView {
    private LuckyGoldPack pack;

    public CountdownRedPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LuckyGoldPack pack) {
        this.pack = pack;
        // A null pack or negative seconds shows 00:00; 125 seconds shows 02:05, and 6000 shows
        // 100:00 because minutes are not capped.
        int seconds = pack == null ? 0 : Math.max(0, pack.leaveSecond);
        setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(UpdateRedPackageEvent event) {
        // Re-reads the same pack, so the text only moves when its leaveSecond has changed in
        // between.
        setData(pack);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so a view taken off the screen stops getting events.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusHelper.unregister(this);
        super.onDetachedFromWindow();
    }
}
