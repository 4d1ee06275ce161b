/*
 * Stand-in for the Facebook SDK's LoginManager, a sign-in service not rebuilt here. It signs in
 * the account that its caller (a test, the example) set with setSignInAccount, at once and
 * without any screen; with none set, the sign-in is cancelled.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private String accountUserId;
    private String accountToken;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The account the next sign-in gives; a null userId leaves none. */
    public void setSignInAccount(String userId, String token) {
        accountUserId = userId;
        accountToken = token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (accountUserId == null) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(accountToken, accountUserId);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
