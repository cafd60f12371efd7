/*
 * Shows the list of matching rides carried as JSON array text in the fragment's arguments.
 * newInstance stores the position and the text, onCreate reads them back, and onCreateView
 * inflates the layout and hands it to setView. setView parses the text, switches the empty-state
 * panel, binds a RideMatchesAdapter over the array and, on a row tap, starts
 * RideeAcceptRelaseActivity for a result with the tapped match's details. An empty array shows a
 * no-match image with header and detail text taken from RideMatchActivity's static fields.
 */
package com.sellelor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.app.adapter.RideMatchesAdapter;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment class is used to display matching ride information.
 * 
 */
public class MatchingRideFragment extends Fragment {

	private static final String ARG_POSITION = "position";
	private int position;
	/**
	 * The activity this fragment is attached to; onCreate sets it again, so a fragment the system
	 * re-creates after a rotation or a restart uses its new activity.
	 */
	private Activity activity;
	/**
	 * Parsed in setView; text that is not a JSON array makes setView throw JSONException.
	 */
	String result;

	public MatchingRideFragment() {
	}

	/**
	 * Position and the JSON array text are stored as arguments so they survive fragment
	 * re-creation. The activity is taken again in onCreate.
	 */
	public static Fragment newInstance(int position, Activity act, String result) {
		MatchingRideFragment f = new MatchingRideFragment();
		try {
			Bundle b = new Bundle();
			b.putInt(ARG_POSITION, position);
			b.putString("OBJ", result);
			f.setArguments(b);
			f.activity = act;
		} catch (Exception e) {
			LogUtil.logError(MatchingRideFragment.class, e.getMessage(), e);
		}
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			activity = getActivity();
			// If no arguments were set, getArguments() returns null and the exception is only
			// logged, leaving position at 0 and result null.
			position = getArguments().getInt(ARG_POSITION);
			result = getArguments().getString("OBJ");
		} catch (Exception e) {
			LogUtil.logError(getClass(), e.getMessage(), e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vi = null;
		vi = inflater.inflate(R.layout.ride_matches_activity, null);

		if (vi != null) {
			try {
				// Parsing errors from setView are reported through ErrorUtil and the inflated view
				// is still returned.
				setView(position, vi);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), activity, ErrorSource.PAGE_LOAD_ERROR, e);
			}
		}
		return vi;
	}

	public void setView(int pos, final View view) throws JSONException {
		final JSONArray json_data = new JSONArray(result);
		{
			if (json_data != null) {
				// A non-empty array hides the no-data panel. An empty one shows it, and the title
				// ends with RideMatchActivity.header.
				if (json_data.length() > 0) {
					view.findViewById(R.id.noData).setVisibility(View.GONE);
				} else {
					((TextView) view.findViewById(R.id.txtTitle)).setText("No Matching Rides!");
					view.findViewById(R.id.noData).setVisibility(View.VISIBLE);
					((ImageView) view.findViewById(R.id.itemImage)).setImageResource(R.drawable.no_match);
					((TextView) view.findViewById(R.id.txtTitle)).setText(RideMatchActivity.header);
					((TextView) view.findViewById(R.id.txtMessage)).setText(RideMatchActivity.detail);
				}
				// The adapter is attached in both cases, so an empty array gives an empty list
				// under the no-data panel.
				RideMatchesAdapter adapter = new RideMatchesAdapter(activity, json_data);
				((ListView) view.findViewById(R.id.ride_matches_list)).setAdapter(adapter);
				((ListView) view.findViewById(R.id.ride_matches_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							Intent intent = new Intent(activity, RideeAcceptRelaseActivity.class);
							// The row position indexes json_data directly because the adapter was
							// built on the same array.
							JSONObject match = json_data.getJSONObject(position);
							// A match whose ride is missing or null still opens the screen, only
							// without extras.
							if (!match.isNull("ride")) {
								// Only the first ride action is passed. A missing or empty
								// rideActions array throws JSONException, which is handled below.
								String rideAction = match.getJSONArray("rideActions").getString(0);
								intent.putExtra("rideActions", rideAction);
								intent.putExtra("rideid", match.getJSONObject("ride").optString("rideId"));
								intent.putExtra("array", json_data.toString());
							}

							// 24 is the request code for the accept/release screen.
							startActivityForResult(intent, 24);
						} catch (Exception e) {
							ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);

						}
					}
				});
			}
		}
	}

}
