/*
 * Declares the same two permission-name string constants as the other Manifest classes, under a
 * nested permission class.
 */
package com.meldelix.GCM;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.example.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
