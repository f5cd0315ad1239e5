/*
 * Read-only model with a type name, description, two image URLs (type image and map pin) and a
 * default-selected flag, all mapped from the annotated keys. Nothing here checks the URLs or
 * supplies fallbacks, so null values reach callers as null.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class TypeDetails {

    @SerializedName("is_default_selected")
    private boolean isDefaultSelected;

    @SerializedName("typename")
    private String typename;

    @SerializedName("description")
    private String description;

    @SerializedName("type_image_url")
    private String typeImageUrl;

    @SerializedName("map_pin_image_url")
    private String mapPinImageUrl;

    public String getTypename() {
        return typename;
    }

    public String getDescription() {
        return description;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public String getMapPinImageUrl() {
        return mapPinImageUrl;
    }

    public boolean isDefaultSelected() {
        return isDefaultSelected;
    }
}
