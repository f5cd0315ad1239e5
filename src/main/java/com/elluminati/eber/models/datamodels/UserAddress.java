/*
 * Saved home and work places as the JSON returns them, each an address string plus a coordinate
 * list, all read-only. SaveAddressResponse carries one, while AddressUtils keeps similar values as
 * separate latitude and longitude doubles.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserAddress {

    @SerializedName("home_address")
    private String homeAddress;

    @SerializedName("home_location")
    private List<Double> homeLocation;

    @SerializedName("work_address")
    private String workAddress;

    @SerializedName("work_location")
    private List<Double> workLocation;

    public String getHomeAddress() {
        return homeAddress;
    }

    public List<Double> getHomeLocation() {
        return homeLocation;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public List<Double> getWorkLocation() {
        return workLocation;
    }
}
