/*
 * Stand-in for Unity's runtime class com.unity3d.player.UnityPlayer (not served by any registry).
 * It keeps the running activity, as Unity sets it, and prints each message that the Java side
 * sends to a GameObject, one line each: "UnitySendMessage <obj> <method> <msg>".
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        // Only prints here; Unity calls that GameObject's method.
        System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
    }
}
