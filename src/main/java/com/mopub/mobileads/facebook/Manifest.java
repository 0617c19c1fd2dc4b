/*
 * Supplies two fixed permission-name strings via a nested permission class, matching the values in
 * the other Manifest classes.
 */
package com.mopub.mobileads.facebook;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.example.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
