/*
 * Lets the user register a new vehicle or update an existing one and returns the outcome to the
 * screen that launched it. The car and bike buttons and the four seat buttons write the shared
 * fields Add_Vehicle_type, carbikechk and seatcapacity, which the request body later reads. If the
 * launching intent carries "vehicleinfo" JSON, fillFields loads it, vehicle_id becomes non-empty
 * and the screen runs in update mode. Save runs isValid, then hands NetworkConnection a listener
 * whose httpConnect starts RegisterVehicle. That task posts the request and, on SUCCESS, sets
 * RESULT_OK and finishes.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.customdialog.CustomDialog;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleActivity extends FragmentActivity implements OnClickListener {
	EditText vehicleModel_edt, vehicleColor_edt, vehicleRegNum_edt;
	Spinner vehicleType_spn, vehicleSeatCapacity_spn;
	ImageButton btnCar, btnBike, seat1, seat2, seat3, seat4;
	/**
	 * Sent as "vehicleType". The defaults here (car, carbikechk 2, seatcapacity 3) match what
	 * pressing the car button sets.
	 */
	String Add_Vehicle_type = "FOUR_WHEELER";
	Context context = this;

	int isActive = 1;
	/**
	 * Empty means adding. A non-empty id changes the progress message, the endpoint, whether
	 * "vehicleId" goes in the body, the result extras and how back press behaves.
	 */
	String vehicle_id = "";
	/**
	 * 1 marks a bike and 2 a car; isValid treats 0 as no type chosen.
	 */
	byte carbikechk = 2;
	int seatcapacity = 3;
	/**
	 * Single spaces are required between the groups, so "MH 12 AB 1234" matches while "MH12AB1234"
	 * and "MH 12 AB 123" fail.
	 */
	Pattern regNumPattern = Pattern.compile("^[A-Z]{2} [0-9]{2} [A-Z]{1,2} [0-9]{4}$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.addvehicle_activity);

			vehicleModel_edt = (EditText) findViewById(R.id.add_vehicle_model);
			vehicleColor_edt = (EditText) findViewById(R.id.add_vehicle_color);
			vehicleRegNum_edt = (EditText) findViewById(R.id.add_vehicle_reg_num);
			// Letters are upper-cased as they are typed, so lowercase input can still match
			// regNumPattern, which accepts only capitals.
			vehicleRegNum_edt.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
			btnBike = (ImageButton) findViewById(R.id.btnBike);
			btnCar = (ImageButton) findViewById(R.id.btnCar);

			seat1 = (ImageButton) findViewById(R.id.seat1);
			seat2 = (ImageButton) findViewById(R.id.seat2);
			seat3 = (ImageButton) findViewById(R.id.seat3);
			seat4 = (ImageButton) findViewById(R.id.seat4);

			seat1.setOnClickListener(this);
			seat2.setOnClickListener(this);
			seat3.setOnClickListener(this);
			seat4.setOnClickListener(this);

			// A bike always has one seat. Only seat1 shows selected, and every seat button is
			// disabled so onClick cannot change seatcapacity afterwards.
			btnBike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						btnBike.setImageResource(R.drawable.bike_selected);
						btnCar.setImageResource(R.drawable.car_unselected);
						seat1.setSelected(true);

						seat2.setSelected(false);
						seat3.setSelected(false);
						seat4.setSelected(false);
						seat1.setEnabled(false);
						seat2.setEnabled(false);
						seat3.setEnabled(false);
						seat4.setEnabled(false);
						carbikechk = 1;
						Add_Vehicle_type = "TWO_WHEELER";
						seatcapacity = 1;
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), AddVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});

			// Re-enables the seats and resets to three, so any earlier seat choice is discarded
			// when switching back from bike.
			btnCar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						btnCar.setImageResource(R.drawable.car_selected);
						btnBike.setImageResource(R.drawable.bike_unselected);
						seat1.setEnabled(true);
						seat2.setEnabled(true);
						seat3.setEnabled(true);
						seat4.setEnabled(true);
						seat1.setSelected(true);
						seat2.setSelected(true);
						seat3.setSelected(true);
						seat4.setSelected(false);

						carbikechk = 2;
						seatcapacity = 3;
						Add_Vehicle_type = "FOUR_WHEELER";
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), AddVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}

			});

			// check for input info
			Bundle incoming = getIntent().getExtras();
			// If extras exist but lack "vehicleinfo", neither branch runs: the header text is not
			// set and no seats are preselected.
			if (incoming != null) {
				if (incoming.containsKey("vehicleinfo")) {
					((TextView) findViewById(R.id.txt_header)).setText("Update Vehicle");
					((TextView) findViewById(R.id.txt_header_right)).setText("SAVE");

					// vehicle_id must be set here, because every later choice between add and
					// update reads it.
					JSONObject jb = new JSONObject(incoming.getString("vehicleinfo"));
					vehicle_id = jb.optString("vehicleId");
					fillFields(jb);
				}
			} else {
				((TextView) findViewById(R.id.txt_header)).setText("Add Vehicle");
				((TextView) findViewById(R.id.txt_header_right)).setText("SAVE");
				// A new vehicle starts as a car with three seats, matching the field defaults.
				btnCar.setSelected(true);

				seat1.setSelected(true);
				seat2.setSelected(true);
				seat3.setSelected(true);
			}

			findViewById(R.id.save_btn).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						if (isValid()) {
							NetworkConnection network = new NetworkConnection();
							network.setOnConnectedListener(new OnConnectedListener() {

								@Override
								public void httpConnect() {
									new RegisterVehicle().execute();
								}
							});
							network.isOnline(AddVehicleActivity.this);
						}
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), AddVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});

			findViewById(R.id.header_backarrow).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), AddVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}

	/**
	 * Locks model, colour, registration number and the type buttons behind a blocked icon. In
	 * update mode only the seat count of a car can still change.
	 */
	private void fillFields(JSONObject jb) {
		vehicleModel_edt.setText(jb.optString("model"));
		vehicleColor_edt.setText(jb.optString("colour"));
		vehicleRegNum_edt.setText(jb.optString("registrationNo"));
		vehicleModel_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blocked, 0);
		vehicleColor_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blocked, 0);
		vehicleRegNum_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blocked, 0);
		vehicleModel_edt.setEnabled(false);
		vehicleColor_edt.setEnabled(false);
		vehicleRegNum_edt.setEnabled(false);

		btnCar.setEnabled(false);
		btnBike.setEnabled(false);

		if (jb.optString("vehicleType").equals("FOUR_WHEELER")) {
			btnCar.setImageResource(R.drawable.car_selected);
			// A missing or non-numeric seatsCapacity throws here, and onCreate's catch reports it
			// as PAGE_LOAD_ERROR. Values outside 1 to 4 leave the seat buttons unchanged while
			// seatcapacity keeps its default 3.
			int seatcap = Integer.parseInt(jb.optString("seatsCapacity"));
			if (seatcap == 1) {
				seat1.setSelected(true);
				seat2.setSelected(false);
				seat3.setSelected(false);
				seat4.setSelected(false);
				seatcapacity = 1;
			} else if (seatcap == 2) {
				seat1.setSelected(true);
				seat2.setSelected(true);
				seat3.setSelected(false);
				seat4.setSelected(false);
				seatcapacity = 2;
			} else if (seatcap == 3) {
				seat1.setSelected(true);
				seat2.setSelected(true);
				seat3.setSelected(true);
				seat4.setSelected(false);
				seatcapacity = 3;
			} else if (seatcap == 4) {
				seat1.setSelected(true);
				seat2.setSelected(true);
				seat3.setSelected(true);
				seat4.setSelected(true);
				seatcapacity = 4;
			}

			carbikechk = 2;
			Add_Vehicle_type = "FOUR_WHEELER";
		} else {
			btnBike.setImageResource(R.drawable.bike_selected);
			seat1.setSelected(true);
			seat1.setEnabled(false);
			seat2.setEnabled(false);
			seat3.setEnabled(false);
			seat4.setEnabled(false);
			seatcapacity = 1;
			carbikechk = 1;
			Add_Vehicle_type = "TWO_WHEELER";
		}
	}

	/**
	 * Checks every field instead of stopping at the first failure, so all errors appear together.
	 * Each call also attaches a watcher that clears a field's error on its next edit.
	 */
	public boolean isValid() {
		boolean isValid = true;
		Drawable errorIcon = getResources().getDrawable(R.drawable.ic_error);
		errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));
		if (vehicleModel_edt.getText().toString().trim() == null || vehicleModel_edt.getText().toString().trim().length() <= 0) {
			vehicleModel_edt.setError(getString(R.string.please_enter_your_vehicle_model), errorIcon);
			isValid = false;
		}
		// Each save attempt adds another watcher to the field; every one of them only clears the
		// error.
		setTextWatcher(vehicleModel_edt);
		if (vehicleColor_edt.getText().toString().trim() == null || vehicleColor_edt.getText().toString().trim().length() <= 0) {
			vehicleColor_edt.setError("Please enter Vehicle Color", errorIcon);
			isValid = false;
		}
		setTextWatcher(vehicleColor_edt);
		if (vehicleRegNum_edt.getText().toString().trim() == null || vehicleRegNum_edt.getText().toString().trim().length() <= 0) {
			vehicleRegNum_edt.setError("Please enter Vehicle Regn. No.", errorIcon);
			isValid = false;
		} else {
			// Runs only on non-empty text. Input is already upper-cased by the AllCaps filter, so
			// "mh 12 ab 1234" typed by the user arrives as a match.
			if (!regNumPattern.matcher(vehicleRegNum_edt.getText().toString().trim()).matches()) {
				vehicleRegNum_edt.setError("Please enter a valid Vehicle Regn. No.", errorIcon);
				isValid = false;
			}
		}
		setTextWatcher(vehicleRegNum_edt);

		// These two checks show toasts instead of field errors, because seats and type are
		// buttons, not text fields.
		if (seatcapacity == 0) {
			Toaster.show(this, getString(R.string.please_select_your_vehicle_seat_capacity));
			isValid = false;
		}
		if (carbikechk == 0) {
			Toaster.show(this, getString(R.string.please_select_the_vechile_type));
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Shows a progress dialog on the UI thread, sends the request in the background, then parses
	 * the reply back on the UI thread.
	 */
	private class RegisterVehicle extends AsyncTask<String, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(AddVehicleActivity.this);
				pd.setCanceledOnTouchOutside(false);
				if (vehicle_id.length() > 0)
					pd.setMessage("Updating Vehicle..");
				else
					pd.setMessage("Registering Vehicle..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String response = "";
			try {
				// The body is built from the current field text and the shared type and seat
				// state.
				String inputString = getJSonValues();
				HttpProcess httpprocess = new HttpProcess();
				String request_url;
				if(vehicle_id.length() > 0)
					request_url = RestApiConstants.UPDATEVEHICLE_URI;
				else
					request_url = RestApiConstants.REGISTERVEHICLE;

				// If anything throws, response stays "". onPostExecute then also reports
				// EMPTY_SERVER_RESPONSE.
				response = httpprocess.getInputStreamFromServer(AddVehicleActivity.this, request_url, inputString, ConnectionConstants.REQUEST_POST, null, true);

			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), AddVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// Expected reply:
				// {"status":{"status":"SUCCESS","message":...},"result":{"savedVehicleId":...,"vehicleList":[...]}}.
				// A reply without "status" only dismisses the dialog.
				if (result!= null && result.length()>0) {
					JSONObject jb = new JSONObject(result);
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						if (jjb.optString("status").equals("SUCCESS")) {
							Intent intent = new Intent();
							if (!jb.isNull("result")) {
								JSONObject jb1 = jb.getJSONObject("result");
								// Only a newly registered vehicle gets the "vehicleid" extra;
								// updates return just the list.
								if (vehicle_id.length() <= 0)
									intent.putExtra("vehicleid", jb1.optString("savedVehicleId"));
								if (!jb1.isNull("vehicleList"))
									intent.putExtra("vehicleList", jb1.getJSONArray("vehicleList").toString());
							}

							// The result is set before finish() so the caller receives it. Any
							// status other than SUCCESS keeps the screen open and shows the
							// server's message as an error.
							setResult(RESULT_OK, intent);
							finish();
							Toaster.show(AddVehicleActivity.this, jjb.optString("message"));
						} else {
							Toaster.showError(AddVehicleActivity.this, jjb.optString("message"));
						}
					}
				} else
					ErrorUtil.handleError(getClass(), AddVehicleActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), AddVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
			} finally {
				// Runs for every outcome, so the dialog never stays up. Errors while dismissing
				// are ignored.
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * For a new default car the body looks like
	 * {"vehicleType":"FOUR_WHEELER","model":"...","colour":"...","registrationNo":"...","seatsCapacity":"3","active":"1"}.
	 * Numbers are sent as strings.
	 */
	private String getJSonValues() throws JSONException {
		JSONObject jb = new JSONObject();
		if (vehicle_id.length() > 0)
			jb.put("vehicleId", vehicle_id);

		jb.put("vehicleType", Add_Vehicle_type);
		jb.put("model", vehicleModel_edt.getText().toString().trim());
		jb.put("colour", vehicleColor_edt.getText().toString().trim());
		jb.put("registrationNo", vehicleRegNum_edt.getText().toString().trim());
		jb.put("seatsCapacity", "" + seatcapacity);
		jb.put("active", "" + isActive);

		return jb.toString();
	}

	private void setTextWatcher(final EditText edittext) {

		edittext.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Any edit, even one that keeps the text invalid, removes the error until the next
				// save.
				edittext.setError(null);
			}
		});
	}

	/**
	 * Clears all four seats, then relies on the fall-through to select the pressed seat and every
	 * seat below it. Pressing seat3 selects seats 3, 2 and 1, and the second switch records 3.
	 */
	@Override
	public void onClick(View v) {
		try {
			seat1.setSelected(false);
			seat2.setSelected(false);
			seat3.setSelected(false);
			seat4.setSelected(false);

			switch (v.getId()) {
			case R.id.seat4:
				seat4.setSelected(true);
			case R.id.seat3:
				seat3.setSelected(true);
			case R.id.seat2:
				seat2.setSelected(true);
			case R.id.seat1:
				seat1.setSelected(true);
				break;
			default:
				break;
			}

			switch (v.getId()) {
			case R.id.seat1:
				seatcapacity = 1;
				break;
			case R.id.seat2:
				seatcapacity = 2;
				break;
			case R.id.seat3:
				seatcapacity = 3;
				break;
			case R.id.seat4:
				seatcapacity = 4;
				break;
			default:
				break;
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Asks for confirmation only when adding and at least one field has text; untrimmed,
			// so spaces alone count. In update mode back always leaves directly.
			if (checkChanges() && vehicle_id.length() == 0) {
				CustomDialog customDialog = new CustomDialog((byte) 6, true);
				customDialog.show(getSupportFragmentManager(), "addvehicle_dialog");
			} else
				super.onBackPressed();
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}

	private boolean checkChanges() {
		// Seat and type choices are not counted here; only the three text fields are.
		return (vehicleModel_edt.getText().toString().length()> 0 || vehicleColor_edt.getText().toString().length()> 0 || vehicleRegNum_edt.getText().toString().length()> 0);
	}
}
