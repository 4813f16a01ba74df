// Stand-in for Unity's player (not rebuilt): only the static activity that the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
