/*
 * Stand-in for the Facebook SDK's login callback: the two outcomes the stand-in reports.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();
}
