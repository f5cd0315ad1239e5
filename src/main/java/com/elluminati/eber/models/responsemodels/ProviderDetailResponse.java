/*
 * Carries providers in two shapes, a list under providers and a single object under provider; an
 * absent key leaves its getter returning null.
 */
package com.elluminati.eber.models.responsemodels;

import com.elluminati.eber.models.datamodels.Provider;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProviderDetailResponse extends IsSuccessResponse {

    @SerializedName("providers")
    private List<Provider> providers;

    @SerializedName("provider")
    private Provider provider;

    public List<Provider> getProviders() {
        return providers;
    }

    public Provider getProvider() {
        return provider;
    }
}
