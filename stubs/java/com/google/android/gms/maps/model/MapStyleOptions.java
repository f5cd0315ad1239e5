// Stand-in for Google Maps' com.google.android.gms.maps.model.MapStyleOptions: the style JSON (not drawn).
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        InputStream in = context.getResources().openRawResource(resourceId);
        return new MapStyleOptions(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    @Override
    public String toString() {
        return json;
    }
}
