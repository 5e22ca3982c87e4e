/*
 * Shows one user's profile, fetched with userProfile, and lets the viewer follow, unfollow or chat
 * with another user. The uid from the intent, or the session's own uid when the extra is absent,
 * decides which buttons appear, which child fragments load and which user each request names.
 * followed holds the last known relation: the profile reply sets it, and so does each successful
 * follow change, and the follow button sends its opposite. Chat goes through CmdHandler, and only
 * its failure code is handled here.
 */
package com.melnotia.maimai.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.jce.ERelaType;
import com.melnotia.maimai.net.model.jce.EditRelaListRsp;
import com.melnotia.maimai.net.model.jce.GetUsrCardRsp;
import com.melnotia.maimai.ui.glide.ImageLoader2;
import com.melnotia.maimai.ui.widget.webview.handler.CmdHandler;
import com.melnotia.maimai.utils.Callback;
import com.melnotia.maimai.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's page (extra USER_ZONE_UID): avatar, name and id, follow and chat for another user's
 * page, the user's host skills and garage.
 */
public class UserZoneActivity extends BaseActivity {
    /**
     * Read in onCreate; a missing extra shows the logged-in user's own page.
     */
    public static final String KEY_UID = "USER_ZONE_UID";
    private long uid;
    /**
     * Starts false and becomes the real relation once the profile arrives, so a tap before then
     * sends a follow.
     */
    private boolean followed;
    private TextView followView;

    public static void start(Context context, long uid) {
        context.startActivity(new Intent(context, UserZoneActivity.class).putExtra(KEY_UID, uid));
    }

    /** Opens the private chat with the user (the web page's chat command); the callback hears 1001 or 1000 (failed). */
    public static void startChat(BaseActivity activity, long uid, String message, Callback<Integer, Object> callback) {
        // A new CmdHandler is made for each call; its codes reach the callback.
        new CmdHandler().chat(activity, uid, message, callback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_zone;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session's uid is the default, so an intent without the extra opens the own page.
        uid = getIntent().getLongExtra(KEY_UID, UserSessionHelper.getUid());
        // On the own page the follow and chat buttons are hidden, so follow and startChat are
        // reached only for another user.
        boolean own = uid == UserSessionHelper.getUid();
        followView = findViewById(R.id.zone_follow);
        View chatView = findViewById(R.id.zone_chat);
        followView.setVisibility(own ? View.GONE : View.VISIBLE);
        chatView.setVisibility(own ? View.GONE : View.VISIBLE);
        // Each tap asks for the opposite of the last known state.
        followView.setOnClickListener(v -> follow(!followed));
        // The chat opens with an empty message; code 1000 shows a failure toast and any other code
        // is ignored here.
        chatView.setOnClickListener(v -> startChat(this, uid, "", (code, data) -> {
            if (code == 1000) {
                ToastUtils2.show(R.string.failed);
            }
        }));
        // The two fragments are added only on first creation; after a recreation the fragment
        // manager restores them, and adding them again would put a second copy in each container.
        if (savedInstanceState == null) {
            setFragment(UserSkillFragment.class, R.id.zone_skill, "skill", UserSkillFragment.Companion.getBundle(uid));
            setFragment(UserZoneGarageFragment.class, R.id.zone_garage, "garage", UserZoneGarageFragment.Companion.getBundle(uid));
        }
        // The first argument is the viewer and the second the page's user, so the relation
        // returned is the viewer's toward that user.
        addObserver(MaiMaiAgent.userProfile(UserSessionHelper.getUid(), uid).subscribeWith(new ResponseCallback<HttpResponse<GetUsrCardRsp>>() {
            @Override
            public void onSuccess(HttpResponse<GetUsrCardRsp> response) {
                GetUsrCardRsp card = response.data;
                ((TextView) findViewById(R.id.zone_nick)).setText(card.tUserInfo.sNick);
                ((TextView) findViewById(R.id.zone_id)).setText(getString(R.string.id_s, String.valueOf(card.tUserInfo.iMMId)));
                ImageLoader2.loadAvatar(UserZoneActivity.this, (ImageView) findViewById(R.id.zone_avatar), card.tUserInfo.sAvatar, R.drawable.ic_mine_avatar);
                // Only the attention relation counts as followed; any other eRela value shows the
                // follow label.
                showFollowed(card.eRela == ERelaType.ERelaAttention.value());
            }

            @Override
            public void onFailure(BaseException e) {
                e.showServerMsg();
            }
        }));
    }

    /**
     * One endpoint does both directions: following uid 42 sends adds [42] and dels [], and
     * unfollowing sends the lists swapped.
     */
    private void follow(boolean follow) {
        List<Long> user = new ArrayList<>();
        user.add(uid);
        List<Long> none = new ArrayList<>();
        addObserver(MaiMaiAgent.userRelationUpdate(UserSessionHelper.getUid(), ERelaType.ERelaAttention.value(),
                follow ? user : none, follow ? none : user).subscribeWith(new ResponseCallback<HttpResponse<EditRelaListRsp>>() {
            @Override
            public void onSuccess(HttpResponse<EditRelaListRsp> response) {
                // The label and followed change only when the server accepts, so a failed call
                // leaves both as they were.
                showFollowed(follow);
            }

            @Override
            public void onFailure(BaseException e) {
                // A generic failure toast appears only when no server message was shown.
                if (!e.showServerMsg()) {
                    ToastUtils2.show(R.string.failed);
                }
            }
        }));
    }

    /**
     * Keeps the field and the button text in step; every change of followed goes through here.
     */
    private void showFollowed(boolean followed) {
        this.followed = followed;
        followView.setText(followed ? R.string.zone_unfollow : R.string.zone_follow);
    }
}
