/*
 * Passes a singing request's jukebox to SingManager, with true as setJukeBox's second argument. A
 * null response or null data is ignored, and a failure only shows the server's message.
 */
package com.melnotia.maimai.sing.api;

import com.melnotia.maimai.base.BaseException;
import com.melnotia.maimai.base.ResponseCallback;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.sing.SingManager;
import com.melnotia.maimai.sing.bean.Jukebox;

/** Hands the jukebox that a singing request answers with to {@link SingManager}. */
public class SingNetListener extends ResponseCallback<HttpResponse<Jukebox>> {

    @Override
    public void onSuccess(HttpResponse<Jukebox> response) {
        if (response != null && response.data != null) {
            SingManager.Companion.getInstance().setJukeBox(response.data, true);
        }
    }

    @Override
    public void onFailure(BaseException e) {
        if (e != null) {
            e.showServerMsg();
        }
    }
}
