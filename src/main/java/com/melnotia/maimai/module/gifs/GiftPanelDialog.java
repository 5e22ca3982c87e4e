/*
 * Builds and runs the gift panel. Before any view exists, show fills the receivers (the given
 * user, or the room's gift receivers after RoomManagerHelper.updateGiftState) and the cached
 * gifts, and preselects the gift matching giftId. onViewCreated then adds a checked box for each
 * receiver in the same order, wires the count button, the gift grid and the draw toggle, and loads
 * the gold balance. send turns the checked boxes into uids by index and hands GiftManager either a
 * drawn track or a count.
 */
package com.melnotia.maimai.module.gifs;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.dallevex.keke.R;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.BottomPanelDialog;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.common.AppGlobals.ResourceUtils;
import com.melnotia.maimai.events.GiftEvent;
import com.melnotia.maimai.module.gift.GiftCache;
import com.melnotia.maimai.module.gifs.widget.gesturegift.GiftDrawLayout;
import com.melnotia.maimai.net.model.jce.GiftDrawTrack;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.UserGift;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.pay.WalletData;
import com.melnotia.maimai.ui.glide.GlideImageLoader;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;
import com.melnotia.maimai.utils.roomManager.RoomManagerHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift panel: who receives (one user, or the users on the seats and the owner to pick from),
 * the gifts, how many, the gold left, and send; or a gift drawn as a gesture (GiftDrawLayout), one
 * for each point of the drawing.
 */
public class GiftPanelDialog extends BottomPanelDialog {
    /**
     * countIndex cycles through these, 1, 10, 99 and back to 1; a drawn gift doesn't use them.
     */
    private static final int[] COUNTS = {1, 10, 99};

    private final List<RoomUserInfo> receivers = new ArrayList<>();
    /**
     * Parallel to receivers: box i belongs to receivers.get(i), which send relies on.
     */
    private final List<CheckBox> receiverChecks = new ArrayList<>();
    private List<UserGift> gifts;
    /**
     * -1 means no gift is picked; draw and send stop with a toast until show or a grid tap sets
     * it.
     */
    private int selected = -1;
    private int countIndex;
    private TextView goldView;
    private TextView countView;
    private GiftDrawLayout drawLayout;

    public GiftPanelDialog() {
        super(R.layout.dialog_gift_panel);
    }

