package com.mellelia.jackpot.notification;

import android.os.Bundle;

import com.mellelia.jackpot.Log;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands local notifications to the game's scripts.
 */
public class UnityBridge {
    private static final String GAME_OBJECT = "JackpotNotification";
    private static final String METHOD = "OnReceiveNotification";

    private UnityBridge() {}

    /**
     * Sends the notification's extras to the game as one JSON object.
     */
    public static void onReceiveNotification(Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            }
        } catch (JSONException e) {
            Log.e(e.getMessage(), e);
            return;
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, json.toString());
    }
}
