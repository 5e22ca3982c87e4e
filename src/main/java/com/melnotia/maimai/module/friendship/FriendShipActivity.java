/*
 * Lists the signed-in user's relations under three tabs. TABS and TYPES are parallel arrays, so
 * tab index i selects the view TABS[i] and the relation type TYPES[i]. select marks that tab,
 * cancels any load still running, empties the list and requests the list of that type for the
 * user's own uid. Tapping a row opens the tapped user's home by lUid.
 */
package com.melnotia.maimai.module.friendship;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.module.launch.LaunchHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.RelationInfo;
import com.melnotia.maimai.net.model.jce.UserInfo;
import com.melnotia.maimai.ui.glide.ImageLoader2;

import java.util.List;

import io.reactivex.disposables.Disposable;

/** The Me tab's friends, following and fans lists (extra "tab" 0, 1, 2); a row opens that user's page. */
public class FriendShipActivity extends BaseActivity {
    /**
     * Must keep the same length and order as TYPES, since select indexes both with one tab number.
     */
    private static final int[] TABS = {R.id.friendship_friends, R.id.friendship_following, R.id.friendship_fans};
    private static final int[] TYPES = {RelationInfo.TYPE_RELA_FRIEND, RelationInfo.TYPE_RELA_ATTENTION, RelationInfo.TYPE_RELA_FAN};
    private final PTBaseAdapter<UserInfo, BaseViewHolder> adapter = new PTBaseAdapter<UserInfo, BaseViewHolder>(R.layout.item_friendship) {
        @Override
        protected void convert(BaseViewHolder holder, UserInfo user) {
            holder.setText(R.id.friendship_nick, user.sNick);
            ImageLoader2.loadAvatar(FriendShipActivity.this, (ImageView) holder.getView(R.id.friendship_avatar), user.sAvatar, R.drawable.ic_mine_avatar);
        }
    };
    private Disposable loading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friendship;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < TABS.length; i++) {
            int tab = i;
            // tab is a fresh copy on each pass because the lambda needs a value that doesn't
            // change.
            findViewById(TABS[i]).setOnClickListener(v -> select(tab));
        }
        adapter.bindToRecyclerView((RecyclerView) findViewById(R.id.friendship_list));
        adapter.setOnItemClickListener((a, view, position) -> LaunchHelper.openUserHome(this, adapter.getItem(position).lUid));
        // The extra must be 0, 1 or 2, as it indexes TYPES; when it is missing it is 0, the
        // friends list.
        select(getIntent().getIntExtra("tab", 0));
    }

    private void select(int tab) {
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == tab);
        }
        // Disposing the previous request keeps a slow answer for an earlier tab from filling the
        // list after a quicker switch.
        if (loading != null) {
            loading.dispose();
        }
        // Clears the rows at once so the old tab's users don't stay on screen while the new list
        // loads.
        adapter.setList(null);
        loading = MaiMaiAgent.userRelationList(UserSessionHelper.getUid(), TYPES[tab]).subscribeWith(new ResponseCallback<HttpResponse<List<UserInfo>>>() {
            @Override
            public void onSuccess(HttpResponse<List<UserInfo>> response) {
                adapter.setList(response.data);
            }

            @Override
            public void onFailure(BaseException e) {
                e.showServerMsg();
            }
        });
        addObserver(loading);
    }
}
