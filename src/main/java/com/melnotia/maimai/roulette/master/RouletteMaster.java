package com.melnotia.maimai.roulette.master;

import androidx.fragment.app.FragmentActivity;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.notify.NotifyIds;
import com.melnotia.maimai.notify.NotifyRegistry;
import com.melnotia.maimai.roulette.api.RouletteRepository;
import com.melnotia.maimai.roulette.bean.RouletteInfo;
import com.melnotia.maimai.roulette.bean.RouletteInfoData;
import com.melnotia.maimai.roulette.component.RoomIconRotation;
import com.melnotia.maimai.roulette.dialog.RouletteDialog;
import com.melnotia.maimai.utils.roomManager.RoomManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The room's lucky wheel on this client: the wheel and its entry amounts from the server, kept by
 * the wheel's push, and the wheel's dialog.
 */
public final class RouletteMaster {
    private static final RouletteMaster INSTANCE = new RouletteMaster();

    static {
        NotifyRegistry.register(NotifyIds.ROULETTE_STATE, RouletteInfo.class);
    }

    private WeakReference<FragmentActivity> activity;
    private RouletteInfo game;
    private List<Integer> amounts;

    public static RouletteMaster getInstance() {
        return INSTANCE;
    }

    public static void init(FragmentActivity activity) {
        INSTANCE.activity = new WeakReference<>(activity);
        EventBusHelper.register(INSTANCE);
    }

    public RouletteInfo getGame() {
        return game;
    }

    public List<Integer> getAmounts() {
        return amounts;
    }

    /** Loads the room's wheel and shows its dialog. */
    public void open() {
        RouletteRepository.getRouletteInfo(RoomManager.getRoomId()).subscribe(new ResponseCallback<HttpResponse<RouletteInfoData>>() {
            @Override
            public void onSuccess(HttpResponse<RouletteInfoData> data) {
                game = data == null || data.data == null ? null : data.data.game;
                amounts = data == null || data.data == null ? null : data.data.amounts;
                FragmentActivity fa = activity == null ? null : activity.get();
                if (fa != null) {
                    RouletteDialog.show(fa.getSupportFragmentManager());
                }
            }

            @Override
            public void onFailure(BaseException e) {
                if (e != null) {
                    e.showServerMsg();
                }
            }
        });
    }

    public void close() {
        FragmentActivity fa = activity == null ? null : activity.get();
        if (fa != null) {
            RouletteDialog.dismiss(fa.getSupportFragmentManager());
        }
    }

    /** Leaving the room: the wheel is forgotten. */
    public void clear() {
        close();
        game = null;
    }

    /**
     * The wheel's push: it changed (a player in or out, spun, cancelled); the dialog redraws after this. A push of
     * another room's wheel (one that comes after its room is left) is not this room's wheel. A wheel opened in the
     * room turns the room's game icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onRouletteState(RouletteInfo info) {
        if (info.roomId == RoomManager.getRoomId()) {
            if (info.status == RouletteInfo.WAITING && (game == null || game.gameId != info.gameId)) {
                RoomIconRotation.rotateRoomIcon();
            }
            game = info.status == RouletteInfo.CANCELLED ? null : info;
        }
    }

    /** The game's create, join and the owner's calls answered: the wheel is as given. */
    public void setGame(RouletteInfo game) {
        this.game = game;
    }
}
