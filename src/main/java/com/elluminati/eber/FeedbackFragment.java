/*
 * Shows the finished trip's total distance, in the trip's own unit, and its total time, both read
 * from the activity's current trip, then posts the chosen star rating. The done button sends the
 * user id, session token, trip id and rating as JSON through rateProvider while a progress dialog
 * is shown. Only a reply that passes parseContent and has isSuccess true returns to the map.
 * Otherwise the rider sees an error toast, or on a network failure a log entry is written, and the
 * screen stays as it is.
 */
package com.elluminati.eber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elluminati.eber.models.responsemodels.IsSuccessResponse;
import com.mozserver.taximarcelo.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.map.BaseFragment;
import network.ApiClient;
import network.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.AppLogger;
import utils.AppUtils;

/** The finished trip (distance and time), where the rider rates the driver before going back to the map. */
public class FeedbackFragment extends BaseFragment {
    private RatingBar ratingBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // drawerActivity was set in onAttach, which runs before onCreateView, so it can be used
        // here.
        drawerActivity.setTitleOnToolbar(getString(R.string.text_trip_completed));
        ((TextView) view.findViewById(R.id.tvFeedbackDistance)).setText(getString(R.string.text_feedback_distance,
                drawerActivity.parseContent.distanceFormat.format(drawerActivity.currentTrip.getTotalDistance()),
                AppUtils.getDistanceUnit(drawerActivity, drawerActivity.currentTrip.getUnit())));
        ((TextView) view.findViewById(R.id.tvFeedbackTime)).setText(getString(R.string.text_feedback_time,
                drawerActivity.currentTrip.getTotalTime()));
        // Kept as a field because the rating is read only when the button is pressed.
        ratingBar = view.findViewById(R.id.ratingBarFeedback);
        view.findViewById(R.id.btnFeedbackDone).setOnClickListener(this);
        return view;
    }

    /** Sends the rating for the trip; once the server has it, the map opens. */
    @Override
    public void onClick(View view) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", drawerActivity.preferenceHelper.getUserId());
            jsonObject.put("token", drawerActivity.preferenceHelper.getSessionToken());
            jsonObject.put("trip_id", drawerActivity.currentTrip.getTripId());
            // getRating returns a float, so a half star such as 3.5 is sent as 3.5. Nothing
            // rejects zero stars, so 0 is sent as well.
            jsonObject.put("rating", ratingBar.getRating());
        } catch (JSONException e) {
            // Only logged; the request still goes out with whatever keys were added before the
            // failure.
            AppLogger.handleException("FeedbackFragment", e);
        }
        // Hidden again in both callbacks, so every outcome of the call removes it.
        AppUtils.showCustomProgressDialog(drawerActivity, "", false, null);
        ApiClient.getClient().create(ApiService.class).rateProvider(ApiClient.makeJSONRequestBody(jsonObject))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        AppUtils.hideCustomProgressDialog();
                        // The body is read only after parseContent accepts the response; if it
                        // does not, nothing more happens here.
                        if (drawerActivity.parseContent.isSuccessful(response)) {
                            if (response.body().isSuccess()) {
                                // The map replaces this fragment, and the activity stops listening
                                // on the trip's socket event.
                                drawerActivity.openMapFragment();
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), drawerActivity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        // The rider stays on this screen and can press done again, which sends the
                        // rating again.
                        AppUtils.hideCustomProgressDialog();
                        AppLogger.handleThrowable("FeedbackFragment", t);
                    }
                });
    }
}
