/*
 * Fetches the ridee's match timeline for one ride direction and lists the matches whose pickup
 * time falls inside today's default hour window. A RangeBar then narrows the list by hour without
 * fetching again. In onCreate the activity reads the "direction" extra, wires the back arrow and
 * the range listener, and calls getMatchTimeline. That call starts the RideeMatchTimeline task
 * once NetworkConnection calls back as online. The task's onPostExecute fills the shared
 * timelineItems list, and the range listener filters that same list. getTimeInMillis turns an hour
 * string into epoch milliseconds for today, both for the server filter and for the range filter.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.adapter.TimelineItem;
import com.sellelor.app.adapter.TimelineListAdapter;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.RideRole;
import com.sellelor.app.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideeMatchTimelineActivity extends FragmentActivity {
    /**
     * Filled only by onPostExecute and read by the range listener. Until the fetch finishes it is
     * empty, so moving the range earlier shows the no-match panel.
     */
    private List<TimelineItem> timelineItems = new ArrayList<TimelineItem>();

    private RangeBar mRangeBar;
    private TextView mTxtStartTime, mTxtEndTime;
    private ListView mListViewHistory;

    /**
     * Stays null when the "direction" extra is absent. JSONObject.put with a null value stores no
     * mapping, so the request body is then {}.
     */
    private String rideDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ridee_matchtimeline);

        TextView header = (TextView) findViewById(R.id.txt_header);
        header.setText("Rider Timeline");

        mRangeBar = (RangeBar) findViewById(R.id.rangebar);
        mTxtStartTime = (TextView) findViewById(R.id.text_view_time_start);
        mTxtEndTime = (TextView) findViewById(R.id.text_view_time_end);
        mListViewHistory = (ListView) findViewById(R.id.list_view_location);
        mListViewHistory.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        Bundle income = getIntent().getExtras();
        if (income != null && income.containsKey("direction")) {
            rideDirection = income.getString("direction");
            if (!Util.isEmpty(rideDirection)) {
                ((TextView) findViewById(R.id.txt_direction)).setText(rideDirection);
            }
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.header_backarrow);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (Exception e) {
                    ErrorUtil.handleError(getClass(), RideeMatchTimelineActivity.this, ErrorSource.OPERATION_ERROR, e);
                }
            }
        });

        // Pin values are treated as hour strings. For pins 8 and 10 the labels read "8:00" and
        // "10:00", and the window runs from today 08:00:00.000 to 10:00:00.000. Both bounds are
        // inclusive, so a pickup at exactly 10:00 is kept.
        mRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                mTxtStartTime.setText(leftPinValue + ":00");
                mTxtEndTime.setText(rightPinValue + ":00");

                long rangeStart = getTimeInMillis(leftPinValue);
                long rangeEnd = getTimeInMillis(rightPinValue);

                List<TimelineItem> filteredTimelineItems = new ArrayList<TimelineItem>();
                for (TimelineItem item : timelineItems) {
                    if (item.getRideePickupTime() >= rangeStart && item.getRideePickupTime() <= rangeEnd) {
                        filteredTimelineItems.add(item);
                    }
                }

                // No item falls in the chosen hours, so the list is hidden and the no-data panel
                // shows the range-specific message, replacing any server message shown earlier.
                if (filteredTimelineItems.isEmpty()) {
                    findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    findViewById(R.id.list_view_location).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.itemImage)).setImageResource(R.drawable.no_match);
                    ((TextView) findViewById(R.id.txtTitle)).setText(getResources().getString(R.string.default_header_rideetimeline_nomatches));
                    ((TextView) findViewById(R.id.txtMessage)).setText(getResources().getString(R.string.message_rideetimeline_range_nomatches));
                } else {
                    findViewById(R.id.list_view_location).setVisibility(View.VISIBLE);
                    findViewById(R.id.noData).setVisibility(View.GONE);
                    // A new adapter is built on every pin move, over a new filtered list;
                    // timelineItems itself is never changed here.
                    TimelineListAdapter timelineListAdapter = new TimelineListAdapter(RideeMatchTimelineActivity.this, RideRole.RIDEE, filteredTimelineItems);
                    ((ListView) findViewById(R.id.list_view_location)).setAdapter(timelineListAdapter);
                }

            }
        });

        getMatchTimeline();

    }

    /**
     * The fetch starts only from the httpConnect callback, so the request depends on
     * NetworkConnection reporting the device online.
     */
    private void getMatchTimeline() {
        NetworkConnection network = new NetworkConnection();
        network.setOnConnectedListener(new OnConnectedListener() {
            @Override
            public void httpConnect() {
                new RideeMatchTimeline().execute();
            }
        });
        network.isOnline(this);
    }

    /**
     * Takes the current date in the time zone named by the timezone_IST string resource, sets the
     * given hour and zeroes the smaller fields. For example, "9" gives today's 09:00:00.000 in
     * that zone as epoch milliseconds, so pickups on other days never fall inside any window built
     * from it. A string that is not an integer makes Integer.parseInt throw.
     */
    private Long getTimeInMillis(String timeHourStr) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(getResources().getString(R.string.timezone_IST)));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeHourStr));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    private class RideeMatchTimeline extends AsyncTask<String, Void, String> {
        /**
         * The progress dialog is created in onPreExecute and dismissed in the finally block of
         * onPostExecute.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                pd = new ProgressDialog(RideeMatchTimelineActivity.this);
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage("Retrieving your matches..");
                pd.show();
            } catch (Exception e) {
                LogUtil.logError(getClass(), e.getMessage(), e);
            }
        }


        @Override
        protected String doInBackground(String... params) {
            String output = "";
            HttpProcess httpprocess = null;
            try {
                httpprocess = new HttpProcess();
                // getInputData is evaluated here on the background thread. A JSONException from it
                // is caught below together with network failures.
                output = httpprocess.getInputStreamFromServer(RideeMatchTimelineActivity.this,
                        RestApiConstants.RIDEE_MATCHTIMELINE_URI, getInputData(), ConnectionConstants.REQUEST_POST, null, true);
            } catch (Exception e1) {
                // After a failure output is still "", so onPostExecute also reports a "Null
                // response" error.
                ErrorUtil.handleError(getClass(), RideeMatchTimelineActivity.this, ErrorSource.PAGE_LOAD_ERROR, e1);
            }

            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);

                if (result != null && result.length() > 0) {
                    JSONObject resJB = new JSONObject(result);
                    // A reply with no status object shows neither a list nor an error; only the
                    // dialog is dismissed.
                    if (!resJB.isNull("status")) {
                        JSONObject statusJB = resJB.getJSONObject("status");
                        String status = statusJB.optString("status");
                        // Only the exact string "SUCCESS" counts. Any other status, including an
                        // empty one, is reported as a page load error below.
                        if (status.equals("SUCCESS")) {
                            // The "result" value is read as text and parsed again as a JSON array.
                            // A missing key throws, and the outer catch handles it.
                            String resultData = resJB.getString("result");
                            if (!Util.isEmpty(resultData)) {
                                JSONArray matchTimelines = new JSONArray(resultData);
                                if (matchTimelines != null && matchTimelines.length() > 0) {
                                    for (int i = 0; i < matchTimelines.length(); i++) {
                                        JSONObject timelineJSON = matchTimelines.getJSONObject(i);
                                        String rideePickupTimeStr = timelineJSON.optString("rideePickupTimeStr");
                                        // optLong yields 0 for a missing or non-numeric pickup
                                        // time, so such entries fall outside the window and are
                                        // dropped.
                                        Long rideePickupTime = timelineJSON.optLong("rideePickupTime");
                                        String rideStartTimeStr = timelineJSON.optString("rideStartTimeStr");
                                        Long rideStartTime = timelineJSON.optLong("rideStartTime");
                                        String rideFare = timelineJSON.optString("rideFare");
                                        // The fare gets the currency string resource as a prefix,
                                        // for example "50" becomes that string plus "50".
                                        rideFare = getResources().getString(R.string.Rs).concat(rideFare);

                                        //Range filter
                                        String timeStart = getResources().getString(R.string.time_start_value);
                                        // The window bounds come from string resources and are
                                        // recomputed for each entry. They are the same for every
                                        // entry within one run.
                                        Long timeStartInMillis = getTimeInMillis(timeStart);

                                        String timeEnd = getResources().getString(R.string.time_end_value);
                                        Long timeEndInMillis = getTimeInMillis(timeEnd);

                                        // Entries outside the default window are never stored, so
                                        // the range bar can only narrow this set and never widen
                                        // it.
                                        if (rideePickupTime >= timeStartInMillis && rideePickupTime <= timeEndInMillis) {

                                            //Ridee Pick up point
                                            JSONObject rideePickupPointJB = timelineJSON.getJSONObject("rideePickupPoint");
                                            double rideePickupLatitude = rideePickupPointJB.getDouble("lat");
                                            double rideePickupLongitude = rideePickupPointJB.getDouble("lng");

                                            JSONObject rideeJB = timelineJSON.getJSONObject("ridee");
                                            String rideeMobile = rideeJB.optString("mobile");
                                            String rideeName = rideeJB.optString("firstName");
                                            String rideePhotoUri = rideeJB.optString("photoUri");

                                            JSONObject riderJB = timelineJSON.getJSONObject("rider");
                                            String riderMobile = riderJB.optString("mobile");
                                            String riderName = riderJB.optString("firstName");
                                            String riderPhotoUri = riderJB.optString("photoUri");

                                            TimelineItem timelineItem = new TimelineItem(rideStartTimeStr, rideStartTime, riderName, rideeName, rideePickupTimeStr, rideePickupTime, rideFare, rideePickupLatitude, rideePickupLongitude, riderMobile, rideeMobile, rideePhotoUri, riderPhotoUri);
                                            timelineItems.add(timelineItem);
                                        }
                                    }
                                }

                            }

                            // The list appears only when "result" was non-empty and at least one
                            // entry passed the window. Otherwise the no-data panel is shown.
                            if (!Util.isEmpty(resultData) && !timelineItems.isEmpty()) {
                                findViewById(R.id.list_view_location).setVisibility(View.VISIBLE);
                                TimelineListAdapter timelineListAdapter = new TimelineListAdapter(RideeMatchTimelineActivity.this, RideRole.RIDEE, timelineItems);
                                ((ListView) findViewById(R.id.list_view_location)).setAdapter(timelineListAdapter);
                            } else {
                                findViewById(R.id.noData).setVisibility(View.VISIBLE);
                                ((ImageView) findViewById(R.id.itemImage)).setImageResource(R.drawable.no_match);

                                // A "message" object in the reply supplies "header" and "detail",
                                // each falling back to the default strings when absent. A
                                // "message" that is not an object throws into the outer catch.
                                if (resJB.has("message")) {
                                    JSONObject messageJB = resJB.getJSONObject("message");
                                    ((TextView) findViewById(R.id.txtTitle)).setText(messageJB.optString("header", getResources().getString(R.string.default_header_rideetimeline_nomatches)));
                                    ((TextView) findViewById(R.id.txtMessage)).setText(messageJB.optString("detail", getResources().getString(R.string.default_message_rideetimeline_nomatches)));
                                } else {
                                    ((TextView) findViewById(R.id.txtTitle)).setText(getResources().getString(R.string.default_header_rideetimeline_nomatches));
                                    ((TextView) findViewById(R.id.txtMessage)).setText(getResources().getString(R.string.default_message_rideetimeline_nomatches));
                                }
                            }

                        } else {
                            ErrorUtil.handleError(getClass(), RideeMatchTimelineActivity.this, ErrorSource.PAGE_LOAD_ERROR
                                    , new Exception("Error response returned by Server."));
                        }
                    }
                } else {
                    ErrorUtil.handleError(getClass(), RideeMatchTimelineActivity.this, ErrorSource.PAGE_LOAD_ERROR
                            , new Exception("Null response received from Server."));
                }
            } catch (Exception e) {
                ErrorUtil.handleError(getClass(), RideeMatchTimelineActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
            } finally {
                // Dismissing in finally closes the dialog on every path, and any exception from
                // dismiss is swallowed.
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception e) {

                }
            }

        }

        /**
         * Builds a body such as {"rideDirection":"X"} from the extra read in onCreate, and {} when
         * it was absent.
         */
        private String getInputData() throws JSONException {
            JSONObject inputJB = new JSONObject();
            inputJB.put("rideDirection", rideDirection);
            return inputJB.toString();
        }

    }
}
