/*
 * Groups two fixed permission-name strings under a nested permission class, identical in value to
 * the sibling Manifest classes.
 */
package com.meldelix.mopubintegration.millennial;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.example.app.permission.RECEIVE_ADM_MESSAGE";
    }
}
