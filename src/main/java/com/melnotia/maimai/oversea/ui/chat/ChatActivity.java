package com.melnotia.maimai.oversea.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.net.model.im.Conversation;

/**
 * A private chat: the session that the server made for two users (kept in the app's database),
 * its last message, and the message the opener gave, ready to send. The messages themselves
 * travel through an IM service that is not part of this tree.
 */
public class ChatActivity extends BaseActivity {
    public static final String KEY_CONVERSATION = "conversation";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_MESSAGE = "message";

    public static void start(BaseActivity activity, Conversation conversation, int source, String message) {
        activity.startActivity(new Intent(activity, ChatActivity.class).putExtra(KEY_CONVERSATION, conversation)
                .putExtra(KEY_SOURCE, source).putExtra(KEY_MESSAGE, message));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Conversation conversation = (Conversation) getIntent().getSerializableExtra(KEY_CONVERSATION);
        ((TextView) findViewById(R.id.chat_title)).setText(getString(R.string.chat_title, conversation.gid));
        ((TextView) findViewById(R.id.chat_last)).setText(conversation.last == null ? "" : conversation.last.content);
        ((EditText) findViewById(R.id.chat_input)).setText(getIntent().getStringExtra(KEY_MESSAGE));
    }
}
