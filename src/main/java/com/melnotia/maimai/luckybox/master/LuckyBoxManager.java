/*
 * Drives a room's lucky box from a process-wide singleton: init binds the room activity and can
 * fetch the box, toggle fetches and then opens the panel or closes it, and clear drops everything
 * on leaving. Each fetch sets the room icon's visibility from whether the box has any slots, then
 * either fills the panel or rotates the icon. The panel is a three-column grid added onto the
 * activity's content view. Tapping a slot's button claims that slot and updates it in place. All
 * requests share one CompositeDisposable, which clear empties.
 */
package com.melnotia.maimai.luckybox.master;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.luckybox.R;
import com.melnotia.maimai.luckybox.adapter.LuckyBoxAdapter;
import com.melnotia.maimai.luckybox.api.LuckyBoxRepository;
import com.melnotia.maimai.luckybox.bean.LuckyBoxInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardInfo;
import com.melnotia.maimai.luckybox.bean.LuckyBoxRewardResult;
import com.melnotia.maimai.luckybox.component.AppRoomCaller;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.utils.ToastUtils;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/**
 * The room's lucky box: fetches the room's box (its reward slots), shows the room icon while there
 * is one, and a panel over the room whose slots each user may claim once.
 */
public final class LuckyBoxManager {
    private static final LuckyBoxManager INSTANCE = new LuckyBoxManager();

    /**
     * Set by init and nulled by clear; show adds nothing while it is null.
     */
    private FragmentActivity activity;
    /**
     * Non-null from show until close, and toggle reads it to choose between opening and closing.
     */
    private View panel;
    private LuckyBoxAdapter adapter;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static LuckyBoxManager getInstance() {
        return INSTANCE;
    }

    /** Binds the room screen; with getInfo the room's box is fetched and its icon shown. */
    public static void init(FragmentActivity activity, boolean getInfo) {
        INSTANCE.activity = activity;
        if (getInfo) {
            // Fetches without opening, so only the icon is updated.
            INSTANCE.fetch(false);
        }
    }

    /** Opens the panel, or closes it when open. */
    public void toggle() {
        if (panel != null) {
            close();
        } else {
            // The panel appears only after the box loads with at least one slot; an empty box
            // opens nothing.
            fetch(true);
        }
    }

    public void close() {
        // Removed from whatever parent holds it; a panel with no parent is just dropped.
        if (panel != null && panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        panel = null;
    }

    /** Leaving the room: the panel goes and the requests stop. */
    public void clear() {
        close();
        // clear disposes the pending requests but leaves the container usable, so fetches work
        // again after the next init.
        disposables.clear();
        activity = null;
    }

    private void fetch(boolean open) {
        disposables.add(LuckyBoxRepository.fetchLuckyBoxInfo(RoomManager.getRoomId())
                .subscribeWith(new BaseObserver<HttpResponse<LuckyBoxInfo>>() {
                    @Override
                    public void onSuccess(HttpResponse<LuckyBoxInfo> response) {
                        List<LuckyBoxRewardInfo> slots = response.data == null ? null : response.data.getLuckyBoxRewardInfoList();
                        // A null body and an empty slot list both count as no box, which hides the
                        // icon.
                        boolean hasBox = slots != null && !slots.isEmpty();
                        AppRoomCaller.setRoomBoxVisible(hasBox);
                        // With open, the panel is shown; without it, the icon only rotates.
                        if (hasBox && open) {
                            show(slots);
                        } else if (hasBox) {
                            AppRoomCaller.rotateRoomIcon();
                        }
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        // A failure only shows a toast, and the icon keeps its state.
                        ToastUtils.show(e.getMessage());
                    }
                }));
    }

    private void show(List<LuckyBoxRewardInfo> slots) {
        if (activity == null) {
            return;
        }
        // Built once per opening; a refetch while the panel is open only swaps in the new slots.
        if (panel == null) {
            panel = LayoutInflater.from(activity).inflate(R.layout.layout_luckybox_panel, null);
            panel.findViewById(R.id.iv_luckybox_close).setOnClickListener(v -> close());
            RecyclerView list = panel.findViewById(R.id.rcv_luckybox);
            list.setLayoutManager(new GridLayoutManager(activity, 3));
            adapter = new LuckyBoxAdapter();
            adapter.addChildClickViewIds(R.id.tv_item_luckybox_btn);
            adapter.setOnItemChildClickListener((a, view, position) -> draw((LuckyBoxRewardInfo) adapter.getItem(position)));
            adapter.bindToRecyclerView(list);
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(panel);
        }
        adapter.setNewInstance(slots);
    }

    private void draw(LuckyBoxRewardInfo slot) {
        disposables.add(LuckyBoxRepository.fetchRewardResult(slot.getRoomId(), slot.getOccurId(), slot.getPos())
                .subscribeWith(new BaseObserver<HttpResponse<LuckyBoxRewardResult>>() {
                    @Override
                    public void onSuccess(HttpResponse<LuckyBoxRewardResult> response) {
                        LuckyBoxRewardResult result = response.data;
                        ToastUtils.show(result.getRewardName() + " x" + result.getNum());
                        // The claimed slot takes the winner's uid and nick in place, so the
                        // adapter redraws its claim state without a refetch.
                        slot.setDrawUid(result.getDrawUid());
                        slot.setNick(result.getNick());
                        adapter.refreshDrawState();
                    }

                    @Override
                    public void onFailure(BaseException e) {
                        ToastUtils.show(e.getMessage());
                        // On failure the box is fetched again with open, reloading the slots from
                        // the server.
                        fetch(true);
                    }
                }));
    }
}
