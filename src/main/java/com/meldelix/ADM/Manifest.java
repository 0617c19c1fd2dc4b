/*
 * Holds two constant permission-name strings inside a nested permission class, with no other state
 * or behavior.
 */
package com.meldelix.ADM;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.example.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
