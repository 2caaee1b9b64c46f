/*
 * Single-method callback that hands its implementer an int position.
 */
package com.tellerel.sdk2.listener;

public interface SelectListener {

    void select(int position);

}