    /** Opens the panel for the user, or (user null or uid 0) for the seat users and the owner. */
    public static void show(FragmentManager fm, RoomUserInfo user, long giftId) {
        GiftPanelDialog dialog = new GiftPanelDialog();
        if (user != null && user.lUid != 0) {
            dialog.receivers.add(user);
        } else {
            RoomManagerHelper.updateGiftState(RoomManager.getRoomInfo(), UserSessionHelper.getUid());
            // giftReceivers is read right after updateGiftState runs for the current room and the
            // own uid; addAll copies its entries, so later changes to that list don't reach this
            // dialog.
            dialog.receivers.addAll(RoomManagerHelper.giftReceivers);
        }
        dialog.gifts = GiftCache.getGifts();
        // There is no break, so if two cached gifts share giftId the last one is selected; when
        // none matches, selected stays -1.
        for (int i = 0; i < dialog.gifts.size(); i++) {
            if (dialog.gifts.get(i).getGift().getGid() == giftId) {
                dialog.selected = i;
            }
        }
        dialog.showAllowingStateLoss(fm, "GiftPanelDialog");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // gifts is set only by show, so a panel the system recreates without going through show
        // has none and closes at once.
        if (gifts == null) {
            dismissAllowingStateLoss();
            return;
        }
        LinearLayout receiverRow = view.findViewById(R.id.ll_gift_panel_receivers);
        for (RoomUserInfo user : receivers) {
            CheckBox check = new CheckBox(getContext());
            check.setText(user.sNickName);
            check.setTextColor(ResourceUtils.getColor(R.color.white));
            check.setChecked(true);
            receiverRow.addView(check);
            receiverChecks.add(check);
        }
        // With no receivers the empty hint shows, and send always stops at the pick-user toast.
        view.findViewById(R.id.tv_gift_panel_empty).setVisibility(receivers.isEmpty() ? View.VISIBLE : View.GONE);
        goldView = view.findViewById(R.id.tv_gift_panel_gold);
        countView = view.findViewById(R.id.tv_gift_panel_count);
        countView.setText("x" + COUNTS[countIndex]);
        countView.setOnClickListener(v -> {
            // (countIndex + 1) % 3 walks 0, 1, 2, 0, so taps show x1, x10, x99, then x1 again.
            countIndex = (countIndex + 1) % COUNTS.length;
            countView.setText("x" + COUNTS[countIndex]);
        });
        final GridView grid = view.findViewById(R.id.gv_gift_panel_gifts);
        final GiftAdapter adapter = new GiftAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, v, position, id) -> {
            selected = position;
            adapter.notifyDataSetChanged();
        });
        drawLayout = view.findViewById(R.id.gift_panel_draw);
        view.findViewById(R.id.tv_gift_panel_draw).setOnClickListener(v -> {
            // The same button closes an open drawing; opening one needs a picked gift, which the
            // drawing is given.
            if (drawLayout.getVisibility() == View.VISIBLE) {
                drawLayout.close();
            } else if (selected < 0) {
                ToastUtils.show(R.string.gift_panel_pick_gift);
            } else {
                drawLayout.setGift(gifts.get(selected).getGift());
                drawLayout.open();
            }
        });
        view.findViewById(R.id.tv_gift_panel_send).setOnClickListener(v -> send());
        loadGold();
    }

    private void send() {
        if (selected < 0) {
            ToastUtils.show(R.string.gift_panel_pick_gift);
            return;
        }
        List<Long> uids = new ArrayList<>();
        for (int i = 0; i < receivers.size(); i++) {
            if (receiverChecks.get(i).isChecked()) {
                uids.add(receivers.get(i).lUid);
            }
        }
        if (uids.isEmpty()) {
            ToastUtils.show(R.string.gift_panel_pick_user);
            return;
        }
        // A drawn track is sent only while the drawing is open and holds points; an open but empty
        // drawing falls through to an ordinary send with the chosen count.
        List<PointF> points = drawLayout.getVisibility() == View.VISIBLE ? drawLayout.getDrawPoints() : null;
        if (points != null && !points.isEmpty()) {
            GiftDrawTrack track = new GiftDrawTrack();
            track.ratio = drawLayout.getDrawPanelRatio();
            track.trackList = points;
            GiftManager.getInstance().sendDrawGift(gifts.get(selected).getGift().getGid(), track, uids);
            // The drawing closes after the handoff, so the next send is a count send unless the
            // user draws again.
            drawLayout.close();
            return;
        }
        // With countIndex 1 and three boxes checked, GiftManager is asked for 10 of the gift to
        // each of those three uids.
        GiftManager.getInstance().sendGift(gifts.get(selected).getGift().getGid(), COUNTS[countIndex], uids);
    }

    private void loadGold() {
        addObserver(MaiMaiAgent.walletRechargePropertyInfoV2(null, null).subscribeWith(new BaseObserver<HttpResponse<WalletData>>() {
            @Override
            public void onSuccess(HttpResponse<WalletData> response) {
                // The balance shown is getMcoin; an answer with no data leaves the previous text
                // in place.
                if (response.data != null && goldView != null) {
                    goldView.setText(String.valueOf(response.data.getMcoin()));
                }
            }
        }));
    }

    /** A gift went out (or the wallet changed): the gold shown is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(GiftEvent.RefreshEvent event) {
        loadGold();
    }

    private class GiftAdapter extends ArrayAdapter<UserGift> {
        GiftAdapter() {
            // Backed by the same gifts list the panel indexes, so a grid position matches selected
            // and send's gifts.get(selected).
            super(requireContext(), 0, gifts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the grid offers one; the image, name, price and selected
            // flag are all set again below, so nothing from its previous gift remains.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_panel_gift, parent, false);
            Gift gift = gifts.get(position).getGift();
            GlideImageLoader.loadImage(parent.getContext(), (ImageView) view.findViewById(R.id.iv_gift_panel_gift), gift.getGUrl(), R.drawable.ic_chat_simple_gift);
            ((TextView) view.findViewById(R.id.tv_gift_panel_gift_name)).setText(gift.getGiftName());
            ((TextView) view.findViewById(R.id.tv_gift_panel_gift_price)).setText(String.valueOf(gift.getMoney()));
            // Only the picked position is marked; the grid's click calls notifyDataSetChanged so
            // every visible row redraws this flag.
            view.setSelected(position == selected);
            return view;
        }
    }
}
