// Stand-in for Google Play services maps (not served here): the callback getMapAsync answers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
