/*
 * Shows a room's chat messages as a list in which each message's type picks both the row layout
 * and the holder class that fills it. Each holder gets this adapter at creation, so taps on an
 * avatar or a button come back through onAvatarClick, onAtUser or onChildClick. Those methods
 * forward to the listeners set on the adapter and drop the tap when no listener is set. TextHolder
 * receives the whole message and inspects its payload itself, while every other holder receives
 * only the payload.
 */
package com.dallevex.keke.chatui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatBaseViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatBroadcastViewHolder;
import com.dallevex.keke.chatui.adapter.holder.ChatSystemViewHolder;
import com.dallevex.keke.chatui.enity.ChatAirDropReceiveInfo;
import com.dallevex.keke.chatui.enity.ChatAirDropSendInfo;
import com.dallevex.keke.chatui.enity.ChatEnterInfo;
import com.dallevex.keke.chatui.enity.ChatGiftInfo;
import com.dallevex.keke.chatui.enity.ChatImageInfo;
import com.dallevex.keke.chatui.enity.ChatLuckyBagInfo;
import com.dallevex.keke.chatui.enity.ChatPKStartInfo;
import com.dallevex.keke.chatui.enity.ChatSimpleInfo;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.dallevex.keke.chatui.enity.TextStyleInfo;
import com.dallevex.keke.chatui.enity.UserCountInfo;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.net.model.jce.ERelaType;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.glide.GlideImageLoader;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import tv.master.module.im.R;

/**
 * The room's chat list: one row layout and holder per message type (MessageInfo.TYPE_...). Taps on
 * a row's buttons go to the item child click listener, taps on an avatar to the user action
 * listener.
 */
public class ChatAdapter extends PTBaseAdapter<MessageInfo, BaseViewHolder> {

    /** What a row reports about its sender. */
    public interface OnUserActionListener {
        /**
         * Only called with a non-null user, because the adapter drops taps whose row has no
         * sender.
         */
        void onAvatarClick(BaseQuickAdapter<?, ?> adapter, View view, int position, RoomUserInfo info);

        /**
         * Reached from a long press on the sender's avatar, with the same non-null rule as
         * onAvatarClick.
         */
        void onAtUser(BaseQuickAdapter<?, ?> adapter, View view, int position, RoomUserInfo info);
    }

    /**
     * Null until setOnUserActionListener runs; avatar taps made before then are dropped.
     */
    private OnUserActionListener userActionListener;

    public ChatAdapter() {
        // No single row layout is passed, because onCreateDefViewHolder inflates a layout for each
        // view type.
        super(0);
    }

    public void setOnUserActionListener(OnUserActionListener listener) {
        userActionListener = listener;
    }

    public void addMessage(MessageInfo info) {
        // Appends to the end of the list, so the newest message is always the last row.
        addData(info);
    }

    public void onAvatarClick(View view, int position, RoomUserInfo user) {
        // Both guards must pass: a row bound with no sender, or an adapter with no listener,
        // ignores the tap.
        if (userActionListener != null && user != null) {
            userActionListener.onAvatarClick(this, view, position, user);
        }
    }

    public void onAtUser(View view, int position, RoomUserInfo user) {
        if (userActionListener != null && user != null) {
            userActionListener.onAtUser(this, view, position, user);
        }
    }

