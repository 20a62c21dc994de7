package com.wellevia.global.bridge;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's base activity: the Unity player activity, whose callbacks the game's activity
 * overrides.
 */
public class GlobalUnityActivity extends UnityPlayerActivity {
}
