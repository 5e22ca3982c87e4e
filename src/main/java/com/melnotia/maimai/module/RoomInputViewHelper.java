/*
 * Drives the chat input panel of a room: showing and hiding its container, following the soft
 * keyboard, and sending typed text either as ordinary chat or, when danmaku is enabled, as a
 * bullet comment followed by a hint countdown. A quick-reply label shows one text picked at random
 * from a list fetched once per process and shared through static fields. inputMode, updated by the
 * input view's listener, decides whether a closing keyboard also hides the panel. Send, image and
 * photo actions each hide the panel and then notify an optional listener.
 */
package com.melnotia.maimai.module;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.HttpCallback;
import com.melnotia.maimai.common.AppGlobals.ClickUtils;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.common.AppGlobals.ListUtils;
import com.melnotia.maimai.events.ChatInputEvents;
import com.melnotia.maimai.module.chat.ChatSender;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.room.RoomChatStatus;
import com.melnotia.maimai.oversea.view.ChatInputView;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.List;
import java.util.Random;

public class RoomInputViewHelper {
    /**
     * Holds the running bullet countdown so a new one can cancel it and cancelCountdown can stop
     * it.
     */
    CountDownTimer countDownTimer;

    public interface SendChatMessageListener {
        void onSendText();

        void onSendImage();

        void onSendPhoto();
    }

    View container;
    ChatInputView inputView;
    /**
     * Set true when the keyboard reports a positive height, and read by the container click to
     * decide whether a tap hides the panel.
     */
    boolean keyboardShown = false;
    private TextView quickContent;
    /**
     * Starts at NONE and tracks the input view's mode; only NONE and TEXT let a keyboard close
     * also hide the panel.
     */
    ChatInputView.InputMode inputMode = ChatInputView.InputMode.NONE;
    SendChatMessageListener sendChatMessageListener;
    /**
     * Length of the bullet hint countdown in seconds; public so callers can change it before the
     * next send.
     */
    public long countdownSeconds = 30L;
    public boolean bulletReady = true;

