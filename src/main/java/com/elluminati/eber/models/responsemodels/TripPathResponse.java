/*
 * Success fields plus one TripLocation under the lowercase key triplocation, whose getter keeps
 * the same spelling.
 */
package com.elluminati.eber.models.responsemodels;

import com.elluminati.eber.models.datamodels.TripLocation;
import com.google.gson.annotations.SerializedName;

public class TripPathResponse extends IsSuccessResponse {

    @SerializedName("triplocation")
    private TripLocation triplocation;

    public TripLocation getTriplocation() {
        return triplocation;
    }
}
