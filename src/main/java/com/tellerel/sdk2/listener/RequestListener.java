package com.tellerel.sdk2.listener;

/**
 * Receives the result of one request.
 */
public interface RequestListener<T> {

    void onSuccess(T data);

    void error(String msg);

}
