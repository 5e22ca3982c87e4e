/*
 * Storage-backed singleton for OneTimePrefBean. Each getter and setter is overridden to go
 * straight to the "OneTimePreference" store, under a key equal to the field name. The class
 * registers itself under OneTimePrefBean.class when it loads. Callers reach it through
 * PreferenceRegistry.getPreference and either set flags on it directly, or fill a plain bean and
 * pass it to PreferenceRegistry.save, which ends in saveClass.
 */
package com.melnotia.maimai.preference.bean;

import com.melnotia.maimai.common.storage.PreferenceStore;
import com.melnotia.maimai.preference.PreferenceRegistry;
import com.melnotia.maimai.preference.PreferenceSaver;

public final class OneTimePrefBeanPreference extends OneTimePrefBean implements PreferenceSaver {

    private static OneTimePrefBeanPreference sPreference;

    static {
        // sPreference has no initializer and is declared above this block, so the instance created
        // by get() survives class initialization.
        PreferenceRegistry.register(OneTimePrefBean.class, get());
    }

    private OneTimePrefBeanPreference() {
    }


    /**
     * Returns the single instance that was registered with PreferenceRegistry.
     */
    public static OneTimePrefBeanPreference get() {
        if (sPreference == null) {
            synchronized (OneTimePrefBeanPreference.class) {
                if (sPreference == null) {
                    sPreference = new OneTimePrefBeanPreference();
                }
            }
        }
        return sPreference;
    }

    @Override
    public <T> void saveClass(T t) {
        // Beans of any other type are ignored without notice.
        if (!(t instanceof OneTimePrefBean)) {
            return;
        }
        OneTimePrefBean bean = (OneTimePrefBean) t;
        // All seven flags are written, one store write each. A plain bean therefore overwrites
        // every stored flag, and the flags it never set are written as false.
        setClickMobile(bean.isClickMobile());
        setClickFacebook(bean.isClickFacebook());
        setLogin(bean.isLogin());
        setClickSnapchat(bean.isClickSnapchat());
        setShowLoginPage(bean.isShowLoginPage());
        setShowProfilePage(bean.isShowProfilePage());
        setClickGoogle(bean.isClickGoogle());
    }

    /**
     * Setters leave the inherited fields untouched, so those keep their false defaults and serve
     * only as fallbacks in the getters.
     */
    @Override
    public void setShowLoginPage(boolean showLoginPage) {
        // Each setter and its getter must use the same store name and key string, or the getter
        // keeps returning the default.
        PreferenceStore.put("OneTimePreference", "showLoginPage", showLoginPage);
    }

    @Override
    public boolean isShowLoginPage() {
        // Returns false for a key that has never been stored, since the inherited field on this
        // instance is always false.
        return (boolean) PreferenceStore.get("OneTimePreference", "showLoginPage", super.isShowLoginPage());
    }

    @Override
    public void setClickSnapchat(boolean clickSnapchat) {
        PreferenceStore.put("OneTimePreference", "clickSnapchat", clickSnapchat);
    }

    @Override
    public boolean isClickSnapchat() {
        return (boolean) PreferenceStore.get("OneTimePreference", "clickSnapchat", super.isClickSnapchat());
    }

    @Override
    public void setClickGoogle(boolean clickGoogle) {
        PreferenceStore.put("OneTimePreference", "clickGoogle", clickGoogle);
    }

    @Override
    public boolean isClickGoogle() {
        return (boolean) PreferenceStore.get("OneTimePreference", "clickGoogle", super.isClickGoogle());
    }

    @Override
    public void setClickMobile(boolean clickMobile) {
        PreferenceStore.put("OneTimePreference", "clickMobile", clickMobile);
    }

    @Override
    public boolean isClickMobile() {
        return (boolean) PreferenceStore.get("OneTimePreference", "clickMobile", super.isClickMobile());
    }

    @Override
    public void setShowProfilePage(boolean showProfilePage) {
        PreferenceStore.put("OneTimePreference", "showProfilePage", showProfilePage);
    }

    @Override
    public boolean isShowProfilePage() {
        return (boolean) PreferenceStore.get("OneTimePreference", "showProfilePage", super.isShowProfilePage());
    }

    @Override
    public void setClickFacebook(boolean clickFacebook) {
        PreferenceStore.put("OneTimePreference", "clickFacebook", clickFacebook);
    }

    @Override
    public boolean isClickFacebook() {
        return (boolean) PreferenceStore.get("OneTimePreference", "clickFacebook", super.isClickFacebook());
    }

    @Override
    public void setLogin(boolean login) {
        PreferenceStore.put("OneTimePreference", "login", login);
    }

    @Override
    public boolean isLogin() {
        return (boolean) PreferenceStore.get("OneTimePreference", "login", super.isLogin());
    }
}
