/*
 * Read-only snapshot of one trip as the JSON describes it, with promoId as the only field that has
 * a setter. Most status fields are ints (is_provider_accepted, is_trip_cancelled and others),
 * while is_fixed_fare alone is a boolean. TripResponse carries it, and CurrentTrip.setTrip copies
 * most fields into flat values, taking the first two entries of each location list as latitude and
 * longitude.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Trip {

    @SerializedName("_id")
    private String id;

    /**
     * CurrentTrip turns this number into its trip-number string, so 1024 becomes "1024".
     */
    @SerializedName("unique_id")
    private int uniqueId;

    @SerializedName("provider_id")
    private String providerId;

    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;

    @SerializedName("is_provider_status")
    private int isProviderStatus;

    @SerializedName("source_address")
    private String sourceAddress;

    @SerializedName("destination_address")
    private String destinationAddress;

    /**
     * CurrentTrip.setTrip reads index 0 as latitude and index 1 as longitude with no null or size
     * check, so this list must be present with at least two entries when that method runs.
     */
    @SerializedName("source_location")
    private List<Double> sourceLocation;

    /**
     * Same layout as the source location, but it may be null or empty, in which case
     * CurrentTrip.setTrip stores 0 for both coordinates; a non-empty list must hold both entries.
     */
    @SerializedName("destination_location")
    private List<Double> destinationLocation;

    @SerializedName("payment_mode")
    private int paymentMode;

    @SerializedName("currency_code")
    private String currencyCode;

    @SerializedName("unit")
    private int unit;

    @SerializedName("trip_type")
    private int tripType;

    @SerializedName("total_distance")
    private double totalDistance;

    /**
     * Time and wait time are ints while total distance is a double, and CurrentTrip keeps the same
     * types when copying them.
     */
    @SerializedName("total_time")
    private int totalTime;

    @SerializedName("total_wait_time")
    private int totalWaitTime;

    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;

    @SerializedName("cancellation_fee")
    private double cancellationFee;

    @SerializedName("is_provider_rated")
    private int isProviderRated;

    @SerializedName("is_promo_used")
    private int isPromoUsed;

    /**
     * The only settable field, so a promo id can be attached in code after parsing;
     * CurrentTrip.setTrip does not copy it.
     */
    @SerializedName("promo_id")
    private String promoId;

    /**
     * CurrentTrip stores this as fixedRate, apart from the city-level askForFixedRate.
     */
    @SerializedName("is_fixed_fare")
    private boolean isFixedFare;

    /**
     * Copied by CurrentTrip.setTrip as isTripCanceled; the by-user and cancellation-fee flags
     * below are not copied there.
     */
    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;

    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;

    @SerializedName("is_cancellation_fee")
    private int isCancellationFee;

    /**
     * CurrentTrip.setTrip stores this URL as the driver car image.
     */
    @SerializedName("map_pin_image_url")
    private String mapPinImageUrl;

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getProviderId() {
        return providerId;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public List<Double> getSourceLocation() {
        return sourceLocation;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getUnit() {
        return unit;
    }

    public int getTripType() {
        return tripType;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public int getIsTripCancelledByUser() {
        return isTripCancelledByUser;
    }

    public int getIsCancellationFee() {
        return isCancellationFee;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    public boolean isFixedFare() {
        return isFixedFare;
    }
}
