package com.tellerel.sdk2.listener;

/**
 * Receives the outcome of a payment.
 */
public interface PayListener {

    void success(String oid);

    void error(String msg);

}
