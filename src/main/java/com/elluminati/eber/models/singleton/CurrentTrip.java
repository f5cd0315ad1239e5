/*
 * Keeps one shared, flattened copy of the active trip's state for the whole process. setTrip
 * copies ids, status ints, source and destination, payment, currency, totals and flags out of a
 * Trip; setProvider copies provider display fields and rating; setCityDetail stores the server
 * time with the city's time zone and fixed-fare flag; setSpeakingLanguages replaces the language
 * list. These bulk setters write disjoint groups of fields, so they can run in any order, and
 * single-value setters let callers overwrite estimates, ids and the cancel flag in between.
 */
package com.elluminati.eber.models.singleton;

import com.elluminati.eber.models.datamodels.CityDetail;
import com.elluminati.eber.models.datamodels.CorporateDetail;
import com.elluminati.eber.models.datamodels.Language;
import com.elluminati.eber.models.datamodels.Provider;
import com.elluminati.eber.models.datamodels.Trip;

import java.util.ArrayList;
import java.util.List;

public class CurrentTrip {

    /**
     * Built when the class loads; getInstance returns this one object, so values set from one
     * place are seen by every reader until overwritten.
     */
    private static final CurrentTrip INSTANCE = new CurrentTrip();

    /**
     * Server time, time zone and askForFixedRate are written only by setCityDetail and have no
     * setters of their own.
     */
    private String serverTime;
    private String cityTimeZone;
    private boolean askForFixedRate;
    private String tripId;
    private int tripType;
    private int vehiclePriceType;
    private int paymentMode;
    private String currencyCode;
    private int unit;
    /**
     * Fare estimates change only through their own setters, since setTrip leaves them alone; the
     * time estimate is an int while the distance estimate is a double.
     */
    private double estimatedFareTotal;
    private double estimatedFareDistance;
    private int estimatedFareTime;
    /**
     * Stored by reference, so later changes to that object, such as its setStatus, show up here.
     */
    private CorporateDetail corporateDetail;
    /**
     * Final and returned directly by getSpeakingLanguages, so callers that modify the returned
     * list change this state; setSpeakingLanguages replaces its contents, not the list object.
     */
    private final ArrayList<Language> speakingLanguages = new ArrayList<>();
    /**
     * Source and destination values come from setTrip; only destAddress has a setter, so new
     * destination coordinates need another setTrip call.
     */
    private String srcAddress;
    private double srcLatitude;
    private double srcLongitude;
    private String destAddress;
    private double destLatitude;
    private double destLongitude;
    private int isProviderAccepted;
    private int isProviderStatus;
    /**
     * String form of the trip's numeric unique id, set by setTrip.
     */
    private String tripNumber;
    private String providerId;
    private String driverCarImage;
    private boolean fixedRate;
    private double totalDistance;
    private int totalTime;
    private int totalWaitTime;
    private double priceForWaitingTime;
    private double cancellationFee;
    private int isProviderRated;
    private int isPromoUsed;
    /**
     * Set by setTrip from is_trip_cancelled and also writable through setIsTripCanceled.
     */
    private int isTripCanceled;
    /**
     * Provider fields below are written only by setProvider; setTrip sets providerId but not
     * these, so they can describe an earlier provider until setProvider runs again.
     */
    private String providerFirstName;
    private String providerLastName;
    private String providerProfileImage;
    private String phoneCountryCode;
    private String providerPhone;
    private String providerCarModel;
    private String providerCarNumber;
    /**
     * Kept as text made by String.valueOf on a double, so a rate of 4 is stored as "4.0".
     */
    private String rating;

    public String getServerTime() {
        return serverTime;
    }

    public String getCityTimeZone() {
        return cityTimeZone;
    }

