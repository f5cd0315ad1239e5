/*
 * Trip path data read from the annotated keys: one string under the pick-up-to-destination key,
 * kept as is without decoding, and a nested list of coordinate lists under the start-to-end key.
 * TripPathResponse carries it.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripLocation {

    @SerializedName("google_pick_up_location_to_destination_location")
    private String googlePickUpLocationToDestinationLocation;

    @SerializedName("start_trip_to_end_trip_locations")
    private List<List<Double>> startTripToEndTripLocations;

    public String getGooglePickUpLocationToDestinationLocation() {
        return googlePickUpLocationToDestinationLocation;
    }

    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }
}
