// Stand-in for Google Play services maps (not served here): keeps the markers, the camera and the listeners; no rendering.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<>();
    public OnCameraChangeListener onCameraChangeListener;
    public OnMarkerClickListener onMarkerClickListener;
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private boolean myLocation;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocation;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This stub makes no permission check, while the Maps SDK throws SecurityException if the
        // app lacks location permission.
        myLocation = enabled;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        // as on a device, the change is reported once the move has been drawn
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(camera);
        });
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // The listener is stored but never called, since nothing is drawn to tap; the Maps SDK
        // calls it when a marker is tapped.
        onMarkerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }
}
