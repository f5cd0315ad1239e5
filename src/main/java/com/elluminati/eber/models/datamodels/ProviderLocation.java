/*
 * Location update for one provider: its id, a coordinate list and a bearing, read from the
 * annotated keys with no setters. Nothing here validates the list's length.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProviderLocation {

    @SerializedName("provider_id")
    private String providerId;

    @SerializedName("location")
    private List<Double> location;

    @SerializedName("bearing")
    private double bearing;

    public String getProviderId() {
        return providerId;
    }

    public List<Double> getLocation() {
        return location;
    }

    public double getBearing() {
        return bearing;
    }
}
