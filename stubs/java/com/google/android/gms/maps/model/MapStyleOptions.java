// Stand-in for Google Maps' com.google.android.gms.maps.model.MapStyleOptions: styles are not drawn.
package com.google.android.gms.maps.model;

import android.content.Context;

public final class MapStyleOptions {
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        return new MapStyleOptions();
    }
}
