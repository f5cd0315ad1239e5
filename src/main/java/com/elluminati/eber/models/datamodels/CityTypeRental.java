/*
 * Read-only model whose id, name and base price Gson maps from the annotated JSON keys; it has no
 * setters, so values come only from parsing.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class CityTypeRental {

    @SerializedName("_id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("base_price")
    private double basePrice;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getBasePrice() {
        return basePrice;
    }
}
