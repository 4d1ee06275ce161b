package com.valvinex;

import com.valvinex.helper.AuthHelper;

/**
 * The login SDK of the running application.
 */
public class ValvinexSdk {

    public static ValvinexSdk current;

    private final AuthHelper authHelper;

    public ValvinexSdk(AuthHelper authHelper) {
        this.authHelper = authHelper;
    }

    /**
     * Ends the session of the last login on the account server.
     */
    public void logout() {
        authHelper.logout();
    }
}
