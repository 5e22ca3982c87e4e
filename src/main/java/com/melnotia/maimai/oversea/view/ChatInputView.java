/*
 * Wires one inflated layout into a chat input: the constructor binds each child view to a lambda,
 * and setInputMode is the one place that shows or hides the emoji panel and reports the change.
 * The send button hands over no text. onSend carries no arguments, so the listener reads the text
 * through getText or getEditText.
 */
package com.melnotia.maimai.oversea.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dallevex.keke.R;
import com.melnotia.maimai.AppGlobals;

/**
 * The room's chat input: a text field with an emoji panel and a send button. Send passes a
 * non-empty text to the send listener; an empty (or blank) one is not sent. Picking an emoji
 * puts it into the text at the cursor. The danmaku switch sets AppGlobals.danmaOpenProperty, which
 * makes a send a danmaku. The image button asks the send listener for a picture,
 * when the image checker (if any) allows it.
 */
public class ChatInputView extends LinearLayout {

    public enum InputMode {
        NONE, TEXT, EMOJI
    }

    public interface OnTextEditorListener {
        void onInputModeChange(InputMode mode);
    }

    public interface OnSendListener {
        void onSend();

        void onInputOpen();

        void onInputClose();

        void onSendImage();
    }

    /** Asked before an image may be sent. */
    public interface SendImagePermChecker {
        boolean canSendImage();
    }

    private final EditText editText;
    private final GridView emojiPanel;
    /**
     * Starts as NONE, but the panel's visibility comes from the layout until setInputMode first
     * runs.
     */
    private InputMode inputMode = InputMode.NONE;
    private OnTextEditorListener textEditorListener;
    private OnSendListener sendListener;
    private SendImagePermChecker sendImagePermChecker;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_chat_input, this);
        editText = findViewById(R.id.et_chat_input);
        emojiPanel = findViewById(R.id.gv_chat_input_emoji);
        final String[] emojis = getResources().getStringArray(R.array.chat_input_emojis);
        emojiPanel.setAdapter(new ArrayAdapter<>(context, R.layout.item_chat_input_emoji, emojis));
        emojiPanel.setOnItemClickListener((parent, view, position, id) -> {
            // getSelectionStart returns -1 when the field has no cursor, so it is clamped to 0.
            // When a range is selected, the emoji goes in before the range rather than over it.
            int start = Math.max(editText.getSelectionStart(), 0);
            editText.getText().insert(start, emojis[position]);
        });
        // Toggles between EMOJI and TEXT. From NONE, the first tap opens the emoji panel.
        findViewById(R.id.iv_chat_input_emoji).setOnClickListener(v ->
                setInputMode(inputMode == InputMode.EMOJI ? InputMode.TEXT : InputMode.EMOJI));
        editText.setOnClickListener(v -> setInputMode(InputMode.TEXT));
        CompoundButton danmaSwitch = findViewById(R.id.cb_chat_input_danma);
        // The switch reads the shared property before its listener is attached, so setting the
        // initial state does not write back into the property.
        danmaSwitch.setChecked(AppGlobals.danmaOpenProperty.get());
        danmaSwitch.setOnCheckedChangeListener((button, on) -> AppGlobals.danmaOpenProperty.set(on));
        findViewById(R.id.iv_chat_input_image).setOnClickListener(v -> {
            // With no listener there is no image request. A null checker counts as permission.
            if (sendListener != null && (sendImagePermChecker == null || sendImagePermChecker.canSendImage())) {
                sendListener.onSendImage();
            }
        });
        findViewById(R.id.tv_chat_input_send).setOnClickListener(v -> {
            // The text is trimmed first, so a text of only spaces is not sent. The text stays in
            // the field for the listener to read and clear.
            if (TextUtils.isEmpty(getText().toString().trim())) {
                return;
            }
            if (sendListener != null) {
                sendListener.onSend();
            }
        });
    }

    public void setInputMode(InputMode mode) {
        // Each call notifies the listener, even when the mode does not change. Only TEXT takes
        // focus; NONE just hides the panel.
        inputMode = mode;
        emojiPanel.setVisibility(mode == InputMode.EMOJI ? VISIBLE : GONE);
        if (mode == InputMode.TEXT) {
            editText.requestFocus();
        }
        if (textEditorListener != null) {
            textEditorListener.onInputModeChange(mode);
        }
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        // Moves the cursor to the end, so the next emoji is added after the text that was set.
        editText.setSelection(editText.getText().length());
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnTextEditorListener(OnTextEditorListener listener) {
        textEditorListener = listener;
    }

    public void setOnSendListener(OnSendListener listener) {
        sendListener = listener;
    }

    public void setCheckSendImagePerm(SendImagePermChecker checker) {
        sendImagePermChecker = checker;
    }
}
