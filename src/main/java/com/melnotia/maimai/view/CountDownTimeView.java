/*
 * Shows the time left in a GameInfo as a countdown text that advances on tick events from the
 * event bus. setGameInfo registers the view and stores the game. Each CountDownTickEvent that
 * arrives while time remains adds one to gameInfo.localPassTime and redraws the text. When the
 * remaining time reaches zero, a CountDownFinishEvent carrying the same GameInfo is posted. The
 * view changes the passed GameInfo object in place, so any other holder of it sees the advanced
 * localPassTime. The view unregisters when it is detached.
 */
package com.melnotia.maimai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.pk.R;
import com.melnotia.maimai.utils.DateUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CountDownTimeView extends LinearLayout {

    private TextView timeText;

    private GameInfo gameInfo;
    public CountDownTimeView(Context context) {
        super(context);
    }

    public CountDownTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // timeText is null until inflation has finished, which is why updateTime checks it before
        // writing.
        timeText = (TextView) findViewById(R.id.leave_time);
    }


    public void setGameInfo(GameInfo gameInfo){
        // Registration happens on every call, before the null check, while unregistering is left
        // to onDetachedFromWindow.
        EventBusHelper.register(this);
        if(gameInfo == null){
            this.gameInfo = null;
            updateTime();
            return;
        }
        this.gameInfo = gameInfo;
        updateTime();
    }


    private void updateTime(){

        if(timeText != null && gameInfo != null){
            // Remaining seconds are the total minus the seconds already played minus the locally
            // counted ticks; for example, 300 - 120 - 5 = 175 displays as 02:55.
            int seconds = gameInfo.gameTotalSeconds  - gameInfo.playingSeconds - gameInfo.localPassTime;
            if(seconds <= 0){
                timeText.setText("00:00");
            }else{
                // The multiplication is done in long, so a large second count cannot overflow int.
                long millis = seconds * 1000L;
                // Only more than 3600 seconds switches to the HH:mm:ss pattern.
                if(seconds > 60 * 60){
                    timeText.setText(DateUtils.formatTime(millis, "HH:mm:ss", DateUtils.GMT_ZONE));
                }else{
                    timeText.setText(DateUtils.formatTime(millis, "mm:ss", DateUtils.GMT_ZONE));
                }

            }

        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountDownEvent(CountDownTickEvent event){

        if(gameInfo != null) {
            // Ticks count only while time remains, so localPassTime never goes past the end and
            // the finish event fires once for the same GameInfo values.
            if(gameInfo.gameTotalSeconds > gameInfo.playingSeconds + gameInfo.localPassTime){
                gameInfo.localPassTime++;
                updateTime();
                if(gameInfo.gameTotalSeconds <= gameInfo.playingSeconds + gameInfo.localPassTime){
                    EventBusHelper.post(new CountDownFinishEvent(gameInfo));
                }
            }

        }

    }
    /**
     * Empty marker event; each one posted moves the countdown on by one second.
     */
    public static class CountDownTickEvent{
    }

    public static class CountDownFinishEvent{
        public GameInfo gameInfo;

        public CountDownFinishEvent(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
        }
    }
}
