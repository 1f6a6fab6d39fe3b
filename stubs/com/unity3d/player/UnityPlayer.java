/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt): it holds only the Activity that the engine
 * runs in, which the engine (here the example or a test) sets and the billing plug-in reads.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
