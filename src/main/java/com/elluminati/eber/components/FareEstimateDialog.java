/*
 * Shows a vehicle type's fare breakdown and, when a destination is known, the route and the
 * estimated total. Callers construct it, fill it with setFareDetails and react through three
 * abstract handlers for close, continue and cancel. setFareDetails stores isDest, which the
 * Continue click reads later, so it must run before that button is used.
 */
package com.elluminati.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mozserver.taximarcelo.R;

import java.text.DecimalFormat;

import utils.AppConstants;
import utils.ImageLoader;

public abstract class FareEstimateDialog extends Dialog {

    /**
     * Formats distances, tax and multipliers with at most two decimals and no trailing zeros, so
     * 3.0 shows as "3" and 1.5 as "1.5"; the decimal separator follows the default locale.
     */
    private final DecimalFormat numberFormat = new DecimalFormat("0.##");
    /**
     * Written only by setFareDetails, and false until that method runs.
     */
    private boolean isDest;

    public FareEstimateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fare_estimate);
        findViewById(R.id.btnClose).setOnClickListener(v -> onClickCloseButton());
        // Reads isDest at click time, so the handler gets the value from the latest setFareDetails
        // call. Continue is hidden whenever that value is false.
        findViewById(R.id.btnContinue).setOnClickListener(v -> onClickContinue(isDest));
        // A back press or an outside touch cancels the dialog and calls onClickCancelButton. The
        // close button calls onClickCloseButton and does not dismiss anything here.
        setOnCancelListener(dialog -> onClickCancelButton());
    }

    public void setFareDetails(String typeName, double basePrice, double basePriceDistance,
                               double pricePerUnitDistance, double priceForTotalTime, int maxSpace,
                               double estimatedFare, double estimatedTime, String pickupAddress,
                               String destinationAddress, String currencyCode, double estimatedDistance,
                               double tax, String distanceUnit, double cancellationFee, String typeImageUrl,
                               boolean isDest, double surgeMultiplier, boolean isSurge, int tripType) {
        this.isDest = isDest;
        Context context = getContext();
        ((TextView) findViewById(R.id.tvFareTypeName)).setText(typeName);
        // The image URL is the base URL with the type's path appended, and the ellipse drawable
        // shows if loading fails.
        ImageLoader.with(context).load(AppConstants.IMAGE_BASE_URL + typeImageUrl)
                .error(R.drawable.ellipse).into((ImageView) findViewById(R.id.ivFareType));
        // Six lines always appear. Money values go through money(), plain numbers through
        // numberFormat, and tax is shown as a bare number without a currency code.
        StringBuilder details = new StringBuilder()
                .append(context.getString(R.string.text_fare_base_price, money(currencyCode, basePrice),
                        numberFormat.format(basePriceDistance), distanceUnit))
                .append('\n').append(context.getString(R.string.text_fare_distance_price, distanceUnit,
                        money(currencyCode, pricePerUnitDistance)))
                .append('\n').append(context.getString(R.string.text_fare_time_price,
                        money(currencyCode, priceForTotalTime)))
                .append('\n').append(context.getString(R.string.text_fare_max_space, String.valueOf(maxSpace)))
                .append('\n').append(context.getString(R.string.text_fare_tax, numberFormat.format(tax)))
                .append('\n').append(context.getString(R.string.text_fare_cancellation_fee,
                        money(currencyCode, cancellationFee)));
        // trip types 11, 12 and 13 carry no surge
        if (isSurge && tripType != 11 && tripType != 12 && tripType != 13) {
            details.append('\n').append(context.getString(R.string.text_fare_surge,
                    numberFormat.format(surgeMultiplier)));
        }
        ((TextView) findViewById(R.id.tvFareDetails)).setText(details);
        TextView routeText = findViewById(R.id.tvFareRoute);
        TextView totalText = findViewById(R.id.tvFareTotal);
        // Without a destination, the route and total texts are not rewritten, only hidden below
        // along with Continue.
        if (isDest) {
            routeText.setText(context.getString(R.string.text_fare_route, pickupAddress, destinationAddress));
            // With code "USD", fare 12.5, distance 4.0, unit "km" and time 9.5, the format
            // arguments are "USD 12.50", "4", "km" and "9.5".
            totalText.setText(context.getString(R.string.text_fare_total, money(currencyCode, estimatedFare),
                    numberFormat.format(estimatedDistance), distanceUnit, numberFormat.format(estimatedTime)));
        }
        int visibility = isDest ? View.VISIBLE : View.GONE;
        routeText.setVisibility(visibility);
        totalText.setVisibility(visibility);
        findViewById(R.id.btnContinue).setVisibility(visibility);
    }

    /**
     * Joins the code and the amount with a space and rounds to two decimals in the default locale,
     * so ("USD", 7) gives "USD 7.00".
     */
    private String money(String currencyCode, double value) {
        return currencyCode + " " + String.format("%.2f", value);
    }

    public abstract void onClickCloseButton();

    public abstract void onClickContinue(boolean isContinue);

    public abstract void onClickCancelButton();
}
