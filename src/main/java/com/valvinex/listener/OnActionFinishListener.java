/*
 * Callback receiving a boolean: true when an action succeeded, false otherwise.
 */
package com.valvinex.listener;

public interface OnActionFinishListener {
    void onFinished(boolean success);
}
