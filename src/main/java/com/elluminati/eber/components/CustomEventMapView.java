/*
 * A Google Maps MapView that adds only the two-argument constructor used when inflating from XML.
 */
package com.elluminati.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

public class CustomEventMapView extends MapView {

    public CustomEventMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
