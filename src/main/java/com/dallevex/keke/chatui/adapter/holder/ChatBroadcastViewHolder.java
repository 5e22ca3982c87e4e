/*
 * Binds one broadcast chat row: the message text, a long-press menu that copies that text, and the
 * sender's avatar, nickname, level icons and role tag. It also registers a click on the enter
 * area. The role is read from the current room's permission map in RoomManager, keyed by the
 * sender's uid.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.common.text.ChatTextUtils;
import com.dallevex.keke.chatui.enity.ChatRoomMessage;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.common.util.ClipboardUtils;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.ui.dialog.DialogUtils;
import com.melnotia.maimai.ui.glide.GlideImageLoader;
import com.melnotia.maimai.ui.widget.UserLevelView;
import com.melnotia.maimai.ui.widget.powerful.PowerTextView;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import tv.master.module.im.R;

public class ChatBroadcastViewHolder extends ChatBaseViewHolder<ChatRoomMessage> {

    public ChatBroadcastViewHolder(View view) {
        super(view);
    }

    @Override
    public void bindData(int position, final ChatRoomMessage message) {
        TextView chat_item_content = (TextView) getView(R.id.chat_item_content);
        TextView nickText = (TextView) getView(R.id.chat_item_content_nick);
        ImageView avatarView = (ImageView) getView(R.id.iv_chatroom_item_chat_avatar);
        PowerTextView permissionTv = (PowerTextView) getView(R.id.chat_item_permission);
        UserLevelView levelView = (UserLevelView) getView(R.id.chat_item_level);
        // A null message clears the text; non-empty text containing "http" is treated as a
        // room-entry notice.
        if (message != null) {
            if (!TextUtils.isEmpty(message.content) && TextUtils.indexOf(message.content, "http") >= 0 ) {
                // Only plain String content is cut; other CharSequence content containing "http"
                // is shown unchanged.
                if (message.content instanceof String) {
                    String begin = ((String) message.content).split("http")[0];
                    chat_item_content.setText(ChatTextUtils.format(ResourceUtils.formatString(R.string.who_enter_the_room, new Object[]{begin})));
                } else {
                    chat_item_content.setText(message.content);
                }
            } else {

                chat_item_content.setText(message.content);
            }

        } else {
            chat_item_content.setText("");
        }
        // Choosing the menu's single item copies the content converted to plain text. Returning
        // true consumes the long press, so no normal click follows.
        getView(R.id.chat_item_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.showMenuDialog((Activity) context, ResourceUtils.getString(R.string.copy), new DialogUtils.DialogCallback() {
                    @Override
                    public void onItemClick() {
                        ClipboardUtils.copy(ChatTextUtils.toPlainText(message.content));
                    }
                });
                return true;
            }
        });
        // Without sender info the row shows the default avatar and an empty nickname, and hides
        // the role tag and level view, so a reused row keeps nothing from a previous sender.
        if (message.userInfo == null) {
            avatarView.setImageResource(R.drawable.ic_chat_room_user_avatar);
            nickText.setText("");
            permissionTv.setVisibility(View.GONE);
            levelView.setVisibility(View.GONE);
        } else {
            GlideImageLoader.loadImage(context, avatarView, message.userInfo.sAvatar, R.drawable.ic_chat_room_user_avatar);
            bindAvatar(avatarView,message.userInfo);
            nickText.setText(message.userInfo.sNickName);
            levelView.setVisibility(View.VISIBLE);
            levelView.setIcon(message.userInfo.displayTitles);
            // The permission falls back to 0 when there is no room info, no permission map or no
            // entry for this uid, which leaves such senders untagged.
            int permission = (RoomManager.getRoomInfo() != null
                    && RoomManager.getRoomInfo().mPermissions != null
                    && RoomManager.getRoomInfo().mPermissions.containsKey(message.userInfo.lUid)) ?
                    RoomManager.getRoomInfo().mPermissions.get(message.userInfo.lUid).intValue()
                    : 0;
            // Codes 1 and 3 show the admin tag on a blue gradient and codes 2 and 4 the
            // receptionist tag on a yellow-to-coral gradient; any other code hides the tag.
            if (permission == 1 || permission == 3) {
                permissionTv.setBgGradientColor(new int[] {Color.parseColor("#05DEFF"), Color.parseColor("#05C5FF")});
                permissionTv.setText(R.string.room_tag_admin);
                permissionTv.setVisibility(View.VISIBLE);
            } else if (permission == 2 || permission == 4) {
                permissionTv.setBgGradientColor(new int[] {Color.parseColor("#FDCB2E"), Color.parseColor("#FF8F77")});
                permissionTv.setText(R.string.room_tag_receptionist);
                permissionTv.setVisibility(View.VISIBLE);
            } else {
                permissionTv.setVisibility(View.GONE);
            }
        }
        addOnClickListener(R.id.chat_item_click_enter);
    }
}
