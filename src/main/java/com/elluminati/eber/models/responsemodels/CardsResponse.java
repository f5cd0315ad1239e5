/*
 * Adds three strings to the inherited success, message and error-code fields: a payment method, a
 * client secret and an error text. CancelTripResponse builds on it, so both read these keys.
 */
package com.elluminati.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class CardsResponse extends IsSuccessResponse {

    @SerializedName("payment_method")
    private String paymentMethod;

    @SerializedName("client_secret")
    private String clientSecret;

    @SerializedName("error")
    private String error;

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getError() {
        return error;
    }
}
