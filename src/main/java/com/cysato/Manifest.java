/*
 * Holds two custom permission name strings in a nested permission class.
 */
package com.cysato;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.videogo.open.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.cysato.permission.JPUSH_MESSAGE";
    }
}
