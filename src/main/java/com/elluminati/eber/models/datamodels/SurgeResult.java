/*
 * Mutable holder for an integer surge flag and a double multiplier, filled through its setters and
 * carrying no JSON annotations; its flag is an int, unlike the boolean is_surge in SurgeTime.
 */
package com.elluminati.eber.models.datamodels;

public class SurgeResult {

    private int isSurge;

    private double surgeMultiplier;

    public int getIsSurge() {
        return isSurge;
    }

    public void setIsSurge(int isSurge) {
        this.isSurge = isSurge;
    }

    public double getSurgeMultiplier() {
        return surgeMultiplier;
    }

    public void setSurgeMultiplier(double surgeMultiplier) {
        this.surgeMultiplier = surgeMultiplier;
    }
}
