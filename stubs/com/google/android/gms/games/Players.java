/*
 * Stand-in for Google Play games' Players. The player signed in on the device is the one that
 * its caller (a test, the example) set with setSignedInPlayer; null means none.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    private Player signedInPlayer;

    public void setSignedInPlayer(Player player) {
        signedInPlayer = player;
    }

    public Player getSignedInPlayer() {
        return signedInPlayer;
    }

    /** The signed-in player, once the client is connected. */
    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.isConnected() ? signedInPlayer : null;
    }
}
