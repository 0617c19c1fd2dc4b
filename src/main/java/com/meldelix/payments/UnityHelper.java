/*
 * Builds JSON error payloads of the form {"status":false,"errorCode":...} and delivers them to a
 * named method on a Unity game object. Exception overloads pick the code through
 * ExceptionToErrorCodeMap and add an errorMessage that combines the exception message, its stack
 * trace and a diagnostics string.
 */
package com.meldelix.payments;

import android.os.RemoteException;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityHelper {

    /**
     * Sends a json error message back to Unity
     */
    public static void UnitySendErrorMessage (String gameObjectName, String unityMethodName, int errorCode) {

        // This overload adds no errorMessage key; Unity receives only the status and the numeric
        // code.
        Map<String, Object> results = new HashMap<String, Object>();
        results.put ("status", false);
        results.put ("errorCode", errorCode);
        UnityPlayer.UnitySendMessage(gameObjectName, unityMethodName, new JSONObject(results).toString());
    }

    /**
     * Serialises an exception along with any additional info into a string, and sends it back to unity
     */
    public static void UnitySendErrorMessage (String gameObjectName, String unityMethodName, Throwable t) {
        UnitySendErrorMessage (gameObjectName, unityMethodName, t, "none");
    }

    /**
     * Serialises an exception along with any additional info into a string, and sends it back to unity
     */
    public static void UnitySendErrorMessage (String gameObjectName, String unityMethodName, Throwable t, String diagnostics) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // printStackTrace writes through println, and autoflush pushes that text into the byte
        // buffer before toString reads it in the default charset.
        t.printStackTrace(new PrintWriter(out, true));
        String errorMessage = 
            "message=" + t.getMessage() + " Stacktrace=" + out.toString() + " Diagnostics=" + diagnostics;

        Map<String, Object> results = new HashMap<String, Object>();
        results.put ("status", false);
        results.put ("errorCode", ExceptionToErrorCodeMap (t));
        results.put ("errorMessage", errorMessage);

        UnityPlayer.UnitySendMessage(gameObjectName, unityMethodName, new JSONObject(results).toString());
    }

    /**
     * Maps an exception to an error code.
     */
    public static int ExceptionToErrorCodeMap (Throwable t) {
        // Checks run in order, and subclasses map like their parents. Any other Throwable,
        // including the NullPointerException raised while the billing service is disconnected,
        // falls through to 10000.
        if (t instanceof JSONException)
            return 10002;
        if (t instanceof RemoteException)
            return 10001;
        return 10000;
    }

}
