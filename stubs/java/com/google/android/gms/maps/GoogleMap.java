// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: keeps markers, polylines and the camera,
// moves the camera at once (no animation), and draws with an equirectangular projection.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MAX_ZOOM = 21;
    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, view);
        polylines.add(polyline);
        view.postInvalidate();
        return polyline;
    }

    /** Test-only (not in the real API): the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Test-only (not in the real API): the polylines on the map, in the order added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.postInvalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = resolve(update);
        view.postInvalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Moves at once; the callback's onFinish follows on the main thread. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        view.postInvalidate();
    }

    /** One plain look for every type. */
    public void setMapType(int type) {
    }

    /** Styles are not drawn. */
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    /** The stand-in takes no touches, so the listener is never called. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private CameraPosition resolve(CameraUpdate update) {
        if (update.position != null) {
            return update.position;
        }
        LatLng sw = update.bounds.southwest;
        LatLng ne = update.bounds.northeast;
        // When the view is not yet laid out, width and height fall back to the display's size,
        // where the Maps SDK throws IllegalStateException for a bounds update on a map of size
        // zero; the zoom is then fitted in plain degrees rather than the SDK's Mercator
        // projection.
        double width = Math.max(1, width() - paddingLeft - paddingRight - 2 * update.padding);
        double height = Math.max(1, height() - paddingTop - paddingBottom - 2 * update.padding);
        double perDegree = Math.min(width / (ne.longitude - sw.longitude), height / (ne.latitude - sw.latitude));
        double zoom = Math.log(perDegree / pixelsPerDegree(0)) / Math.log(2);
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(center, (float) Math.max(0, Math.min(MAX_ZOOM, zoom)), 0);
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360 * view.getResources().getDisplayMetrics().density;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(0xFFE8E4DA);
        for (Polyline polyline : polylines) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : polyline.getPoints()) {
                float[] xy = toScreen(point);
                if (first) {
                    path.moveTo(xy[0], xy[1]);
                    first = false;
                } else {
                    path.lineTo(xy[0], xy[1]);
                }
            }
            polyline.draw(canvas, path);
        }
        for (Marker marker : markers) {
            float[] xy = toScreen(marker.getPosition());
            marker.draw(canvas, xy[0], xy[1]);
        }
    }

    private float[] toScreen(LatLng point) {
        // The camera's bearing is not applied, so the map is drawn north-up, unlike the Maps SDK,
        // which rotates it by the bearing.
        double scale = pixelsPerDegree(camera.zoom);
        float centerX = paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2f;
        float centerY = paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2f;
        return new float[]{(float) (centerX + (point.longitude - camera.target.longitude) * scale),
                (float) (centerY - (point.latitude - camera.target.latitude) * scale)};
    }
}
