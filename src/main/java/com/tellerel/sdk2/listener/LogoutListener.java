package com.tellerel.sdk2.listener;

/**
 * Told when the server ends the login session.
 */
public interface LogoutListener {

    void success();

}
