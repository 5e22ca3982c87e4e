/*
 * Hosts a vertical seek bar that controls call playback volume through the OpenCallManager
 * singleton. On inflation the bar is seeded from the manager's stored current volume, and every
 * progress change is forwarded as the playback signal volume. When a drag ends, an event-bus
 * message reports either mute or the new level. When the layout becomes GONE, the progress is
 * saved back as the current volume, and nonzero values also as the last volume so a later unmute
 * can restore them.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.dallevex.keke.R;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.module.chatroom.ChatRoomEvents;
import com.melnotia.maimai.ui.widget.powerful.PowerFrameLayout;
import com.melnotia.maimai.ui.widget.verticalseek.VerticalSeekBar;
import com.melnotia.maimai.utils.ToastUtils;

import io.agora.openacall.OpenCallManager;

public class VoiceVolumeLayout extends PowerFrameLayout {
    private VerticalSeekBar voiceSeekBar;
    private int volume;

    public VoiceVolumeLayout(Context context) {
        super(context);
    }

    public VoiceVolumeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceVolumeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bar must be found before setupSeekBar runs, because setup reads and configures
        // voiceSeekBar.
        voiceSeekBar = (VerticalSeekBar) findViewById(R.id.pop_voice_seek);
        setupSeekBar();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Only GONE saves the level; INVISIBLE leaves the manager unchanged.
        if (visibility == View.GONE) {
            int currentVoice = voiceSeekBar.getProgress();
            OpenCallManager.getInstance().setCurrentVoice(currentVoice);
            // Zero is kept out of the last volume so that unmuting never restores silence.
            if (currentVoice != 0) {
                OpenCallManager.getInstance().setLastVoice(currentVoice);
            }
        }
    }

    private void setupSeekBar() {
        // Runs before the listener is attached, so this initial setProgress does not call
        // adjustPlaybackSignalVolume.
        syncVolumeFromCall();
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Cached so onStopTrackingTouch can report the final level.
                volume = progress;
                //调节播放的音量
                OpenCallManager.getInstance().adjustPlaybackSignalVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVoiceImg(volume);
                if (volume == 0){
                    ToastUtils.show(R.string.room_mute);
                }
            }
        });
    }

    private void syncVolumeFromCall() {
        int currentVoice = OpenCallManager.getInstance().getCurrentVoice();
        // A stored zero counts as closed and sets progress 0.
        applyVolume(currentVoice != 0, currentVoice);
    }

    private void setVoiceImg(int currentProgress) {
        if (currentProgress == 0) {
            EventBusHelper.post(new ChatRoomEvents.VoiceVolumeEvent(false));
        } else {
            EventBusHelper.post(new ChatRoomEvents.VoiceVolumeEvent(true, currentProgress));
        }
    }

    /**
     * Closed forces 0; open with 0 restores the last volume, or 100 if none. For example,
     * applyVolume(true, 0) with last volume 40 sets progress 40.
     */
    public void applyVolume(boolean isOpen, int currentValume) {
        if (isOpen) {
            if (currentValume == 0) {
                int lastVolume = OpenCallManager.getInstance().getLastVoice();
                if (lastVolume == 0) {
                    voiceSeekBar.setProgress(100);
                }else {
                    voiceSeekBar.setProgress(lastVolume);
                }
            } else {
                voiceSeekBar.setProgress(currentValume);
            }
        } else {
            voiceSeekBar.setProgress(0);
        }
    }
}
