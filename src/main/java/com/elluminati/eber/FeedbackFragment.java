package com.elluminati.eber;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mozserver.taximarcelo.R;

import app.map.BaseFragment;
import utils.AppUtils;

/** The finished trip (distance and time) and a way back to the map. */
public class FeedbackFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        drawerActivity.setTitleOnToolbar(getString(R.string.text_trip_completed));
        ((TextView) view.findViewById(R.id.tvFeedbackDistance)).setText(getString(R.string.text_feedback_distance,
                drawerActivity.parseContent.distanceFormat.format(drawerActivity.currentTrip.getTotalDistance()),
                AppUtils.getDistanceUnit(drawerActivity, drawerActivity.currentTrip.getUnit())));
        ((TextView) view.findViewById(R.id.tvFeedbackTime)).setText(getString(R.string.text_feedback_time,
                drawerActivity.currentTrip.getTotalTime()));
        view.findViewById(R.id.btnFeedbackDone).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        drawerActivity.openMapFragment();
    }
}
