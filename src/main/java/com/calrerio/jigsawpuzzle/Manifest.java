/*
 * Holds the app's custom permission name as a string constant.
 */
package com.calrerio.jigsawpuzzle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calrerio.jigsawpuzzle.permission.C2D_MESSAGE";
    }
}
