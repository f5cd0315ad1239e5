/*
 * Trip progress values read from the annotated keys: an updated flag, distance and time so far,
 * the provider's coordinate list and a bearing. Unlike Trip, total time here is a double and
 * bearing a float, so fractional values are kept.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripDetailOnSocket {

    @SerializedName("is_trip_updated")
    private boolean isTripUpdated;

    @SerializedName("total_distance")
    private double totalDistance;

    @SerializedName("total_time")
    private double totalTime;

    @SerializedName("provider_location")
    private List<Double> providerLocations;

    @SerializedName("bearing")
    private float bearing;

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public List<Double> getProviderLocations() {
        return providerLocations;
    }

    public float getBearing() {
        return bearing;
    }

    public boolean isTripUpdated() {
        return isTripUpdated;
    }
}
