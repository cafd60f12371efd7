/*
 * Runs step one of rider setup: the rider either enters a new vehicle (type, model, colour,
 * registration number, seat count) or picks one of their already registered vehicles. onCreate
 * wires the controls and, once NetworkConnection reports a connection, starts VechileList, which
 * fetches the rider's vehicles and shows either the vehicle list or the entry form. NEXT (after
 * isValid passes) and a tap on a list item each send a JSON string under "data" to
 * RiderHome2OfficeActivity with request code 21. The type and seat buttons set carbikechk,
 * seatcapacity and Add_Vehicle_type, which isValid and getJSonValues then read.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.app.adapter.MyVehicleAdapter;
import com.sellelor.app.adapter.OnConnectedListener;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiderRegisterVehicleActivity extends FragmentActivity implements View.OnClickListener  {
	EditText vehicleModel_edt, vehicleColor_edt, vehicleRegNum_edt;
	ImageButton btnCar, seat1, seat2, seat3, seat4, btnBike;
	/**
	 * Requires two letters, a space, two digits, a space, one or two letters, a space and four
	 * digits: "KA 09 HC 1234" matches, but "KA09HC1234" and "KA 9 HC 1234" do not.
	 */
	Pattern regNumPattern = Pattern.compile("^[A-Z]{2} [0-9]{2} [A-Z]{1,2} [0-9]{4}$");
	/**
	 * 1 means bike and 2 means car; it starts at 2 because the car is preselected in onCreate.
	 * isValid rejects 0 as no type chosen.
	 */
	byte carbikechk=2;
	/**
	 * Sent as seatsCapacity; the default of 3 matches seats 1 to 3 being selected when the screen
	 * opens.
	 */
	int seatcapacity=3;
	/**
	 * Sent as vehicleType; the two type buttons keep it in step with carbikechk.
	 */
	String Add_Vehicle_type="FOUR_WHEELER";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(RiderRegisterVehicleActivity.this);
			setContentView(R.layout.register_vehicle_activity);
			((TextView)findViewById(R.id.txt_header)).setText("Rider Setup (Step 1 of 3)");
			((TextView)findViewById(R.id.txt_button)).setText("NEXT");
			findViewById(R.id.txt_header_right).setVisibility(View.INVISIBLE);
			
			vehicleModel_edt = (EditText) findViewById(R.id.vehicle_model);
			vehicleColor_edt = (EditText) findViewById(R.id.vehicle_color);
			vehicleRegNum_edt = (EditText) findViewById(R.id.vehicle_reg_num);
			// Typed letters are forced to upper case so they can match the [A-Z] parts of
			// regNumPattern.
			vehicleRegNum_edt.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
	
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
			
			
			// These starting selections match the field defaults (car, three seats); btnCar's
			// image is not changed here.
			btnCar.setSelected(true);
			seat1.setSelected(true);
	        seat2.setSelected(true);
	        seat3.setSelected(true);
			// A bike fixes the capacity at 1 and disables every seat button, so onClick cannot
			// change that count until the car is chosen again.
			btnBike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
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
						Add_Vehicle_type="TWO_WHEELER";
				        seatcapacity=1;
					}catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
	
			// Choosing the car restores the default of three seats and re-enables all four seat
			// buttons.
			btnCar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						btnCar.setImageResource(R.drawable.car_selected);
						btnBike.setImageResource(R.drawable.bike_unselected);
						seat1.setSelected(true);
				        seat2.setSelected(true);
				        seat3.setSelected(true);
				        seat4.setSelected(false);
				        seat1.setEnabled(true);
				        seat2.setEnabled(true);
				        seat3.setEnabled(true);
				        seat4.setEnabled(true);
						carbikechk = 2;
						seatcapacity=3;
						Add_Vehicle_type="FOUR_WHEELER";
					}catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			findViewById(R.id.rider_register_help).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						Intent i = new Intent(RiderRegisterVehicleActivity.this, HelpActivity.class);
			        	startActivity(i);
					}catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						RiderRegisterVehicleActivity.this.onBackPressed();
					}catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			
			// The result of the next screen is handled in onActivityResult under request code 21.
			findViewById(R.id.txt_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						if(isValid()){
							Intent intent = new Intent(RiderRegisterVehicleActivity.this,RiderHome2OfficeActivity.class);
							Bundle bund = new Bundle();
							bund.putString("data", getJSonValues());
							intent.putExtras(bund);
							startActivityForResult(intent, 21);
						}
					}catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
		
			// The vehicle list is requested only from httpConnect, so VechileList runs only when
			// isOnline reports a connection.
			NetworkConnection network = new NetworkConnection();
	        network.setOnConnectedListener(new OnConnectedListener() {
				@Override
				public void httpConnect() {
					try {
						new VechileList().execute();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
					}
				}
			});
	        network.isOnline(this);
		} catch (Exception e) {
            ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}
	
	/**
	 * Builds the payload from the three trimmed fields plus the shared type and capacity; the
	 * capacity is put as a string, so a car with three seats gives "seatsCapacity":"3", not a
	 * number.
	 */
	private String getJSonValues() throws JSONException{
		JSONObject jb = new JSONObject();
		jb.put("vehicleType",Add_Vehicle_type);
		jb.put("model", vehicleModel_edt.getText().toString().trim());
		jb.put("colour", vehicleColor_edt.getText().toString().trim());
		jb.put("registrationNo", vehicleRegNum_edt.getText().toString().trim());
		jb.put("seatsCapacity", ""+seatcapacity);
		return jb.toString();
	}

	/**
	 * Checks every field instead of stopping at the first failure, so all errors show at once; it
	 * returns true only when every check passes.
	 */
	public boolean isValid() {
		boolean isValid = true;
		// setError with a Drawable draws the icon only if its bounds are set, so they are set to
		// the icon's own size.
		Drawable errorIcon = getResources().getDrawable(R.drawable.ic_error);
		errorIcon.setBounds(new Rect(0,0,errorIcon.getIntrinsicWidth(),errorIcon.getIntrinsicHeight()));	
		// Text that is empty or only whitespace counts as missing.
		if (vehicleModel_edt.getText().toString().trim() == null || vehicleModel_edt.getText().toString().trim().length() <= 0) {
			vehicleModel_edt.setError(getString(R.string.please_enter_your_vehicle_model),errorIcon);
			isValid = false;
		}
		// Each call adds another watcher to the field, so repeated NEXT presses stack watchers;
		// each one only clears the error.
		setTextWatcher(vehicleModel_edt);
		if (vehicleColor_edt.getText().toString().trim() == null || vehicleColor_edt.getText().toString().trim().length() <= 0) {
			vehicleColor_edt.setError("Please Enter the Vehicle color",errorIcon);
			isValid = false;
		}
		setTextWatcher(vehicleColor_edt);
		// An empty number and a non-matching number get different messages; the pattern is tested
		// on the trimmed, upper-cased text.
		if (vehicleRegNum_edt.getText().toString().trim() == null || vehicleRegNum_edt.getText().toString().trim().length() <= 0) {
			vehicleRegNum_edt.setError("Please Enter the Vehicle " + getResources().getString(R.string.regn_no_ka_09_hc_1234),errorIcon);
			isValid = false;
		} else if (!regNumPattern.matcher(vehicleRegNum_edt.getText().toString().trim()).matches()) {
			vehicleRegNum_edt.setError("Please Enter the valid Vehicle " + getResources().getString(R.string.regn_no_ka_09_hc_1234),errorIcon);
			isValid = false;
		}
		setTextWatcher(vehicleRegNum_edt);
		if(seatcapacity==0){
			Toaster.show(this, getString(R.string.please_select_your_vehicle_seat_capacity));
			isValid = false;
		}
		if(carbikechk==0){
			Toaster.show(this, getString(R.string.please_select_the_vechile_type));
			isValid = false;
		}
		return isValid;
	}

	/**
	 * onPreExecute shows a dialog on the UI thread, doInBackground makes the GET request, and
	 * onPostExecute parses the reply, switches the layout and always dismisses the dialog.
	 */
	private class VechileList extends AsyncTask<String, Void, String>{
		ProgressDialog pd;
		String defaultveh="";
		@Override
		protected void onPreExecute() {
			try{
				super.onPreExecute();
				pd = new ProgressDialog(RiderRegisterVehicleActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Checking for registered Vehicles..");
				pd.show();
			}catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
				// Stays empty if the request throws, so onPostExecute then reports a null response
				// as well.
				String response = "";
				HttpProcess httpprocess = null;
				try {
					httpprocess = new HttpProcess(); 
					// GET request with no body; the response is returned as raw text for
					// onPostExecute to parse.
					response = httpprocess.getInputStreamFromServer(RiderRegisterVehicleActivity.this, RestApiConstants.VEHICLESLIST_URI_SAVE,
							null,ConnectionConstants.REQUEST_GET, null,true);
					} catch (Exception error) {
						ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, error);
					}
				return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				super.onPostExecute(result);
				// Parses a reply shaped as
				// {"status":{"status":"SUCCESS"},"result":{"defaultVehicle":{...},"vehicleList":[...]}}.
				if(result!=null && result.length()>0){
					JSONObject jb = new JSONObject(result);
					// When "status" is missing or null, no error is reported and the layout is
					// left unchanged; only the dialog is dismissed.
					if(!jb.isNull("status")){
						if (jb.getJSONObject("status").optString("status")
								.equals("SUCCESS")) {
							JSONObject resultobj = jb.getJSONObject("result");
							JSONArray jar = new JSONArray();
							// The default vehicle is put first, so it sits at position 0; with a
							// default and two listed vehicles, jar holds three entries, and the
							// default's vehicleId is handed to the adapter.
							if(!resultobj.isNull("defaultVehicle") && resultobj.getJSONObject("defaultVehicle").length()>0){
								JSONObject defveh = resultobj.getJSONObject("defaultVehicle");
								jar.put(defveh);
								defaultveh = defveh.optString("vehicleId");
							}
							JSONArray vehiclelist = resultobj.getJSONArray("vehicleList");
							for(int i=0; i<vehiclelist.length(); i++){
								jar.put(vehiclelist.getJSONObject(i));
							}
							if(jar!=null && jar.length()>0){
								// helpUrlPart is static on HelpActivity and selects which help
								// section opens when the help button is pressed.
								HelpActivity.helpUrlPart="#ridersetup1aof3";
								findViewById(R.id.newride).setVisibility(View.GONE);
								findViewById(R.id.myvehicle_list).setVisibility(View.VISIBLE);
								((TextView)findViewById(R.id.subtitle)).setText("Choose Default Vehicle for your rides");
								MyVehicleAdapter adapter = new MyVehicleAdapter(RiderRegisterVehicleActivity.this, jar, defaultveh, false);
								((ListView)findViewById(R.id.myvehicle_list)).setAdapter(adapter);
								((ListView) findViewById(R.id.myvehicle_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
										try{
											// position indexes jar directly, so the adapter must
											// list vehicles in jar's order. The whole server
											// object is sent as "data", not the form built by
											// getJSonValues.
											JSONObject vehicleinfo = jar.getJSONObject(position);
											Intent intent = new Intent(RiderRegisterVehicleActivity.this,RiderHome2OfficeActivity.class);
											Bundle bund = new Bundle();
											bund.putString("data", vehicleinfo.toString());
											intent.putExtras(bund);
											startActivityForResult(intent, 21);
										}catch(Exception e){
											ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.OPERATION_ERROR, e);
										}
									}
								});
							}else{
								// With no vehicles at all, the entry form is shown instead of the
								// list.
								HelpActivity.helpUrlPart="#ridersetup1of3";
								findViewById(R.id.newride).setVisibility(View.VISIBLE);
								findViewById(R.id.myvehicle_list).setVisibility(View.GONE);
								((TextView)findViewById(R.id.subtitle)).setText(getResources().getString(R.string.register_vehicle));
							}
						}else{
							ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, new Exception("Error response returned by Server."));		
						}	
					}
				}else{
					ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, new Exception("Null response returned by Server."));
				}
			}catch (Exception e) {
				ErrorUtil.handleError(getClass(), RiderRegisterVehicleActivity.this, ErrorSource.PAGE_LOAD_ERROR, e);
			}finally{
				try{
					// Runs on every path, including JSON parse failures, so the dialog never stays
					// on screen.
					if(pd!=null)pd.dismiss();
				}catch (Exception e) {}
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			super.onActivityResult(requestCode, resultCode, data);
			// RESULT_OK and RESULT_FIRST_USER are both passed back to this activity's caller, and this
			// screen closes. Any other result leaves the user here.
			if(resultCode == RESULT_OK){
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}else if(resultCode==RESULT_FIRST_USER){
				Intent intent = new Intent();
				setResult(RESULT_FIRST_USER, intent);
				finish();
			}
		}catch (Exception e) {
	        ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}

	/**
	 * Clears the field's error as soon as the user edits it.
	 */
	private void setTextWatcher(final EditText edittext){
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					edittext.setError(null);
				}catch (Exception e) {
					LogUtil.logError(getClass(), e.getMessage(), e);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * Handles only the four seat buttons registered in onCreate; it clears all seats and then
	 * reselects up to the tapped one.
	 */
	@Override
	public void onClick(View v) {
		try{
			seat1.setSelected(false);
	        seat2.setSelected(false);
	        seat3.setSelected(false);
	        seat4.setSelected(false);
	
	        // Selecting a seat also selects every lower seat; the capacity is the highest one selected
	        int capacity = 1;
	        // The cases fall through on purpose: tapping seat4 runs the seat4, seat3 and seat2
	        // cases, selecting all of them and giving capacity max(1,4,3,2)=4; seat3 gives 3;
	        // seat1 breaks with capacity 1. Any other id returns with all seats cleared and
	        // seatcapacity unchanged.
	        switch (v.getId())
	        {
	            case R.id.seat1:
	            	break;
	            case R.id.seat4:
	            	seat4.setSelected(true);
	            	capacity=Math.max(capacity, 4);
	            case R.id.seat3:
	            	seat3.setSelected(true);
	            	capacity=Math.max(capacity, 3);
	            case R.id.seat2:
	            	seat2.setSelected(true);
	            	capacity=Math.max(capacity, 2);
	            	break;
	            default:
	               return;
	        }
	        // Seat 1 is selected after every seat choice, because a vehicle has at least one seat.
	        seat1.setSelected(true);
	        seatcapacity=capacity;
		}catch (Exception e) {
	        ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}
}
