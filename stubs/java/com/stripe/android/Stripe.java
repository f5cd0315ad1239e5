// Stand-in for Stripe Android's com.stripe.android.Stripe: billing that answers unpaid. A confirmed payment
// comes back RequiresPaymentMethod unless a test has called approveNextPayment().
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

public class Stripe {
    private static final int PAYMENT_REQUEST_CODE = 50000;
    private static final String EXTRA_STATUS = "stripe_status";
    private boolean approveNext;

    public Stripe(Context context, String publishableKey) {
    }

    /** Test-only (the app never calls it): the next confirmed payment of this instance comes back Succeeded. */
    public void approveNextPayment() {
        approveNext = true;
    }

    /** As the real one: the result reaches the fragment's onActivityResult with request code 50000. */
    public void confirmPayment(final Fragment fragment, ConfirmPaymentIntentParams confirmPaymentIntentParams) {
        StripeIntent.Status status = approveNext ? StripeIntent.Status.Succeeded
                : StripeIntent.Status.RequiresPaymentMethod;
        approveNext = false;
        final Intent data = new Intent().putExtra(EXTRA_STATUS, status.name());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data);
            }
        });
    }

    /** Returns false for any other request; otherwise the callback gets the payment intent on the main thread. */
    public boolean onPaymentResult(int requestCode, Intent data, final ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_STATUS)) {
            return false;
        }
        final PaymentIntent intent = new PaymentIntent(StripeIntent.Status.valueOf(data.getStringExtra(EXTRA_STATUS)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new PaymentIntentResult(intent));
            }
        });
        return true;
    }
}
