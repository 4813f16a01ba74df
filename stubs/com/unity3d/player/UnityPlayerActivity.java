// Stand-in for the Unity player's launcher activity (not rebuilt): the start of the program. It
// makes itself the current activity and shows the game's start-up dialog, as the game's activity does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import system.security.Update;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        Update.SoundEnable(this);
    }
}
