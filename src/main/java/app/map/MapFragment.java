/*
 * Runs the rider's booking map. It centres a Google map on the device, turns that location into a
 * pickup address, loads the vehicle types for that place, shows nearby providers as live car
 * markers, prices the route and posts trip requests. Location flows onMapReady →
 * moveToCurrentLocation → AddressLookupTask or reverseGeocode → onAddressResolved → fetchCityTypes
 * and startProviderPolling. A destination flows refreshRoute → updateMapMarkers →
 * setBookingMode(true) → refreshFareText → requestDistanceMatrix → requestEstimate. State is
 * shared through drawerActivity.addressUtils, the CurrentTrip singleton, cityTypes,
 * selectedCityType and the marker lists; views are bound in onCreateView, lists are built in
 * onActivityCreated, and googleMap stays null until onMapReady.
 */
package app.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.elluminati.eber.DestinationSelectionActivity;
import com.elluminati.eber.MainDrawerActivity;
import com.elluminati.eber.PaymentActivity;
import com.elluminati.eber.PromotionActivity;
import com.elluminati.eber.components.ConfirmDialog;
import com.elluminati.eber.components.CustomEventMapView;
import com.elluminati.eber.components.FareEstimateDialog;
import com.elluminati.eber.components.MyFontButton;
import com.elluminati.eber.components.MyFontTextView;
import com.elluminati.eber.components.PaymentModeDialog;
import com.elluminati.eber.components.PromoCodeDialog;
import com.elluminati.eber.models.datamodels.CityDetail;
import com.elluminati.eber.models.datamodels.CityType;
import com.elluminati.eber.models.datamodels.CityTypeRental;
import com.elluminati.eber.models.datamodels.CorporateDetail;
import com.elluminati.eber.models.datamodels.DayTime;
import com.elluminati.eber.models.datamodels.Language;
import com.elluminati.eber.models.datamodels.Provider;
import com.elluminati.eber.models.datamodels.ProviderLocation;
import com.elluminati.eber.models.datamodels.SurgeResult;
import com.elluminati.eber.models.datamodels.SurgeTime;
import com.elluminati.eber.models.datamodels.TripDetailOnSocket;
import com.elluminati.eber.models.responsemodels.CancelTripResponse;
import com.elluminati.eber.models.responsemodels.CreateTripResponse;
import com.elluminati.eber.models.responsemodels.ETAResponse;
import com.elluminati.eber.models.responsemodels.IsSuccessResponse;
import com.elluminati.eber.models.responsemodels.LanguageResponse;
import com.elluminati.eber.models.responsemodels.PromoResponse;
import com.elluminati.eber.models.responsemodels.ProviderDetailResponse;
import com.elluminati.eber.models.responsemodels.SaveAddressResponse;
import com.elluminati.eber.models.responsemodels.TripResponse;
import com.elluminati.eber.models.responsemodels.TypesResponse;
import com.elluminati.eber.models.singleton.AddressUtils;
import com.elluminati.eber.models.singleton.CurrentTrip;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mozserver.taximarcelo.R;

import adapters.RentalPackageAdapter;
import adapters.SpeakingLanguageAdapter;
import adapters.VehicleTypeAdapter;

import directions.DirectionsHelper;

import interfaces.RecyclerClickListener;

import io.socket.emitter.Emitter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import network.ApiClient;
import network.ApiService;
import network.ParseContent;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppConstants;
import utils.AppLogger;
import utils.AppUtils;
import utils.ImageLoader;
import utils.LatLngEvaluator;
import utils.NavigationHelper;
import utils.SocketManager;

