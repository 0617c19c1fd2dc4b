/*
 * Keeps two constant permission-name strings in a nested permission class; the values match every
 * other Manifest class shown.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.example.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
