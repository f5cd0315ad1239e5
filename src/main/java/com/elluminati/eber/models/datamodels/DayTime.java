/*
 * One time window: start and end kept as unparsed strings, plus a double multiplier, all from the
 * annotated keys. SurgeTime holds a list of these for each day.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class DayTime {

    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("multiplier")
    private double multiplier;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getMultiplier() {
        return multiplier;
    }
}
