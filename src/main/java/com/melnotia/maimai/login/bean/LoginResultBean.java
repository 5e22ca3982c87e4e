/*
 * Groups the outcome of a login: the list of accounts, the issued token and whether the user is
 * new. toString builds its text from the list's and the token's own toString output, and prints
 * null for any field that was never set.
 */
package com.melnotia.maimai.login.bean;

import java.io.Serializable;
import java.util.List;

public class LoginResultBean implements Serializable {
    List<LoginAccountBean> users;
    LoginTokenBean token;
    boolean newUser;

    public List<LoginAccountBean> getUsers() {
        return users;
    }

    public void setUsers(List<LoginAccountBean> users) {
        this.users = users;
    }

    public LoginTokenBean getToken() {
        return token;
    }

    public void setToken(LoginTokenBean token) {
        this.token = token;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    @Override
    public String toString() {
        return "LoginResultBean{" +
                "users=" + users +
                ", token=" + token +
                ", newUser=" + newUser +
                '}';
    }
}