public class MapFragment extends BaseFragment implements OnMapReadyCallback, MainDrawerActivity.LocationUpdateListener,
        MainDrawerActivity.TripSocketListener, MainDrawerActivity.CancelTripListener,
        MainDrawerActivity.RefreshListener, DirectionsHelper.DirectionsCallback {

    /**
     * Public so other code can see it. setBookingMode swaps it with bookingAddressLayout, and the
     * bottom-sheet callback reads it being GONE as still being in booking mode.
     */
    public LinearLayout whereToLayout;
    /**
     * Built in onActivityCreated and attached to the root view in onResume. It consumes a released
     * back key only while the sheet is expanded in booking mode, turning that key into leaving
     * booking mode.
     */
    private View.OnKeyListener keyListener;
    private LinearLayout addPaymentLinearLayout;
    private MyFontTextView etaText;
    private MyFontTextView pickupAddressText;
    private FloatingActionButton myLocationButton;
    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    private FloatingActionButton goRiderButton, homeAddressButton, workAddressButton, addAddressButton;
    private IntentFilter rideStatusFilter;
    private RequestReceiver requestReceiver;
    /**
     * Markers that fitMapBounds frames. updateMapMarkers clears and refills it on every call with
     * the pickup marker, the destination marker and, when a destination exists, every provider
     * marker.
     */
    private ArrayList<Marker> mapMarkers;
    /**
     * Car markers for the current providers. It is emptied each time the map is cleared, so it
     * never holds markers that googleMap.clear() has already removed.
     */
    private ArrayList<Marker> providerMarkers;
    private CameraPosition cameraPosition;
    /**
     * Kept so the next draw can remove or move the old marker instead of stacking a new one.
     * resetFareEstimate drops pickupMarker so that updatePickupMarker creates a fresh marker after
     * the map is cleared.
     */
    private Marker pickupMarker, destinationMarker;
    private LinearLayout bookingAddressLayout;
    /**
     * The same list instance is handed to VehicleTypeAdapter in setupVehicleList, so it is only
     * ever cleared and refilled in place. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<CityType> cityTypes;
    private BottomSheetBehavior bottomSheet;
    private RecyclerView vehicleTypeList, languageList;
    private LinearLayout fareEstimateLayout, requestView;
    private MyFontTextView destinationAddressText;
    private MyFontButton rideNowButton;
    private Calendar calendar;
    /**
     * Epoch milliseconds of the chosen schedule time, set by onTimeSelected. requestTrip sends its
     * distance from the current time as start_time and also judges surge at this moment.
     */
    private long scheduledTimeMillis;
    private CardView whereToCard;
    private VehicleTypeAdapter vehicleTypeAdapter;
    private LinearLayout rideViewLayout, noServiceLayout;
    /**
     * Route distance and duration from the last distance-matrix reply. onVehicleSelected reuses
     * them to re-price when the vehicle changes, without asking for a new route; they stay 0 until
     * the first reply.
     */
    private double tripDistance, tripDuration;
    private MyFontTextView fareEstimateText, paymentTypeText;
    private PromoCodeDialog promoDialog;
    private ConfirmDialog fixedRateDialog;
    private PaymentModeDialog paymentDialog;
    private ImageView paymentIcon;
    /**
     * scheduledTimeText collects the date text in onDateSelected and the " at " time part in
     * onTimeSelected, and is shown under the schedule label. promoId holds the server id of an
     * applied promo code and is sent with trip requests.
     */
    private String scheduledTimeText, promoId;
    private Polyline routeLine;
    /**
     * Runs fetchNearbyProviders on the thread that created it whenever the polling executor posts
     * a message.
     */
    private PollHandler pollHandler;
    private ScheduledExecutorService providerExecutor;
    /**
     * Guards startProviderPolling and stopProviderPolling, so only one executor runs at a time and
     * a second stop is harmless.
     */
    private boolean pollingActive;
    /**
     * Date picked in the date dialog, in epoch ms. onTimeSelected sets the hour and minute on top
     * of it.
     */
    private long scheduledDateMillis;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private ImageView carImageView;
    private SpeakingLanguageAdapter languageAdapter;
    private FareEstimateDialog fareDialog;
    private Dialog estimateDialog;
    private LinearLayout languageSelectLayout;
    private MyFontButton cancelFilterButton;
    private MyFontButton applyFilterButton;
    private ImageView rideLaterIcon;
    private CardView productFilterCard;
    private TextView vehicleNowText, vehicleRentalText, promoText, rentCountText, deliveryText, noServiceText, whereToText;
    private TextView promoButton;
    private Button selectRentButton;
    private Dialog rentalDialog;
    /**
     * Maps a provider id to its car marker, so socket location updates, which carry only the id,
     * can find the marker to animate.
     */
    private HashMap<String, Marker> providerMarkerMap = new HashMap<>();
    private CheckBox corporateCheck;
    private ArrayList<Provider> providers = new ArrayList<>();
    /**
     * Map pin for the selected vehicle type, set when the Glide load ends. While it is null,
     * addCarMarker falls back to carImageView's current drawable.
     */
    private BitmapDescriptor carIcon;
    private LinearLayout rentPackagesLayout, rideNowLayout;
    private CheckBox maleCheck, femaleCheck, babySeatCheck, handicapCheck, hotspotCheck;
    /**
     * The three lists hold the applied filters sent with the provider and trip calls; checkbox
     * changes reach them only through applyFilters. selectedLanguages is also handed to
     * SpeakingLanguageAdapter, so it is cleared and refilled in place.
     */
    private ArrayList<String> selectedGenders = new ArrayList<>();
    private ArrayList<String> selectedAccessibility = new ArrayList<>();
    private ArrayList<String> selectedLanguages = new ArrayList<>();
    /**
     * One-shot flag. When it is set, the next successful provider fetch asks for the ETA from the
     * pickup to the first returned provider and then clears it.
     */
    private boolean needsDriverRoute;
    private LinearLayout filterLayout;
    private Dialog corporateDialog;
    private ConfirmDialog paymentPendingDialog;
    /**
     * Stops a second tap on ride now from starting another request. The paths that end or pause a
     * request (confirm dialogs, failed replies, leaving booking mode) set it back to false.
     */
    private boolean requestInProgress = false;
    /**
     * Starts as an empty CityType rather than null, so calls made on it before the vehicle types
     * arrive do not fail on a null field. onVehicleSelected replaces it with the chosen entry of
     * cityTypes.
     */
    private CityType selectedCityType = new CityType();
    private DirectionsHelper routeHelper;
    private LinearLayout etaLayout;
    private View etaDivider;
    private LocalBroadcastManager broadcastManager;
    /**
     * City details from the last vehicle-type reply. updatePromoLabel and the promo checks in both
     * trip requests read its promo flags; it stays null until that reply arrives.
     */
    private CityDetail cityDetail;

    /**
     * Bridges the polling executor to the thread that built this handler. createPollHandler builds
     * it in onActivityCreated on the main thread, so each message runs fetchNearbyProviders there,
     * where it can touch views and the map.
     */
    private static class PollHandler extends Handler {
        MapFragment mapFragment;

        PollHandler(MapFragment mapFragment) {
            this.mapFragment = mapFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mapFragment.fetchNearbyProviders();
        }
    }

    /**
     * Turns raw touches on the vehicle list into click and long-press callbacks, each with the
     * adapter position of the row under the finger.
     */
    private class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private RecyclerClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recycleView,
                                     final RecyclerClickListener listener) {

            this.listener = listener;
            // GestureDetector does not say which child was pressed, so the long-press callback
            // looks up the row under the touch point itself.
            gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        // Returning true makes gestureDetector.onTouchEvent report true only for
                        // the up event of a single tap. onInterceptTouchEvent relies on that to
                        // fire onClick once per tap.
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            View child = recycleView.findChildViewUnder(e.getX(),
                                    e.getY());
                            if (child != null && listener != null) {
                                listener.onLongClick(child,
                                        recycleView.getChildAdapterPosition(child));
                            }
                        }
                    });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv,
                                             MotionEvent e) {
            // Each event is also fed to the detector, so a single tap on a row becomes onClick
            // with that row's adapter position.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && listener != null
                    && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Always returns false, so the RecyclerView still receives the event and can scroll;
            // the click is only a side effect of watching the stream.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Asks the location helper for the last known fix. When the booking address bar is hidden, the
     * fix becomes the new pickup: its address lookup starts and the pickup marker moves. In both
     * modes the camera centres on the fix at zoom 17, animated or not according to isAnimate. A
     * null fix leaves the camera alone but still stores null as currentLocation.
     */
    public void moveToCurrentLocation(final boolean isAnimate) {
        drawerActivity.locationHelper.getLastLocation(drawerActivity, new OnSuccessListener<Location>() {

            @Override
            public void onSuccess(Location result) {
                drawerActivity.currentLocation = result;
                if (result != null) {
                    LatLng currentLatLng = new LatLng(drawerActivity.currentLocation.getLatitude(),
                            drawerActivity.currentLocation.getLongitude());
                    // Only outside booking mode is the pickup replaced, so a pickup already chosen
                    // for a booking is not overwritten by a new fix.
                    if (!isBookingAddressVisible()) {
                        new AddressLookupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentLatLng);
                        drawerActivity.addressUtils.setPickupLatLng(currentLatLng);
                        updatePickupMarker();
                    }
                    cameraPosition = new CameraPosition.Builder()
                            .target(currentLatLng).zoom(17).build();
                    if (isAnimate) {
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
            }
        });
    }

    /**
     * Fallback used by AddressLookupTask when the platform Geocoder returns nothing. It calls the
     * Google Geocoding web API with the server key, then builds an Address from the parsed map and
     * feeds it into the same onAddressResolved and setPickupAddress path.
     */
    private void reverseGeocode(Location location) {
        AppLogger.log("API_DIRECTION", "called");
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("latlng", location.getLatitude() + "," + location.getLongitude());
        queryMap.put("key", drawerActivity.preferenceHelper.getGoogleServerKey());
        Call<ResponseBody> call = new ApiClient().getGoogleApiClient("https://maps.googleapis.com/maps/")
                .create(ApiService.class)
                .getGoogleGeocode(queryMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (ParseContent.getInstance().isSuccessful(response)) {
                    AppUtils.hideCustomProgressDialog();
                    try {
                        HashMap<String, String> responseMap = drawerActivity.parseContent.parseGeocode(response.body().string());
                        if (responseMap != null) {
                            // Fills the fields that onAddressResolved and the country-code update
                            // read: country, coordinates and country code. The formatted address
                            // is also placed in the admin-area slot.
                            Address address = new Address(new Locale("en_US"));
                            address.setLocality(responseMap.get("locality"));
                            address.setCountryName(responseMap.get("country"));
                            address.setLatitude(Double.parseDouble(responseMap.get("lat")));
                            address.setLongitude(Double.parseDouble(responseMap.get("lng")));
                            address.setAdminArea(responseMap.get("formatted_address"));
                            address.setSubAdminArea(responseMap.get("administrative_area_level_2"));
                            address.setCountryCode(responseMap.get("country_code"));
                            String addressDescription = responseMap.get("formatted_address");
                            onAddressResolved(address);
                            setPickupAddress(addressDescription);
                            // The country code is stored in the AddressUtils singleton first, so
                            // updateCountryCode receives the stored value.
                            AddressUtils.getInstance().setCountryCode(responseMap.get("country_code"));
                            drawerActivity.updateCountryCode(AddressUtils.getInstance().getCountryCode());
                        }
                    } catch (IOException e) {
                        AppLogger.handleThrowable(MapFragment.class.getSimpleName(), e);
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
            }
        });
    }

    /**
     * Reverse-geocodes one LatLng on the thread pool with the platform Geocoder, then formats the
     * result on the main thread.
     */
    private class AddressLookupTask extends AsyncTask<LatLng, Integer, Address> {

        @Override
        protected Address doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(drawerActivity, new Locale("en_US"));
            LatLng latLng = params[0];
            List<Address> addresses = null;
            try {
                // Asks for at most one match. An IOException is logged and handled like no match,
                // so onPostExecute falls back to the web geocoder.
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (IOException e) {
                AppLogger.handleException("MapFragmentApp", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            StringBuilder addressBuilder = new StringBuilder();
            if (address != null) {
                AppLogger.log("ADDRESS", address.toString());
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int index = 0; index < address.getMaxAddressLineIndex(); index++) {
                        addressBuilder.append(address.getAddressLine(index)).append(",").append("\n");
                    }
                    addressBuilder.append(address.getCountryName());
                } else {
                    addressBuilder.append(address.getAddressLine(0));
                }
                // Strips text that a null or unnamed part leaves behind: ",null" first, then any
                // remaining "null", then "Unnamed". If nothing remains, the pickup is not updated
                // and onAddressResolved is skipped, but the country code is still stored.
                String fullAddress = addressBuilder.toString().replace(",null", "");
                fullAddress = fullAddress.replace("null", "");
                fullAddress = fullAddress.replace("Unnamed", "");
                if (!TextUtils.isEmpty(fullAddress)) {
                    setPickupAddress(fullAddress);
                    onAddressResolved(address);
                }
                AddressUtils.getInstance().setCountryCode(address.getCountryCode());
                drawerActivity.updateCountryCode(AddressUtils.getInstance().getCountryCode());
            } else {
                // A null result retries through the Geocoding web API using the stored current
                // location.
                reverseGeocode(drawerActivity.currentLocation);
            }
        }
    }

    /**
     * Resets the screen chrome. It hides the four shortcut buttons so updateAddressShortcuts can
     * later scale them in, clears the toolbar, closes the filter panel and binds the language
     * list. The adapter receives selectedLanguages itself, so it sees the in-place filter changes
     * made to that list.
     */
    @SuppressLint("RestrictedApi")
    private void setupViews() {
        addAddressButton.setVisibility(View.GONE);
        goRiderButton.setVisibility(View.GONE);
        homeAddressButton.setVisibility(View.GONE);
        workAddressButton.setVisibility(View.GONE);
        drawerActivity.resetToolbar();
        drawerActivity.setToolbarListener(this);
        drawerActivity.setTitleOnToolbar("");
        filterLayout.setVisibility(View.GONE);
        productFilterCard.setVisibility(View.VISIBLE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(drawerActivity);
        languageList.setLayoutManager(linearLayoutManager);
        languageAdapter = new SpeakingLanguageAdapter(drawerActivity, drawerActivity.currentTrip.getSpeakingLanguages(),
                selectedLanguages);
        languageList.setAdapter(languageAdapter);
        languageList.setNestedScrollingEnabled(false);
    }

    /**
     * Loads the selected type's map pin at the pin dimensions into the hidden carImageView,
     * caching every size on disk. Both listener methods return true, which tells Glide the result
     * was handled, so the bitmap becomes carIcon and the view keeps the placeholder. On failure,
     * carIcon is built from the bundled car drawable instead.
     */
    private void loadCarIcon(String imageUrl) {
        ImageLoader.with(drawerActivity.getApplicationContext())
                .asBitmap()
                .load(AppConstants.IMAGE_BASE_URL + imageUrl)
                .override(drawerActivity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                        drawerActivity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height))
                .placeholder(R.drawable.driver_car)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        carIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromVectorDrawable(drawerActivity,
                                R.drawable.driver_car));
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                                                   Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        carIcon = BitmapDescriptorFactory.fromBitmap(resource);
                        return true;
                    }
                }).into(carImageView);
    }

    /**
     * Sets price type 1 on every city type that has rental packages and 0 on the rest, clears
     * every selection, then selects one entry. type is the tapped index unless isFirst is true. In
     * that case the choice is the server default, or the middle entry for carType 0 (five types
     * gives index 2), or the middle rental entry for carType 1. Returns the number of types with
     * packages; fetchCityTypes uses it to hide the rental tab. An empty list returns 0 and changes
     * nothing.
     */
    private int selectVehicleType(int type, int carType, boolean isFirst) {
        int rentalVehicleCount = 0;
        int defaultVehicleIndex = -1;
        if (!cityTypes.isEmpty()) {
            int size = cityTypes.size();
            for (int i = 0; i < size; i++) {
                CityType vehicleType = cityTypes.get(i);
                if (vehicleType.getRentalTypes() != null && !vehicleType.getRentalTypes().isEmpty()) {
                    vehicleType.setVehiclePriceType(1);
                    rentalVehicleCount++;
                } else {
                    vehicleType.setVehiclePriceType(0);
                }
                vehicleType.isSelected = false;
                if (vehicleType.getTypeDetails().isDefaultSelected()) {
                    defaultVehicleIndex = i;
                }
            }
            if (isFirst) {
                if (defaultVehicleIndex != -1) {
                    type = defaultVehicleIndex;
                } else if (carType == 0) {
                    type = cityTypes.size() / 2;
                } else {
                    // Walks forward past entries without packages, and also past rentalIndex
                    // rental entries, since the decrement runs only for entries that have
                    // packages. Example: [plain, rental, rental, rental] gives rentalIndex 1.
                    // Index 0 is skipped as plain, index 1 uses up the count, and the loop stops
                    // at index 2.
                    int rentalIndex = rentalVehicleCount / 2;
                    type = 0;
                    while (cityTypes.get(type).getRentalTypes() == null || cityTypes.get(type).getRentalTypes().isEmpty()
                            || rentalIndex-- > 0) {
                        type++;
                    }
                }
            }
            cityTypes.get(type).isSelected = true;
            // onVehicleSelected also starts the fare estimate and the provider refresh for the
            // newly selected type.
            onVehicleSelected(type);
            vehicleTypeAdapter.setRentalType(carType == 1);
            CityType selectedVehicle = cityTypes.get(type);
            // The package-count badge shows a count only for a rental type on the rental tab;
            // otherwise it reads 0.
            if (selectedVehicle.getRentalTypes() != null && !selectedVehicle.getRentalTypes().isEmpty() && carType == 1) {
                rentCountText.setText(String.valueOf(selectedVehicle.getRentalTypes().size()));
            } else {
                rentCountText.setText("0");
            }
            vehicleTypeAdapter.notifyDataSetChanged();
        }
        return rentalVehicleCount;
    }

    /**
     * Asks the server for providers near the pickup and redraws the map from the reply. It does
     * nothing before a pickup exists or while no vehicle types are loaded. In booking mode the
     * query also carries the selected type, the payment mode and the applied gender, accessibility
     * and language filters. It runs from the poll handler, from vehicle selection and after
     * filters are applied.
     */
    private void fetchNearbyProviders() {
        if (drawerActivity.addressUtils.getPickupLatLng() != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
                jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
                jsonObject.put("latitude", String.valueOf(drawerActivity.addressUtils.getPickupLatLng().latitude));
                jsonObject.put("longitude", String.valueOf(drawerActivity.addressUtils.getPickupLatLng().longitude));
                // Outside booking mode the search goes out without type or filters.
                if (isBookingAddressVisible() && selectedCityType != null) {
                    jsonObject.put("service_type_id", selectedCityType.getId());
                    jsonObject.put("payment_mode", drawerActivity.currentTrip.getPaymentMode());
                    jsonObject.put("accessibility", new JSONArray(selectedAccessibility));
                    jsonObject.put("received_trip_from_gender", new JSONArray(selectedGenders));
                    jsonObject.put("provider_language", new JSONArray(selectedLanguages));
                }
                if (cityTypes.size() > 0) {
                    Call<ProviderDetailResponse> call = ApiClient.getClient().create(ApiService.class)
                            .getNearbyProviders(ApiClient.makeJSONRequestBody(jsonObject));
                    call.enqueue(new Callback<ProviderDetailResponse>() {
                        @Override
                        public void onResponse(Call<ProviderDetailResponse> call, Response<ProviderDetailResponse> response) {
                            if (ParseContent.getInstance().isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // A successful reply re-enables both the rental dialog's
                                    // button and ride now, and they stay enabled until a later
                                    // reply reports no providers.
                                    setRequestButtonEnabled(true);
                                    rideNowButton.setEnabled(true);
                                    rideNowButton.setAlpha(1f);
                                    // The first provider in the reply is the one used for the ETA.
                                    Provider nearestProvider = response.body().getProviders().get(0);
                                    if (needsDriverRoute) {
                                        fetchDriverEta(drawerActivity.addressUtils.getPickupLatLng(),
                                                new LatLng(nearestProvider.getProviderLocation().get(0),
                                                        nearestProvider.getProviderLocation().get(1)));
                                        needsDriverRoute = false;
                                    }
                                    // Wipes the whole map, then redraws pickup and destination
                                    // with isProvider true so the camera does not jump on every
                                    // poll. With a destination, this also re-requests the route
                                    // whose polyline the clear removed.
                                    googleMap.clear();
                                    providerMarkers.clear();
                                    updateMapMarkers(drawerActivity.addressUtils.getPickupLatLng(),
                                            drawerActivity.addressUtils.getDestinationLatLng(), true);
                                    // Socket listeners are removed while providers still holds the
                                    // old list, because unsubscribeAllProviders walks that list;
                                    // only then is the list replaced.
                                    unsubscribeAllProviders();
                                    providerMarkerMap.clear();
                                    providers.clear();
                                    providers.addAll(response.body().getProviders());
                                    addProviderMarkers();
                                } else {
                                    // With no providers, ride now is dimmed only when it reads the
                                    // ride-now text, so a scheduled ride can still be booked. The
                                    // ETA shows 0 minutes.
                                    googleMap.clear();
                                    providerMarkers.clear();
                                    setRequestButtonEnabled(false);
                                    if (drawerActivity.getResources().getString(R.string.text_ride_now).equals(rideNowButton.getText().toString())) {
                                        rideNowButton.setEnabled(false);
                                        rideNowButton.setAlpha(0.5f);
                                    }
                                    updateMapMarkers(drawerActivity.addressUtils.getPickupLatLng(),
                                            drawerActivity.addressUtils.getDestinationLatLng(), true);
                                    etaText.setText(drawerActivity.getResources().getString(R.string.text_eta) + " : " + "0" + " "
                                            + drawerActivity.getResources().getString(R.string.text_unit_min));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ProviderDetailResponse> call, Throwable t) {
                            AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while building or sending the request is logged, and this poll
                // round is skipped.
                AppLogger.handleException("MapFragmentApp", e);
            }
        }
    }

    /**
     * Loads the provider language list only while currentTrip holds none, so it is fetched once
     * and then reused. When a reply arrives, the language section is hidden if the list is still
     * empty.
     */
    private void loadSpeakingLanguages() {
        if (drawerActivity.currentTrip.getSpeakingLanguages().isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            Call<LanguageResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getLanguages(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<LanguageResponse>() {
                @Override
                public void onResponse(Call<LanguageResponse> call, Response<LanguageResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            drawerActivity.currentTrip.setSpeakingLanguages(response.body().getLanguages());
                            languageAdapter.notifyDataSetChanged();
                        }
                        languageSelectLayout.setVisibility(drawerActivity.currentTrip.getSpeakingLanguages().isEmpty()
                                ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<LanguageResponse> call, Throwable t) {
                    AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
                }
            });
        }
    }

    /**
     * Ties the request panel's sheet state to the rest of the screen. Collapsing while the
     * where-to bar is hidden leaves booking mode. Expanding pads the map and turns off clicks on
     * the floating shortcuts and the delivery link. The location button is enabled only while the
     * sheet is collapsed.
     */
    private void setupBottomSheet() {
        bottomSheet = BottomSheetBehavior.from(requestView);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (whereToLayout.getVisibility() == View.GONE) {
                        setBookingMode(false);
                    }
                    setMapPadding(false);
                    homeAddressButton.setClickable(true);
                    workAddressButton.setClickable(true);
                    addAddressButton.setClickable(true);
                    goRiderButton.setClickable(true);
                    deliveryText.setClickable(true);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    setMapPadding(true);
                    homeAddressButton.setClickable(false);
                    workAddressButton.setClickable(false);
                    addAddressButton.setClickable(false);
                    goRiderButton.setClickable(false);
                    deliveryText.setClickable(false);
                }
                myLocationButton.setEnabled(BottomSheetBehavior.STATE_COLLAPSED == newState);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Shrinks the floating buttons as the sheet rises. Offset 0 (collapsed) keeps
                // scale 1, offset 0.25 gives 0.75, and full expansion gives 0.
                float scale = 1f - slideOffset;
                addAddressButton.setScaleX(scale);
                addAddressButton.setScaleY(scale);
                goRiderButton.setScaleY(scale);
                homeAddressButton.setScaleX(scale);
                homeAddressButton.setScaleY(scale);
                workAddressButton.setScaleX(scale);
                workAddressButton.setScaleY(scale);
                myLocationButton.setScaleY(scale);
                myLocationButton.setScaleX(scale);
                deliveryText.setScaleY(scale);
            }
        });
    }

    /**
     * When the sheet is expanded, pads the map top and bottom by the distance from the sheet's top
     * edge to the bottom of the screen. For example, a 1920 px screen with the sheet starting at y
     * 1200 pads 720 px on each side. Collapsing resets all padding.
     */
    private void setMapPadding(boolean isBottomSheetExpanded) {
        if (isBottomSheetExpanded) {
            int[] location = new int[2];
            requestView.getLocationOnScreen(location);
            int padding = getResources().getDisplayMetrics().heightPixels - location[1];
            googleMap.setPadding(0, padding, 0, padding);
        } else {
            googleMap.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Booking mode is read from the address bar's visibility rather than from a flag, so any code
     * that shows or hides that bar changes the mode seen by the rest of the fragment.
     */
    private boolean isBookingAddressVisible() {
        return bookingAddressLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Moves the existing pickup marker, or creates one centred on the pickup with the
     * current-location icon. updateMapMarkers later replaces it with a marker using the user-pin
     * icon.
     */
    private void updatePickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.setPosition(drawerActivity.addressUtils.getPickupLatLng());
        } else {
            BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(
                    ResourcesCompat.getDrawable(drawerActivity.getResources(), R.drawable.current_location, null)));
            pickupMarker = googleMap.addMarker(new MarkerOptions().position(drawerActivity.addressUtils.getPickupLatLng())
                    .title(drawerActivity.getResources().getString(R.string.text_pick_up))
                    .icon(markerIcon).anchor(0.5F, 0.5F));
        }
    }

    /**
     * For each provider, listens on its socket channel and adds a rotated car marker at its
     * [latitude, longitude] pair, recording the marker in both the list and the id map.
     */
    private void addProviderMarkers() {
        for (Provider provider : providers) {
            subscribeProvider(provider.getId());
            List<Double> location = provider.getProviderLocation();
            Marker marker = addCarMarker(new LatLng(location.get(0), location.get(1)), (float) provider.getBearing(), provider.getId());
            providerMarkers.add(marker);
            providerMarkerMap.put(provider.getId(), marker);
        }
    }

    /**
     * Listens on a socket channel named by the provider id wrapped in single quotes, so id abc
     * becomes 'abc'; unsubscribeProvider builds the same name. The callback runs off the main
     * thread, parses the payload into ProviderLocation with Gson and hands the marker move to the
     * UI thread.
     */
    private void subscribeProvider(String providerId) {
        String channelName = String.format("'%s'", providerId);
        SocketManager.getInstance().getSocket().on(channelName, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args != null) {
                    JSONObject object = (JSONObject) args[0];
                    AppLogger.log("PROVIDER_LOCATION", object.toString());
                    final ProviderLocation providerLocation = ApiClient.getGson().fromJson(object.toString(), ProviderLocation.class);
                    drawerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = providerMarkerMap.get(providerLocation.getProviderId());
                            // Ignores updates with no location or with either coordinate exactly
                            // 0.0. A provider id missing from the map yields a null marker, which
                            // animateMarker ignores.
                            if (providerLocation.getLocation() != null && !providerLocation.getLocation().isEmpty()
                                    && providerLocation.getLocation().get(0) != 0.0
                                    && providerLocation.getLocation().get(1) != 0.0) {
                                animateMarker(marker, new LatLng(providerLocation.getLocation().get(0),
                                                providerLocation.getLocation().get(1)), new LatLngEvaluator.LinearLatLngEvaluator(),
                                        (float) providerLocation.getBearing());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Glides a marker from its current spot to the new position over three seconds, handing a
     * linear fraction to the evaluator. With the linear evaluator, the marker is halfway at 1.5 s.
     * The rotation jumps straight to the new bearing, and a null marker does nothing.
     */
    private void animateMarker(final Marker marker, LatLng finalPosition, final LatLngEvaluator latLngEvaluator,
                               final float bearing) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(finalPosition.latitude, finalPosition.longitude);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float fraction = animation.getAnimatedFraction();
                        LatLng newPosition = latLngEvaluator.evaluate(fraction, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                        marker.setRotation(bearing);
                    } catch (Exception e) {
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Must run before providers is replaced, because it removes listeners only for the ids
     * currently in that list.
     */
    private void unsubscribeAllProviders() {
        for (Provider provider : providers) {
            unsubscribeProvider(provider.getId());
        }
    }

    private void unsubscribeProvider(String id) {
        String channelName = String.format("'%s'", id);
        SocketManager.getInstance().getSocket().off(channelName);
    }

    /**
     * Outside booking mode, every provider shows the generic car drawable. In booking mode it
     * shows the selected type's pin, or whatever carImageView displays while that pin has not yet
     * loaded.
     */
    private Marker addCarMarker(LatLng location, float bearing, String markerIdentifier) {

        MarkerOptions options = new MarkerOptions()
                .position(location).rotation(bearing);
        Marker marker = googleMap.addMarker(options);

        if (!isBookingAddressVisible()) {
            Drawable carDrawable = AppCompatResources.getDrawable(drawerActivity, R.drawable.driver_car);
            Bitmap carBitmap = AppUtils.drawableToBitmap(carDrawable);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(carBitmap));
        } else {
            BitmapDescriptor icon = carIcon;
            if (icon == null) {
                Drawable drawable = carImageView.getDrawable();
                Bitmap bitmap = AppUtils.drawableToBitmap(drawable);
                icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            }
            marker.setIcon(icon);
        }
        return marker;
    }

    /**
     * Redraws the pickup and destination markers and rebuilds mapMarkers. isProvider true marks a
     * redraw from a provider poll, which leaves the camera alone. With a destination, the route is
     * requested again and, outside polls, the camera fits all markers. Without one, the camera
     * returns to the pickup at zoom 15.
     */
    private void updateMapMarkers(LatLng pickupLatLng, LatLng destLatLng, boolean isProvider) {
        mapMarkers.clear();
        if (pickupLatLng != null) {
            if (pickupMarker != null) {
                pickupMarker.remove();
            }
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(
                    ResourcesCompat.getDrawable(drawerActivity.getResources(), R.drawable.user_pin, null)));
            pickupMarker = googleMap.addMarker(new MarkerOptions().position(pickupLatLng)
                    .title(drawerActivity.getResources().getString(R.string.text_pick_up)).icon(icon).anchor(0.5f, 0.5f));
            mapMarkers.add(pickupMarker);
        }
        if (destLatLng != null) {
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(AppUtils.getBitmapFromVectorDrawable(drawerActivity,
                    R.drawable.destination_pin));
            destinationMarker = googleMap.addMarker(new MarkerOptions().position(destLatLng)
                    .title(drawerActivity.getResources().getString(R.string.text_destination)).icon(icon).anchor(0.5f, 0.5f));
            mapMarkers.add(destinationMarker);
            // Provider markers join the bounds only when a destination exists, so the fitted view
            // shows pickup, destination and nearby cars together.
            mapMarkers.addAll(providerMarkers);
            if (!isProvider) {
                // A camera-fit failure is logged and does not stop the route request below.
                try {
                    fitMapBounds(true, mapMarkers);
                } catch (Exception e) {
                    AppLogger.handleException("tripFragment", e);
                }
            }
            // The route reply arrives in onRouteReady, which replaces the polyline.
            routeHelper.getDirections(pickupLatLng, destLatLng, drawerActivity.preferenceHelper.getGoogleDirectionKey());
        } else {
            if (destinationMarker != null) {
                destinationMarker.remove();
            }
            if (!isProvider) {
                googleMap.setPadding(0, 0, 0, 0);
                cameraPosition = new CameraPosition.Builder().target(drawerActivity.addressUtils.getPickupLatLng()).zoom(15)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }
    }

    /**
     * Builds bounds around every marker and moves or animates the camera to them, with map_bound
     * as the inset, after setting top and bottom map padding from dimensions. An empty list makes
     * LatLngBounds.Builder.build throw, and the caller catches that.
     */
    private void fitMapBounds(boolean isAnimate, ArrayList<Marker> mapMarkers) {
        googleMap.setPadding(0, 0, 0, 0);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0, size = mapMarkers.size(); i < size; i++) {
            builder.include(mapMarkers.get(i).getPosition());
        }
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),
                (int) drawerActivity.getResources().getDimension(R.dimen.map_bound));
        googleMap.setPadding(0, (int) drawerActivity.getResources().getDimension(R.dimen.map_padding_top), 0,
                (int) drawerActivity.getResources().getDimension(R.dimen.map_padding_bottom));
        if (isAnimate) {
            googleMap.animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Switches the panel between tabs. 0 shows the fare estimate and ride-now row; 1 shows rental
     * packages and the select-rent button; any other value shows the rental layout with the promo
     * tab highlighted. The highlighted tab gets black text and the others get the label colour.
     */
    private void updatePriceTabs(int type) {
        switch (type) {
            case 0:
                fareEstimateLayout.setVisibility(View.VISIBLE);
                rentPackagesLayout.setVisibility(View.GONE);
                rideNowLayout.setVisibility(View.VISIBLE);
                selectRentButton.setVisibility(View.GONE);
                vehicleNowText.setTextColor(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_black, null));
                vehicleRentalText.setTextColor(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_app_label, null));
                promoText.setTextColor(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_app_label, null));
                break;
            case 1:
                fareEstimateLayout.setVisibility(View.GONE);
                rentPackagesLayout.setVisibility(View.VISIBLE);
                rideNowLayout.setVisibility(View.GONE);
                selectRentButton.setVisibility(View.VISIBLE);
                vehicleNowText.setTextColor(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_app_label, null));
                vehicleRentalText.setTextColor(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_black, null));
                promoText.setTextColor(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_app_label, null));
                break;
            default:
                fareEstimateLayout.setVisibility(View.GONE);
                rentPackagesLayout.setVisibility(View.VISIBLE);
                rideNowLayout.setVisibility(View.GONE);
                selectRentButton.setVisibility(View.VISIBLE);
                vehicleNowText.setTextColor(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_app_label, null));
                vehicleRentalText.setTextColor(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_app_label, null));
                promoText.setTextColor(ResourcesCompat.getColor(drawerActivity.getResources(), R.color.color_black, null));
                break;
        }
    }

    /**
     * Runs after onCreateView has bound the views. The map view must get onCreate before
     * getMapAsync, and the vehicle list and receiver filter are built here, before any network
     * reply or onStart uses them. Every clickable view routes to onClick. The saved-address
     * request at the end fills the home and work shortcuts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEtaVisible(drawerActivity.preferenceHelper.isShowEta());

        drawerActivity.setToolbarBackground(false, android.R.color.transparent, 0);

        drawerActivity.setTitleOnToolbar("");
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        setupBottomSheet();
        loadSpeakingLanguages();
        setupViews();
        setupVehicleList();
        setupReceiverFilter();
        createPollHandler();
        myLocationButton.setOnClickListener(this);
        calendar = Calendar.getInstance();
        mapMarkers = new ArrayList<>();
        providerMarkers = new ArrayList<>();
        providers = new ArrayList<>();
        whereToCard.setOnClickListener(this);
        rideNowButton.setOnClickListener(this);
        rideLaterIcon.setOnClickListener(this);
        fareEstimateLayout.setOnClickListener(this);
        addPaymentLinearLayout.setOnClickListener(this);
        homeAddressButton.setOnClickListener(this);
        workAddressButton.setOnClickListener(this);
        goRiderButton.setOnClickListener(this);
        addAddressButton.setOnClickListener(this);
        cancelFilterButton.setOnClickListener(this);
        applyFilterButton.setOnClickListener(this);
        vehicleRentalText.setOnClickListener(this);
        promoText.setOnClickListener(this);
        vehicleNowText.setOnClickListener(this);
        // routeHelper delivers its routes to onRouteReady.
        routeHelper = new DirectionsHelper(drawerActivity, this);
        selectRentButton.setOnClickListener(this);
        promoButton.setOnClickListener(this);
        // The delivery link is offered only when the app's package name equals one fixed value.
        if (drawerActivity.getPackageName().equals("com.elluminatiinc.eber")) {
            deliveryText.setVisibility(View.VISIBLE);
            deliveryText.setOnClickListener(this);
        } else {
            deliveryText.setVisibility(View.GONE);
        }
        // Requests location permission when it is not yet granted.
        if (!AppUtils.hasLocationPermission(drawerActivity)) {
            drawerActivity.locationHelper.requestLocationPermission(drawerActivity);
        }
        // Attached to the root view in onResume, where the view is made focusable so it receives
        // key events.
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK
                        && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && isBookingAddressVisible()) {
                    setBookingMode(false);
                    return true;
                }
                return false;
            }
        };
        loadSavedAddresses();
    }

    /**
     * Handles the destination search started with request code 1002. Shortcuts are refreshed from
     * the stored addresses on every return, and result code 1 rebuilds the route and enters
     * booking mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            updateAddressShortcuts();
            if (resultCode == 1) {
                refreshRoute();
            }
        }
    }

    /**
     * Single click dispatcher for every view whose listener is this fragment, including the
     * toolbar filter icon set in setBookingMode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCheckOurDelivery:
                openPromotions();
                break;
            case R.id.ivBtnPromo:
            case R.id.allpromo:
                // updatePromoLabel sets promoButton's tag to true while a promo is applied, so a
                // tap then removes it; otherwise the entry dialog opens.
                boolean isRemovePromo = false;
                if (promoButton.getTag() != null) {
                    isRemovePromo = (boolean) promoButton.getTag();
                }
                if (isRemovePromo) {
                    updatePromoLabel(false);
                } else {
                    showPromoDialog();
                }
                break;
            case R.id.btnSelectRent:
                showRentalPackages((ArrayList) selectedCityType.getRentalTypes());
                break;
            case R.id.ivTargetLocation:
                // In booking mode with the sheet expanded, the location button leaves booking mode
                // instead of recentring.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && isBookingAddressVisible()) {
                    setBookingMode(false);
                } else {
                    // Recentring happens whether the location-setting check succeeds or the user
                    // cancels it.
                    drawerActivity.locationHelper.checkLocationSetting(drawerActivity, 32, new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object result) {
                            moveToCurrentLocation(true);
                        }
                    }, new NavigationHelper.NavigationCallback() {
                        @Override
                        public void onCancel() {
                            moveToCurrentLocation(true);
                        }
                    });
                }
                break;
            case R.id.gorider:
                // Needs either a pickup address or a pickup LatLng; with neither, only a toast is
                // shown.
                if (TextUtils.isEmpty(drawerActivity.addressUtils.getPickupAddress())
                        && drawerActivity.addressUtils.getPickupLatLng() == null) {
                    AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_plz_select_pic_up_add),
                            drawerActivity);
                } else {
                    drawerActivity.addressUtils.setTrimmedDestinationAddress(drawerActivity.addressUtils.getTrimmedWorkAddress());
                    drawerActivity.addressUtils.setDestinationAddress(drawerActivity.addressUtils.clearDestination());
                    drawerActivity.addressUtils.clearDestination();
                    refreshRoute();
                }
                break;
            case R.id.llWorkAddress:
                selectSavedAddress(false);
                break;
            case R.id.btnRideNow:
                // requestInProgress stops a quick double tap from sending two trip requests.
                if (!requestInProgress) {
                    requestInProgress = true;
                    onRideNowClicked();
                }
                break;
            case R.id.llHomeAddress:
                selectSavedAddress(true);
                break;
            case R.id.llFareEstimate:
                onFareEstimateClicked();
                break;
            case R.id.ivRideLater:
                openDatePicker();
                break;
            case R.id.llAddAddress:
            case R.id.cardWhereTo:
                // The destination search opens only after the location check succeeds; a cancel
                // only recentres.
                drawerActivity.locationHelper.checkLocationSetting(drawerActivity, 32, new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object result) {
                        moveToCurrentLocation(true);
                        openDestinationSearch();
                    }
                }, new NavigationHelper.NavigationCallback() {
                    @Override
                    public void onCancel() {
                        moveToCurrentLocation(true);
                    }
                });
                break;
            case R.id.llAddPayment:
                // With no payment method enabled in preferences, the tap does nothing. With a
                // promo applied, a confirmation comes first, because changing the mode in
                // openPaymentSelector calls updatePromoLabel(false), which drops the promo.
                if (drawerActivity.preferenceHelper.getPaymentCardAvailable() == 0 &&
                        drawerActivity.preferenceHelper.getPaymentCashAvailable() == 0 &&
                        drawerActivity.preferenceHelper.getPaymentMpesaAvailable() == 0 &&
                        drawerActivity.preferenceHelper.getPaymentPaypalAvailable() == 0) {
                    return;
                }
                boolean isFare = false;
                if (promoButton.getTag() != null) {
                    isFare = (boolean) promoButton.getTag();
                }
                if (isFare) {
                    showRemovePromoDialog();
                } else {
                    openPaymentSelector();
                }
                break;
            case R.id.ivToolbarIcon:
            case R.id.btnCancel:
                toggleFilterPanel();
                break;
            case R.id.btnApplyFilter:
                // Filters are saved before the fetch, so the provider query reads the new lists.
                applyFilters();
                fetchNearbyProviders();
                break;
            case R.id.tvEberNow:
                // Switching tabs sets the shared price type, updates the tab views and picks a
                // default vehicle the same way as on first load.
                CurrentTrip.getInstance().setVehiclePriceType(0);
                updatePriceTabs(CurrentTrip.getInstance().getVehiclePriceType());
                selectVehicleType(0, CurrentTrip.getInstance().getVehiclePriceType(), true);
                break;
            case R.id.tvEberRental:
                CurrentTrip.getInstance().setVehiclePriceType(1);
                updatePriceTabs(CurrentTrip.getInstance().getVehiclePriceType());
                selectVehicleType(0, CurrentTrip.getInstance().getVehiclePriceType(), true);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the filter panel. On opening, every checkbox is cleared and then re-ticked from the
     * applied lists, so changes made without pressing apply are discarded. Language items whose
     * ids are in selectedLanguages are marked selected on the shared language list.
     */
    private void toggleFilterPanel() {
        filterLayout.setVisibility(filterLayout.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
        if (filterLayout.getVisibility() == View.VISIBLE) {
            maleCheck.setChecked(false);
            femaleCheck.setChecked(false);
            hotspotCheck.setChecked(false);
            babySeatCheck.setChecked(false);
            handicapCheck.setChecked(false);

            for (String gender : selectedGenders) {
                if (TextUtils.equals("male", gender)) {
                    maleCheck.setChecked(true);
                }
                if (TextUtils.equals("female", gender)) {
                    femaleCheck.setChecked(true);
                }
            }
            for (String access : selectedAccessibility) {
                if (TextUtils.equals("baby_seat", access)) {
                    babySeatCheck.setChecked(true);
                }
                if (TextUtils.equals("hotspot", access)) {
                    hotspotCheck.setChecked(true);
                }
                if (TextUtils.equals("handicap", access)) {
                    handicapCheck.setChecked(true);
                }
            }
            for (String lang : selectedLanguages) {
                for (Language item : drawerActivity.currentTrip.getSpeakingLanguages()) {
                    if (TextUtils.equals(lang, item.getId())) {
                        item.setSelected(true);
                    }
                }
            }
            languageAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Rebuilds the three applied filter lists from the checkboxes and the language items' selected
     * state, then closes the panel. The lists are changed in place because the language adapter
     * holds selectedLanguages.
     */
    private void applyFilters() {
        selectedGenders.clear();
        selectedAccessibility.clear();
        selectedLanguages.clear();
        if (maleCheck.isChecked()) {
            selectedGenders.add("male");
        }
        if (femaleCheck.isChecked()) {
            selectedGenders.add("female");
        }
        if (handicapCheck.isChecked()) {
            selectedAccessibility.add("handicap");
        }
        if (hotspotCheck.isChecked()) {
            selectedAccessibility.add("hotspot");
        }
        if (babySeatCheck.isChecked()) {
            selectedAccessibility.add("baby_seat");
        }

        for (Language l : drawerActivity.currentTrip.getSpeakingLanguages()) {
            if (l.isSelected()) {
                selectedLanguages.add(l.getId());
            }
        }
        filterLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches the user's saved home and work addresses behind a blocking progress dialog. On
     * success both are cleared and stored again in AddressUtils. Coordinates, given as [latitude,
     * longitude], are read only when the address text is non-empty, and then the shortcut buttons
     * are refreshed.
     */
    private void loadSavedAddresses() {
        AppUtils.showCustomProgressDialog(drawerActivity, "", false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", drawerActivity.preferenceHelper.getUserId());
            object.put("token", drawerActivity.preferenceHelper.getSessionToken());
            Call<SaveAddressResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getSavedAddresses(ApiClient.makeJSONRequestBody(object));
            call.enqueue(new Callback<SaveAddressResponse>() {
                @Override
                public void onResponse(Call<SaveAddressResponse> call, Response<SaveAddressResponse> response) {
                    AppUtils.hideCustomProgressDialog();
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            AddressUtils addressUtils = AddressUtils.getInstance();
                            addressUtils.clearHomeAddress();
                            addressUtils.clearWorkAddress();
                            addressUtils.setHomeAddress(response.body().getUserAddress().getHomeAddress());
                            if (!TextUtils.isEmpty(addressUtils.getHomeAddress())) {
                                addressUtils.setTrimmedHomeAddress(AppUtils.trimString(addressUtils.getHomeAddress()));
                                addressUtils.setHomeLatitude(response.body().getUserAddress().getHomeLocation().get(0));
                                addressUtils.setHomeLongitude(response.body().getUserAddress().getHomeLocation().get(1));
                            }
                            addressUtils.setWorkAddress(response.body().getUserAddress().getWorkAddress());
                            if (!TextUtils.isEmpty(addressUtils.getWorkAddress())) {
                                addressUtils.setTrimmedWorkAddress(AppUtils.trimString(addressUtils.getWorkAddress()));
                                addressUtils.setWorkLatitude(response.body().getUserAddress().getWorkLocation().get(0));
                                addressUtils.setWorkLongitude(response.body().getUserAddress().getWorkLocation().get(1));
                            }
                            updateAddressShortcuts();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SaveAddressResponse> call, Throwable t) {
                    AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
                    AppUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("DestinationSelectionActivity", e);
        }
    }

    /**
     * Shows the home and work buttons only when those addresses exist, the add-address button
     * unless both exist, and goRiderButton always.
     */
    @SuppressLint("RestrictedApi")
    private void updateAddressShortcuts() {

        if (TextUtils.isEmpty(drawerActivity.addressUtils.getHomeAddress())) {
            homeAddressButton.setVisibility(View.GONE);
        } else {
            showViewAnimated(homeAddressButton);
        }
        if (TextUtils.isEmpty(drawerActivity.addressUtils.getWorkAddress())) {
            workAddressButton.setVisibility(View.GONE);
        } else {
            showViewAnimated(workAddressButton);
        }
        if (!TextUtils.isEmpty(drawerActivity.addressUtils.getWorkAddress())
                && !TextUtils.isEmpty(drawerActivity.addressUtils.getHomeAddress())) {
            addAddressButton.setVisibility(View.GONE);
        } else {
            showViewAnimated(addAddressButton);
        }
        showViewAnimated(goRiderButton);
    }

    /**
     * Animates in only views that are GONE, scaling from 0 to full size about their centre over
     * 500 ms. Repeated calls therefore leave visible buttons alone.
     */
    private void showViewAnimated(View view) {
        if (view.getVisibility() == View.GONE) {
            ScaleAnimation anim = new ScaleAnimation(0f, 1.0f, 0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            view.startAnimation(anim);
            view.requestLayout();
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates cityTypes and its adapter in a horizontal list. A tap selects that type on the
     * current price tab, and a long press opens its description. Positions below 0
     * (RecyclerView.NO_POSITION, for rows without a binding) are ignored.
     */
    private void setupVehicleList() {
        cityTypes = new ArrayList<>();
        vehicleTypeAdapter = new VehicleTypeAdapter(drawerActivity, cityTypes);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(drawerActivity);
        linearlayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        vehicleTypeList.setLayoutManager(linearlayoutmanager);
        vehicleTypeList.addOnItemTouchListener(new MapFragment.RecyclerTouchListener(drawerActivity, vehicleTypeList,
                new RecyclerClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (position >= 0) {
                            selectVehicleType(position, CurrentTrip.getInstance().getVehiclePriceType(), false);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        if (position >= 0) {
                            showVehicleTypeDialog(position);
                        }
                    }
                }));
        vehicleTypeList.setAdapter(vehicleTypeAdapter);
    }

    /**
     * Shows a non-cancelable dialog with the type's name, description and image, loaded at 200×200
     * with the ellipse drawable on error. Only its close button dismisses it.
     */
    private void showVehicleTypeDialog(int position) {
        Dialog dialog = new Dialog(this.drawerActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_type_descreption);
        TextView description = (TextView) dialog.findViewById(R.id.tvDialogMessage);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.tvDialogLabel);
        ImageView typeImage = (ImageView) dialog.findViewById(R.id.ivType);
        dialog.findViewById(R.id.btnClosed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtTitle.setText(cityTypes.get(position).getTypeDetails().getTypename());
        description.setText(cityTypes.get(position).getTypeDetails().getDescription());

        ImageLoader.with(drawerActivity).load(AppConstants.IMAGE_BASE_URL + cityTypes.get(position).getTypeDetails().getTypeImageUrl())
                .override(200, 200)
                .error(R.drawable.ellipse).into(typeImage);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Clears requestInProgress so ride now works again if the user backs out. The title shows an
     * up arrow and the multiplier, so 1.5 reads "↑1.5x". Confirming either shows the schedule
     * label or continues through requestFixedRate(false).
     */
    private void showSurgeDialog(double multiplier, final boolean isScheduled) {
        requestInProgress = false;
        new ConfirmDialog(drawerActivity, drawerActivity.getResources().getString(R.string.text_surge_pricing) +
                "\n" + '\u2191' + multiplier + "x",
                drawerActivity.getResources().getString(R.string.msg_surge_pricing),
                drawerActivity.getResources().getString(R.string.text_confirm),
                drawerActivity.getResources().getString(R.string.text_cancel)) {

            @Override
            public void onClickLeftButton() {
                dismiss();
            }

            @Override
            public void onClickRightButton() {
                dismiss();
                if (isScheduled) {
                    setScheduleLabel(true);
                } else {
                    requestFixedRate(false);
                }
            }
        }.show();
    }

    /**
     * Posts distance, time, type and both endpoints, with the surge state for now, to the estimate
     * endpoint. On success it stores the fare, distance, time and trip type in CurrentTrip and
     * shows the fare in the trip currency. The caller's progress dialog is hidden on any parsed
     * reply or failure. A missing pickup or destination throws while the request is built; that is
     * logged and nothing is sent.
     */
    private void requestEstimate(double distance, double time, String serviceId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            jsonObject.put("distance", distance);
            jsonObject.put("time", time);
            jsonObject.put("service_type_id", serviceId);
            SurgeResult surgeResult = computeSurge(selectedCityType.getSurgeHours(),
                    drawerActivity.currentTrip.getServerTime(), drawerActivity.currentTrip.getCityTimeZone(), false, 0);
            jsonObject.put("is_surge_hours", surgeResult.getIsSurge());
            jsonObject.put("surge_multiplier", surgeResult.getSurgeMultiplier());
            jsonObject.put("pickup_latitude", String.valueOf(drawerActivity.addressUtils.getPickupLatLng().latitude));
            jsonObject.put("pickup_longitude", String.valueOf(drawerActivity.addressUtils.getPickupLatLng().longitude));
            jsonObject.put("destination_latitude", String.valueOf(drawerActivity.addressUtils.getDestinationLatLng().latitude));
            jsonObject.put("destination_longitude", String.valueOf(drawerActivity.addressUtils.getDestinationLatLng().longitude));
            Call<ETAResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getETAForTrip(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<ETAResponse>() {
                @Override
                public void onResponse(Call<ETAResponse> call, Response<ETAResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        ETAResponse res = response.body();
                        if (res.isSuccess()) {
                            CurrentTrip currentTrip = CurrentTrip.getInstance();
                            currentTrip.setEstimatedFareTotal(res.getEstimatedFare());
                            currentTrip.setEstimatedFareDistance(Double.valueOf(res.getDistance()));
                            currentTrip.setEstimatedFareTime((int) res.getTime());
                            currentTrip.setTripType(Integer.valueOf(res.getTripType()));
                            NumberFormat format = drawerActivity.currencyHelper
                                    .getCurrencyFormat(CurrentTrip.getInstance().getCurrencyCode());
                            fareEstimateText.setText(format.format(res.getEstimatedFare()));
                        }
                        AppUtils.hideCustomProgressDialog();

                    }
                }

                @Override
                public void onFailure(Call<ETAResponse> call, Throwable t) {
                    AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
                    AppUtils.hideCustomProgressDialog();
                }
            });
        } catch (Exception e) {
            AppLogger.handleException("MapFragmentApp", e);
        }
    }

    /**
     * Decides whether surge pricing applies at a moment, and at what multiplier. The moment is
     * selectedLaterTime for a scheduled trip, otherwise the server time shifted by the city zone's
     * offset. Its weekday becomes 0 for Sunday through 6 for Saturday. For the matching SurgeTime
     * entry: surge off ends the search; surge on with no windows moves on; a moment strictly
     * inside an HH:mm window takes that window's multiplier. Reads selectedCityType for the
     * rich-area multiplier. A null list returns a fresh SurgeResult untouched.
     */
    private SurgeResult computeSurge(List<SurgeTime> surgeTimes, String serverTime,
                                     String timezone, boolean isLater, long selectedLaterTime) {
        SurgeResult surgeResult = new SurgeResult();
        if (surgeTimes != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                if (isLater) {
                    AppLogger.log("SCHEDULE_TIME_MILLI", selectedLaterTime + "");
                    calendar.setTimeInMillis(selectedLaterTime);
                } else {
                    // The 'Z' is matched as literal text, so the string is parsed in the device's
                    // default time zone; the city zone's offset at that instant is then added.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" +
                            ".SSS'Z'", Locale.US);
                    Date serverLocalDate = sdf.parse(serverTime);
                    AppLogger.log("SERVER_DATE", serverLocalDate.toString());
                    TimeZone cityTimeZone = TimeZone.getTimeZone(timezone);
                    long cityTimeMillis = serverLocalDate.getTime() + cityTimeZone.getOffset(serverLocalDate.getTime());
                    calendar.setTimeInMillis(cityTimeMillis);
                }
                AppLogger.log("DAY_OF_WEEK", calendar.get(Calendar.DAY_OF_WEEK) + "");
                AppLogger.log("SERVER_DATE_TIME_ZONE", calendar.getTime() + "");

                boolean isApply = false;
                // Calendar counts Sunday as 1, so subtracting 1 gives 0 to 6; a Wednesday gives 3.
                int serviceDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;

                for (SurgeTime surgeDay : surgeTimes) {
                    AppLogger.log("SURGE_DAY", surgeDay.getDay() + "");

                    if (surgeDay.getDay() == serviceDay) {
                        if (surgeDay.isSurge()) {
                            if (surgeDay.getDayTime().isEmpty()) {
                                isApply = false;
                                continue;
                            }
                            for (DayTime time : surgeDay.getDayTime()) {

                                String[] st = time.getStartTime().split(":");
                                String[] et = time.getEndTime().split(":");

                                // Each window is placed on the same date as the moment. For
                                // example, "08:00" to "10:00" with a moment at 09:15 applies,
                                // while exactly 08:00 or 10:00 does not, since both bounds are
                                // exclusive.
                                Calendar startTime = Calendar.getInstance();
                                startTime.setTimeInMillis(calendar.getTimeInMillis());
                                startTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(st[0]));
                                startTime.set(Calendar.MINUTE, Integer.valueOf(st[1]));
                                startTime.set(Calendar.SECOND, 0);

                                Calendar endTime = Calendar.getInstance();
                                endTime.setTimeInMillis(calendar.getTimeInMillis());
                                endTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(et[0]));
                                endTime.set(Calendar.MINUTE, Integer.valueOf(et[1]));
                                endTime.set(Calendar.SECOND, 0);
                                AppLogger.log("START_TIME", "" + startTime.getTime());
                                AppLogger.log("END_TIME", "" + endTime.getTime());

                                if (calendar.after(startTime) && calendar.before(endTime)) {
                                    surgeResult.setSurgeMultiplier(time.getMultiplier());
                                    isApply = true;
                                    break;
                                } else {
                                    isApply = false;
                                }
                            }
                        } else {
                            isApply = false;
                            break;
                        }
                    }
                }
                // The rich-area multiplier wins when it is larger: a window of 1.5 and a rich-area
                // value of 2.0 give 2.0. Surge is flagged only for a multiplier that is above 0
                // and not 1.
                if (isApply) {
                    surgeResult.setSurgeMultiplier(selectedCityType.getRichAreaSurgeMultiplier() >
                            surgeResult.getSurgeMultiplier() ? selectedCityType.getRichAreaSurgeMultiplier() :
                            surgeResult.getSurgeMultiplier());
                    surgeResult.setIsSurge(
                            surgeResult.getSurgeMultiplier() != 1d && surgeResult.getSurgeMultiplier() > 0d ?
                                    1 : 0);
                } else {
                    // Outside any window, a rich-area multiplier other than 1 and above 0 still
                    // counts as surge on its own.
                    if (selectedCityType.getRichAreaSurgeMultiplier() != 1d && selectedCityType.getRichAreaSurgeMultiplier() > 0d) {
                        surgeResult.setSurgeMultiplier(selectedCityType.getRichAreaSurgeMultiplier());
                        surgeResult.setIsSurge(1);
                    } else {
                        surgeResult.setIsSurge(0);
                    }
                }
                // Trip types 11, 12 and 13 never report surge, although the multiplier stays set.
                if (CurrentTrip.getInstance().getTripType() == 11
                        || CurrentTrip.getInstance().getTripType() == 13
                        || CurrentTrip.getInstance().getTripType() == 12) {
                    surgeResult.setIsSurge(0);
                }
                AppLogger.log("surgeResult", "SurgeMultiplier=" + surgeResult.getSurgeMultiplier());
                AppLogger.log("surgeResult", "IsSurge=" + surgeResult.getIsSurge());
            } catch (ParseException e) {
                // Only the server-time parse can throw here, and it runs before any field is set,
                // so a bad time string returns the default result.
                AppLogger.handleException(MapFragment.class.getName(), e);
            }
        }
        return surgeResult;
    }

    /**
     * Makes the type at pos the selected one, starts loading its map pin and resets the fare text.
     * With a destination, it re-prices using the last route distance and duration. In booking mode
     * it asks for a fresh driver ETA. It always refreshes providers, so the markers and
     * availability match the new type.
     */
    private void onVehicleSelected(int pos) {
        if (cityTypes.size() > 0) {
            selectedCityType = cityTypes.get(pos);
            loadCarIcon(selectedCityType.getTypeDetails().getMapPinImageUrl());
            fareEstimateText.setText("--");
            if (!TextUtils.isEmpty(drawerActivity.addressUtils.getDestinationAddress())) {
                AppUtils.showCustomProgressDialog(drawerActivity, "", false, null);
                requestEstimate(tripDistance, tripDuration, selectedCityType.getId());
            }
            if (isBookingAddressVisible()) {
                needsDriverRoute = true;
            }
            fetchNearbyProviders();
        }
    }

    /**
     * Covers the three local broadcasts that RequestReceiver handles: provider accepted, no
     * provider found and new corporate request. The receiver is registered in onStart and removed
     * in onStop.
     */
    private void setupReceiverFilter() {
        rideStatusFilter = new IntentFilter();
        rideStatusFilter.addAction("eber.client.ACCEPTED");
        rideStatusFilter.addAction("eber.client.NO_PROVIDER_FOUND");
        rideStatusFilter.addAction("eber.client.ACTION_NEW_CORPORATE_REQUEST");
        requestReceiver = new RequestReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(drawerActivity);
    }

    /**
     * Must be called on the main thread, since the handler binds to the looper of the thread that
     * creates it.
     */
    private void createPollHandler() {
        pollHandler = new PollHandler(this);
    }

    /**
     * Chooses a path from the payment label and the button label. An unset payment mode (the label
     * still reads "pay by") stops with a toast. A ride-now label checks surge for the current
     * time, detouring through the surge dialog if needed, then calls requestFixedRate(false). Any
     * other label means a scheduled ride and calls requestFixedRate(true).
     */
    private void onRideNowClicked() {
        if (paymentTypeText.getText().toString().equals(drawerActivity.getResources().getString(R.string.text_pay_by))) {
            AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_please_select_payment_mode), drawerActivity);
            requestInProgress = false;
        } else if (drawerActivity.getResources().getString(R.string.text_ride_now).equals(rideNowButton.getText().toString())) {
            SurgeResult surgeResult = computeSurge(selectedCityType.getSurgeHours(), drawerActivity.currentTrip.getServerTime(),
                    drawerActivity.currentTrip.getCityTimeZone(), false, 0);
            if (surgeResult.getIsSurge() == 1) {
                showSurgeDialog(surgeResult.getSurgeMultiplier(), false);
            } else {
                requestFixedRate(false);
            }
        } else {
            requestFixedRate(true);
        }
    }

    /**
     * Lists the selected type's rental packages in a dialog. Renting needs a selected row (-1
     * means none) and sends that package's id; the destination goes along only when one is set.
     * The dialog's rent button starts enabled or dimmed to match ride now.
     */
    private void showRentalPackages(final ArrayList<CityTypeRental> rentalPackages) {
        rentalDialog = new Dialog(drawerActivity);
        rentalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rentalDialog.setContentView(R.layout.dialog_rental_packages);
        RecyclerView rentalRecyclerView = (RecyclerView) rentalDialog.findViewById(R.id.rcvRentalPackages);
        final RentalPackageAdapter rentalPackageAdapter = new RentalPackageAdapter(rentalPackages);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(rentalDialog.getContext());
        rentalRecyclerView.setLayoutManager(linearlayoutmanager);
        rentalRecyclerView.setAdapter(rentalPackageAdapter);
        rentalDialog.findViewById(R.id.btnRentNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rentalPackageAdapter.getSelectedPosition() == -1) {
                    AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_plz_select_package), drawerActivity);
                } else {
                    rentalDialog.dismiss();
                    requestRentalTrip(!TextUtils.isEmpty(drawerActivity.addressUtils
                            .getDestinationAddress()), false,
                            rentalPackages.get(rentalPackageAdapter.getSelectedPosition()).getId());
                }
            }
        });
        rentalDialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rentalDialog.dismiss();
            }
        });
        WindowManager.LayoutParams lp = rentalDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        rentalDialog.getWindow().setAttributes(lp);
        rentalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rentalDialog.show();
        setRequestButtonEnabled(rideNowButton.isEnabled());
    }

    /**
     * Combines the stored date with the chosen hour and minute, appends the time to the label text
     * and stores scheduledTimeMillis. It then checks surge for that moment: surge asks for
     * confirmation before the label changes, and otherwise the schedule label shows at once.
     */
    private void onTimeSelected(TimePicker timePicker, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(new Date(scheduledDateMillis));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.setTimeZone(TimeZone.getTimeZone(drawerActivity.currentTrip.getCityTimeZone()));
        scheduledTimeText = scheduledTimeText + " at " + drawerActivity.parseContent.timeFormat.format(calendar.getTime());
        scheduledTimeMillis = calendar.getTimeInMillis();
        SurgeResult surgeResult = computeSurge(selectedCityType.getSurgeHours(), drawerActivity.currentTrip.getServerTime(),
                drawerActivity.currentTrip.getCityTimeZone(), true, scheduledTimeMillis);
        if (surgeResult.getIsSurge() == 1) {
            showSurgeDialog(surgeResult.getSurgeMultiplier(), true);
        } else {
            setScheduleLabel(true);
        }
    }

    /**
     * Applies the picked date to the shared calendar and accepts it only between the picker's
     * minimum and maximum, both inclusive, since Date.compareTo returns -1, 0 or 1. An accepted
     * date becomes the first part of scheduledTimeText and opens the time picker; otherwise a
     * toast explains the allowed window.
     */
    private void onDateSelected(int year, int month, int day) {
        calendar.set(year, month, day);
        long maxDate = datePickerDialog.getDatePicker().getMaxDate();
        long minDate = datePickerDialog.getDatePicker().getMinDate();
        scheduledDateMillis = calendar.getTimeInMillis();
        Date latestDate = new Date(maxDate);
        Date earliestDate = new Date(minDate);
        Date selectedDate = new Date(scheduledDateMillis);
        AppLogger.log("maxDate", maxDate + "");
        AppLogger.log("minDate", minDate + "");
        if (selectedDate.compareTo(latestDate) != 1 && selectedDate.compareTo(earliestDate) != -1) {
            scheduledTimeText = "";
            String selectedDateString = drawerActivity.parseContent.dateFormat.format(scheduledDateMillis);
            scheduledTimeText = drawerActivity.parseContent.dayDateFormat.format(scheduledDateMillis);
            AppLogger.log("selectedDate=", selectedDateString);
            showTimePicker(day);
        } else {
            AppLogger.log("selectedDate=", "notValid");
            AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_create_request_48_hrs), drawerActivity);
        }
    }

    /**
     * A resolved pickup drives the next steps: its country is stored, the vehicle types for that
     * place are fetched, and provider polling starts if it is not already running. A null address
     * does nothing.
     */
    private void onAddressResolved(Address address) {
        if (address != null) {
            AppLogger.log("VALID_ADDRESS", address.toString());

            String country = address.getCountryName();
            drawerActivity.addressUtils.setCurrentCountry(country);
            AppLogger.log("MapFragmentApp", "countryName= " + country);
            fetchCityTypes(country, address.getLatitude(), address.getLongitude(), address.getCountryCode());
            startProviderPolling();
        }
    }

    /**
     * Stores the full pickup text and a trimmed form used by the address bar.
     */
    private void setPickupAddress(String address) {
        drawerActivity.addressUtils.setPickupAddress(address);
        drawerActivity.addressUtils.setTrimmedPickupAddress(AppUtils.trimString(address));
    }

    /**
     * Shows "applied, tap to remove" only when a promo was just applied and the city allows promos
     * for the payment mode (1 for cash, 0 for card). That path sets the tag to true and keeps
     * promoId. Every other path ends with the button hidden, the tag false and promoId cleared, so
     * any earlier promo is dropped.
     */
    private void updatePromoLabel(boolean isApply) {
        int paymode = drawerActivity.currentTrip.getPaymentMode();

        if (cityDetail != null) {
            promoButton.setVisibility(View.GONE);
            //if payment mode not support promo code
            if ((paymode == 1 && cityDetail.getIsPromoApplyForCash() == 0) || (paymode == 0 && cityDetail.getIsPromoApplyForCard() == 0)) {
                promoButton.setVisibility(View.GONE);
            } else {
                if (paymode == 1 && cityDetail.getIsPromoApplyForCash() == 1 && isApply) {
                    promoButton.setText(String.format("%s %s",
                            drawerActivity.getResources().getString(R.string.text_promo_applied),
                            drawerActivity.getResources().getString(R.string.text_tap_to_remove)));
                    promoButton.setVisibility(View.VISIBLE);
                    promoButton.setTag(true);
                    return;
                }
                if (paymode == 0 && cityDetail.getIsPaymentModeCard() == 1 && isApply) {
                    promoButton.setText(String.format("%s %s",
                            drawerActivity.getResources().getString(R.string.text_promo_applied),
                            drawerActivity.getResources().getString(R.string.text_tap_to_remove)));
                    promoButton.setVisibility(View.VISIBLE);
                    promoButton.setTag(true);
                    return;
                }
                promoButton.setText(drawerActivity.getResources().getString(R.string.text_have_promocode));
            }
        } else {
            promoButton.setVisibility(View.GONE);
        }
        promoButton.setTag(false);
        promoId = null;

    }

    /**
     * Picks the default payment mode from the enabled methods: card (0) when card is on and cash
     * off; the unset state (-1) when only mpesa and paypal are on; otherwise cash (1). For
     * example, all four enabled gives cash. -1 leaves the "pay by" label, which onRideNowClicked
     * refuses.
     */
    private void updatePaymentMode() {
        int paymentMode = 1;
        if (drawerActivity.preferenceHelper.getPaymentCardAvailable() != 0) {
            if (drawerActivity.preferenceHelper.getPaymentCashAvailable() == 0) {
                setPaymentMode(0);
                return;
            }
        }
        if (drawerActivity.preferenceHelper.getPaymentMpesaAvailable() != 0
                && drawerActivity.preferenceHelper.getPaymentPaypalAvailable() != 0
                && drawerActivity.preferenceHelper.getPaymentCardAvailable() == 0
                && drawerActivity.preferenceHelper.getPaymentCashAvailable() == 0) {
            paymentMode = -1;
        }
        setPaymentMode(paymentMode);
    }

    /**
     * Opens destination search with request code 1002, which onActivityResult handles. While the
     * where-to bar is visible, its text is the shared element of the transition.
     */
    private void openDestinationSearch() {
        Intent addDestinationAddressIntent = new Intent(this.drawerActivity, DestinationSelectionActivity.class);
        if (whereToLayout.getVisibility() == View.VISIBLE) {
            startActivityForResult(addDestinationAddressIntent, 1002,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(drawerActivity, whereToText,
                            drawerActivity.getResources().getString(R.string.toolbar_transient)).toBundle());
        } else {
            startActivityForResult(addDestinationAddressIntent, 1002);
        }

    }

    /**
     * Keeps the latest fix, which the reverse-geocode fallback and the next recentre read.
     */
    @Override
    public void onLocationUpdated(Location location) {
        drawerActivity.currentLocation = location;
    }

    /**
     * Enters or leaves booking mode, which is defined by the address bar's visibility. Entering
     * shows the addresses, expands the sheet and adds the filter icon, whose click reaches
     * onClick. Leaving resets the estimate and schedule label, stops polling, clears addresses,
     * the map and socket listeners, and recentres.
     */
    public void setBookingMode(boolean isBookingMode) {
        if (isBookingMode) {
            drawerActivity.setRequestMode(true);
            whereToLayout.setVisibility(View.GONE);
            bookingAddressLayout.setVisibility(View.VISIBLE);
            refreshAddressTexts();
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            drawerActivity.setToolbarRightIcon(AppCompatResources.getDrawable(drawerActivity, R.drawable.ic_filter), this);
        } else {
            resetFareEstimate();
            stopProviderPolling();
            // The address bar is hidden before moveToCurrentLocation runs, so the current fix is
            // treated as a new pickup again.
            bookingAddressLayout.setVisibility(View.GONE);
            whereToLayout.setVisibility(View.VISIBLE);
            drawerActivity.addressUtils.resetAddress();
            setRideViewVisible(!cityTypes.isEmpty());
            googleMap.clear();
            unsubscribeAllProviders();
            moveToCurrentLocation(true);
            // Collapsing fires the sheet callback, which calls setBookingMode(false) only while
            // the where-to bar is GONE. The bar is visible by now, so there is no second pass.
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            drawerActivity.setToolbarRightIcon(null, null);
            requestInProgress = false;
        }
    }

    /**
     * pickupMarker is set to null rather than removed because the callers clear the whole map; the
     * next updatePickupMarker then creates a fresh marker.
     */
    private void resetFareEstimate() {
        googleMap.setPadding(0, 0, 0, 0);
        pickupMarker = null;
        fareEstimateText.setText(drawerActivity.getResources().getString(R.string.text_fare_est));
        setScheduleLabel(false);
        drawerActivity.setRequestMode(false);
    }

    private void setEtaVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        etaLayout.setVisibility(visibility);
        etaDivider.setVisibility(visibility);
    }

    /**
     * Maps 0 to card, 1 to cash, 2 to mpesa and 3 to paypal, setting a label, an icon and
     * CurrentTrip's payment mode. Any other value shows "pay by" and leaves CurrentTrip unchanged.
     */
    private void setPaymentMode(int mode) {
        if (mode == 0) {
            paymentTypeText.setText(drawerActivity.getResources().getString(R.string.text_card));
            paymentIcon.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.cartaocredito));
            drawerActivity.currentTrip.setPaymentMode(0);
        } else if (mode == 1) {
            paymentTypeText.setText(drawerActivity.getResources().getString(R.string.text_cash));
            paymentIcon.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.cash));
            drawerActivity.currentTrip.setPaymentMode(1);
        } else if (mode == 2) {
            paymentTypeText.setText(drawerActivity.getResources().getString(R.string.text_mpesa));
            paymentIcon.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.mpesa));
            drawerActivity.currentTrip.setPaymentMode(2);
        } else if (mode == 3) {
            paymentTypeText.setText(drawerActivity.getResources().getString(R.string.text_paypal));
            paymentIcon.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.paypal));
            drawerActivity.currentTrip.setPaymentMode(3);
        } else {
            paymentTypeText.setText(drawerActivity.getResources().getString(R.string.text_pay_by));
            paymentIcon.setImageDrawable(AppCompatResources.getDrawable(drawerActivity, R.drawable.cartaocredito));
        }
    }

    /**
     * Resets the fare text. When a destination exists and types are loaded, it asks for the route
     * distance and time, which then lead on to requestEstimate.
     */
    private void refreshFareText() {
        fareEstimateText.setText(drawerActivity.getResources().getString(R.string.text_fare_est));
        if (!TextUtils.isEmpty(drawerActivity.addressUtils.getDestinationAddress())) {
            if (cityTypes.size() > 0) {
                AppLogger.log("RES", "call");
                requestDistanceMatrix(drawerActivity.addressUtils.getPickupLatLng(),
                        drawerActivity.addressUtils.getDestinationLatLng());
            }
        }
    }

    /**
     * The corporate option is unchecked on every city load, so an earlier choice never carries
     * over.
     */
    private void setCorporateOptionVisible(boolean isVisible) {
        corporateCheck.setChecked(false);
        corporateCheck.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes provider socket listeners so their callbacks stop reaching this fragment's markers.
     */
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        unsubscribeAllProviders();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Registers for trip socket updates, which arrive in onTripUpdated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerActivity.setTripSocketListener(this);

    }

    /**
     * Inflates the layout and binds every view field; the later methods use these fields without
     * null checks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (CustomEventMapView) view.findViewById(R.id.mapView);
        myLocationButton = (FloatingActionButton) view.findViewById(R.id.ivTargetLocation);
        vehicleTypeList = (RecyclerView) view.findViewById(R.id.rcvMapVehicleType);
        carImageView = (ImageView) view.findViewById(R.id.ivMapCar);
        requestView = (LinearLayout) view.findViewById(R.id.llRequestView);
        whereToCard = (CardView) view.findViewById(R.id.cardWhereTo);
        bookingAddressLayout = (LinearLayout) view.findViewById(R.id.llMapAddress);
        pickupAddressText = (MyFontTextView) view.findViewById(R.id.tvMapPickupAddress);
        destinationAddressText = (MyFontTextView) view.findViewById(R.id.tvMapDestinationAddress);
        whereToLayout = (LinearLayout) view.findViewById(R.id.llWhereToGo);
        rideNowButton = (MyFontButton) view.findViewById(R.id.btnRideNow);
        rideLaterIcon = (ImageView) view.findViewById(R.id.ivRideLater);
        fareEstimateLayout = (LinearLayout) view.findViewById(R.id.llFareEstimate);
        addPaymentLinearLayout = (LinearLayout) view.findViewById(R.id.llAddPayment);
        fareEstimateText = (MyFontTextView) view.findViewById(R.id.tvFareEst);
        rideViewLayout = (LinearLayout) view.findViewById(R.id.llRideView);
        noServiceLayout = (LinearLayout) view.findViewById(R.id.llNoService);
        paymentIcon = (ImageView) view.findViewById(R.id.ivPaymentIcon);
        paymentTypeText = (MyFontTextView) view.findViewById(R.id.tvPaymentType);
        etaText = (MyFontTextView) view.findViewById(R.id.tvMapEta);
        homeAddressButton = (FloatingActionButton) view.findViewById(R.id.llHomeAddress);
        workAddressButton = (FloatingActionButton) view.findViewById(R.id.llWorkAddress);
        addAddressButton = (FloatingActionButton) view.findViewById(R.id.llAddAddress);
        goRiderButton = (FloatingActionButton) view.findViewById(R.id.gorider);
        languageList = (RecyclerView) view.findViewById(R.id.rcvSpeakingLanguage);
        maleCheck = (CheckBox) view.findViewById(R.id.cbMale);
        femaleCheck = (CheckBox) view.findViewById(R.id.cbFemale);
        babySeatCheck = (CheckBox) view.findViewById(R.id.cbBabySeat);
        handicapCheck = (CheckBox) view.findViewById(R.id.cbHandicap);
        hotspotCheck = (CheckBox) view.findViewById(R.id.cbHotspot);
        filterLayout = (LinearLayout) view.findViewById(R.id.llRequestFilter);
        cancelFilterButton = (MyFontButton) view.findViewById(R.id.btnCancel);
        applyFilterButton = (MyFontButton) view.findViewById(R.id.btnApplyFilter);
        languageSelectLayout = (LinearLayout) view.findViewById(R.id.llSelectLanguage);
        productFilterCard = (CardView) view.findViewById(R.id.cvProductFilter);
        whereToText = (TextView) view.findViewById(R.id.tvWhereTogo);
        vehicleNowText = (TextView) view.findViewById(R.id.tvEberNow);
        vehicleRentalText = (TextView) view.findViewById(R.id.tvEberRental);
        promoText = (TextView) view.findViewById(R.id.allpromo);
        rentCountText = (TextView) view.findViewById(R.id.tvRentalPackage);
        selectRentButton = (Button) view.findViewById(R.id.btnSelectRent);
        rentPackagesLayout = (LinearLayout) view.findViewById(R.id.llRentPackages);
        rideNowLayout = (LinearLayout) view.findViewById(R.id.llRideNow);
        corporateCheck = (CheckBox) view.findViewById(R.id.cbPayByCorporate);
        noServiceText = (TextView) view.findViewById(R.id.tvMessageNoService);
        deliveryText = (TextView) view.findViewById(R.id.tvCheckOurDelivery);
        promoButton = (TextView) view.findViewById(R.id.ivBtnPromo);
        etaLayout = (LinearLayout) view.findViewById(R.id.llETA);
        etaDivider = view.findViewById(R.id.diveEta);
        return view;
    }

    /**
     * Forwards resume to the map view and gives the root view focus, so keyListener receives the
     * back key.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(keyListener);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Each start reconnects the socket, listens for location updates, refreshes shortcuts once the
     * map exists, checks for an existing trip, resumes polling in booking mode and registers the
     * broadcast receiver that onStop removes.
     */
    @Override
    public void onStart() {
        super.onStart();
        SocketManager.getInstance().connectSocket();
        drawerActivity.setLocationListener(this);
        if (googleMap != null) {
            updateAddressShortcuts();
        }
        fetchTripStatus();

        if (isBookingAddressVisible()) {
            startProviderPolling();
        }

        broadcastManager.registerReceiver(requestReceiver, rideStatusFilter);
    }

    /**
     * Stops polling before releasing the listeners; stopProviderPolling may wait on the executor
     * before it returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopProviderPolling();
        drawerActivity.setLocationListener(null);
        broadcastManager.unregisterReceiver(requestReceiver);
    }

    /**
     * Runs only when ETA display is on. It asks the Distance Matrix API for travel time between
     * the pickup and the given provider and shows it in minutes. The duration comes in seconds and
     * the "##" pattern rounds to a whole number, so 400 s becomes 6.67 and shows as "7".
     */
    private void fetchDriverEta(final LatLng pickup, final LatLng driverLatLng) {
        if (drawerActivity.preferenceHelper.isShowEta()) {
            AppLogger.log("API_DISTANCE_MATRIX", "called");
            String origins = pickup.latitude + "," + pickup.longitude;
            String destination = driverLatLng.latitude + "," + driverLatLng.longitude;
            HashMap<String, String> queryMap = new HashMap<>();
            queryMap.put("origins", origins);
            queryMap.put("destinations", destination);
            queryMap.put("key", drawerActivity.preferenceHelper.getGoogleServerKey());
            Call<ResponseBody> call = new ApiClient().getGoogleApiClient("https://maps.googleapis.com/maps/")
                    .create(ApiService.class)
                    .getGoogleDistanceMatrix(queryMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        HashMap<String, String> responseMap = drawerActivity.parseContent.parseDistanceMatrix(response);
                        if (responseMap != null) {
                            Double duration = Double.valueOf(responseMap.get("duration"));
                            // Convert to min
                            duration = duration / 60;
                            String minutes = new DecimalFormat("##").format(duration);
                            etaText.setText(AppUtils.getEtaString(drawerActivity, minutes));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
                }
            });

        }
    }

    /**
     * Replaces the route polyline with the new one. When the helper reports a new route and the
     * provider status is 4 or 6, the encoded path is also sent to the server.
     */
    @Override
    public void onRouteReady(PolylineOptions polylineOptions, String encodedPolylines, int status) {
        if (polylineOptions != null) {
            if (routeLine != null) {
                routeLine.remove();
            }
            routeLine = googleMap.addPolyline(polylineOptions);
            if (status == DirectionsHelper.STATUS_NEW_ROUTE && (CurrentTrip.getInstance().getIsProviderStatus() == 4
                    || CurrentTrip.getInstance().getIsProviderStatus() == 6)) {
                sendRouteToDriver(encodedPolylines);
            }
        }
    }

    /**
     * Posts the encoded pickup-to-destination path for the stored trip id. The start-to-pickup
     * part is sent as an empty string, and the reply is not read.
     */
    private void sendRouteToDriver(String googlePickUpLocationToDestinationLocation) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", drawerActivity.preferenceHelper.getTripId());
            jsonObject.put("googlePathStartLocationToPickUpLocation", "");
            jsonObject.put("googlePickUpLocationToDestinationLocation",
                    googlePickUpLocationToDestinationLocation);
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class)
                    .setTripPath(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {

                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }

    }

    /**
     * Once the map is ready, it is configured and cleared, then the camera centres on the device
     * without animation, which also starts the pickup address lookup.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        AppLogger.log("MapFragmentApp", "GoogleMapReady");
        setupMap();
        googleMap.clear();
        moveToCurrentLocation(false);
    }

    /**
     * Rebuilds the screen for the current pickup and destination: it reloads types, flags a driver
     * ETA, ensures polling, draws markers with a camera fit, enters booking mode and re-prices.
     * Nothing happens before the map is ready, and a null pickup LatLng throws.
     */
    private void refreshRoute() {
        if (googleMap != null) {
            googleMap.clear();
            fetchCityTypes(drawerActivity.addressUtils.getCurrentCountry(),
                    drawerActivity.addressUtils.getPickupLatLng().latitude,
                    drawerActivity.addressUtils.getPickupLatLng().longitude,
                    drawerActivity.addressUtils.getCountryCode());
            needsDriverRoute = true;
            startProviderPolling();
            updateMapMarkers(drawerActivity.addressUtils.getPickupLatLng(),
                    drawerActivity.addressUtils.getDestinationLatLng(), false);
            setBookingMode(true);
            refreshFareText();
        }
    }

    /**
     * call api request to fetch cityTypes available in given lat lng with the city detail
     **/
    private void fetchCityTypes(String country, double latitude, double longitude, String countryCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("country", country);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            jsonObject.put("country_code", countryCode);
            // The pickup's country, coordinates and country code let the server pick the city
            // whose types come back.
            Call<TypesResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getVehicleTypes(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<TypesResponse>() {
                @Override
                public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                    // Ride now is dimmed on every reply; only a later successful provider fetch or
                    // a scheduled label enables it again.
                    rideNowButton.setEnabled(false);
                    rideNowButton.setAlpha(0.5f);
                    if (ParseContent.getInstance().isSuccessful(response) && response.body() != null) {
                        // Cleared in place because the adapter shares this list.
                        cityTypes.clear();
                        cityDetail = response.body().getCityDetail();
                        updatePromoLabel(false);
                        // On success, the vehicle panel shows on the ride-now tab with the default
                        // type selected, and the rental tab appears only when some type has
                        // packages.
                        if (drawerActivity.parseContent.parseTypes(response.body())) {
                            setCorporateOptionVisible(response.body().isCorporateRequest());
                            cityTypes.addAll(response.body().getCityTypes());
                            drawerActivity.currentTrip.setCurrencyCode(response.body().getCurrencyCode());
                            drawerActivity.currentTrip.setUnit(response.body().getCityDetail().getUnit());
                            setRideViewVisible(true);
                            updatePriceTabs(0);
                            int rentalCount = selectVehicleType(0, 0, true);
                            vehicleRentalText.setVisibility(rentalCount == 0 ? View.GONE : View.VISIBLE);
                            updatePaymentMode();
                        } else {
                            try {
                                // Looks up a string resource named "error_code_" plus the code, so
                                // code 5 looks for error_code_5. When that name is missing,
                                // getIdentifier returns 0, getString(0) throws NotFoundException,
                                // and the generic message is shown instead.
                                String errorCode = "error_code_" + response.body().getErrorCode();
                                int resId = drawerActivity.getResources().getIdentifier(errorCode, "string",
                                        drawerActivity.getPackageName());
                                String msg = drawerActivity.getResources().getString(resId);
                                noServiceText.setText(msg);
                            } catch (Resources.NotFoundException e) {
                                noServiceText.setText(drawerActivity.getResources().getString
                                        (R.string.error_code_1002));
                            }
                            setRideViewVisible(false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TypesResponse> call, Throwable t) {
                    // On a network failure the promo button is reset and the vehicle panel is left
                    // as it was.
                    updatePromoLabel(false);
                    AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
        }
    }

    /**
     * Copies an enabled state onto the rent button of the rental dialog, only while that dialog is
     * showing.
     */
    private void setRequestButtonEnabled(boolean isEnabled) {
        if (rentalDialog != null && rentalDialog.isShowing()) {
            Button rideNow = (Button) rentalDialog.findViewById(R.id.btnRentNow);
            rideNow.setEnabled(isEnabled);
            rideNow.setAlpha(isEnabled ? 1f : 0.5f);
        }
    }

    /**
     * The marker click listener always returns true, which tells the map the click is handled, so
     * no info window opens and the camera stays put. The style comes from a raw resource.
     */
    private void setupMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            boolean consumed = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                return consumed;
            }
        });
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(drawerActivity, R.raw.
                styleable_map));
    }

    /**
     * Copies the pickup and, when present, the destination from CurrentTrip into AddressUtils,
     * redraws the markers with a camera fit and enters booking mode. fetchTripStatus calls it when
     * a pending trip is found and no local pickup is set.
     */
    private void restoreSavedAddresses() {
        drawerActivity.addressUtils.setPickupLatLng(new LatLng(drawerActivity.currentTrip.getSrcLatitude(),
                drawerActivity.currentTrip.getSrcLongitude()));
        drawerActivity.addressUtils.setPickupAddress(drawerActivity.currentTrip.getSrcAddress());
        drawerActivity.addressUtils.setTrimmedPickupAddress(AppUtils.trimString(drawerActivity.currentTrip.getSrcAddress()));
        if (!TextUtils.isEmpty(drawerActivity.currentTrip.getDestAddress())) {
            drawerActivity.addressUtils.setDestinationLatLng(new LatLng(drawerActivity.currentTrip.getDestLatitude(),
                    drawerActivity.currentTrip.getDestLongitude()));
            drawerActivity.addressUtils.setDestinationAddress(drawerActivity.currentTrip.getDestAddress());
            drawerActivity.addressUtils.setTrimmedDestinationAddress(
                    AppUtils.trimString(drawerActivity.currentTrip.getDestAddress()));
        }
        googleMap.clear();
        updateMapMarkers(drawerActivity.addressUtils.getPickupLatLng(), drawerActivity.addressUtils.getDestinationLatLng(),
                false);
        setBookingMode(true);
    }

    /**
     * Fills the destination from the saved home or work entry and rebuilds the route; without a
     * pickup address, a toast is shown instead.
     */
    private void selectSavedAddress(boolean isHome) {
        if (TextUtils.isEmpty(drawerActivity.addressUtils.getPickupAddress())) {
            AppUtils.showToast(drawerActivity.getResources().getString(R.string.message_cant_get_current_address),
                    drawerActivity);
        } else {
            if (isHome) {
                drawerActivity.addressUtils.setTrimmedDestinationAddress(drawerActivity.addressUtils.getTrimmedHomeAddress());
                drawerActivity.addressUtils.setDestinationAddress(drawerActivity.addressUtils.getHomeAddress());
                drawerActivity.addressUtils.setDestinationLatLng(new LatLng(drawerActivity.addressUtils.getHomeLatitude(),
                        drawerActivity.addressUtils.getHomeLongitude()));
            } else {
                drawerActivity.addressUtils.setTrimmedDestinationAddress(drawerActivity.addressUtils.getTrimmedWorkAddress());
                drawerActivity.addressUtils.setDestinationAddress(drawerActivity.addressUtils.getWorkAddress());
                drawerActivity.addressUtils.setDestinationLatLng(new LatLng(drawerActivity.addressUtils.getWorkLatitude(),
                        drawerActivity.addressUtils.getWorkLongitude()));
            }
            refreshRoute();
        }
    }

    /**
     * Builds and posts a trip request for the selected type. The destination fields are empty
     * strings when no destination is set. The promo id goes along only when the city allows promos
     * for the payment mode, and the corporate fields only when the corporate box is ticked and a
     * corporate detail exists.
     */
    private synchronized void requestTrip(boolean isDest, boolean isFixedRate) {
        AppUtils.showCustomProgressDialog(drawerActivity, drawerActivity.getResources().getString(R.string.
                msg_waiting_for_request_trip), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            if (isDest && drawerActivity.addressUtils.getDestinationLatLng() != null) {
                jsonObject.put("d_latitude", drawerActivity.addressUtils.getDestinationLatLng().latitude);
                jsonObject.put("d_longitude", drawerActivity.addressUtils.getDestinationLatLng().longitude);
                jsonObject.put("destination_address", drawerActivity.addressUtils.getDestinationAddress());
            } else {
                jsonObject.put("destination_address", "");
                jsonObject.put("d_latitude", "");
                jsonObject.put("d_longitude", "");
            }
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            jsonObject.put("latitude", drawerActivity.addressUtils.getPickupLatLng().latitude);
            jsonObject.put("longitude", drawerActivity.addressUtils.getPickupLatLng().longitude);
            jsonObject.put("source_address", drawerActivity.addressUtils.getPickupAddress());
            jsonObject.put("timezone", drawerActivity.currentTrip.getCityTimeZone());
            jsonObject.put("payment_mode", drawerActivity.currentTrip.getPaymentMode());
            jsonObject.put("service_type_id", selectedCityType.getId());
            // start_time is the schedule time's distance from now in ms, so a time picked 30
            // minutes ahead gives about 1,800,000. The calendar's zone does not change
            // getTimeInMillis, and accumulate on a new key acts like put.
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone(CurrentTrip.getInstance().getCityTimeZone()));
            jsonObject.accumulate("start_time", scheduledTimeMillis - cal.getTimeInMillis());
            // Surge is judged at scheduledTimeMillis, not at the server time.
            jsonObject.put("is_surge_hours", computeSurge(selectedCityType.getSurgeHours(),
                    drawerActivity.currentTrip.getServerTime(), drawerActivity.currentTrip.getCityTimeZone(), true,
                    scheduledTimeMillis).getIsSurge());
            jsonObject.put("is_fixed_fare", isFixedRate);
            jsonObject.put("fixed_price", isFixedRate ? drawerActivity.currentTrip.getEstimatedFareTotal() : 0);
            jsonObject.put("accessibility", new JSONArray(selectedAccessibility));
            jsonObject.put("received_trip_from_gender", new JSONArray(selectedGenders));
            jsonObject.put("provider_language", new JSONArray(selectedLanguages));
            if ((drawerActivity.currentTrip.getPaymentMode() == 0 && cityDetail.getIsPromoApplyForCard() == 1)
                    || (drawerActivity.currentTrip.getPaymentMode() == 2 && cityDetail.getIsPromoApplyForCard() == 1)
                    || (drawerActivity.currentTrip.getPaymentMode() == 3 && cityDetail.getIsPromoApplyForCard() == 1)
                    || (drawerActivity.currentTrip.getPaymentMode() == 1 && cityDetail.getIsPromoApplyForCash() == 1)) {
                jsonObject.put("promo_id", promoId);
            }
            if (corporateCheck.isChecked() && CurrentTrip.getInstance().getCorporateDetail() != null) {
                jsonObject.put("trip_type", 7);
                jsonObject.put("corporate_id", CurrentTrip.getInstance().getCorporateDetail().getId());
            }

            Call<CreateTripResponse> call = ApiClient.getClient().create(ApiService.class)
                    .createTrip(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<CreateTripResponse>() {
                @Override
                public void onResponse(Call<CreateTripResponse> call, Response<CreateTripResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            AppUtils.hideCustomProgressDialog();
                            // Leaving booking mode on success also clears requestInProgress.
                            setBookingMode(false);
                            AppUtils.showMessageToast(response.body().getMessage(), drawerActivity);
                        } else {
                            requestInProgress = false;
                            AppUtils.hideCustomProgressDialog();
                            // Error code 464 opens the payment-pending dialog; other codes show
                            // their error toast.
                            if (response.body().getErrorCode() == 464) {
                                showPaymentPending();
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<CreateTripResponse> call, Throwable t) {
                    AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
                    AppUtils.hideCustomProgressDialog();
                    requestInProgress = false;
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
        }
    }

    /**
     * Sends a create-trip request like requestTrip, but with the device's time zone name, surge
     * judged at the current server time and sent with its multiplier, and the rental package id.
     * JSONObject.put with a null id removes the key, so calls without a package send no
     * car_rental_id.
     */
    private synchronized void requestRentalTrip(boolean isDest, boolean isFixedRate,
                                                String rentalId) {
        AppUtils.showCustomProgressDialog(drawerActivity, drawerActivity.getResources().getString(R.string.
                msg_waiting_for_request_trip), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            if (isDest && drawerActivity.addressUtils.getDestinationLatLng() != null) {
                jsonObject.put("d_latitude", drawerActivity.addressUtils.getDestinationLatLng().latitude);
                jsonObject.put("d_longitude", drawerActivity.addressUtils.getDestinationLatLng().longitude);
                jsonObject.put("destination_address", drawerActivity.addressUtils.getDestinationAddress());
            } else {
                jsonObject.put("destination_address", "");
                jsonObject.put("d_latitude", "");
                jsonObject.put("d_longitude", "");
            }
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            jsonObject.put("latitude", drawerActivity.addressUtils.getPickupLatLng().latitude);
            jsonObject.put("longitude", drawerActivity.addressUtils.getPickupLatLng().longitude);
            jsonObject.put("source_address", drawerActivity.addressUtils.getPickupAddress());
            jsonObject.put("timezone", AppUtils.getTimeZoneName());
            jsonObject.put("payment_mode", drawerActivity.currentTrip.getPaymentMode());
            jsonObject.put("service_type_id", selectedCityType.getId());
            SurgeResult surge = computeSurge(selectedCityType.getSurgeHours(), drawerActivity.currentTrip.getServerTime(),
                    drawerActivity.currentTrip.getCityTimeZone(), false, 0);
            jsonObject.put("is_surge_hours", surge.getIsSurge());
            jsonObject.put("surge_multiplier", surge.getSurgeMultiplier());
            jsonObject.put("is_fixed_fare", isFixedRate);
            jsonObject.put("fixed_price", isFixedRate ? drawerActivity.currentTrip.getEstimatedFareTotal() : 0);
            jsonObject.put("accessibility", new JSONArray(selectedAccessibility));
            jsonObject.put("received_trip_from_gender", new JSONArray(selectedGenders));
            jsonObject.put("provider_language", new JSONArray(selectedLanguages));
            jsonObject.put("car_rental_id", rentalId);
            if (corporateCheck.isChecked() && CurrentTrip.getInstance().getCorporateDetail() != null) {
                jsonObject.put("trip_type", 7);
                jsonObject.put("corporate_id", CurrentTrip.getInstance().getCorporateDetail().getId());
            }
            if ((drawerActivity.currentTrip.getPaymentMode() == 0 && cityDetail.getIsPromoApplyForCard() == 1)
                    || (drawerActivity.currentTrip.getPaymentMode() == 2 && cityDetail.getIsPromoApplyForCard() == 1)
                    || (drawerActivity.currentTrip.getPaymentMode() == 3 && cityDetail.getIsPromoApplyForCard() == 1)
                    || (drawerActivity.currentTrip.getPaymentMode() == 1 && cityDetail.getIsPromoApplyForCash() == 1)) {
                jsonObject.put("promo_id", promoId);
            }
            Call<CreateTripResponse> call = ApiClient.getClient().create(ApiService.class)
                    .createTrip(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<CreateTripResponse>() {
                @Override
                public void onResponse(Call<CreateTripResponse> call, Response<CreateTripResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        // On success the activity is told a trip was requested, polling stops and
                        // the waiting dialog opens. The destination is copied into CurrentTrip
                        // when one is set.
                        if (drawerActivity.parseContent.parseCreateTrip(response.body())) {
                            drawerActivity.onTripRequested();
                            stopProviderPolling();
                            drawerActivity.showWaitingForProviderDialog(MapFragment.this);
                            if (!drawerActivity.addressUtils.getDestinationAddress().isEmpty()) {
                                drawerActivity.currentTrip.setDestAddress(
                                        drawerActivity.addressUtils.getDestinationAddress());
                            }
                        } else {
                            // Specific error codes branch: 464 opens payment pending, 899 notifies
                            // the activity of a payment error and shows its toast, and 995
                            // re-reads the trip status.
                            if (response.body().getErrorCode() == 464) {
                                showPaymentPending();
                            } else if (response.body().getErrorCode() == 899) {
                                drawerActivity.onPaymentError();
                                AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                            } else if (response.body().getErrorCode() == 995) {
                                fetchTripStatus();
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                            }
                        }
                        // Every parsed reply hides the progress dialog and frees the ride-now
                        // button.
                        AppUtils.hideCustomProgressDialog();
                        requestInProgress = false;
                    }
                }

                @Override
                public void onFailure(Call<CreateTripResponse> call, Throwable t) {
                    AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
                    AppUtils.hideCustomProgressDialog();
                    requestInProgress = false;
                }

            });

        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
        }
    }

    /**
     * Polling restarts whatever the outcome. The waiting dialog closes, followed by the server
     * message or the error toast.
     */
    @Override
    public void onTripCancelled(CancelTripResponse response) {
        startProviderPolling();
        if (response.isSuccess()) {
            drawerActivity.closeWaitingForProviderDialog();
            AppUtils.showMessageToast(response.getMessage(), drawerActivity);
        } else {
            drawerActivity.closeWaitingForProviderDialog();
            AppUtils.showErrorToast(response.getErrorCode(), drawerActivity);
        }
    }

    /**
     * Socket trip updates re-read the trip status only while the fragment is visible.
     */
    @Override
    public void onTripUpdated(TripDetailOnSocket tripDetail) {
        if (isVisible()) {
            if (tripDetail.isTripUpdated()) {
                fetchTripStatus();
            }
        }
    }

    @Override
    public void onRefreshRequested(boolean shouldRefresh) {
        if (shouldRefresh) {
            fetchTripStatus();
        } else {
            AppUtils.hideCustomProgressDialog();
        }
    }

    /**
     * Asks the server for the user's current trip. When parseTripStatus returns true, polling
     * stops and the accepted state decides: 0 waits for a provider, 1 opens the trip screen, and 2
     * restores addresses if needed and waits. Otherwise the waiting dialog closes and a pending
     * corporate request may be shown.
     */
    private synchronized void fetchTripStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            Call<TripResponse> call = ApiClient.getClient().create(ApiService.class)
                    .getTripStatus(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<TripResponse>() {
                @Override
                public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        TripResponse tripStatusRes = response.body();
                        if (drawerActivity.parseContent.parseTripStatus(tripStatusRes)) {
                            stopProviderPolling();
                            switch (drawerActivity.currentTrip.getIsProviderAccepted()) {
                                case 0:
                                    drawerActivity.showWaitingForProviderDialog(MapFragment.this);
                                    break;

                                case 1:
                                    drawerActivity.closeWaitingForProviderDialog();
                                    navigateToTrip();
                                    break;

                                case 2:
                                    if (TextUtils.isEmpty(AddressUtils.getInstance().getPickupAddress())) {
                                        restoreSavedAddresses();
                                    }
                                    drawerActivity.showWaitingForProviderDialog(MapFragment.this);
                                    break;

                                default:
                                    break;
                            }
                        } else {
                            drawerActivity.closeWaitingForProviderDialog();
                            showCorporateRequest();
                        }

                    }
                }

                @Override
                public void onFailure(Call<TripResponse> call, Throwable t) {
                    AppLogger.handleThrowable(MainDrawerActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MainDrawerActivity", e);
        }
    }

    /**
     * Navigates only while the fragment is attached, since replies and broadcasts can arrive after
     * it has left.
     */
    private void navigateToTrip() {
        if (isAdded()) {
            drawerActivity.goToTripFragment();
        }
    }

    /**
     * Starts one background scheduler that posts to pollHandler at once and then 180 s after each
     * run ends, so fetchNearbyProviders runs on the main thread. A second call while polling is
     * active does nothing.
     */
    public void startProviderPolling() {
        if (!pollingActive) {
            providerExecutor = Executors.newSingleThreadScheduledExecutor();
            providerExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Message m = pollHandler.obtainMessage();
                    pollHandler.sendMessage(m);
                }

            }, 0, 180, TimeUnit.SECONDS);
            AppLogger.log("MapFragmentApp", "Near provider Schedule Start");
            pollingActive = true;
        }
    }

    /**
     * Shuts the scheduler down and waits up to 60 s for the current task, then forces it and waits
     * another 60 s, logging if it still runs. An interrupt forces shutdown and restores the
     * thread's interrupt flag.
     */
    public void stopProviderPolling() {
        if (pollingActive) {
            AppLogger.log("MapFragmentApp", "Near provider Schedule Stop");
            providerExecutor.shutdown();
            try {
                if (!providerExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                    providerExecutor.shutdownNow();
                    if (!providerExecutor.awaitTermination(60, TimeUnit.SECONDS))
                        AppLogger.log("MapFragmentApp", "Pool did not terminate");
                }

            } catch (InterruptedException ie) {
                AppLogger.handleException("MapFragmentApp", ie);
                providerExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            pollingActive = false;
        }
    }

    /**
     * Opens a date picker set to today in the city's time zone and limited from the start of today
     * to two days ahead, by the device clock. It returns early if one is already showing. The
     * listener passed to the constructor has an empty body, so the choice is read only through the
     * positive button, which passes the picker's fields to onDateSelected.
     */
    private void openDatePicker() {
        calendar.clear();
        Date date = new Date(); // current date
        calendar.setTimeZone(TimeZone.getTimeZone(drawerActivity.currentTrip.getCityTimeZone()));
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (datePickerDialog != null && datePickerDialog.isShowing()) {
            return;
        }
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            }
        };
        datePickerDialog = new DatePickerDialog(drawerActivity, listener, year, month, day);
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, drawerActivity.getResources().getString(R.string.text_select),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDateSelected(datePickerDialog.getDatePicker().getYear(), datePickerDialog.getDatePicker().getMonth(),
                        datePickerDialog.getDatePicker().getDayOfMonth());
            }

        });
        Calendar lastDay = Calendar.getInstance();
        long maxDate;
        lastDay.add(Calendar.DATE, 2);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long minDate = calendar.getTimeInMillis();
        maxDate = lastDay.getTimeInMillis();
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        datePickerDialog.show();

    }

    /**
     * Opens a 24-hour time picker for the chosen day. On today, a time less than
     * getScheduledTripMinutes ahead is refused: at 14:50 with 30 minutes, 15:10 gives 910 − 890 =
     * 20, which is under 30, so a toast shows. Only the day of month is compared.
     */
    private void showTimePicker(final int dayOfMonth) {
        calendar.clear();
        Date date = new Date(); // current date
        calendar.setTimeZone(TimeZone.getTimeZone(drawerActivity.currentTrip.getCityTimeZone()));
        calendar.setTime(date);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int today = calendar.get(Calendar.DAY_OF_MONTH);
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            return;
        }
        timePickerDialog = new TimePickerDialog(drawerActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfDay) {
                AppLogger.log("onTimeSet", "onTimeSetCalled");
                if (dayOfMonth == today
                        && hourOfDay * 60 + minuteOfDay - (hour * 60 + minute) < drawerActivity.preferenceHelper.getScheduledTripMinutes()) {
                    AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_create_trip_for_onward_time),
                            drawerActivity);
                } else {
                    onTimeSelected(view, hourOfDay, minuteOfDay);
                }
            }

        }, hour, minute, true);
        // For today, the picker opens at now plus the lead time. The lenient calendar rolls minute
        // overflow into the hour, so 14:50 plus 30 becomes 15:20.
        if (dayOfMonth == calendar.get(Calendar.DAY_OF_MONTH)) {
            calendar.set(Calendar.MINUTE, minute + drawerActivity.preferenceHelper.getScheduledTripMinutes());
            timePickerDialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            timePickerDialog.updateTime(hour, minute);
        }
        timePickerDialog.show();
    }

    /**
     * The label text matters elsewhere: onRideNowClicked and fetchNearbyProviders compare the
     * button text with the ride-now string to tell a scheduled ride apart.
     */
    private void setScheduleLabel(boolean isScheduled) {
        if (isScheduled) {
            rideNowButton.setText(drawerActivity.getResources().getString(R.string.text_schedule_ride) + "\n" + scheduledTimeText);
            rideNowButton.setEnabled(true);
            rideNowButton.setAlpha(1f);
        } else {
            rideNowButton.setText(drawerActivity.getResources().getString(R.string.text_ride_now));
        }
    }

    /**
     * Swaps between the vehicle panel and the no-service message.
     */
    private void setRideViewVisible(boolean isVisible) {
        if (isVisible) {
            rideViewLayout.setVisibility(View.VISIBLE);
            noServiceLayout.setVisibility(View.GONE);
        } else {
            rideViewLayout.setVisibility(View.GONE);
            noServiceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs loaded types. It computes surge for now and opens the estimate dialog, with isDest
     * true when a destination is set.
     */
    private void onFareEstimateClicked() {
        if (!cityTypes.isEmpty()) {
            SurgeResult result = computeSurge(selectedCityType.getSurgeHours(),
                    drawerActivity.currentTrip.getServerTime(), drawerActivity.currentTrip.getCityTimeZone(), false, 0);
            boolean isSurgeHours = false;
            if (drawerActivity.addressUtils.getDestinationAddress().isEmpty()) {
                if (result.getIsSurge() == 1) {
                    isSurgeHours = true;
                }
                showFareEstimate(false, isSurgeHours);
            } else {
                if (estimateDialog != null && estimateDialog.isShowing()) {
                    estimateDialog.dismiss();
                    estimateDialog = null;
                }
                if (result.getIsSurge() == 1) {
                    isSurgeHours = true;

                }
                showFareEstimate(true, isSurgeHours);
            }
        } else {
            AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_no_service_type), drawerActivity);
        }
    }

    /**
     * Refreshes the details of an open estimate dialog, or builds a new one whose continue button
     * redraws the markers with a camera fit. Values come from the selected type and the last
     * estimate stored in CurrentTrip.
     */
    protected void showFareEstimate(boolean isDest, boolean isSurge) {
        SurgeResult surgeResult = computeSurge(selectedCityType.getSurgeHours(), drawerActivity.currentTrip.getServerTime(),
                drawerActivity.currentTrip.getCityTimeZone(), false, 0);
        if (fareDialog != null && fareDialog.isShowing()) {
            fareDialog.setFareDetails(selectedCityType.getTypeDetails().getTypename(),
                    selectedCityType.getBasePrice(),
                    selectedCityType.getBasePriceDistance(),
                    selectedCityType.getPricePerUnitDistance(),
                    selectedCityType.getPriceForTotalTime(),
                    selectedCityType.getMaxSpace(),
                    CurrentTrip.getInstance().getEstimatedFareTotal(),
                    CurrentTrip.getInstance().getEstimatedFareTime(), drawerActivity.addressUtils.getPickupAddress(),
                    drawerActivity.addressUtils.getDestinationAddress(), CurrentTrip.getInstance().getCurrencyCode(),
                    CurrentTrip.getInstance().getEstimatedFareDistance(), selectedCityType.getTax(),
                    AppUtils.getDistanceUnit(drawerActivity, CurrentTrip.getInstance().getUnit()),
                    selectedCityType.getCancellationFee(),
                    selectedCityType.getTypeDetails().getTypeImageUrl(), isDest, surgeResult.getSurgeMultiplier(), isSurge,
                    CurrentTrip.getInstance().getTripType());
        } else {
            fareDialog = new FareEstimateDialog(drawerActivity) {
                @Override
                public void onClickCloseButton() {
                    dismiss();
                }

                @Override
                public void onClickContinue(boolean isContinue) {
                    if (isContinue) {
                        dismiss();
                        updateMapMarkers(drawerActivity.addressUtils.getPickupLatLng(),
                                drawerActivity.addressUtils.getDestinationLatLng(), false);
                    }
                }

                @Override
                public void onClickCancelButton() {

                }

            };
            fareDialog.setFareDetails(selectedCityType.getTypeDetails().getTypename(),
                    selectedCityType.getBasePrice(),
                    selectedCityType.getBasePriceDistance(),
                    selectedCityType.getPricePerUnitDistance(),
                    selectedCityType.getPriceForTotalTime(),
                    selectedCityType.getMaxSpace(),
                    CurrentTrip.getInstance().getEstimatedFareTotal(),
                    CurrentTrip.getInstance().getEstimatedFareTime(), drawerActivity.addressUtils.getPickupAddress(),
                    drawerActivity.addressUtils.getDestinationAddress(), CurrentTrip.getInstance().getCurrencyCode(),
                    CurrentTrip.getInstance().getEstimatedFareDistance(), selectedCityType.getTax(),
                    AppUtils.getDistanceUnit(drawerActivity, CurrentTrip.getInstance().getUnit()),
                    selectedCityType.getCancellationFee(),
                    selectedCityType.getTypeDetails().getTypeImageUrl(), isDest, surgeResult.getSurgeMultiplier(), isSurge,
                    CurrentTrip.getInstance().getTripType());
            fareDialog.show();
        }
    }

    /**
     * Opens the promotions screen with a slide transition.
     */
    private void openPromotions() {
        Intent promotions = new Intent(drawerActivity, PromotionActivity.class);
        startActivity(promotions);
        drawerActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * When the trip offers fixed rates, it asks first. "No" requests a normal fare; "yes" needs a
     * destination and a positive estimated fare and distance before requesting the fixed fare.
     * isGetNow true calls requestTrip, and false calls requestRentalTrip with no package id.
     * requestInProgress is cleared while the dialog waits for an answer.
     */
    private void requestFixedRate(final boolean isGetNow) {
        //is fix rate ask
        if (drawerActivity.currentTrip.isAskForFixedRate()) {
            if (fixedRateDialog != null && fixedRateDialog.isShowing()) {
                return;
            }
            requestInProgress = false;
            fixedRateDialog = new ConfirmDialog(drawerActivity,
                    drawerActivity.getResources().getString(R.string.text_fixed_rate_available),
                    drawerActivity.getResources().getString(R.string.msg_fixed_rate),
                    drawerActivity.getResources().getString(R.string.text_yes),
                    drawerActivity.getResources().getString(R.string.text_no)) {
                @Override
                public void onClickLeftButton() {
                    dismiss();
                    if (isGetNow) {
                        requestTrip(!TextUtils.isEmpty(drawerActivity.addressUtils.getDestinationAddress()), false);
                    } else {
                        requestRentalTrip(!TextUtils.isEmpty(drawerActivity.addressUtils.getDestinationAddress()), false, null);
                    }
                    drawerActivity.closeWaitingForProviderDialog();
                }

                @Override
                public void onClickRightButton() {
                    dismiss();
                    if (!TextUtils.isEmpty(drawerActivity.addressUtils.getDestinationAddress())) {
                        if (drawerActivity.currentTrip.getEstimatedFareTotal() > 0
                                && drawerActivity.currentTrip.getEstimatedFareDistance() > 0) {
                            if (isGetNow) {
                                requestTrip(!TextUtils.isEmpty(drawerActivity.addressUtils.getDestinationAddress()),
                                        true);
                            } else {
                                requestRentalTrip(!TextUtils.isEmpty(drawerActivity.addressUtils.getDestinationAddress()),
                                        true, null);
                            }

                        } else {
                            AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_eta_not_available),
                                    drawerActivity);
                        }
                    } else {
                        AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_add_destination_first),
                                drawerActivity);
                    }
                }
            };
            fixedRateDialog.show();
        } else {
            if (isGetNow) {
                requestTrip(!TextUtils.isEmpty(drawerActivity.addressUtils.getDestinationAddress()), false);
            } else {
                requestRentalTrip(!TextUtils.isEmpty(drawerActivity.addressUtils.getDestinationAddress()), false, null);
            }
        }
    }

    /**
     * Opens the payment chooser, one at a time. Picking a different mode resets the promo through
     * updatePromoLabel(false), which checks promo support per mode, then shows the new label and
     * closes the chooser.
     */
    private void openPaymentSelector() {
        if (paymentDialog != null && paymentDialog.isShowing()) {
            return;
        }
        paymentDialog = new PaymentModeDialog(drawerActivity) {
            @Override
            public void onPaymentModeSelected(int paymentMode) {
                if (paymentMode != drawerActivity.currentTrip.getPaymentMode()) {
                    drawerActivity.currentTrip.setPaymentMode(paymentMode);
                    updatePromoLabel(false);
                }
                setPaymentMode(paymentMode);

                dismissPaymentDialog();
            }
        };
        paymentDialog.setPaymentModes(drawerActivity.preferenceHelper.getPaymentCardAvailable(),
                drawerActivity.preferenceHelper.getPaymentMpesaAvailable(),
                drawerActivity.preferenceHelper.getPaymentPaypalAvailable(),
                drawerActivity.preferenceHelper.getPaymentCashAvailable());
        paymentDialog.show();
    }

    private void dismissPaymentDialog() {
        if (paymentDialog != null && paymentDialog.isShowing()) {
            paymentDialog.dismiss();
            paymentDialog = null;
        }
    }

    /**
     * Setting the field to null makes showPaymentPending build a new dialog next time.
     */
    private void dismissPendingDialog() {
        if (paymentPendingDialog != null) {
            paymentPendingDialog.dismiss();
            paymentPendingDialog = null;
        }
    }

    private void dismissCorporateDialog() {
        if (corporateDialog != null && corporateDialog.isShowing()) {
            corporateDialog.dismiss();
        }
    }

    /**
     * Shows a non-cancelable dialog for a corporate invitation whose status is 0. Tapping the
     * phone number calls it, and yes or no goes to respondToCorporate. Nothing shows while one is
     * already open or the activity is finishing.
     */
    private void showCorporateRequest() {
        CorporateDetail corporateDetail = CurrentTrip.getInstance().getCorporateDetail();
        if (corporateDialog != null && corporateDialog.isShowing()) {
            return;
        }

        if ((corporateDetail != null) && corporateDetail.getStatus() == 0) {

            corporateDialog = new Dialog(drawerActivity);
            corporateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            corporateDialog.setContentView(R.layout.dialog_corporate_request);
            TextView corporateName = (TextView) corporateDialog.findViewById(R.id.tvCorporateName);
            TextView corporateNumber = (TextView) corporateDialog.findViewById(R.id.tvCorporatePhone);
            corporateName.setText(corporateDetail.getName());
            corporateNumber.setText(corporateDetail.getPhone());

            corporateNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(corporateDetail.getPhone())) {
                        drawerActivity.makePhoneCall(corporateDetail.getPhone());
                    }
                }
            });

            corporateDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    respondToCorporate(true, corporateDetail.getId());
                }
            });

            corporateDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    respondToCorporate(false, corporateDetail.getId());
                }
            });

            corporateDialog.setCancelable(false);

            Window window = corporateDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = corporateDialog.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            if (!drawerActivity.isFinishing()) {
                corporateDialog.show();
            }
        }
    }

    /**
     * Posts the answer. On success it stores status 1 for accept or 0 for decline in CurrentTrip's
     * corporate detail and closes the dialog.
     */
    private void respondToCorporate(final boolean isAccept, String corporateId) {
        JSONObject jsonObject = new JSONObject();
        try {
            AppUtils.showCustomProgressDialog(drawerActivity, "", false, null);
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            jsonObject.put("is_accepted", isAccept);
            jsonObject.put("corporate_id", corporateId);
            Call<IsSuccessResponse> call = ApiClient.getClient().create(ApiService.class)
                    .respondCorporateRequest(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.hideCustomProgressDialog();
                    if (drawerActivity.parseContent.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            CurrentTrip.getInstance().getCorporateDetail()
                                    .setStatus(isAccept ? 1 : 0);
                            dismissCorporateDialog();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.hideCustomProgressDialog();
                    AppLogger.handleThrowable("MapFragmentApp", t);
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("MapFragmentApp", e);
            AppUtils.hideCustomProgressDialog();
        }
    }

    /**
     * Acts on the local broadcasts only while the activity is alive and the fragment is attached.
     * The corporate broadcast carries a JSON string in extraParam, which Gson turns into the
     * stored CorporateDetail.
     */
    public class RequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!drawerActivity.isFinishing()) {
                if (isAdded()) {
                    switch (intent.getAction()) {
                        case "eber.client.ACCEPTED":
                            AppLogger.log("Reciver", "is_accepted");
                            drawerActivity.closeWaitingForProviderDialog();
                            navigateToTrip();
                            break;
                        case "eber.client.NO_PROVIDER_FOUND":
                            drawerActivity.closeWaitingForProviderDialog();
                            AppUtils.showToast(drawerActivity.getResources().getString(R.string.message_no_provider_found),
                                    drawerActivity);
                            break;
                        case "eber.client.ACTION_NEW_CORPORATE_REQUEST":
                            if (intent.getExtras() != null) {
                                String corporate = intent.getStringExtra("extraParam");
                                CorporateDetail corporateDetail = new com.google.gson.Gson().fromJson(corporate,
                                        CorporateDetail.class);
                                if (corporateDetail != null) {
                                    CurrentTrip.getInstance().setCorporateDetail(corporateDetail);
                                    if (!TextUtils.isEmpty(corporateDetail.getId())) {
                                        showCorporateRequest();
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

        }
    }

    /**
     * Offers to open the payment screen when a request fails for pending payment; cancel only
     * closes the dialog.
     */
    private void showPaymentPending() {
        if (paymentPendingDialog != null && paymentPendingDialog.isShowing()) {
            return;
        }
        paymentPendingDialog = new ConfirmDialog(drawerActivity,
                drawerActivity.getResources().getString(R.string.text_payment_pending_title),
                drawerActivity.getResources().getString(R.string.text_cancellation_charge_pending),
                drawerActivity.getResources().getString(R.string.text_try_again),
                drawerActivity.getResources().getString(R.string.text_cancel)) {

            @Override
            public void onClickLeftButton() {
                dismissPendingDialog();
            }

            @Override
            public void onClickRightButton() {
                openPaymentScreen();
                dismissPendingDialog();

            }
        };
        paymentPendingDialog.show();

    }

    /**
     * Opens PaymentActivity with is_from_invoice set, using request code 1001.
     */
    private void openPaymentScreen() {
        Intent paymentIntent = new Intent(drawerActivity, PaymentActivity.class);
        paymentIntent.putExtra("is_from_invoice", true);
        startActivityForResult(paymentIntent, 1001);
    }

    /**
     * Promo entry dialog with capital-letter input. An empty code shows a toast and keeps the
     * dialog open.
     */
    private void showPromoDialog() {
        if (promoDialog != null && promoDialog.isShowing()) {
            return;
        }
        promoDialog = new PromoCodeDialog(drawerActivity, drawerActivity.getResources().getString(R.string.text_promo_apply),
                drawerActivity.getResources().getString(R.string.text_apply),
                drawerActivity.getResources().getString(R.string.text_cancel),
                drawerActivity.getResources().getString(R.string.text_enter_promo_hint), true) {
            @Override
            public void onClickTextLink() {

            }

            @Override
            public void onClickLeftButton() {
                hidePromoDialog();
            }

            @Override
            public void onClickRightButton(EditText editText) {
                String promo = editText.getText().toString();
                if (!promo.isEmpty()) {
                    applyPromoCode(promo);
                } else {
                    AppUtils.showToast(drawerActivity.getResources().getString(R.string.text_enter_promo_code), drawerActivity);
                }
            }
        };
        promoDialog.setEditTextInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        promoDialog.show();
    }

    /**
     * Hides the keyboard before dismissing. With no focused view, a new unattached view stands in,
     * and its window token is null.
     */
    private void hidePromoDialog() {
        if (promoDialog != null && promoDialog.isShowing()) {
            InputMethodManager imm = (InputMethodManager) drawerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = promoDialog.getCurrentFocus();
            if (view == null) {
                view = new View(drawerActivity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            promoDialog.dismiss();
        }
    }

    /**
     * Checks a promo against the payment mode and the selected type's city and country. On success
     * the dialog closes, the label shows the promo as applied, and promoId keeps the returned id
     * for trip requests.
     */
    private void applyPromoCode(String promo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("promocode", promo);
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            jsonObject.put("payment_mode", drawerActivity.currentTrip.getPaymentMode());
            if (selectedCityType != null) {
                jsonObject.put("city_id", selectedCityType.getCityid());
                jsonObject.put("country_id", selectedCityType.getCountryid());
            } else {
                AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_plz_select_type), drawerActivity);
                return;
            }
            AppUtils.showCustomProgressDialog(drawerActivity,
                    drawerActivity.getResources().getString(R.string.msg_waiting_for_apply_promo), false, null);
            Call<PromoResponse> call = ApiClient.getClient().create(ApiService.class)
                    .applyPromoCode(ApiClient.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<PromoResponse>() {
                @Override
                public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {
                    if (ParseContent.getInstance().isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            hidePromoDialog();
                            AppUtils.showMessageToast(response.body().getMessage(), drawerActivity);
                            updatePromoLabel(true);
                            promoId = response.body().getPromoId();
                        } else {
                            AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                        }
                        AppUtils.hideCustomProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<PromoResponse> call, Throwable t) {
                    AppLogger.handleThrowable(TripFragment.class.getSimpleName(), t);
                    AppUtils.hideCustomProgressDialog();
                }
            });
        } catch (JSONException e) {
            AppLogger.handleException("tripFragment", e);
        }
    }

    /**
     * Confirms that changing payment will void the applied promo, then opens the chooser.
     */
    private void showRemovePromoDialog() {
        new ConfirmDialog(drawerActivity, drawerActivity.getResources().getString(R.string.text_attention),
                drawerActivity.getResources().getString(R.string.msg_promo_void),
                drawerActivity.getResources().getString(R.string.text_continue_or_next),
                drawerActivity.getResources().getString(R.string.text_cancel)) {

            @Override
            public void onClickLeftButton() {
                dismiss();
            }

            @Override
            public void onClickRightButton() {
                dismiss();
                openPaymentSelector();

            }
        }.show();
    }

    /**
     * Shows the trimmed pickup and destination; an empty destination shows the hint text in the
     * hint colour.
     */
    private void refreshAddressTexts() {
        pickupAddressText.setText(drawerActivity.addressUtils.getTrimmedPickupAddress());
        if (TextUtils.isEmpty(drawerActivity.addressUtils.getTrimmedDestinationAddress())) {
            destinationAddressText.setText(drawerActivity.getResources().getString(R.string.text_hint_destination));
            destinationAddressText.setTextColor(ContextCompat.getColor(drawerActivity, R.color.color_app_hint_autocomplete));
        } else {
            destinationAddressText.setTextColor(ContextCompat.getColor(drawerActivity, R.color.color_app_text));
            destinationAddressText.setText(drawerActivity.addressUtils.getTrimmedDestinationAddress());
        }
    }

    /**
     * Gets the route distance and duration from the Distance Matrix API, stores them for later
     * re-pricing and requests the estimate for the selected type.
     */
    private void requestDistanceMatrix(LatLng from, final LatLng to) {
        AppLogger.log("API_DISTANCE_MATRIX", "called");
        String origin = from.latitude + "," + from.longitude;
        String destination = to.latitude + "," + to.longitude;
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("origins", origin);
        queryMap.put("destinations", destination);
        queryMap.put("key", drawerActivity.preferenceHelper.getGoogleServerKey());
        Call<ResponseBody> call = new ApiClient().getGoogleApiClient("https://maps.googleapis.com/maps/")
                .create(ApiService.class).getGoogleDistanceMatrix(queryMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (ParseContent.getInstance().isSuccessful(response)) {
                    HashMap<String, String> distanceMatrix = drawerActivity.parseContent.parseDistanceMatrix(response);
                    if (distanceMatrix != null) {
                        tripDistance = Double.valueOf(distanceMatrix.get("distance"));
                        tripDuration = Double.valueOf(distanceMatrix.get("duration"));
                        requestEstimate(tripDistance, tripDuration, selectedCityType.getId());
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                AppLogger.handleThrowable(MapFragment.class.getSimpleName(), t);
            }

        });
    }
}
