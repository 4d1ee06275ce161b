/*
 * Wraps the Facebook login SDK for one screen at a time. begin registers a callback for the given
 * activity, and login starts the read-permission flow. The activity must forward its results
 * through onActivityResult, and the callback then tells the stored listener whether login
 * succeeded. end drops the activity, the callback manager and the listener.
 */
package com.valvinex.helper;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valvinex.listener.OnActionFinishListener;

import java.util.Arrays;

/**
 * Facebook login for the screen between begin and end.
 */
public class FacebookHelper {

    private Activity activity;
    private CallbackManager callbackManager;
    private OnActionFinishListener listener;

    public void begin(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the shared LoginManager each time begin runs, with the new
        // callback manager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                finished(true);
            }

            @Override
            public void onCancel() {
                finished(false);
            }
        });
    }

    public void end() {
        activity = null;
        callbackManager = null;
        listener = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // Without this forwarding the login callback never fires; after end, results are
            // ignored.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void login(OnActionFinishListener listener) {
        this.listener = listener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    private void finished(boolean success) {
        // A result that arrives before login or after end has no listener and is dropped.
        if (listener != null) {
            listener.onFinished(success);
        }
    }
}
