// Stand-in for an obfuscated Google Play services internal class (not served here): the base of br_2, a comparison of two doubles.
package com.google.android.gms.internal;

public abstract class bs {
    protected abstract boolean zze(double d, double d2);
}
