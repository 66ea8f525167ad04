package com.mellelia.jackpot;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The Unity player that JackpotActivity puts in place when the meta-data flag
 * com.mellelia.jackpot.UseJackpotUnityPlayer is true.
 */
public class JackpotUnityPlayer extends UnityPlayer {
    public JackpotUnityPlayer(final Context context) {
        super(context);
    }
}
