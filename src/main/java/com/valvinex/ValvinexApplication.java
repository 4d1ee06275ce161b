/*
 * Builds the login helpers once when the application starts and hands them to screens through
 * getters.
 */
package com.valvinex;

import android.app.Application;

import com.valvinex.helper.AuthHelper;
import com.valvinex.helper.FacebookHelper;
import com.valvinex.helper.GoogleApiClientHelper;

/**
 * Holds the one AuthHelper, FacebookHelper and GoogleApiClientHelper that the screens share.
 */
public class ValvinexApplication extends Application {

    private AuthHelper authHelper;
    private FacebookHelper facebookHelper;
    private GoogleApiClientHelper googleApiClientHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        authHelper = new AuthHelper(this);
        facebookHelper = new FacebookHelper();
        googleApiClientHelper = new GoogleApiClientHelper(this);
        // The SDK entry point gets the same AuthHelper, so its logout ends the session that the
        // screens' logins stored there, and it runs on the same worker queue after them.
        ValvinexSdk.current = new ValvinexSdk(authHelper);
    }

    public AuthHelper getAuthHelper() {
        return authHelper;
    }

    public FacebookHelper getFacebookHelper() {
        return facebookHelper;
    }

    public GoogleApiClientHelper getGoogleApiClientHelper() {
        return googleApiClientHelper;
    }
}
