/*
 * Supplies a strict less-than test on two doubles through zze.
 */
package com.google.android.gms.internal;

public final class br_2 extends bs {
    @Override
    protected final boolean zze(double d, double d2) {
        return d < d2;
    }
}
