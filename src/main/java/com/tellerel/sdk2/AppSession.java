package com.tellerel.sdk2;

import com.tellerel.sdk2.beans.UserBean;

/**
 * The values every request sends: the app's id and sign key from KyzhLib.init, and the login
 * session that the game sets after its own login.
 */
public class AppSession {

    public static String appId;
    public static String signKey;
    public static String memberId;
    public static UserBean user;
}
