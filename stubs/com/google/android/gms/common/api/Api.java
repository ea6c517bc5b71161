// Stand-in for Google Play services (not served here): names an API a GoogleApiClient is built with, and its options type.
package com.google.android.gms.common.api;

public final class Api<O> {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
