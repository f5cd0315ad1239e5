/*
 * Interpolates between two map positions at a fraction, with one linear implementation that takes
 * the short way across the antimeridian.
 */
package utils;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngEvaluator {

    LatLng evaluate(float fraction, LatLng a, LatLng b);

    class LinearLatLngEvaluator implements LatLngEvaluator {
        @Override
        public LatLng evaluate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // For example, from 170 to -170 the delta -340 becomes 20, so half-way gives 180.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            return new LatLng(lat, lngDelta * fraction + a.longitude);
        }
    }
}
