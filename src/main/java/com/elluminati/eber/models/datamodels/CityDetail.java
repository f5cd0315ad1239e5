/*
 * Gson-mapped city settings from a server response, exposed read-only through getters. Several
 * on/off settings arrive as ints rather than booleans, while is_ask_user_for_fixed_fare is a
 * boolean. Keys missing from the JSON leave their fields at 0, false or null.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class CityDetail {

    @SerializedName("unit")
    private int unit;

    @SerializedName("timezone")
    private String timezone;

    @SerializedName("is_ask_user_for_fixed_fare")
    private boolean isAskUserForFixedFare;

    @SerializedName("is_promo_apply_for_cash")
    private int isPromoApplyForCash;

    @SerializedName("is_promo_apply_for_card")
    private int isPromoApplyForCard;

    @SerializedName("is_payment_mode_card")
    private int isPaymentModeCard;

    public int getUnit() {
        return unit;
    }

    public String getTimezone() {
        return timezone;
    }

    public int getIsPromoApplyForCash() {
        return isPromoApplyForCash;
    }

    public int getIsPromoApplyForCard() {
        return isPromoApplyForCard;
    }

    public int getIsPaymentModeCard() {
        return isPaymentModeCard;
    }

    public boolean isAskUserForFixedFare() {
        return isAskUserForFixedFare;
    }
}
