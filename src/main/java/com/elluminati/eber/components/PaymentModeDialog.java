/*
 * Lets the user pick a payment mode from up to four rows, and each row click reports its fixed
 * mode number through onPaymentModeSelected. The rows stay as the layout declares them until
 * setPaymentModes hides the disabled ones. Selecting a mode does not dismiss the dialog, so the
 * subclass must close it.
 */
package com.elluminati.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.mozserver.taximarcelo.R;

/**
 * Payment modes: 0 card, 1 cash, 2 M-Pesa, 3 PayPal. A mode is offered when its flag is not 0.
 */
public abstract class PaymentModeDialog extends Dialog {

    public PaymentModeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_mode);
        findViewById(R.id.tvPaymentCard).setOnClickListener(v -> onPaymentModeSelected(0));
        findViewById(R.id.tvPaymentCash).setOnClickListener(v -> onPaymentModeSelected(1));
        findViewById(R.id.tvPaymentMpesa).setOnClickListener(v -> onPaymentModeSelected(2));
        findViewById(R.id.tvPaymentPaypal).setOnClickListener(v -> onPaymentModeSelected(3));
    }

    /**
     * The argument order (card, mpesa, paypal, cash) differs from the mode numbers, so cash comes
     * last although its mode is 1. For example, (1, 0, 0, 1) leaves only the card and cash rows
     * visible.
     */
    public void setPaymentModes(int card, int mpesa, int paypal, int cash) {
        findViewById(R.id.tvPaymentCard).setVisibility(card != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvPaymentMpesa).setVisibility(mpesa != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvPaymentPaypal).setVisibility(paypal != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvPaymentCash).setVisibility(cash != 0 ? View.VISIBLE : View.GONE);
    }

    public abstract void onPaymentModeSelected(int paymentMode);
}
