// Stand-in for the Unity engine's player view, which the engine supplies in the real game.
// It is an empty FrameLayout, with only the constructor that MainActivity calls.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    /**
     * Only a layout is built here; Unity's real constructor also starts the engine's native
     * player.
     */
    public UnityPlayer(Context context) {
        super(context);
    }
}
