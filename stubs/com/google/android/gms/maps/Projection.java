// Stand-in for Google Play services maps (not served here): the visible region worked out from the camera
// (Web Mercator, 256 dp per world width at zoom 0) and the map view's size.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final MapView view;

    Projection(CameraPosition camera, MapView view) {
        this.camera = camera;
        this.view = view;
    }

    public VisibleRegion getVisibleRegion() {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        int w = view.getWidth(), h = view.getHeight();
        if (w == 0 || h == 0) {
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        double worldPx = 256 * Math.pow(2, camera.zoom) * dm.density;
        double halfLng = w / worldPx * 180;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
        double halfY = h / worldPx * Math.PI;
        LatLng sw = new LatLng(Math.toDegrees(Math.atan(Math.sinh(y - halfY))), camera.target.longitude - halfLng);
        LatLng ne = new LatLng(Math.toDegrees(Math.atan(Math.sinh(y + halfY))), camera.target.longitude + halfLng);
        return new VisibleRegion(new LatLngBounds(sw, ne));
    }
}
