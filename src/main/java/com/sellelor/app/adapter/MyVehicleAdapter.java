/*
 * Binds a JSON array of vehicles to list rows that show model, colour, seat count, registration
 * number and a car or bike icon. isVerifiable picks between two modes. When it is false, a radio
 * marks the vehicle whose id equals defaultveh and the verify button stays hidden. When it is
 * true, the radio and separator are hidden and unverified vehicles show a verify button. Tapping
 * that button starts VerifyVehicleDocumentActivity for result with request code 112, passing the
 * vehicle id taken from the button's tag. Any error while binding a row is printed, and the row
 * view is returned as it stands.
 */
package com.sellelor.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.adodis.httputil.HttpUtils;
import com.sellelor.app.R;
import com.sellelor.app.VerifyVehicleDocumentActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVehicleAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	Activity act;
	String defaultveh;
	JSONArray jb = null;
	boolean isVerifiable;

	public MyVehicleAdapter(Activity act, JSONArray jb, String defaultveh, boolean isVerifiable) {
		this.act = act;
		this.jb = jb;
		this.defaultveh = defaultveh;
		this.isVerifiable = isVerifiable;
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return jb.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the vehicle object, so callers must read jb to get the
		// data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		try {
			ViewHolder viewHolder;
			JSONObject vehicle = jb.getJSONObject(position);

			String vehicleId = HttpUtils.getValueFromJObj(vehicle, "vehicleId");

			String seatscapacity = HttpUtils.getValueFromJObj(vehicle, "seatsCapacity");
			String verification = HttpUtils.getValueFromJObj(vehicle, "verificationStatus");
			String vehicleType = HttpUtils.getValueFromJObj(vehicle, "vehicleType");
			String vehicleNumber = HttpUtils.getValueFromJObj(vehicle, "registrationNo");

			final String model = HttpUtils.getValueFromJObj(vehicle, "model");
			final String color = HttpUtils.getValueFromJObj(vehicle, "colour");

			// Child views are looked up once per inflated row and cached in a ViewHolder stored as
			// the row's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.myvehicle_adapter, null);
				viewHolder = new ViewHolder();

				viewHolder.txt_headerName = (TextView) vi.findViewById(R.id.myvehicle_name);

				viewHolder.txt_vehicleName = (TextView) vi.findViewById(R.id.txt_vechicleName);

				viewHolder.img_verification = (ImageView) vi.findViewById(R.id.txt_verfication);

				viewHolder.img_vehicleType = (ImageView) vi.findViewById(R.id.img_vehicleType);

				viewHolder.btn_verify = (TextView) vi.findViewById(R.id.myvehicle_verify_btn);

				viewHolder.txt_seatCount = (TextView) vi.findViewById(R.id.seatCount);

				viewHolder.img_radio = (ImageView) vi.findViewById(R.id.default_img);

				viewHolder.view_line = vi.findViewById(R.id.seperator);

				viewHolder.txt_vehicleNumber = (TextView) vi.findViewById(R.id.vechicleNumber);

				vi.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The status is kept in the tag and read back below to decide which verification views
			// are shown.
			viewHolder.img_verification.setTag(verification);

			viewHolder.txt_headerName.setText(model);

			// The row's own vehicle id rides on the button, so the click handler reads the right
			// id even after the row is recycled for another vehicle.
			viewHolder.btn_verify.setTag(vehicleId);

			viewHolder.txt_vehicleName.setText("Color: ".concat(color));

			viewHolder.txt_seatCount.setText("x" + seatscapacity);
			viewHolder.txt_vehicleNumber.setText("Regn No.: ".concat(vehicleNumber));

			if (!isVerifiable) {
				viewHolder.img_radio.setVisibility(View.VISIBLE);

				viewHolder.view_line.setVisibility(View.VISIBLE);

				if (vehicleId.equals(defaultveh)) {
					viewHolder.img_radio.setImageResource(R.drawable.radio_blue_selected);
				} else {
					viewHolder.img_radio.setImageResource(R.drawable.radio_blue_unselected);
				}

			} else {
				viewHolder.img_radio.setVisibility(View.GONE);

				viewHolder.view_line.setVisibility(View.GONE);

			}

			// Any type other than FOUR_WHEELER gets the bike icon.
			if (vehicleType.equals("FOUR_WHEELER")) {
				viewHolder.img_vehicleType.setImageResource(R.drawable.car_v_list);
			} else {
				viewHolder.img_vehicleType.setImageResource(R.drawable.bike_v_list);
			}

			// UNVERIFIED shows the verify button only in verification mode. VERIFIED shows the
			// badge and hides the button, and any other status hides both.
			if (viewHolder.img_verification.getTag().toString().equals("UNVERIFIED")) {
				if (!isVerifiable) {
					viewHolder.btn_verify.setVisibility(View.GONE);
					viewHolder.img_verification.setVisibility(View.GONE);
				} else {
					viewHolder.btn_verify.setVisibility(View.VISIBLE);
					viewHolder.img_verification.setVisibility(View.GONE);
				}

			} else if (viewHolder.img_verification.getTag().toString().equals("VERIFIED")) {
				viewHolder.img_verification.setVisibility(View.VISIBLE);
				viewHolder.btn_verify.setVisibility(View.GONE);
			} else {
				viewHolder.btn_verify.setVisibility(View.GONE);
				viewHolder.img_verification.setVisibility(View.GONE);
			}

			viewHolder.btn_verify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The id is trimmed before it is passed as the extra under the key vehicleid.
					String vehicleid = v.getTag().toString().trim();
					act.startActivityForResult(
							new Intent(act, VerifyVehicleDocumentActivity.class).putExtra("vehicleid", vehicleid), 112);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}

	/**
	 * Caches one row's child views and is reached again through the row's tag.
	 */
	static class ViewHolder {
		TextView txt_headerName;
		TextView txt_vehicleName;
		ImageView img_verification;
		ImageView img_vehicleType;
		TextView btn_verify;
		TextView txt_seatCount;
		ImageView img_radio;
		View view_line;
		TextView txt_vehicleNumber;

	}

}
