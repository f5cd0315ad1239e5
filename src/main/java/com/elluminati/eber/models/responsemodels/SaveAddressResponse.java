/*
 * Success fields plus one UserAddress holding the saved home and work addresses with their
 * coordinate lists.
 */
package com.elluminati.eber.models.responsemodels;

import com.elluminati.eber.models.datamodels.UserAddress;
import com.google.gson.annotations.SerializedName;

public class SaveAddressResponse extends IsSuccessResponse {

    @SerializedName("user_address")
    private UserAddress userAddress;

    public UserAddress getUserAddress() {
        return userAddress;
    }
}
