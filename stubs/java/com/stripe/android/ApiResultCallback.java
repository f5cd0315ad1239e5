// Stand-in for Stripe Android's com.stripe.android.ApiResultCallback.
package com.stripe.android;

public interface ApiResultCallback<ResultType> {
    void onSuccess(ResultType result);

    void onError(Exception e);
}
