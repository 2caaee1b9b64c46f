package com.tellerel.sdk2.init;

import android.content.Context;

import com.tellerel.sdk2.AppSession;
import com.tellerel.sdk2.listener.LogoutListener;
import com.tellerel.sdk2.listener.PayListener;

/**
 * Entry point that a game calls first: keeps the application context and the app's id and sign
 * key, and holds the listeners that the game sets.
 */
public class KyzhLib {

    /**
     * Called when the server ends the session (code 100). Without one, the SDK clears its data and
     * exits the process.
     */
    public static LogoutListener logoutListener;

    private static PayListener payListener;
    private static Context context;

    public static void init(Context context, String appId, String signKey) {
        KyzhLib.context = context.getApplicationContext();
        AppSession.appId = appId;
        AppSession.signKey = signKey;
    }

    public static Context getContext() {
        return context;
    }

    public static void setPayListener(PayListener payListener) {
        KyzhLib.payListener = payListener;
    }

    public static PayListener getPayListener() {
        return payListener;
    }

    /**
     * Clears the login session.
     */
    public static void cleanData() {
        AppSession.memberId = null;
        AppSession.user = null;
    }
}
