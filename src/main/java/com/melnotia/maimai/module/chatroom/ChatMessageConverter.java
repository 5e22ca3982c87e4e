/*
 * Builds a chat row from a stored or pushed room item. convert first copies the sender's fields
 * into a RoomUserInfo. It then switches on item.type to build one chat entity and tags it with a
 * MessageInfo type. A null return means there is no row, and callers such as the room screen skip
 * it. getEmotionCount turns a game emoji's result into its number.
 */
package com.melnotia.maimai.module.chatroom;

import com.dallevex.keke.chatui.enity.ChatEnterInfo;
import com.dallevex.keke.chatui.enity.ChatGiftInfo;
import com.dallevex.keke.chatui.enity.ChatImageInfo;
import com.dallevex.keke.chatui.enity.ChatRoomMessage;
import com.dallevex.keke.chatui.enity.ChatSystemInfo;
import com.dallevex.keke.chatui.enity.MessageInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melnotia.maimai.module.gifs.GiftEvents;
import com.melnotia.maimai.net.model.RoomHistoryMsgItem;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.SendGiftInfo;

/**
 * Turns a chat item as the server keeps it (history, and each new message pushed to the room)
 * into a row of the chat: 1 text, 2 entering, 4 a gift (its content the JSON of a SendGiftInfo),
 * 5 and 10 a system line, 8 an image (its content the image's URL). Other types have no row.
 */
public final class ChatMessageConverter {
    /**
     * One Gson is shared by all calls; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    private ChatMessageConverter() {
    }

    /**
     * Returns null for an unhandled type or for gift content that cannot be read. Every other type
     * gives a filled MessageInfo.
     */
    public static MessageInfo convert(RoomHistoryMsgItem item) {
        // Filled for every type, though the system rows (5 and 10) never attach it.
        RoomUserInfo user = new RoomUserInfo();
        user.lUid = item.userId;
        user.sNickName = item.nick;
        user.sAvatar = item.avatar;
        user.iRichLevel = item.richLevel;
        user.iCharmLevel = item.charmLevel;
        user.aristocracyLevel = item.aristocracyLevel;
        user.aristocracyIcon = item.aristocracyIcon;
        user.chatBubbleId = item.chatBubbleId;
        user.displayTitles = item.displayTitles;
        user.showNickColor = item.showNickColor;
        user.fansGroupMemberMedal = item.fansGroupMemberMedal;
        MessageInfo info = new MessageInfo();
        switch (item.type) {
            case 1: {
                ChatRoomMessage message = new ChatRoomMessage();
                message.userInfo = user;
                message.content = item.content;
                info.setData(MessageInfo.TYPE_BROADCAST, message);
                return info;
            }
            case 2: {
                ChatEnterInfo enter = new ChatEnterInfo();
                enter.userInfo = user;
                info.setData(MessageInfo.TYPE_ENTER, enter);
                return info;
            }
            case 4: {
                SendGiftInfo gift;
                // Malformed JSON throws JsonParseException. Catching it drops that one row instead
                // of failing the whole history load or push.
                try {
                    gift = GSON.fromJson(item.content, SendGiftInfo.class);
                } catch (JsonParseException e) {
                    return null;
                }
                // Gson returns null when the content itself is null, so this guard keeps the field
                // reads below from failing.
                if (gift == null) {
                    return null;
                }
                ChatGiftInfo chatGift = new ChatGiftInfo();
                chatGift.sendUser = user;
                // The receiver gets only a uid and a nick from the gift JSON; its other fields
                // keep their defaults.
                chatGift.acceptUser = new RoomUserInfo();
                chatGift.acceptUser.lUid = gift.lRcvUid;
                chatGift.acceptUser.sNickName = gift.sRcvNickName;
                chatGift.giftImg = gift.sGiftUrl;
                chatGift.giftNum = gift.iGiftNum;
                info.setData(MessageInfo.TYPE_GIFT, chatGift);
                return info;
            }
            case 8: {
                ChatImageInfo image = new ChatImageInfo();
                image.imageUrl = item.content;
                image.userInfo = user;
                info.setData(MessageInfo.TYPE_IMAGE, image);
                return info;
            }
            // Both codes give the same system row with the content only; no user is attached.
            case 5:
            case 10: {
                ChatSystemInfo system = new ChatSystemInfo();
                system.content = item.content;
                info.setData(MessageInfo.TYPE_SYSTEM, system);
                return info;
            }
            default:
                return null;
        }
    }

    /** The number a game emoji drew (a die's points ...); 0 for a plain emoji. */
    public static int getEmotionCount(GiftEvents.GiftResult result) {
        // A null result counts as 0, the same as a plain emoji.
        return result == null ? 0 : result.iResult;
    }
}
