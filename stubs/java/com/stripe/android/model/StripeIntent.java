// Stand-in for Stripe Android's com.stripe.android.model.StripeIntent.
package com.stripe.android.model;

public interface StripeIntent {
    Status getStatus();

    enum Status {
        RequiresPaymentMethod,
        Succeeded
    }
}
