/*
 * Shows broadcast messages fetched from the server once, when the screen is created. onCreate
 * binds the adapter to the list and then makes the request. On success the rows are replaced with
 * the server's list, and on failure the server's message is shown. Each row shows a nickname,
 * content and avatar, and a tap opens the profile for that row's uid.
 */
package com.melnotia.maimai.module.main.broadcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dallevex.keke.R;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.PTBaseAdapter;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.module.launch.LaunchHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.http.broadcat.BroadcastItem;
import com.melnotia.maimai.ui.glide.ImageLoader2;

import java.util.List;

/** The broadcasts (a web page's command 5): what users did, newest first; a row opens that user's page. */
public class BroadMsgActivity extends BaseActivity {
    /**
     * ic_mine_avatar is passed to the avatar load as its fallback image.
     */
    private final PTBaseAdapter<BroadcastItem, BaseViewHolder> adapter = new PTBaseAdapter<BroadcastItem, BaseViewHolder>(R.layout.item_broadcast) {
        @Override
        protected void convert(BaseViewHolder holder, BroadcastItem item) {
            holder.setText(R.id.broadcast_nick, item.nickname);
            holder.setText(R.id.broadcast_content, item.content);
            ImageLoader2.loadAvatar(BroadMsgActivity.this, (ImageView) holder.getView(R.id.broadcast_avatar), item.avatar, R.drawable.ic_mine_avatar);
        }
    };

    public static void start(Activity activity) {
        // A null activity makes this do nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, BroadMsgActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_broadcast;
    }

    @Override
    public boolean useImmersionMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is bound before the request starts, so the response can fill the list
        // whenever it arrives.
        adapter.bindToRecyclerView((RecyclerView) findViewById(R.id.broadcast_list));
        // The item is looked up by position at tap time, so it comes from the list as it is then.
        adapter.setOnItemClickListener((a, view, position) -> LaunchHelper.openUserHome(this, adapter.getItem(position).uid));
        addObserver(MaiMaiAgent.walletBroadcastGetList().subscribeWith(new ResponseCallback<HttpResponse<List<BroadcastItem>>>() {
            @Override
            public void onSuccess(HttpResponse<List<BroadcastItem>> response) {
                // The whole list is replaced, not appended to.
                adapter.setList(response.data);
            }

            @Override
            public void onFailure(BaseException e) {
                e.showServerMsg();
            }
        }));
    }
}
