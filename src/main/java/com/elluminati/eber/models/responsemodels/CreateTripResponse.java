/*
 * Success fields plus the id of a created trip, read from trip_id.
 */
package com.elluminati.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class CreateTripResponse extends IsSuccessResponse {

    @SerializedName("trip_id")
    private String tripId;

    public String getTripId() {
        return tripId;
    }
}
