/*
 * Stand-in for Google Play games' Player.
 */
package com.google.android.gms.games;

public final class Player {
    private final String playerId;

    public Player(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
