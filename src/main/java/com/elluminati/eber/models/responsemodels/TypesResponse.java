/*
 * Success fields plus a city detail, a list of city types, a currency code, the server time as a
 * string and a corporate-request flag. CurrentTrip.setCityDetail takes the server time and city
 * detail together, copying the time zone and fixed-fare flag from the latter.
 */
package com.elluminati.eber.models.responsemodels;

import com.elluminati.eber.models.datamodels.CityDetail;
import com.elluminati.eber.models.datamodels.CityType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TypesResponse extends IsSuccessResponse {

    @SerializedName("city_detail")
    private CityDetail cityDetail;

    @SerializedName("citytypes")
    private List<CityType> cityTypes;

    @SerializedName("currency_code")
    private String currencyCode;

    @SerializedName("server_time")
    private String serverTime;

    @SerializedName("is_corporate_request")
    private boolean isCorporateRequest;

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    public List<CityType> getCityTypes() {
        return cityTypes;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getServerTime() {
        return serverTime;
    }

    public boolean isCorporateRequest() {
        return isCorporateRequest;
    }
}
