// Stand-in for Stripe Android's com.stripe.android.model.ConfirmPaymentIntentParams (the stand-in sends
// nothing to Stripe, so the ids are not kept).
package com.stripe.android.model;

public final class ConfirmPaymentIntentParams {
    private ConfirmPaymentIntentParams() {
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams();
    }
}
