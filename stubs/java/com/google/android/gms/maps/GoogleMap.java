/*
 * Stand-in for the Maps SDK map (its renderer comes from the Google Play services host, which these machines
 * don't have; see README). It keeps what the app puts on it (camera, markers, circles, listeners) and has
 * SupportMapFragment's plain view draw it; a tap on that view is reported to the click listener as a point.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Circle> circles = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    OnMapClickListener clickListener;
    private boolean myLocationEnabled;
    private final View view;

    GoogleMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Metres one pixel spans at the camera's zoom and latitude (the Web Mercator scale). */
    double metresPerPixel() {
        return 156543.03392 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, zoom);
    }
}
