package utils;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngEvaluator {

    LatLng evaluate(float fraction, LatLng a, LatLng b);

    class LinearLatLngEvaluator implements LatLngEvaluator {
        @Override
        public LatLng evaluate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            return new LatLng(lat, lngDelta * fraction + a.longitude);
        }
    }

    class SphericalLatLngEvaluator implements LatLngEvaluator {
        @Override
        public LatLng evaluate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            double angle = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((fromLat - toLat) / 2), 2)
                    + Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin((fromLng - toLng) / 2), 2)));
            if (angle < 1e-9) {
                return new LinearLatLngEvaluator().evaluate(fraction, from, to);
            }
            double sinAngle = Math.sin(angle);
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;
            double x = a * Math.cos(fromLat) * Math.cos(fromLng) + b * Math.cos(toLat) * Math.cos(toLng);
            double y = a * Math.cos(fromLat) * Math.sin(fromLng) + b * Math.cos(toLat) * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);
            return new LatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x)));
        }
    }
}
