/*
 * Loads one airdrop record by id and fills the screen with the sender's avatar, name, sex and age,
 * a summary sentence and the list of draw logs. The summary uses one of two string templates,
 * chosen by the record's finish flag. Tapping the sender avatar, or an avatar in a log row, opens
 * a user zone screen through an implicit intent action. On failure, only a toast is shown.
 */
package com.melnotia.maimai.airdrop.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.melnotia.maimai.airdrop.R;
import com.melnotia.maimai.airdrop.adapter.AirdropDetailsAdapter;
import com.melnotia.maimai.airdrop.api.AirdropRepository;
import com.melnotia.maimai.airdrop.model.AirdropDetailsResponseModel;
import com.melnotia.maimai.airdrop.model.DrawLog;
import com.melnotia.maimai.airdrop.model.GiftAirdrop;
import com.melnotia.maimai.base.BaseActivity;
import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.ui.glide.ImageLoader;
import com.melnotia.maimai.ui.widget.SafeImageView;
import com.melnotia.maimai.ui.widget.UserSexAge;
import com.melnotia.maimai.utils.ToastUtils;

public class AirdropDetailsActivity extends BaseActivity {

    private long recordId;
    private AirdropDetailsResponseModel detailModel;
    private SafeImageView senderAvatarView;
    private RecyclerView recyclerView;
    private TextView senderNameView, contentView, timeView;
    private ImageView svgaView;
    private UserSexAge userSexAgeView;
    private AirdropDetailsAdapter adapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_airdrop_details;
    }

    /**
     * Pairs with onCreate, which reads the same "recordId" extra back.
     */
    public static Intent newIntent(Context context, long recordId) {
        Intent intent = new Intent(context, AirdropDetailsActivity.class);
        intent.putExtra("recordId", recordId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, and that 0 is still sent to getAirdropDetail.
        recordId = getIntent().getLongExtra("recordId", 0);
        bindViews();
        loadDetail();
    }

    private void bindViews() {
        senderAvatarView = findViewById(R.id.iv_sender_avatar);
        recyclerView = findViewById(R.id.airdrop_rv);
        senderNameView = findViewById(R.id.tv_sender_name);
        svgaView = findViewById(R.id.airdrop_details_svga);
        timeView = findViewById(R.id.tv_sender_time);
        userSexAgeView = findViewById(R.id.user_sex_and_age);
        contentView = findViewById(R.id.tv_airdrop_rec_content);
        senderAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is null until the load succeeds, and it stays null if the load fails
                // or returns no data, so early taps are ignored.
                if (detailModel == null) {
                    return;
                }
                // The user zone screen is reached by action string, with the user id passed in the
                // USER_ZONE_UID extra.
                Intent intentToFriend = new Intent("com.melnotia.maimai.UserZoneActivity");
                intentToFriend.putExtra("USER_ZONE_UID", detailModel.getUser().getUserid());
                startActivity(intentToFriend);
            }
        });
    }

    private void loadDetail() {
        addObserver(AirdropRepository.getAirdropDetail(recordId)
                .subscribeWith(new BaseObserver<HttpResponse<AirdropDetailsResponseModel>>() {
                                   @Override
                                   public void onSuccess(HttpResponse<AirdropDetailsResponseModel> response) {
                                       detailModel = response.data;
                                       // A null payload leaves every view empty, with no toast.
                                       if (detailModel != null) {
                                           ImageLoader.loadRoundedImage(AirdropDetailsActivity.this, senderAvatarView, detailModel.getUser().getAvatar(), 8);
                                           senderNameView.setText(detailModel.getUser().getNick());
                                           userSexAgeView.setSexAndAge(detailModel.getUser().getGender(), detailModel.getUser().getBirthday());
                                           // When finish is 0, the in-progress template gets
                                           // giftNum, amount, drawGiftNum and giftNum again;
                                           // otherwise the finished template gets giftNum, amount
                                           // and useSecond. Each number is turned into a string
                                           // first. Example: 10 gifts, amount 500 and 3 drawn give
                                           // the arguments "10", "500", "3" and "10".
                                           if (detailModel.getGiftAirdrop().getFinish() == 0) {
                                               GiftAirdrop giftAirdrop = detailModel.getGiftAirdrop();
                                               contentView.setText(String.format(getResources().getString(R.string.air_drop_details_left), giftAirdrop.getGiftNum() + "", giftAirdrop.getAmount() + "", giftAirdrop.getDrawGiftNum() + "", giftAirdrop.getGiftNum() + ""));
                                           } else {
                                               GiftAirdrop giftAirdrop = detailModel.getGiftAirdrop();
                                               contentView.setText(String.format(getResources().getString(R.string.air_drop_details_received), giftAirdrop.getGiftNum() + "", giftAirdrop.getAmount() + "", giftAirdrop.getUseSecond() + ""));
                                           }
                                           ImageLoader.loadSvga(AirdropDetailsActivity.this, svgaView, "airdrop/air_done.svga");
                                           // A new adapter is built on each success from the
                                           // record's draw log list, and the child click id is
                                           // registered before the adapter is bound.
                                           adapter = new AirdropDetailsAdapter(detailModel.getDrawLogList());
                                           recyclerView.setLayoutManager(new LinearLayoutManager(AirdropDetailsActivity.this));
                                           adapter.addChildClickViewIds(R.id.iv_receive_avatar);
                                           adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                                               @Override
                                               public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                                                   Intent intentToFriend = new Intent("com.melnotia.maimai.UserZoneActivity");
                                                   // The item is read through the activity's adapter
                                                   // field and cast to DrawLog, and that entry's user
                                                   // id opens the zone screen.
                                                   intentToFriend.putExtra("USER_ZONE_UID", ((DrawLog) AirdropDetailsActivity.this.adapter.getItem(position)).getUser().getUserid());
                                                   startActivity(intentToFriend);
                                               }
                                           });
                                           // Binding happens after the layout manager is set, so
                                           // the list is laid out vertically once attached.
                                           adapter.bindToRecyclerView(recyclerView);
                                       }
                                   }
                                   @Override
                                   public void onFailure(BaseException throwable) {
                                       ToastUtils.show(R.string.failed);
                                   }
                               }
                ));

    }
}
