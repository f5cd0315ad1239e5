/*
 * Bundles one Trip, a list of payment gateways and a corporate detail with the success fields.
 * CurrentTrip.setTrip and setCorporateDetail accept the first and third, and the trip must hold a
 * two-entry source location for setTrip to succeed.
 */
package com.elluminati.eber.models.responsemodels;

import com.elluminati.eber.models.datamodels.CorporateDetail;
import com.elluminati.eber.models.datamodels.PaymentGateway;
import com.elluminati.eber.models.datamodels.Trip;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripResponse extends IsSuccessResponse {

    @SerializedName("trip")
    private Trip trip;

    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;

    @SerializedName("corporate_detail")
    private CorporateDetail corporateDetail;

    public Trip getTrip() {
        return trip;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public CorporateDetail getCorporateDetail() {
        return corporateDetail;
    }
}
