/*
 * Read-only model of a provider as the JSON delivers it: id, coordinate list, bearing, names,
 * picture, phone with country code, car model and number, and a numeric rate.
 * ProviderDetailResponse returns one or a list of these. CurrentTrip.setProvider copies the
 * display fields and rate into flat values but skips id, location and bearing.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Provider {

    @SerializedName("_id")
    private String id;

    /**
     * Nothing here checks this list's length or order, so readers must allow for it being null or
     * short.
     */
    @SerializedName("provider_location")
    private List<Double> providerLocation;

    @SerializedName("bearing")
    private double bearing;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("picture")
    private String picture;

    @SerializedName("phone")
    private String phone;

    @SerializedName("country_phone_code")
    private String countryPhoneCode;

    @SerializedName("car_model")
    private String carModel;

    @SerializedName("car_number")
    private String carNumber;

    /**
     * CurrentTrip.setProvider turns this into text with String.valueOf, so 4.5 becomes "4.5" and 5
     * becomes "5.0".
     */
    @SerializedName("rate")
    private double rate;

    public String getId() {
        return id;
    }

    public List<Double> getProviderLocation() {
        return providerLocation;
    }

    public double getBearing() {
        return bearing;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public double getRate() {
        return rate;
    }
}
