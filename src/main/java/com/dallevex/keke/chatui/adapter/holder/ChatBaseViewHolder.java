package com.dallevex.keke.chatui.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.chatui.adapter.ChatAdapter;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.glide.GlideImageLoader;

import tv.master.module.im.R;

/**
 * A chat row of one message type: binds its payload, reports a tap on the sender's avatar (a
 * long press mentions the sender) and taps on its buttons to the adapter's listeners.
 */
public abstract class ChatBaseViewHolder<T> extends BaseViewHolder {
    protected final Context context;
    private ChatAdapter adapter;

    public ChatBaseViewHolder(View view) {
        super(view);
        context = view.getContext();
    }

    public void setAdapter(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract void bindData(int position, T data);

    /** The sender's nickname and avatar on the row, the avatar bound as bindAvatar does. */
    protected void bindSender(RoomUserInfo user) {
        setText(R.id.chat_item_content_nick, user == null ? "" : user.sNickName);
        ImageView avatar = getView(R.id.iv_chatroom_item_chat_avatar);
        if (user != null) {
            GlideImageLoader.loadImage(context, avatar, user.sAvatar, R.drawable.ic_chat_room_user_avatar);
            bindAvatar(avatar, user);
        } else {
            avatar.setImageResource(R.drawable.ic_chat_room_user_avatar);
            avatar.setOnClickListener(null);
            avatar.setOnLongClickListener(null);
        }
    }

    /** A tap on the avatar opens the user; a long press mentions the user in the input. */
    protected void bindAvatar(ImageView avatar, final RoomUserInfo user) {
        avatar.setOnClickListener(v -> {
            if (adapter != null) {
                adapter.onAvatarClick(v, getAdapterPosition(), user);
            }
        });
        avatar.setOnLongClickListener(v -> {
            if (adapter != null) {
                adapter.onAtUser(v, getAdapterPosition(), user);
            }
            return true;
        });
    }

    /** The view's taps go to the adapter's item child click listener. */
    protected void addOnClickListener(int viewId) {
        View view = getView(viewId);
        view.setOnClickListener(v -> {
            if (adapter != null) {
                adapter.onChildClick(v, getAdapterPosition());
            }
        });
    }
}
