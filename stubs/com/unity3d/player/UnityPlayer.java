// Stand-in for the Unity player, which loads this code in the game: it keeps the current activity
// and logs each message that the Java side sends to a Unity object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs here, while Unity's delivers the message to the named object's method.
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
