/*
 * Lets the user pick a pickup address from place suggestions and hands its coordinates back to the
 * caller. onCreate fills the field from an optional "address" extra, then sets up a clear-on-tap
 * icon and an autocomplete adapter. Choosing a suggestion starts GetLocation, which geocodes the
 * text off the main thread and falls back to PlacesLocationData when the platform Geocoder finds
 * nothing. On a usable non-zero latitude and longitude it returns lat, lng and addr extras with
 * RESULT_OK and finishes; otherwise it shows a toast and the screen stays open.
 */
package com.sellelor.app;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.sellelor.app.adapter.PlacesAutoCompleteAdapter;
import com.sellelor.app.adapter.PlacesLocationData;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.Toaster;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class LocationSuggestionActivity extends FragmentActivity {
    
	private AutoCompleteTextView mAddress;

    // Adapter supplying place suggestions for the address field
    PlacesAutoCompleteAdapter placesAutoCompleteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try{
	        super.onCreate(savedInstanceState);
	        
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        AppUtil.setupSplunk(this);
	        
	        setContentView(R.layout.location_suggestion_activity);                
	        
	        ((TextView)findViewById(R.id.txt_header)).setText("Ridee Pickup Address");       
	        mAddress = (AutoCompleteTextView) findViewById(R.id.address);
	        
	        Bundle incoming = getIntent().getExtras();
	        if (incoming!= null && incoming.containsKey("address")){
	        	String address = incoming.getString("address");
	        	// A "Loading.." placeholder passed by the caller is shown as an empty field
	        	// instead of as text.
	        	mAddress.setText((address.equalsIgnoreCase("Loading..")?"":address));
	        }
	        
	        setUpListeners();
        
        setupAddressAuto();
    	}catch (Exception e) {
    		ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
    }
    
    private void setUpListeners() {
    	findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					onBackPressed();
				}catch (Exception e) {
					ErrorUtil.handleError(getClass(), LocationSuggestionActivity.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
    	
    	mAddress.setOnTouchListener(new View.OnTouchListener() {
    		@Override
    	    public boolean onTouch(View v, MotionEvent event) {
    			boolean isFront = false;
	    		try{
		    		// getCompoundDrawables returns left, top, right and bottom in that order, so
		    		// index 2 is the right-hand icon.
		    		final int DRAWABLE_RIGHT = 2;

		    		if(event.getAction() == MotionEvent.ACTION_UP) {
		    			// A release whose raw x falls within the icon's width of the field's right
		    			// edge counts as a tap on the icon. If the field has no right drawable,
		    			// the null element throws, the catch only logs it, and the touch is not
		    			// consumed.
		    			if(event.getRawX() >= (mAddress.getRight() - mAddress.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
		    				// tap on the right drawable clears the field
		    		        mAddress.setText("");
		    				mAddress.requestFocus();

		    	            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	            mgr.showSoftInput(mAddress, InputMethodManager.SHOW_FORCED);
		    	            // Returning true consumes the touch, so the field does not also handle
		    	            // it as a normal tap.
		    	            isFront = true;
		    			}
		    		}
                }catch (Exception e) {
                	LogUtil.logError(getClass(), e.getMessage(), e);
				}
	    		return isFront;
    	    }
    	});
    }

    private void setupAddressAuto() {
        // Suggestions start appearing after the first typed character.
        mAddress.setThreshold(1);
        
        placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(
                this, R.layout.list_autocomplete_item);
        mAddress.setAdapter(placesAutoCompleteAdapter);
        mAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	try{
                    hideKeyboard();

                    placesAutoCompleteAdapter = (PlacesAutoCompleteAdapter)mAddress.getAdapter();
                    // The clicked position indexes the adapter's resultList, which gives the
                    // suggestion text shown in that row.
                    String suggestion = placesAutoCompleteAdapter.resultList.get(position);
                    
                    new GetLocation(suggestion).execute();
                }catch (Exception e) {
                	ErrorUtil.handleError(getClass(), LocationSuggestionActivity.this, ErrorSource.OPERATION_ERROR, e);
				}
            }
        });
    }


    
    private void hideKeyboard(){
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {  
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }            
    /**
     * 
     * GetLocation asynchronously resolves the selected address into its
     * coordinates and returns them to the calling activity.
     * 
     */
    class GetLocation extends AsyncTask<Void, String, HashMap<String, String>> {
        
    	String input = "";
		public GetLocation(String input){
			this.input = input;
		}
		
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            
        	HashMap<String, String> loc = null;
        	
            try {
            	Geocoder coder = new Geocoder(LocationSuggestionActivity.this);
                List<Address> address;
                    // Asks for at most one match. An IOException skips the rest of the block and
                    // leaves loc null.
                    address = coder.getFromLocationName(input, 1);
                // With no Geocoder match, the map from the Places lookup is returned as it is, so
                // its lat and lng keys decide whether onPostExecute accepts it.
                if (address.size()>0)
                {
                    Address location = address.get(0);
                    loc =new HashMap<String, String>();
                    loc.put("lat", location.getLatitude() + "");
                    loc.put("lng", location.getLongitude() + "");
                    // locality and city both receive the same getLocality value, which may be
                    // null.
                    loc.put("locality", address.get(0).getLocality());
                    loc.put("city", address.get(0).getLocality());
                    loc.put("address", input);
                }
                else
                	loc = PlacesLocationData.autocomplete(input, LocationSuggestionActivity.this);
                
            } catch (IOException ex) {
            	
            	ErrorUtil.handleError(getClass(), LocationSuggestionActivity.this, ErrorSource.OPERATION_ERROR, ex);
            }

            return loc;
        }
        
        @Override
        protected void onPostExecute(HashMap<String, String> result) {
        	
        	try{
                super.onPostExecute(result);
                
                String lat = result.get("lat");
                String lng = result.get("lng");
                // Empty strings and "0.0" are both rejected. For example, a latitude of 0 becomes
                // "0.0" through the double-to-string concatenation, so the toast is shown. A null
                // result, as returned after an IOException, makes result.get throw, and the catch
                // passes that to ErrorUtil.
                if (lat != null && lng != null && !lat.equals("") 
                		&& !lng.equals("") && !lat.equals("0.0") && !lng.equals("0.0")){
                	
                	Intent intent = new Intent();
                	Bundle bund = new Bundle();
                	bund.putString("lat", result.get("lat"));
                	bund.putString("lng", result.get("lng"));
                	// The returned address is the field's current text, not the suggestion string
                	// handed to GetLocation.
                	bund.putString("addr", mAddress.getText().toString().trim());
                	intent.putExtras(bund);
	                setResult(RESULT_OK, intent);
	                finish();
                }
                else
                	Toaster.show(LocationSuggestionActivity.this, "No location found. Please try again with another nearby address.");
            }catch (Exception e) {
        		ErrorUtil.handleError(getClass(), LocationSuggestionActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
        }
    }

}
