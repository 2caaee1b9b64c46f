package com.tellerel.sdk2.beans;

import java.io.Serializable;

/**
 * The logged-in user, set by the game after its own login.
 */
public class UserBean implements Serializable {
    private String uid;
    private String token;

    public UserBean(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
