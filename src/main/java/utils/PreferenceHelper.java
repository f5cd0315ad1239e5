/*
 * Reads and writes settings in one private shared-preferences file, and every getter returns a
 * fixed default while its key has never been written. Only putTripId and setWaitingForTrip write,
 * each with apply(), which updates the in-memory value at once and saves to disk in the
 * background.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

// Settings the missing login and the server's app settings would fill; defaults stand in until then.
public class PreferenceHelper {
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        // A booking test writes trip_id into this same file with commit(), so the file name and
        // keys here are shared with it.
        preferences = context.getSharedPreferences("taxi_prefs", Context.MODE_PRIVATE);
    }

    public String getUserId() {
        // Returns an empty string when unset, so callers test for emptiness rather than null.
        return preferences.getString("user_id", "");
    }

    public String getSessionToken() {
        return preferences.getString("session_token", "");
    }

    public String getTripId() {
        return preferences.getString("trip_id", "");
    }

    public void putTripId(String tripId) {
        // Passing null removes the key, so getTripId then returns the empty default.
        preferences.edit().putString("trip_id", tripId).apply();
    }

    public String getGoogleServerKey() {
        return preferences.getString("google_server_key", "local");
    }

    public String getGoogleDirectionKey() {
        return preferences.getString("google_direction_key", "local");
    }

    public String getStripePublishableKey() {
        return preferences.getString("stripe_publishable_key", "pk_test_local");
    }

    public int getPaymentCardAvailable() {
        // Payment and promo flags are ints: card and cash default to 1, the Mpesa and Paypal flags
        // to 0.
        return preferences.getInt("payment_card", 1);
    }

    public int getPaymentCashAvailable() {
        return preferences.getInt("payment_cash", 1);
    }

    public int getPaymentMpesaAvailable() {
        return preferences.getInt("payment_mpesa", 0);
    }

    public int getPaymentPaypalAvailable() {
        return preferences.getInt("payment_paypal", 0);
    }

    public int getPromoApplyForCard() {
        return preferences.getInt("promo_apply_for_card", 1);
    }

    public int getPromoApplyForCash() {
        return preferences.getInt("promo_apply_for_cash", 1);
    }

    public int getScheduledTripMinutes() {
        return preferences.getInt("scheduled_trip_minutes", 15);
    }

    public boolean isShowEta() {
        return preferences.getBoolean("show_eta", true);
    }

    public boolean isPathDraw() {
        return preferences.getBoolean("path_draw", true);
    }

    /**
     * Call masking is the only boolean here that defaults to false.
     */
    public boolean isCallMaskingEnabled() {
        return preferences.getBoolean("call_masking", false);
    }

    public boolean isArrivedSoundEnabled() {
        return preferences.getBoolean("arrived_sound", true);
    }

    public boolean isTripSoundEnabled() {
        return preferences.getBoolean("trip_sound", true);
    }

    public void setWaitingForTrip(boolean waiting) {
        preferences.edit().putBoolean("waiting_for_trip", waiting).apply();
    }
}
