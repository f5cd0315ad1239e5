/*
 * Success fields plus the new destination as a coordinate list; an absent key leaves it null.
 */
package com.elluminati.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpdateDestinationResponse extends IsSuccessResponse {

    @SerializedName("destination_location")
    private List<Double> destinationLocation;

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }
}
