/*
 * Shows a banner with the entering user's nickname and avatar, then stops itself after SHOW_MS
 * (2500 ms), which removes the view and notifies the listener.
 */
package com.melnotia.maimai.module.gifs.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.ui.glide.GlideImageLoader;

/** A banner that a user entered the room, shown for a few seconds. */
public class EnterAnimation extends BaseGiftAnimation {
    static final long SHOW_MS = 2500;
    private final RoomUserInfo user;

    public EnterAnimation(Context context, RoomUserInfo user) {
        super(context);
        this.user = user;
    }

    @Override
    protected View createView(ViewGroup container) {
        // Inflated against the container for its layout params but not attached, since play adds
        // the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift_enter, container, false);
        ((TextView) view.findViewById(R.id.tv_gift_enter_text)).setText(ResourceUtils.getString(R.string.who_enter_the_room, user.sNickName));
        GlideImageLoader.loadImage(context, (ImageView) view.findViewById(R.id.iv_gift_enter_avatar), user.sAvatar, R.drawable.ic_chat_room_user_avatar);
        // If the layer has already stopped the animation, this later stop returns early on the
        // stopped flag.
        view.postDelayed(this::stop, SHOW_MS);
        return view;
    }
}
