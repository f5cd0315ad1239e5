// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final View view;
    private LatLng position;
    private float rotation;
    private float anchorU;
    private float anchorV;
    private BitmapDescriptor icon;

    /** Made by the stand-in GoogleMap.addMarker: owner is the map's marker list, view the map to redraw. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.owner = owner;
        this.view = view;
        position = options.position;
        rotation = options.rotation;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.postInvalidate();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        view.postInvalidate();
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        view.postInvalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.postInvalidate();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    /** Used by the stand-in MapView: the icon (or a red dot) anchored at x, y and rotated about it. */
    public void draw(Canvas canvas, float x, float y) {
        canvas.save();
        canvas.rotate(rotation, x, y);
        if (icon != null && icon.bitmap != null) {
            canvas.drawBitmap(icon.bitmap, x - anchorU * icon.bitmap.getWidth(),
                    y - anchorV * icon.bitmap.getHeight(), null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFD32F2F);
            canvas.drawCircle(x, y, 12, paint);
        }
        canvas.restore();
    }
}
