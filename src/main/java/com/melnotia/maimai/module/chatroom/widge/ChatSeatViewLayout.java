/*
 * Holds eight seat views inflated from one layout and forwards calls to one seat or all of them:
 * release, reset, position reporting, effects, mic state, follow state and room info. Each
 * constructor inflates the layout into this view and fills the array, so seatViews is bound once
 * construction ends.
 */
package com.melnotia.maimai.module.chatroom.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dallevex.keke.R;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.data.emoji.EmojiInfo;

/**
 * 说明：麦位布局.
 */

public class ChatSeatViewLayout extends LinearLayout {
    /**
     * Index i holds view_chat_seat_(i+1); a slot stays null if that id is missing from the layout.
     */
    private ChatSeatView seatViews[] = new ChatSeatView[8];

    public ChatSeatViewLayout(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.activity_chatroom_seat_layout, this, true);
        bindSeatViews();
    }

    private void bindSeatViews() {
        seatViews[0] = (ChatSeatView) findViewById(R.id.view_chat_seat_1);
        seatViews[1] = (ChatSeatView) findViewById(R.id.view_chat_seat_2);
        seatViews[2] = (ChatSeatView) findViewById(R.id.view_chat_seat_3);
        seatViews[3] = (ChatSeatView) findViewById(R.id.view_chat_seat_4);
        seatViews[4] = (ChatSeatView) findViewById(R.id.view_chat_seat_5);
        seatViews[5] = (ChatSeatView) findViewById(R.id.view_chat_seat_6);
        seatViews[6] = (ChatSeatView) findViewById(R.id.view_chat_seat_7);
        seatViews[7] = (ChatSeatView) findViewById(R.id.view_chat_seat_8);
    }

    public void releaseSeats() {
        // Calls attachListen on every bound seat, skipping null slots.
        for (ChatSeatView chatSeatView : seatViews) {
            if (chatSeatView != null) {
                chatSeatView.attachListen();
            }
        }
    }
    /**
     * 重置麦位
     */
    public void resetSeats() {
        for (ChatSeatView chatSeatView : seatViews) {
            if (chatSeatView != null) {
                chatSeatView.resetSeat();
            }
        }
    }

    /**
     * 刷新麦位控件位置
     */
    public void refreshSeats() {
        if (seatViews == null) {
            return;
        }
        int length = seatViews.length;
        // Has every bound seat report its on-screen position through sendSeatPosition.
        for(int i=0;i<length;i++){
            if (seatViews[i]!=null){
                seatViews[i].sendSeatPosition();
            }
        }
    }

    public void clearSeat(int pos) {
        // Out-of-range positions are ignored; for 0–7 that seat's talking animation is refreshed.
        if (pos >= 0 && pos < 8) {
                seatViews[pos].refreshTalkingAnim();
        }
    }

    public void setSeatUser(int pos, EmojiInfo emojiInfo) {
        // Unlike clearSeat there is no bounds check here: pos must be 0–7, or the array access
        // throws.
        seatViews[pos].showSeatEffect(emojiInfo);
    }

    public void setSeatUserWithState(int pos, EmojiInfo emojiInfo, int repeatCount) {
        seatViews[pos].playEffectFrames(emojiInfo, repeatCount);
    }

    public void updateSeatFollow(long uid, boolean follow) {
        for (ChatSeatView chatSeatView : seatViews) {
            // Seats whose user id is 0 are skipped, so uid 0 never matches an empty seat; each
            // matching seat gets the follow value through setAttached.
            if (chatSeatView!=null && chatSeatView.getCurrentSeatUserId() != 0 && chatSeatView.getCurrentSeatUserId() == uid) {
                chatSeatView.setAttached(follow);
            }
        }
    }

    public void setRoomInfo2(RoomInfo mRoomInfo, int position) {
        if (mRoomInfo == null){
            return;
        }
        // Applies the same room info to all eight seats; a null room info changes nothing.
        for (int i = 0; i < 8; i++) {
            if (i>=seatViews.length){
                return;
            }
            seatViews[i].setRoomInfo(mRoomInfo);
        }

    }


    public ChatSeatViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public ChatSeatViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    public void setMicState(int pos) {
        // pos must be 0–7, as in setSeatUser.
        seatViews[pos].updateMicIcon();
    }
}
