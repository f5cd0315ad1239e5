// Stand-in for Stripe Android's com.stripe.android.model.PaymentIntent.
package com.stripe.android.model;

/**
 * Keeps only a status, given through a public constructor; Stripe's PaymentIntent also carries an
 * id, an amount and a client secret.
 */
public final class PaymentIntent implements StripeIntent {
    private final Status status;

    public PaymentIntent(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
