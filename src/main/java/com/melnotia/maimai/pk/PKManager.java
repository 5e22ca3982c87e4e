package com.melnotia.maimai.pk;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.BaseObserver;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.http.MaiMaiAgent;
import com.melnotia.maimai.net.model.pk.GameInfo;
import com.melnotia.maimai.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

/** The PK the user is in: the game picked in the room's chat and the side the user takes. */
public final class PKManager {
    private static final PKManager INSTANCE = new PKManager();

    /** The first PK picked; newPkGameInfo is the one picked last. */
    public GameInfo pkGameInfo;
    public GameInfo newPkGameInfo;
    public int campCode;
    public String giftUrl;

    private PKManager() {
    }

    public static PKManager getInstance() {
        return INSTANCE;
    }

    /** Joins the PK game as its accepter. */
    public void acceptPk(long gameId, CompositeDisposable disposables) {
        disposables.add(MaiMaiAgent.pkAccept(gameId, campCode).subscribeWith(new BaseObserver<HttpResponse<Object>>() {
            @Override
            public void onFailure(BaseException e) {
                if (!e.showServerMsg()) {
                    ToastUtils.showText(e.getMessage());
                }
            }
        }));
    }
}
