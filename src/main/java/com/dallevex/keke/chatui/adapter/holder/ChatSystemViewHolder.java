/*
 * Binds one system-style chat row: a title line, the message content and an optional action icon
 * at the end of the content. bindData first resets the row to a neutral state. It then picks the
 * title source, icon and end margin from ChatSystemInfo.type. Any type it does not list falls back
 * to the message's own title with no icon.
 */
package com.dallevex.keke.chatui.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.chatui.enity.ChatSystemInfo;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.common.AppCommon.DensityUtil;

import tv.master.module.im.R;

public class ChatSystemViewHolder extends ChatBaseViewHolder<ChatSystemInfo> {

    public ChatSystemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Runs on every bind of a possibly recycled holder, so each branch must set whatever it
     * changes. The margin and icon reset just below covers types that show no icon.
     */
    @Override
    public void bindData(int position, ChatSystemInfo chatSystemInfo) {
        TextView tvName = (TextView) getView(R.id.chat_item_content_nick);
        TextView tv_content = (TextView) getView(R.id.chat_item_content);
        ImageView tvButton = (ImageView) getView(R.id.iv_item_chat_system_btn);
        tv_content.setText(chatSystemInfo.content);
        // The LayoutParams object is changed in place; its end margin keeps the content text clear
        // of the icon when one is shown.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv_content.getLayoutParams();
        params.setMarginEnd(0);
        tvButton.setVisibility(View.GONE);
        if (chatSystemInfo.type == ChatSystemInfo.TYPE_SYSTEM) {//系统消息
            tvName.setText(DensityUtil.getString(R.string.home_system_msg));
        } else if (chatSystemInfo.type == ChatSystemInfo.TYPE_NOTE) {//公告
            tvName.setText(DensityUtil.getString(R.string.chatroom_note));
        } else if (chatSystemInfo.type == ChatSystemInfo.TYPE_WELCOME_NEWUSER) {//进房欢迎按钮消息
            tvName.setText(DensityUtil.getString(R.string.home_system_msg));
            //不是自己且尚未被点击过时才显示欢迎按钮
            if (chatSystemInfo.uid != UserSessionHelper.getUid2() && chatSystemInfo.clickNum <= 0) {
                tvButton.setVisibility(View.VISIBLE);
                tvButton.setImageResource(R.drawable.ic_chat_system_welcome);
            } else {
                tvButton.setVisibility(View.GONE);
            }
            // The 48dp margin is reserved even when the icon stays hidden for this type.
            params.setMarginEnd(DensityUtil.dip2px(context, 48f));
        } else if (chatSystemInfo.type == ChatSystemInfo.TYPE_PK_GUIDE
                || chatSystemInfo.type == ChatSystemInfo.TYPE_GOLD_EXAM
                || chatSystemInfo.type == ChatSystemInfo.TYPE_OPEN_WEB
                || chatSystemInfo.type == ChatSystemInfo.TYPE_LUCKY_MSG) {//PK引导 || 闯关答题宣传
            // These four types share one icon and take their title from the message itself.
            tvName.setText(chatSystemInfo.title);
            tvButton.setVisibility(View.VISIBLE);
            tvButton.setImageResource(R.drawable.ic_chat_system_pkguide);
            params.setMarginEnd(DensityUtil.dip2px(context, 48f));
        } else if (chatSystemInfo.type == ChatSystemInfo.TYPE_SING_END) {//唱歌结束
            tvName.setText(chatSystemInfo.title);
            tvButton.setVisibility(View.VISIBLE);
            tvButton.setImageResource(R.drawable.ic_chat_simple_gift);
            params.setMarginEnd(DensityUtil.dip2px(context, 48f));
        } else if (chatSystemInfo.type == ChatSystemInfo.TYPE_LUDO_OVER) {//飞行棋结束
            tvName.setText(chatSystemInfo.title);
            tvButton.setVisibility(View.VISIBLE);
            tvButton.setImageResource(R.drawable.ic_chat_simple_luckygift);
            params.setMarginEnd(DensityUtil.dip2px(context, 48f));

        } else {
            tvName.setText(chatSystemInfo.title);
        }
    }

}
