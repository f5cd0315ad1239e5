/*
 * Keeps one shared set of location state: pickup and destination as LatLng plus full and trimmed
 * address text, saved home and work places as text plus separate latitude and longitude doubles,
 * and two country strings. getInstance hands out the single eagerly built instance, callers read
 * and write fields through plain accessors, and the clear methods reset a whole group at once,
 * with resetAddress delegating to clearDestination. Nothing here computes the trimmed forms or
 * links a LatLng to its address text.
 */
package com.elluminati.eber.models.singleton;

import com.google.android.gms.maps.model.LatLng;

public class AddressUtils {

    /**
     * Built when the class loads, so getInstance never returns null and every caller of it shares
     * these fields.
     */
    private static final AddressUtils INSTANCE = new AddressUtils();

    private LatLng pickupLatLng;
    /**
     * Full and trimmed forms are stored independently and no setter derives one from the other, so
     * callers must set both to keep them matching.
     */
    private String pickupAddress;
    private String trimmedPickupAddress;
    private LatLng destinationLatLng;
    /**
     * Starts empty rather than null, the same state clearDestination restores, while the pickup,
     * home and work strings start null.
     */
    private String destinationAddress = "";
    private String trimmedDestinationAddress;
    private String homeAddress;
    private String trimmedHomeAddress;
    /**
     * Home and work coordinates are plain doubles rather than LatLng, and their clear methods set
     * them to 0 instead of null.
     */
    private double homeLatitude;
    private double homeLongitude;
    private String workAddress;
    private String trimmedWorkAddress;
    private double workLatitude;
    private double workLongitude;
    /**
     * Two separate country strings with no link between them; none of the clear methods touch
     * them.
     */
    private String countryCode;
    private String currentCountry;

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public void setPickupLatLng(LatLng pickupLatLng) {
        this.pickupLatLng = pickupLatLng;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getTrimmedPickupAddress() {
        return trimmedPickupAddress;
    }

    public void setTrimmedPickupAddress(String trimmedPickupAddress) {
        this.trimmedPickupAddress = trimmedPickupAddress;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getTrimmedDestinationAddress() {
        return trimmedDestinationAddress;
    }

    public void setTrimmedDestinationAddress(String trimmedDestinationAddress) {
        this.trimmedDestinationAddress = trimmedDestinationAddress;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getTrimmedHomeAddress() {
        return trimmedHomeAddress;
    }

    public void setTrimmedHomeAddress(String trimmedHomeAddress) {
        this.trimmedHomeAddress = trimmedHomeAddress;
    }

    public double getHomeLatitude() {
        return homeLatitude;
    }

    public void setHomeLatitude(double homeLatitude) {
        this.homeLatitude = homeLatitude;
    }

    public double getHomeLongitude() {
        return homeLongitude;
    }

    public void setHomeLongitude(double homeLongitude) {
        this.homeLongitude = homeLongitude;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getTrimmedWorkAddress() {
        return trimmedWorkAddress;
    }

    public void setTrimmedWorkAddress(String trimmedWorkAddress) {
        this.trimmedWorkAddress = trimmedWorkAddress;
    }

    public double getWorkLatitude() {
        return workLatitude;
    }

    public void setWorkLatitude(double workLatitude) {
        this.workLatitude = workLatitude;
    }

    public double getWorkLongitude() {
        return workLongitude;
    }

    public void setWorkLongitude(double workLongitude) {
        this.workLongitude = workLongitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrentCountry() {
        return currentCountry;
    }

    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public static AddressUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Resets all three destination fields together and returns the address it just cleared, which
     * is therefore always the empty string.
     */
    public String clearDestination() {
        destinationLatLng = null;
        destinationAddress = "";
        trimmedDestinationAddress = "";
        return destinationAddress;
    }

    /**
     * Only the destination is reset; pickup, home, work and country values remain, so a full reset
     * also needs the other clear methods.
     */
    public void resetAddress() {
        clearDestination();
    }

    /**
     * Empties both home strings and zeroes the coordinates, so after this the home text fields
     * hold empty strings, not the null they start with.
     */
    public void clearHomeAddress() {
        homeAddress = "";
        trimmedHomeAddress = "";
        homeLatitude = 0;
        homeLongitude = 0;
    }

    /**
     * Same reset for the work fields; nothing else changes.
     */
    public void clearWorkAddress() {
        workAddress = "";
        trimmedWorkAddress = "";
        workLatitude = 0;
        workLongitude = 0;
    }
}
