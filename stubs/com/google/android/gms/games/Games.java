/*
 * Stand-in for Google Play games' Games entry point: its API and its Players.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;

public final class Games {
    public static final Api API = new Api();

    public static final Players Players = new Players();
}