    public RoomInputViewHelper(BaseActivity activity, View container, final ChatInputView inputView) {
        this.container = container;
        this.inputView = inputView;

        inputView.setOnTextEditorListener(new ChatInputView.OnTextEditorListener() {
            @Override
            public void onChange(ChatInputView.InputMode mode) {
                Logger.info("RoomInputHelper onChange InputMode = %s", mode);
                inputMode = mode;
            }
        });

        // quickContent is looked up inside inputView, so the input layout must contain that id or
        // the click listener below cannot be attached.
        quickContent = (TextView) inputView.findViewById(R.id.tv_input_quick_content);
        quickContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里做了限制频率
                if (ClickUtils.isFastClick(v, 1000L)) {
                    ToastUtils.show(R.string.operation_too_frequency);
                    return;
                }
                ChatSender.getInstance().sendText(quickContent.getText().toString(), 0);
                // After sending, a new random text replaces the one just used.
                refreshQuickContent();
            }
        });

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardShown) {
                    hide();
                }
            }
        });

        KeyboardUtils.registerSoftInputChangedListener(activity, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                if (height > 0) {
                    Logger.info("RoomInputHelper onKeyboardShown keyboardSize = %s", height);
                    keyboardShown = true;
                } else {
                    Logger.info("RoomInputHelper onKeyboardClosed inputMode=%s", inputMode);
                    // Keyboard close hides the panel only in NONE or TEXT mode, so other modes
                    // keep the panel open after the keyboard goes away.
                    if (inputMode == ChatInputView.InputMode.NONE || inputMode == ChatInputView.InputMode.TEXT) {
                        keyboardShown = false;
                        hide();
                    }
                }
            }
        });

        inputView.setOnSendListener(new ChatInputView.OnSendListener() {
            @Override
            public void sendText() {
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.show(R.string.no_network);
                    return;
                }

                final String msg = inputView.getText().toString();
                Logger.tag("MM-IM").info("[sendText] input=%s", msg);
                // When danmaku is enabled the text goes through the bullet request, and the field
                // is cleared and the countdown started only on success; otherwise it is sent as
                // ordinary chat and cleared at once.
                if (AppState.danmakuEnabled.get()) {
                    MaiMaiAgent.sendDanma(msg).subscribe(new HttpCallback<HttpResponse<RoomChatStatus>>(){
                        @Override
                        public void onSuccess(HttpResponse<RoomChatStatus> data){
                            handleResponse(data);
                        }

                        @Override
                        public void onFailure(BaseException e) {
                            if (!e.showServerMsg()) {
                                ToastUtils.show(R.string.failed);
                            }
                        }

                        void handleResponse(HttpResponse<RoomChatStatus> roomChatStatus) {
                            inputView.setText("");

                            //发送弹幕时的限制
                            startBulletCountdown(inputView);
                        }
                    });
                } else {
                    ChatSender.getInstance().sendText(msg, 0);
                    inputView.setText("");
                }

                // The panel hides and the listener is told right away, without waiting for the
                // bullet request to finish.
                hide();

                if (sendChatMessageListener != null) {
                    sendChatMessageListener.onSendText();
                }
            }

            @Override
            public void sendImage() {
                hide();
                if (sendChatMessageListener != null) {
                    sendChatMessageListener.onSendImage();
                }
            }

            @Override
            public void sendPhoto() {
                hide();
                if (sendChatMessageListener != null) {
                    sendChatMessageListener.onSendPhoto();
                }
            }
        });
    }

    private void startBulletCountdown(final ChatInputView chatInput){
        // Calling again while a countdown runs cancels the old timer first, so only one timer ever
        // updates the hint.
        bulletReady = false;
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        final String tips = ResourceUtils.getString(R.string.BullettioTips);
        ResourceUtils.getString(R.string.second);

        // With the default 30 s the timer runs 30,000 ms with 1,000 ms ticks; a tick at 29,600 ms
        // left shows the tips text followed by 29'.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // If danmaku is turned off mid-countdown, each tick shows the normal hint instead
                // of the remaining time.
                if (AppState.danmakuEnabled.get()) {
                    String hint = tips + " " + millisUntilFinished / 1000 + "'";
                    chatInput.getEditText().setHint(hint);
                } else {
                    chatInput.getEditText().setHint(ResourceUtils.getString(R.string.say_something));
                }
            }

            @Override
            public void onFinish() {
                chatInput.getEditText().setHint(ResourceUtils.getString(R.string.say_something));
            }
        }.start();
    }

    public void cancelCountdown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    /**
     * Both fields are static, so the text list is shared by every instance and fetched at most
     * once after a successful response; a failed fetch leaves textsLoaded false so a later show()
     * tries again.
     */
    private static boolean textsLoaded = false;
    private static List<String> inputRandomTexts;

    private void fetchInputRandomTexts() {
        if (textsLoaded) {
            return;
        }
        MaiMaiAgent.getInputRandomTexts().subscribe(new HttpCallback<HttpResponse<List<String>>>(){
            @Override
            public void onSuccess(HttpResponse<List<String>> data){
                handleResponse(data);
            }

            @Override
            public void onFailure(BaseException e) {
                e.printStackTrace();
            }

            void handleResponse(HttpResponse<List<String>> texts) {
                // textsLoaded becomes true even if the returned list is null or empty; later fetch
                // calls then return early and the quick label stays hidden.
                textsLoaded = true;
                inputRandomTexts = texts.data;
                refreshQuickContent();
            }
        });
    }

    private String pickRandomText() {
        if (!ListUtils.isEmpty(inputRandomTexts)) {
            // nextInt(size) yields an index from 0 to size minus 1, so the pick is always inside
            // the list.
            int index = new Random().nextInt(inputRandomTexts.size());
            return inputRandomTexts.get(index);
        }
        return null;
    }

    private void refreshQuickContent() {
        if (quickContent == null) {
            return;
        }

        String text = pickRandomText();
        // The label is shown only when a non-empty text was picked and the panel container is
        // visible; otherwise it is hidden.
        if (!TextUtils.isEmpty(text) && container.getVisibility() == View.VISIBLE) {
            quickContent.setVisibility(View.VISIBLE);
            quickContent.setText(text);
        } else {
            quickContent.setVisibility(View.GONE);
        }
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
        inputView.setInputMode(ChatInputView.InputMode.TEXT);
        ChatInputEvents.notifyInputVisible(true);

        // An empty or missing list triggers a fetch, which refreshes the label when it completes;
        // a loaded list just gets a new random pick.
        if (ListUtils.isEmpty(inputRandomTexts)) {
            fetchInputRandomTexts();
        } else {
            refreshQuickContent();
        }
    }

    /**
     * Hiding resets the input mode to NONE, tells listeners through ChatInputEvents, and hides the
     * quick label.
     */
    public void hide() {
        container.setVisibility(View.GONE);
        inputView.setInputMode(ChatInputView.InputMode.NONE);
        ChatInputEvents.notifyInputVisible(false);
        if (quickContent != null) {
            quickContent.setVisibility(View.GONE);
        }
    }

    public EditText getEditText() {
        return inputView.getEditText();
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setSendChatMessageListener(SendChatMessageListener sendChatMessageListener) {
        this.sendChatMessageListener = sendChatMessageListener;
    }

    public void setSendImagePermission(ChatInputView.CheckSendImagePerm checkSendImagePerm) {
        inputView.setCheckSendImagePerm(checkSendImagePerm);
    }
}
