/*
 * Drives a room's chat input panel: it shows and hides the input view, tracks the soft keyboard
 * and input mode, and sends typed text as a danmaku over HTTP or as a room chat message, chosen by
 * a global danmaku switch. After a danmaku succeeds, it pushes the sender's own item to the room's
 * VoiceChatViewModel and runs a countdown in the hint. A quick-phrase chip shows a random phrase
 * from a list held in static fields shared by every instance; tapping it sends the phrase and
 * picks another. The constructor wires every listener, so an instance is ready once built.
 */
package com.melnotia.maimai.module;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.blankj.utilcode.util.KeyboardUtils;
import com.dallevex.keke.R;
import com.melnotia.log.Logger;
import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.base.TakePhotoActivity;
import com.melnotia.maimai.common.AppGlobals.ClickUtils;
import com.melnotia.maimai.common.AppCommon.DensityUtil;
import com.melnotia.maimai.common.AppGlobals.ListUtils;
import com.melnotia.maimai.events.InputVisibilityEvent;
import com.melnotia.maimai.module.chatroom.VoiceChatViewModel;
import com.melnotia.maimai.module.room.RoomMessageSender;
import com.melnotia.maimai.net.NetUtils;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.DanmakuItem;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.net.model.room.RoomChatStatus;
import com.melnotia.maimai.oversea.view.ChatInputView;
import com.melnotia.maimai.utils.ToastUtils;

import java.util.List;
import java.util.Random;

public class RoomInputHelper {

    /**
     * Callbacks forwarded from ChatInputView's send listener; each one fires only after the panel
     * has been hidden.
     */
    public interface InputListener {
        void onSend();

        void onInputOpen();

        void onInputClose();
    }

    /**
     * Optional; every call site checks it for null.
     */
    InputListener listener;

    /**
     * Set true when the keyboard reports a positive size and false only when it closes in NONE or
     * TEXT mode; tapping the backdrop hides the panel only while it is true.
     */
    boolean keyboardShown = false;

    /**
     * At most one countdown runs, because startCountDown cancels the previous timer before
     * replacing it.
     */
    CountDownTimer countDownTimer;

    /**
     * Its visibility is the panel's shown state, read by isInputShowing and refreshQuickContent.
     */
    View inputView;
    ChatInputView chatInput;
    /**
     * Quick-phrase chip inside chatInput; visible only while a phrase exists and the panel is
     * visible.
     */
    private TextView quickContentView;

    /**
     * Static, so one fetched list is shared by every instance for the whole process.
     */
    private static List<String> randomTexts;
    /**
     * Static like randomTexts; set true only inside a successful fetch.
     */
    private static boolean randomTextsLoaded;

