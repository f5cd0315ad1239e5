/*
 * Gson-mapped vehicle type offered in a city, holding its pricing values, nested type details,
 * rental packages and surge hours. Fields mapped from JSON are exposed only through getters, while
 * the transient selection flag and vehiclePriceType are written by client code. The pricing fields
 * and max space match the values that FareEstimateDialog.setFareDetails takes.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityType {

    /**
     * Because it is transient, Gson neither reads nor writes it, so it holds UI selection state
     * and starts false on every parsed object.
     */
    public transient boolean isSelected;

    @SerializedName("_id")
    private String id;

    @SerializedName("cityid")
    private String cityid;

    @SerializedName("countryid")
    private String countryid;

    @SerializedName("type_details")
    private TypeDetails typeDetails;

    /**
     * This list and surge_hours are null when the JSON omits them, so callers must check before
     * iterating.
     */
    @SerializedName("rental_types")
    private List<CityTypeRental> rentalTypes;

    @SerializedName("surge_hours")
    private List<SurgeTime> surgeHours;

    /**
     * Stays 0.0 when the key is absent, like the other double fields here.
     */
    @SerializedName("rich_area_surge_multiplier")
    private double richAreaSurgeMultiplier;

    @SerializedName("base_price")
    private double basePrice;

    @SerializedName("base_price_distance")
    private double basePriceDistance;

    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;

    @SerializedName("price_for_total_time")
    private double priceForTotalTime;

    @SerializedName("tax")
    private double tax;

    @SerializedName("cancellation_fee")
    private double cancellationFee;

    @SerializedName("max_space")
    private int maxSpace;

    private int vehiclePriceType;

    public String getId() {
        return id;
    }

    public String getCityid() {
        return cityid;
    }

    public String getCountryid() {
        return countryid;
    }

    public TypeDetails getTypeDetails() {
        return typeDetails;
    }

    public List<CityTypeRental> getRentalTypes() {
        return rentalTypes;
    }

    public List<SurgeTime> getSurgeHours() {
        return surgeHours;
    }

    public double getRichAreaSurgeMultiplier() {
        return richAreaSurgeMultiplier;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public double getTax() {
        return tax;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public int getMaxSpace() {
        return maxSpace;
    }

    public void setVehiclePriceType(int vehiclePriceType) {
        this.vehiclePriceType = vehiclePriceType;
    }
}
