// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline: a line kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final View view;
    private final List<LatLng> points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Made by the stand-in GoogleMap.addPolyline: owner is the map's polyline list, view the map to redraw. */
    public Polyline(PolylineOptions options, List<Polyline> owner, View view) {
        this.owner = owner;
        this.view = view;
        points = new ArrayList<>(options.getPoints());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(options.color);
        paint.setStrokeWidth(options.width);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }

    /** Used by the stand-in MapView: strokes the projected path in this line's colour and width. */
    public void draw(Canvas canvas, Path path) {
        canvas.drawPath(path, paint);
    }
}
