/*
 * Declares the Retrofit endpoints the app calls. Each app-server method POSTs a prebuilt
 * RequestBody, for example one from ApiClient.makeJSONRequestBody, to a path relative to the base
 * URL, and the shared Gson converter maps the reply into a response model. The three map-service
 * methods instead GET with query parameters taken from a map and return the raw ResponseBody,
 * which callers parse with org.json. The Retrofit instance a method is created on decides its
 * host, so app-server methods go on ApiClient.getClient and map methods on getGoogleApiClient.
 */
package network;

import com.elluminati.eber.models.responsemodels.AllEmergencyContactsResponse;
import com.elluminati.eber.models.responsemodels.CancelTripResponse;
import com.elluminati.eber.models.responsemodels.CardsResponse;
import com.elluminati.eber.models.responsemodels.CreateTripResponse;
import com.elluminati.eber.models.responsemodels.ETAResponse;
import com.elluminati.eber.models.responsemodels.IsSuccessResponse;
import com.elluminati.eber.models.responsemodels.LanguageResponse;
import com.elluminati.eber.models.responsemodels.PromoResponse;
import com.elluminati.eber.models.responsemodels.ProviderDetailResponse;
import com.elluminati.eber.models.responsemodels.SaveAddressResponse;
import com.elluminati.eber.models.responsemodels.TripPathResponse;
import com.elluminati.eber.models.responsemodels.TripResponse;
import com.elluminati.eber.models.responsemodels.TypesResponse;
import com.elluminati.eber.models.responsemodels.UpdateDestinationResponse;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService {

    @POST("api/types")
    Call<TypesResponse> getVehicleTypes(@Body RequestBody body);

    @POST("api/nearby_providers")
    Call<ProviderDetailResponse> getNearbyProviders(@Body RequestBody body);

    @POST("api/languages")
    Call<LanguageResponse> getLanguages(@Body RequestBody body);

    @POST("api/saved_addresses")
    Call<SaveAddressResponse> getSavedAddresses(@Body RequestBody body);

    @POST("api/fare_estimate")
    Call<ETAResponse> getETAForTrip(@Body RequestBody body);

    @POST("api/create_trip")
    Call<CreateTripResponse> createTrip(@Body RequestBody body);

    @POST("api/trip_status")
    Call<TripResponse> getTripStatus(@Body RequestBody body);

    @POST("api/corporate_request")
    Call<IsSuccessResponse> respondCorporateRequest(@Body RequestBody body);

    @POST("api/apply_promo")
    Call<PromoResponse> applyPromoCode(@Body RequestBody body);

    @POST("api/remove_promo")
    Call<IsSuccessResponse> removePromoCode(@Body RequestBody body);

    @POST("api/set_trip_path")
    Call<IsSuccessResponse> setTripPath(@Body RequestBody body);

    @POST("api/get_trip_path")
    Call<TripPathResponse> getTripPath(@Body RequestBody body);

    @POST("api/call_provider")
    Call<IsSuccessResponse> callProvider(@Body RequestBody body);

    @POST("api/stripe_payment_intent")
    Call<CardsResponse> getStripePaymentIntent(@Body RequestBody body);

    @POST("api/complete_stripe_payment")
    Call<IsSuccessResponse> completeStripePayment(@Body RequestBody body);

    @POST("api/set_destination")
    Call<UpdateDestinationResponse> setDestination(@Body RequestBody body);

    @POST("api/emergency_contacts")
    Call<AllEmergencyContactsResponse> getEmergencyContacts(@Body RequestBody body);

    @POST("api/provider_detail")
    Call<ProviderDetailResponse> getProviderDetail(@Body RequestBody body);

    @POST("api/change_payment_type")
    Call<IsSuccessResponse> changePaymentType(@Body RequestBody body);

    @POST("api/send_sos")
    Call<IsSuccessResponse> sendSosMessage(@Body RequestBody body);

    @POST("api/cancel_trip")
    Call<CancelTripResponse> cancelTrip(@Body RequestBody body);

    @POST("api/rate_provider")
    Call<IsSuccessResponse> rateProvider(@Body RequestBody body);

    @GET("/maps/api/geocode/json")
    Call<ResponseBody> getGoogleGeocode(@QueryMap Map<String, String> query);

    @GET("/maps/api/distancematrix/json")
    Call<ResponseBody> getGoogleDistanceMatrix(@QueryMap Map<String, String> query);

    /**
     * DirectionsHelper sends origin, destination and key here, and each map entry becomes one
     * query parameter.
     */
    @GET("/maps/api/directions/json")
    Call<ResponseBody> getGoogleDirections(@QueryMap Map<String, String> query);
}
