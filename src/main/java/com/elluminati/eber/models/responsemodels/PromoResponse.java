/*
 * Success fields plus a promo id string of the kind Trip.setPromoId accepts.
 */
package com.elluminati.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class PromoResponse extends IsSuccessResponse {

    @SerializedName("promo_id")
    private String promoId;

    public String getPromoId() {
        return promoId;
    }
}
