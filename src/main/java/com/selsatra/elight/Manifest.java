/*
 * Declares two custom permission name strings, grouped under a nested permission class.
 */
package com.selsatra.elight;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.doosan.elight.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.doosan.elight.permission.MIPUSH_RECEIVE";
    }
}
