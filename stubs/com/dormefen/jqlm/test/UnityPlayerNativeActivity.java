/*
 * Stand-in for the Unity engine's UnityPlayerNativeActivity (the engine is not rebuilt here): a
 * plain Activity, so that the game's UnityPlayerActivity opens.
 */
package com.dormefen.jqlm.test;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
