/*
 * A Retrofit manager for the login service, with a static wrapper for each call. Each wrapper
 * builds its JSON body as a map, gets the service from the one shared instance through api(), and
 * composes the result with ioToMain. The phone helper supplies the calling code and phone fields
 * that password login, SMS code and SMS login add to.
 */
package com.melnotia.maimai.login.net;

import com.melnotia.maimai.AppConfig2;
import com.melnotia.maimai.login.bean.LoginResultBean;
import com.melnotia.maimai.login.bean.LoginSetUserRsp;
import com.melnotia.maimai.login.bean.LoginTokenBean;
import com.melnotia.maimai.login.bean.LoginType;
import com.melnotia.maimai.login.bean.SendSmsCodeBean;
import com.melnotia.maimai.net.http.BaseRetrofitManager;
import com.melnotia.maimai.net.http.HttpResponse;
import com.melnotia.maimai.net.model.NewUserRewordItem;
import com.melnotia.maimai.utils.RxSchedulers;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/** The login calls of LoginApiService, run on the io thread and answered on the main thread. */
public final class LoginApiClient extends BaseRetrofitManager<LoginApiService> {
    private static LoginApiClient instance;

    private LoginApiClient() {
        // The base URL is passed on unchanged.
        super(AppConfig2.ServerConfig.BASE_URL);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls reuse it.
     */
    private static synchronized LoginApiService api() {
        if (instance == null) {
            instance = new LoginApiClient();
        }
        return instance.getApiService();
    }

    private static Map<String, Object> phone(int callingCode, String phone) {
        Map<String, Object> body = new HashMap<>();
        // callingCode is the number read from the field, or 0 when the field had none.
        body.put("callingCode", callingCode);
        body.put("phone", phone);
        return body;
    }

    public static Observable<HttpResponse<LoginTokenBean>> passwordLogin(int callingCode, String phone, String password) {
        Map<String, Object> body = phone(callingCode, phone);
        body.put("password", password);
        return api().passwordLogin(body).compose(RxSchedulers.ioToMain());
    }

    public static Observable<HttpResponse<SendSmsCodeBean>> sendSmsCode(int callingCode, String phone) {
        return api().sendSmsCode(phone(callingCode, phone)).compose(RxSchedulers.ioToMain());
    }

    public static Observable<HttpResponse<LoginResultBean>> smsLogin(int callingCode, String phone, String code) {
        Map<String, Object> body = phone(callingCode, phone);
        body.put("code", code);
        // SMS login sends the code under "code" to phoneLogin and gets back the token along with
        // the new-user flag.
        return api().phoneLogin(body).compose(RxSchedulers.ioToMain());
    }

    /** A third party's credential: its type, the user's id there, its token and nickname. */
    public static Observable<HttpResponse<LoginResultBean>> thirdPartyLogin(LoginType loginType) {
        Map<String, Object> body = new HashMap<>();
        // Each field is copied from the LoginType that the sign-in fragment reported, and goes
        // into the map just as it was reported.
        body.put("type", loginType.type);
        body.put("openId", loginType.openId);
        body.put("accessToken", loginType.accessToken);
        body.put("nickName", loginType.nickName);
        return api().thirdPartyLogin(body).compose(RxSchedulers.ioToMain());
    }

    public static Observable<HttpResponse<LoginSetUserRsp>> registerUser(String nickname, int gender) {
        Map<String, Object> body = new HashMap<>();
        body.put("nickname", nickname);
        // gender is the UserInfo sex constant that ProfileActivity picked.
        body.put("gender", gender);
        return api().registerUser(body).compose(RxSchedulers.ioToMain());
    }

    /** The new-user reward that registering earned. */
    public static Observable<HttpResponse<NewUserRewordItem>> newUserReward() {
        // This call and the next two send no body.
        return api().newUserReward().compose(RxSchedulers.ioToMain());
    }

    public static Observable<HttpResponse<String>> logout() {
        return api().logout().compose(RxSchedulers.ioToMain());
    }

    public static Observable<HttpResponse<String>> fetchLoginStatus() {
        return api().loginStatus().compose(RxSchedulers.ioToMain());
    }
}
