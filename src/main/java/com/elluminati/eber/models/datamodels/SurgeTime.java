/*
 * One day's surge setting read from the annotated keys: an integer day, a boolean flag and a list
 * of DayTime windows, each with its own multiplier.
 */
package com.elluminati.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SurgeTime {

    @SerializedName("day")
    private int day;

    @SerializedName("is_surge")
    private boolean isSurge;

    @SerializedName("day_time")
    private List<DayTime> dayTime;

    public int getDay() {
        return day;
    }

    public List<DayTime> getDayTime() {
        return dayTime;
    }

    public boolean isSurge() {
        return isSurge;
    }
}
