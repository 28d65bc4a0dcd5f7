/*
 * Stand-in for the Maps SDK fragment (see GoogleMap and README): a plain view that draws the map's circles
 * and markers around the camera target on a blank ground, with the target in text, and reports taps as
 * points. The map is handed to getMapAsync callbacks once the view exists.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        deliver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        deliver();
        return view;
    }

    private void deliver() {
        if (map == null) {
            return;
        }
        final GoogleMap ready = map;
        for (final OnMapReadyCallback callback : new ArrayList<>(pending)) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
        }
        pending.clear();
    }

    private static final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        GoogleMap map;

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
            setMinimumHeight(200);
        }

        private float x(LatLng point) {
            double metres = (point.longitude - map.target.longitude) * 111320 * Math.cos(Math.toRadians(map.target.latitude));
            return (float) (getWidth() / 2.0 + metres / map.metresPerPixel());
        }

        private float y(LatLng point) {
            double metres = (point.latitude - map.target.latitude) * 111320;
            return (float) (getHeight() / 2.0 - metres / map.metresPerPixel());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Circle circle : map.circles) {
                float radius = (float) (circle.getRadius() / map.metresPerPixel());
                paint.setStyle(Paint.Style.FILL);
                // Circles are drawn in fixed colours, ignoring the fill and stroke colours set in
                // CircleOptions, unlike the Maps SDK.
                paint.setColor(Color.argb(0x60, 0xD0, 0x20, 0x20));
                canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.RED);
                canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), radius, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x20, 0x40, 0xC0));
            for (Marker marker : map.markers) {
                // Markers show as plain 12-pixel dots, without the SDK's marker icon or info
                // window.
                canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), 12, paint);
            }
            paint.setColor(Color.BLACK);
            paint.setTextSize(28);
            canvas.drawText(String.format("%.5f, %.5f", map.target.latitude, map.target.longitude), 16, 40, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every ACTION_UP counts as a tap, even at the end of a drag, and drags neither pan
            // nor zoom, unlike the Maps SDK map.
            if (event.getAction() == MotionEvent.ACTION_UP && map.clickListener != null) {
                double east = (event.getX() - getWidth() / 2.0) * map.metresPerPixel();
                double north = (getHeight() / 2.0 - event.getY()) * map.metresPerPixel();
                map.clickListener.onMapClick(new LatLng(map.target.latitude + north / 111320,
                        map.target.longitude + east / (111320 * Math.cos(Math.toRadians(map.target.latitude)))));
                performClick();
            }
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
