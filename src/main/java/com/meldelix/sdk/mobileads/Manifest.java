/*
 * Provides two static final permission-name strings through a nested permission class, referenced
 * without creating any instance.
 */
package com.meldelix.sdk.mobileads;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.example.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