    public boolean isAskForFixedRate() {
        return askForFixedRate;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public int getVehiclePriceType() {
        return vehiclePriceType;
    }

    public void setVehiclePriceType(int vehiclePriceType) {
        this.vehiclePriceType = vehiclePriceType;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public double getEstimatedFareTotal() {
        return estimatedFareTotal;
    }

    public void setEstimatedFareTotal(double estimatedFareTotal) {
        this.estimatedFareTotal = estimatedFareTotal;
    }

    public double getEstimatedFareDistance() {
        return estimatedFareDistance;
    }

    public void setEstimatedFareDistance(double estimatedFareDistance) {
        this.estimatedFareDistance = estimatedFareDistance;
    }

    public int getEstimatedFareTime() {
        return estimatedFareTime;
    }

    public void setEstimatedFareTime(int estimatedFareTime) {
        this.estimatedFareTime = estimatedFareTime;
    }

    public CorporateDetail getCorporateDetail() {
        return corporateDetail;
    }

    public void setCorporateDetail(CorporateDetail corporateDetail) {
        this.corporateDetail = corporateDetail;
    }

    public ArrayList<Language> getSpeakingLanguages() {
        return speakingLanguages;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public double getSrcLatitude() {
        return srcLatitude;
    }

    public double getSrcLongitude() {
        return srcLongitude;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getDriverCarImage() {
        return driverCarImage;
    }

    public boolean isFixedRate() {
        return fixedRate;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getTotalWaitTime() {
        return totalWaitTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public int getIsProviderRated() {
        return isProviderRated;
    }

    public int getIsPromoUsed() {
        return isPromoUsed;
    }

    public int getIsTripCanceled() {
        return isTripCanceled;
    }

    public void setIsTripCanceled(int isTripCanceled) {
        this.isTripCanceled = isTripCanceled;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public String getProviderProfileImage() {
        return providerProfileImage;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public String getProviderPhone() {
        return providerPhone;
    }

    public String getProviderCarModel() {
        return providerCarModel;
    }

    public String getProviderCarNumber() {
        return providerCarNumber;
    }

    public String getRating() {
        return rating;
    }

    public static CurrentTrip getInstance() {
        return INSTANCE;
    }

    /**
     * Clears then copies, keeping the list object that getSpeakingLanguages hands out. Passing
     * that same list leaves it empty, since it is cleared before the copy.
     */
    public void setSpeakingLanguages(List<Language> languages) {
        speakingLanguages.clear();
        speakingLanguages.addAll(languages);
    }

    /**
     * Dereferences cityDetail, so it must not be null; serverTime is stored as given, without
     * parsing.
     */
    public void setCityDetail(String serverTime, CityDetail cityDetail) {
        this.serverTime = serverTime;
        cityTimeZone = cityDetail.getTimezone();
        askForFixedRate = cityDetail.isAskUserForFixedFare();
    }

    /**
     * Overwrites every trip field here on each call, leaving estimates, city values, languages,
     * corporate detail and provider display fields untouched; promo id and the by-user and
     * cancellation-fee flags are not copied.
     */
    public void setTrip(Trip trip) {
        tripId = trip.getId();
        // Converts the numeric unique id to text, so 1024 becomes "1024".
        tripNumber = String.valueOf(trip.getUniqueId());
        providerId = trip.getProviderId();
        isProviderAccepted = trip.getIsProviderAccepted();
        isProviderStatus = trip.getIsProviderStatus();
        srcAddress = trip.getSourceAddress();
        // Index 0 is taken as latitude and 1 as longitude, so the source list must be non-null
        // with at least two entries.
        srcLatitude = trip.getSourceLocation().get(0);
        srcLongitude = trip.getSourceLocation().get(1);
        destAddress = trip.getDestinationAddress();
        // A null or empty destination list sets both coordinates to 0 while destAddress is still
        // copied as is; a list such as [12.9, 77.6] gives latitude 12.9 and longitude 77.6, and a
        // non-empty list must hold both entries.
        if (trip.getDestinationLocation() != null && !trip.getDestinationLocation().isEmpty()) {
            destLatitude = trip.getDestinationLocation().get(0);
            destLongitude = trip.getDestinationLocation().get(1);
        } else {
            destLatitude = 0;
            destLongitude = 0;
        }
        paymentMode = trip.getPaymentMode();
        currencyCode = trip.getCurrencyCode();
        unit = trip.getUnit();
        tripType = trip.getTripType();
        totalDistance = trip.getTotalDistance();
        totalTime = trip.getTotalTime();
        totalWaitTime = trip.getTotalWaitTime();
        priceForWaitingTime = trip.getPriceForWaitingTime();
        cancellationFee = trip.getCancellationFee();
        isProviderRated = trip.getIsProviderRated();
        isPromoUsed = trip.getIsPromoUsed();
        isTripCanceled = trip.getIsTripCancelled();
        // The trip's own fixed-fare flag, kept apart from askForFixedRate, which comes from the
        // city.
        fixedRate = trip.isFixedFare();
        // The trip's map pin URL is what gets stored as the driver car image.
        driverCarImage = trip.getMapPinImageUrl();
    }

    /**
     * Copies display fields from a Provider and turns its rate into text; the provider's id,
     * location and bearing are not stored, and providerId comes from setTrip instead.
     */
    public void setProvider(Provider provider) {
        providerFirstName = provider.getFirstName();
        providerLastName = provider.getLastName();
        providerProfileImage = provider.getPicture();
        phoneCountryCode = provider.getCountryPhoneCode();
        providerPhone = provider.getPhone();
        providerCarModel = provider.getCarModel();
        providerCarNumber = provider.getCarNumber();
        rating = String.valueOf(provider.getRate());
    }
}