    public RoomInputHelper(BaseActivity activity, View inputView, ChatInputView chatInput) {

        this.inputView = inputView;
        this.chatInput = chatInput;
        // Keeps inputMode in step with the view, so the keyboard listener can tell a plain close
        // from a change into another mode.
        chatInput.setOnTextEditorListener(new ChatInputView.OnTextEditorListener() {
            @Override
            public void onInputModeChange(ChatInputView.InputMode mode) {
                Logger.debug("RoomInputHelper onChange InputMode = %s", mode);
                inputMode = mode;
            }
        });

        quickContentView = chatInput.findViewById(R.id.tv_input_quick_content);
        quickContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ClickUtils judges a tap too fast with a 1000 ms window, a toast is shown
                // and nothing is sent.
                if (ClickUtils.isFastClick(view, 1000)) {
                    ToastUtils.show(R.string.operation_too_frequency);
                    return;
                }

                // Sends the shown phrase as a room text message, then picks a new random phrase,
                // which may be the same one.
                RoomMessageSender.getInstance().sendText(quickContentView.getText().toString(), 0);
                refreshQuickContent();
            }
        });

        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the backdrop closes the panel only while the keyboard is up.
                if (keyboardShown) {
                    hide();
                }
            }
        });

        KeyboardUtils.registerSoftInputChangedListener(activity, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int keyboardSize) {
                // A positive size means the keyboard opened; zero or less means it closed.
                if (keyboardSize > 0) {
                    Logger.debug("RoomInputHelper onKeyboardShown keyboardSize = %s",
                            keyboardSize);
                    keyboardShown = true;
                } else {
                    Logger.debug("RoomInputHelper onKeyboardClosed inputMode=%s", inputMode);
                    // In any mode other than NONE or TEXT, the panel stays open and keyboardShown
                    // stays true.
                    if (inputMode == ChatInputView.InputMode.NONE
                            || inputMode == ChatInputView.InputMode.TEXT) {
                        keyboardShown = false;
                        hide();
                    }
                }
            }
        });

        chatInput.setOnSendListener(new ChatInputView.OnSendListener() {
            @Override
            public void onSend() {
                // Without a network, nothing is sent and the panel and typed text are left as they
                // are.
                if (!NetUtils.isNetworkAvailable()) {
                    ToastUtils.show(R.string.no_network);
                    return;
                }

                // The local is reused inside the success callback, so the danmaku item shows
                // exactly the text that was sent.
                String inputText = chatInput.getText().toString();
                Logger.tag("MM-IM").debug("[sendText] input=%s", inputText);

                // The global danmaku switch picks the path: an HTTP danmaku request, or a plain
                // room text message.
                if (AppGlobals.danmaOpenProperty.get()) {
                    MaiMaiAgent.sendDanma(inputText)
                            .subscribe(new BaseObserver<HttpResponse<RoomChatStatus>>() {
                                @Override
                                public void onSuccess(HttpResponse<RoomChatStatus> netResp) {
                                    onChatStatus(netResp);
                                }

                                @Override
                                public void onFailure(BaseException t) {
                                    // Shows a generic failure toast unless showServerMsg reports
                                    // that the server's own message was shown.
                                    if (!t.showServerMsg()) {
                                        ToastUtils.show(R.string.failed);
                                    }
                                }

                                // Runs only on success and clears the field here, so after a
                                // failed danmaku the typed text stays in the field.
                                public void onChatStatus(HttpResponse<RoomChatStatus> netResp) {
                                    // The sender's own danmaku flies at once; the server pushes it to the room's others.
                                    UserInfo me = AppGlobals.userInfoProperty.get();
                                    DanmakuItem danmaku = new DanmakuItem();
                                    danmaku.uid = me.lUid;
                                    danmaku.nick = me.sNick;
                                    danmaku.avatar = me.sAvatar;
                                    danmaku.text = inputText;
                                    ViewModelProviders.of(activity).get(VoiceChatViewModel.class).getAddDanmu().onNext(danmaku);
                                    chatInput.setText("");
                                    // The cooldown hint starts only after a successful danmaku.
                                    startCountDown(chatInput);
                                }
                            });
                } else {

                    // The room text path clears the field at once, without waiting for any result.
                    RoomMessageSender.getInstance().sendText(inputText, 0);
                    chatInput.setText("");
                }
                // Runs without waiting for the danmaku result, so the panel closes even if that
                // send later fails.
                hide();
                if (listener != null) {
                    listener.onSend();
                }
            }

            @Override
            public void onInputOpen() {
                // Both open and close callbacks hide this panel before forwarding to the listener.
                hide();
                if (listener != null) {
                    listener.onInputOpen();
                }
            }

            @Override
            public void onInputClose() {
                hide();
                if (listener != null) {
                    listener.onInputClose();
                }
            }

            @Override
            public void onSendImage() {
                // the picture is picked and uploaded by the room, which sends it as the chat's image
                hide();
                // Only a TakePhotoActivity offers the photo dialog; any other activity just gets
                // the panel hidden.
                if (activity instanceof TakePhotoActivity) {
                    ((TakePhotoActivity) activity).showTakePhotoDialog(TakePhotoActivity.REQUEST_EXTRA);
                }
            }
        });
    }

    /**
     * Cooldown length in seconds, read each time startCountDown builds a timer.
     */
    public long countDownSeconds = 30;
    public boolean hintEnabled = true;

    /**
     * Shows a per-second cooldown in the hint for countDownSeconds, then restores the default
     * hint. Example: with 30 seconds the timer runs 30000 ms ticking every 1000 ms, and a tick
     * with 29500 ms left shows the tips text, then 29 and a quote mark.
     */
    private void startCountDown(ChatInputView chatInput) {
        // 禁止hint提示
        hintEnabled = false;

        // Cancel any running timer first, so two timers never write the hint at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // The strings are read once here and reused by every tick.
        final String tips = DensityUtil.getString(R.string.BullettioTips);
        final String second = DensityUtil.getString(R.string.second);

        countDownTimer = new CountDownTimer(countDownSeconds * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // 弹幕未开启不展示
                if (AppGlobals.danmaOpenProperty.get()) {
                    // Integer division drops the fraction, so 12999 ms left shows 12.
                    String hint = tips +
                            " " + l / 1000 + "\'";
                    chatInput.getEditText().setHint(hint);
                } else {
                    chatInput.getEditText().setHint(DensityUtil.getString(R.string.say_something));
                }
            }

            // Restores the default hint whether or not danmaku is still on.
            @Override
            public void onFinish() {
                chatInput.getEditText().setHint(
                        DensityUtil.getString(R.string.say_something));
            }
        };
        countDownTimer.start();
    }

    /**
     * Stops the timer without calling onFinish, so the hint keeps the last tick's text.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Fetches the phrases at most once per process: after a success every later call returns at
     * once, even if the server sent an empty or null list.
     */
    private void fetchRandomTexts() {
        if (randomTextsLoaded) {
            return;
        }

        MaiMaiAgent.getInputRandomTexts()
                .subscribe(new BaseObserver<HttpResponse<List<String>>>() {
                    @Override
                    public void onSuccess(HttpResponse<List<String>> netResp) {
                        onTextsLoaded(netResp);
                    }

                    @Override
                    public void onFailure(BaseException t) {
                        // Only prints the trace; randomTextsLoaded stays false, so a later show()
                        // tries again.
                        t.printStackTrace();
                    }

                    // Stores the list and refreshes the chip, which appears only if the panel is
                    // still visible when the response arrives.
                    public void onTextsLoaded(HttpResponse<List<String>> netResp) {
                        randomTextsLoaded = true;
                        randomTexts = netResp.data;
                        refreshQuickContent();
                    }
                });
    }

    /**
     * Picks a phrase uniformly at random, or returns null when ListUtils reports the list empty.
     * Example: with three phrases, nextInt(3) yields 0, 1 or 2.
     */
    private String pickRandomText() {
        if (!ListUtils.isEmpty(randomTexts)) {
            Random random = new Random();
            int index = random.nextInt(randomTexts.size());
            return randomTexts.get(index);
        }

        return null;
    }

    private void refreshQuickContent() {
        // Returns early when no chip view was found in chatInput.
        if (quickContentView == null) {
            return;
        }

        String text = pickRandomText();
        // Checking visibility means a fetch that finishes after hide() leaves the chip hidden.
        if (!TextUtils.isEmpty(text) && inputView.getVisibility() == View.VISIBLE) {
            quickContentView.setVisibility(View.VISIBLE);
            quickContentView.setText(text);
        } else {
            quickContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Updated only from chatInput's mode-change callback and read by the keyboard listener.
     */
    ChatInputView.InputMode inputMode = ChatInputView.InputMode.NONE;

    /**
     * Makes the panel visible before refreshing the chip, because refreshQuickContent shows it
     * only while the view is visible; with no cached phrases, it starts a fetch that refreshes the
     * chip on success.
     */
    public void show() {
        inputView.setVisibility(View.VISIBLE);
        chatInput.setInputMode(ChatInputView.InputMode.TEXT);
        InputVisibilityEvent.post(true);

        if (ListUtils.isEmpty(randomTexts)) {
            fetchRandomTexts();
        } else {
            refreshQuickContent();
        }
    }

    /**
     * Undoes show: it hides the panel and chip, sets NONE mode and posts a hidden event, leaving
     * any countdown running; each call posts the event again, even when already hidden.
     */
    public void hide() {
        inputView.setVisibility(View.GONE);
        chatInput.setInputMode(ChatInputView.InputMode.NONE);
        InputVisibilityEvent.post(false);

        if (quickContentView != null) {
            quickContentView.setVisibility(View.GONE);
        }
    }

    public EditText getEditText() {
        return chatInput.getEditText();
    }

    /**
     * True while inputView is VISIBLE, which show() sets and hide() clears.
     */
    public boolean isInputShowing() {
        return inputView.getVisibility() == View.VISIBLE;
    }

    /**
     * Reflects the last keyboard callback, with the NONE/TEXT mode rule applied on close.
     */
    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the checker on to chatInput.
     */
    public void setSendImagePermChecker(ChatInputView.SendImagePermChecker checker) {
        chatInput.setCheckSendImagePerm(checker);
    }
}
