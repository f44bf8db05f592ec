/*
 * Holds the C2D_MESSAGE permission name for this package.
 */
package com.torvivex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.torvivex.paid.permission.C2D_MESSAGE";
    }
}
