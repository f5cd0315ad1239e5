/*
 * Extends CardsResponse, so besides the success fields and the payment-method, client-secret and
 * error strings it carries an integer payment status.
 */
package com.elluminati.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class CancelTripResponse extends CardsResponse {

    @SerializedName("payment_status")
    private int paymentStatus;

    public int getPaymentStatus() {
        return paymentStatus;
    }
}
