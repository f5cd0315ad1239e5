/*
 * Holds an id, name, phone and integer status mapped from the annotated JSON keys, and only status
 * can change afterwards, via setStatus. TripResponse carries one, and CurrentTrip keeps a
 * reference to it.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class CorporateDetail {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    @SerializedName("status")
    private int status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
