/*
 * Plain bean of seven boolean flags, all false by default. On its own it keeps values only in
 * memory. The registered subclass overrides every accessor to use storage instead, and saveClass
 * copies each flag from a plain instance of this bean.
 */
package com.melnotia.maimai.preference.bean;

public class OneTimePrefBean  {
    private boolean showLoginPage;
    private boolean clickFacebook;
    private boolean clickGoogle;
    private boolean clickMobile;
    private boolean clickSnapchat;
    private boolean showProfilePage;
    private boolean login;

    /**
     * Accessors are public so the storage-backed subclass can override them and saveClass can copy
     * every flag across.
     */
    public boolean isShowLoginPage() {
        return showLoginPage;
    }

    public void setShowLoginPage(boolean showLoginPage) {
        this.showLoginPage = showLoginPage;
    }

    public boolean isClickFacebook() {
        return clickFacebook;
    }

    public void setClickFacebook(boolean clickFacebook) {
        this.clickFacebook = clickFacebook;
    }

    public boolean isClickGoogle() {
        return clickGoogle;
    }

    public void setClickGoogle(boolean clickGoogle) {
        this.clickGoogle = clickGoogle;
    }

    public boolean isClickMobile() {
        return clickMobile;
    }

    public void setClickMobile(boolean clickMobile) {
        this.clickMobile = clickMobile;
    }

    public boolean isClickSnapchat() {
        return clickSnapchat;
    }

    public void setClickSnapchat(boolean clickSnapchat) {
        this.clickSnapchat = clickSnapchat;
    }

    public boolean isShowProfilePage() {
        return showProfilePage;
    }

    public void setShowProfilePage(boolean showProfilePage) {
        this.showProfilePage = showProfilePage;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
