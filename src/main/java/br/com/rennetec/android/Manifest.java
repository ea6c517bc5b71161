/*
 * Holds the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package br.com.rennetec.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.rennetec.android.permission.C2D_MESSAGE";
    }
}
