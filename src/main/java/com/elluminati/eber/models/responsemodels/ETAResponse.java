/*
 * Adds a double estimated fare, distance and time and an integer trip type to the success fields.
 * CurrentTrip keeps its fare-time estimate as an int, so copying time there needs a cast.
 */
package com.elluminati.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class ETAResponse extends IsSuccessResponse {

    @SerializedName("estimated_fare")
    private double estimatedFare;

    @SerializedName("distance")
    private double distance;

    @SerializedName("time")
    private double time;

    @SerializedName("trip_type")
    private int tripType;

    public double getEstimatedFare() {
        return estimatedFare;
    }

    public double getDistance() {
        return distance;
    }

    public double getTime() {
        return time;
    }

    public int getTripType() {
        return tripType;
    }
}
