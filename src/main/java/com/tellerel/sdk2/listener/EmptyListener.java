package com.tellerel.sdk2.listener;

/**
 * Notified without any value.
 */
public interface EmptyListener {

    void notice();

}