    public void onChildClick(View view, int position) {
        // getAdapterPosition gives -1 while a row is not bound to an item, for example while it is
        // being removed, so such taps are dropped instead of reaching the listener with an invalid
        // index.
        if (getOnItemChildClickListener() != null && position >= 0) {
            getOnItemChildClickListener().onItemChildClick(this, view, position);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The message's own type is the view type, so a type with no case below still binds, but
        // with the notice layout and TextHolder.
        return getData().get(position).getType();
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ChatBaseViewHolder<?> holder;
        switch (viewType) {
            case MessageInfo.TYPE_SIMPLE:
                holder = new SimpleHolder(inflater.inflate(R.layout.item_chat_simple, parent, false));
                break;
            case MessageInfo.TYPE_SYSTEM:
                holder = new ChatSystemViewHolder(inflater.inflate(R.layout.item_chat_system, parent, false));
                break;
            case MessageInfo.TYPE_GIFT:
                holder = new GiftHolder(inflater.inflate(R.layout.item_chat_gift, parent, false));
                break;
            case MessageInfo.TYPE_BROADCAST:
                holder = new ChatBroadcastViewHolder(inflater.inflate(R.layout.item_chat_broadcast, parent, false));
                break;
            case MessageInfo.TYPE_IMAGE:
                holder = new ImageHolder(inflater.inflate(R.layout.item_chat_image, parent, false));
                break;
            case MessageInfo.TYPE_PKSTART:
                // PK start and both airdrop types share TextHolder and differ only in layout;
                // TextHolder chooses the text by the class of the payload.
                holder = new TextHolder(inflater.inflate(R.layout.item_chat_pkstart, parent, false));
                break;
            case MessageInfo.TYPE_AIRDROP_SEND:
                holder = new TextHolder(inflater.inflate(R.layout.item_chat_airdrop_send, parent, false));
                break;
            case MessageInfo.TYPE_AIRDROP_REC:
                holder = new TextHolder(inflater.inflate(R.layout.item_chat_airdrop_rec, parent, false));
                break;
            default:
                // Any type not listed above, including the notice types, falls back to the notice
                // layout.
                holder = new TextHolder(inflater.inflate(R.layout.item_chat_notice, parent, false));
                break;
        }
        // Without this, the holder's avatar and button listeners see a null adapter and do
        // nothing.
        holder.setAdapter(this);
        return holder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void convert(BaseViewHolder holder, MessageInfo item) {
        ChatBaseViewHolder row = (ChatBaseViewHolder) holder;
        // The raw cast trusts that the payload's class matches the holder picked for the type: a
        // ChatGiftInfo arriving at SimpleHolder would throw ClassCastException at bind. TextHolder
        // is the one exception, because it takes the whole MessageInfo.
        row.bindData(holder.getAdapterPosition(), holder instanceof TextHolder ? item : item.getData());
    }

    /** A user's line with a button that depends on its type (follow, take a seat, chat ...). */
    static class SimpleHolder extends ChatBaseViewHolder<ChatSimpleInfo> {
        SimpleHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(int position, ChatSimpleInfo info) {
            ImageView button = getView(R.id.iv_item_chat_simple_other);
            RoomUserInfo user = info.userInfo;
            bindSender(user);
            setText(R.id.chat_item_content, info.content);
            int icon = 0;
            // The follow button appears only if the room relation is not attention and the sender
            // is someone other than the current user; a row with no sender also gets it.
            if (info.type == ChatSimpleInfo.TYPE_FOCUS && RoomManager.getRelation() != ERelaType.ERelaAttention.value()
                    && (user == null || user.lUid != UserSessionHelper.getUid())) {
                icon = R.drawable.ic_chat_simple_follow;
            } else if (info.type == ChatSimpleInfo.TYPE_MIC && !RoomManager.isOnMic()) {
                icon = R.drawable.ic_chat_simple_mic;
            } else if (info.type == ChatSimpleInfo.TYPE_CHAT || info.type == ChatSimpleInfo.TYPE_HOSTTASK_GUIDE) {
                icon = R.drawable.ic_chat_simple_chat;
            } else if (info.type == ChatSimpleInfo.TYPE_LUCKYGIFT_GUIDE) {
                icon = R.drawable.ic_chat_simple_luckygift;
            } else if (info.type == ChatSimpleInfo.TYPE_LUDO_CREATE) {
                icon = R.drawable.ic_chat_simple_gift;
            }
            // Rows are recycled, so visibility is set on every bind; otherwise a button from an
            // earlier message would stay shown. An icon of 0 means no button, and GONE also frees
            // its space.
            button.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
            if (icon != 0) {
                button.setImageResource(icon);
            }
        }
    }

    /** "sender gave receiver" with the gift's picture and count. */
    static class GiftHolder extends ChatBaseViewHolder<ChatGiftInfo> {
        GiftHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(int position, ChatGiftInfo info) {
            // A gift with no receiver still renders, with an empty name in the sentence.
            String receiver = info.acceptUser == null ? "" : info.acceptUser.sNickName;
            bindSender(info.sendUser);
            setText(R.id.chat_item_content, ResourceUtils.getString(R.string.chat_gift_to, receiver));
            // The count is prefixed with "x", so giftNum 3 shows "x3".
            setText(R.id.chat_item_gift_num, "x" + info.giftNum);
            GlideImageLoader.loadImage(context, getView(R.id.iv_chat_item_gift), info.giftImg, R.drawable.ic_chat_simple_gift);
        }
    }

    static class ImageHolder extends ChatBaseViewHolder<ChatImageInfo> {
        ImageHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(int position, ChatImageInfo info) {
            bindSender(info.userInfo);
            // Unlike the gift row, no fallback drawable is passed here.
            GlideImageLoader.loadImage(context, getView(R.id.chat_item_content_text), info.imageUrl);
        }
    }

    /** One line of text for the notices (lock, emotion counts, entering, lucky bags, PK, airdrops). */
    static class TextHolder extends ChatBaseViewHolder<MessageInfo> {
        TextHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(int position, MessageInfo message) {
            TextView text = getView(R.id.chat_item_content);
            Object data = message.getData();
            CharSequence content = null;
            // Reset on each bind so that a recycled row doesn't keep an earlier highlight colour.
            text.setTextColor(Color.WHITE);
            // The first matching payload class wins; an unknown payload leaves content null, and
            // the row shows empty text.
            if (data instanceof TextStyleInfo) {
                content = ((TextStyleInfo) data).content;
                if (((TextStyleInfo) data).styleType == TextStyleInfo.STYLE_HIGHLIGHT) {
                    text.setTextColor(ResourceUtils.getColor(R.color.chat_highlight));
                }
            } else if (data instanceof UserCountInfo) {
                UserCountInfo info = (UserCountInfo) data;
                // For example, nickname "Ann" with count 3 shows "Ann x3".
                content = nick(info.userInfo) + " x" + info.count;
            } else if (data instanceof ChatEnterInfo) {
                content = ResourceUtils.getString(R.string.who_enter_the_room, nick(((ChatEnterInfo) data).userInfo));
            } else if (data instanceof ChatLuckyBagInfo) {
                ChatLuckyBagInfo info = (ChatLuckyBagInfo) data;
                // The gift name is appended after a space only when the bag has a gift.
                content = ResourceUtils.getString(R.string.chat_gift_to, nick(info.acceptUser))
                        + (info.luckyGift == null ? "" : " " + info.luckyGift.getGiftName());
            } else if (data instanceof ChatPKStartInfo) {
                content = ((ChatPKStartInfo) data).message;
            } else if (data instanceof ChatAirDropSendInfo) {
                content = ((ChatAirDropSendInfo) data).message;
            } else if (data instanceof ChatAirDropReceiveInfo) {
                content = ((ChatAirDropReceiveInfo) data).content;
            }
            // TextUtils.isEmpty covers both null and "", so unmatched payloads clear the text left
            // from the row's last use.
            text.setText(TextUtils.isEmpty(content) ? "" : content);
        }

        private static String nick(RoomUserInfo user) {
            // Missing user or nickname gives "", so the formatted strings never contain "null".
            return user == null || user.sNickName == null ? "" : user.sNickName;
        }
    }
}
