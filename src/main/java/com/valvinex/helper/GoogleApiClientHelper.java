/*
 * Owns one Google API client with the Games API and relays its connection outcome: connect starts
 * the attempt, and onConnected or onConnectionFailed tell the current action listener true or
 * false.
 */
package com.valvinex.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.valvinex.listener.OnActionFinishListener;

/**
 * A Google API client with the Games API; the action listener hears whether connect succeeded.
 */
public class GoogleApiClientHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final GoogleApiClient googleApiClient;
    private OnActionFinishListener listener;

    public GoogleApiClientHelper(Context context) {
        // The helper registers itself as both callback listeners when the client is built, once
        // per helper.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .build();
    }

    public void connect() {
        googleApiClient.connect();
    }

    public boolean isConnected() {
        return googleApiClient.isConnected();
    }

    public Player getPlayer() {
        // Asks the Games API for the signed-in player, so the client should be connected first.
        return Games.Players.getCurrentPlayer(googleApiClient);
    }

    public void setActionListener(OnActionFinishListener listener) {
        // Only the latest listener hears results; with none set, results are dropped.
        this.listener = listener;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (listener != null) {
            listener.onFinished(true);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (listener != null) {
            listener.onFinished(false);
        }
    }
}
