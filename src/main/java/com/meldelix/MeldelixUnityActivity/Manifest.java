/*
 * Exposes two compile-time constant permission names through the nested permission class; nothing
 * here is instantiated or changes.
 */
package com.meldelix.MeldelixUnityActivity;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.example.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
