/*
 * List adapter that shows one row per JSON object in the array given at construction, which must
 * be non-null because getCount calls length on it. getView inflates the row layout once, keeps its
 * views in a ViewHolder stored as the view's tag, and refills them on every call. It sets status
 * label, fare, pickup time and rider name from the item, then walks nested objects for ride state,
 * owner rating and photo, and vehicle type and verification. Photos load through the Universal
 * Image Loader singleton, which setProfileImage configures on each call.
 */
package com.sellelor.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sellelor.app.R;
import com.sellelor.app.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RideMatchesAdapter extends BaseAdapter{
	 Activity act;
	/**
	 * Element i of this array is the row at position i.
	 */
	JSONArray jar=null;
	private LayoutInflater inflater = null;
	public RideMatchesAdapter( Activity act,JSONArray jar) {
		this.act=act;
		this.jar=jar;
		 inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return jar.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the JSON object; callers wanting row data read it from the
		// array.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		try {
			// Views are inflated only when no recycled row is passed in; the holder saved in the
			// tag spares reused rows the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ride_matches_adapter,
						null);
				viewHolder = new ViewHolder();
				viewHolder.btn_status = (TextView) convertView
						.findViewById(R.id.status);
				viewHolder.txt_time = (TextView) convertView.findViewById(R.id.timetxt);
				viewHolder.txt_amt = (TextView) convertView.findViewById(R.id.ride_match_amt);
				viewHolder.img_vehicle_type = (ImageView) convertView.findViewById(R.id.vehicle_type);
				viewHolder.img_userpic = (ImageView) convertView.findViewById(R.id.userpic);
				viewHolder.rating = (RatingBar) convertView.findViewById(R.id.rating);
				viewHolder.txt_name = (TextView) convertView.findViewById(R.id.usr_name);
				viewHolder.txt_pendingstatus = (TextView) convertView.findViewById(R.id.pendingstatus);
				viewHolder.img_verified = (ImageView) convertView.findViewById(R.id.verify_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Throws JSONException if the element is not an object; the catch at the end then
			// returns the row with only what was set before.
			JSONObject jbjb = jar.getJSONObject(position);

			String pendingstatus =jbjb.optString("rideUserStatus");
			// Shown with its text only when Util.isEmpty rejects the status; otherwise GONE, which
			// also hides a label left visible by a reused row.
			if (!Util.isEmpty(pendingstatus)) {
				viewHolder.txt_pendingstatus.setVisibility(View.VISIBLE);

				viewHolder.txt_pendingstatus.setText(pendingstatus);

			} else {
				viewHolder.txt_pendingstatus.setVisibility(View.GONE);
			}

			// A missing fare leaves the currency string and a trailing space.
			viewHolder.txt_amt.setText(act.getResources().getString(R.string.Rs) + " " + jbjb.optString("fare"));
			viewHolder.txt_time.setText(jbjb.optString("rideePickupTimeStr")
					+ " " + "Pickup");
			viewHolder.txt_name.setText(jbjb.optString("riderName"));
			
	// jbjb is reassigned down the path item, ride, owner, riderSetup, defaultVehicle. Each level
	// is filled only if the one above exists, so a reused row is first set back to the layout's
	// look and shows nothing of the previous item where a level is missing.
	viewHolder.btn_status.setText("");
	viewHolder.btn_status.setBackgroundResource(0);
	viewHolder.btn_status.setTextColor(act.getResources().getColor(R.color.text_dark));
	viewHolder.rating.setRating(0);
	setProfileImage(viewHolder.img_userpic, "");
	viewHolder.img_vehicle_type.setImageResource(R.drawable.car_v_list);
	viewHolder.img_verified.setVisibility(View.INVISIBLE);
	if(!jbjb.isNull("ride")){

		jbjb=jbjb.getJSONObject("ride");

		// Any value other than "0", including a missing key (optString gives ""), is shown as
		// STARTED.
		if(jbjb.optString("isStarted").equals("0")){
			viewHolder.btn_status.setText("NOT STARTED");
			viewHolder.btn_status.setBackgroundResource(R.drawable.grey_border_button);
			viewHolder.btn_status.setTextColor(act.getResources().getColor(R.color.text_grey));
		}
		else {
			viewHolder.btn_status.setText("STARTED");
			viewHolder.btn_status.setBackgroundResource(R.drawable.green_border_button);
			viewHolder.btn_status.setTextColor(act.getResources().getColor(R.color.text_green));

		}
		if(!jbjb.isNull("owner")){
			jbjb = jbjb.getJSONObject("owner");

			try {
				String rating=jbjb.optString("averageRating");
				if(rating!=null && rating.length()>0){
					// A decimal such as "4.5" parses and is shown to the bar's step. Text that is
					// no number throws, is caught, and leaves the bar empty.
					viewHolder.rating.setRating(Float.parseFloat(rating));
				}
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			String uri = jbjb.optString("photoUri");
			// An empty photoUri keeps the placeholder set by the reset above.
			if(uri!=null && uri.length()>0){
				setProfileImage(viewHolder.img_userpic, uri);
			}
			if(!jbjb.isNull("riderSetup")){
				jbjb = jbjb.getJSONObject("riderSetup");
				if(!jbjb.isNull("defaultVehicle")){
					jbjb=jbjb.getJSONObject("defaultVehicle");
					 String vehicletype = jbjb.optString("vehicleType");
					 // Any type other than FOUR_WHEELER (case ignored), including a missing one,
					 // shows the bike icon.
					 if(vehicletype.equalsIgnoreCase("FOUR_WHEELER")){
						 viewHolder.img_vehicle_type
						 .setImageResource(R.drawable.car_v_list);
					 }
					 else{
						 viewHolder.img_vehicle_type
						 .setImageResource(R.drawable.bike_v_list);
					 } 
					 String verify = jbjb.optString("verificationStatus");
					
					 // Only VERIFIED in any case shows the badge; INVISIBLE keeps its space so the
					 // row layout doesn't shift.
					 if(verify.equalsIgnoreCase("VERIFIED")){
						 viewHolder.img_verified.setVisibility(View.VISIBLE);
					 } else{
						 viewHolder.img_verified.setVisibility(View.INVISIBLE);
					 }
				}
			}
		}
	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	/**
	 * Holds the looked-up row views so a recycled row reuses them through its tag.
	 */
	static class ViewHolder {
		TextView btn_status,txt_time,txt_pendingstatus,txt_amt,txt_name;
		ImageView img_vehicle_type,img_userpic,img_verified;
		RatingBar rating;
	}
	/**
	 * Builds a fresh configuration and calls init each time before displaying. The options draw
	 * ic_account while loading, for an empty uri and on failure, cache in memory and on disk, and
	 * decode as RGB_565, which is how the "" passed in getView clears a reused photo.
	 */
	private void setProfileImage(ImageView profilepic, String uri) {
		ImageLoader imageloader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				act).build();
		imageloader.init(config);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_account)
				.showImageForEmptyUri(R.drawable.ic_account)
				.showImageOnFail(R.drawable.ic_account).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(uri, profilepic, options);

	}
	
}
