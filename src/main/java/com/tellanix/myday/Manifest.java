/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.tellanix.myday;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.tellanix.myday.permission.C2D_MESSAGE";
    }
}
