/*
 * Builds the rows of a timeline list, showing either the ridee's or the rider's side of each item
 * depending on the role given at construction. getView picks one of two row builders. Each builder
 * fills a main time, a name and a second time, loads the other party's picture through Universal
 * Image Loader, and wires a call button that asks for confirmation in a dialog before dialing that
 * party's mobile number. Fields configured to hide duplicates are tracked in one map shared by all
 * rows, so a repeated value is written only on the row that first showed it.
 */
package com.sellelor.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sellelor.app.R;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.RideRole;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimelineListAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Read by position on every draw and again when a call button is clicked, so the list's
	 * contents at click time decide who is called.
	 */
	public List<TimelineItem> timelineItems;
	public LayoutInflater layoutInflater;
	public RideRole rideRole;
	/**
	 * Keys are only the fields configured to hide duplicates. Each map keeps every value already
	 * shown with the row that first showed it and is never cleared here, so it lives as long as
	 * the adapter.
	 */
	private Map<TimelineField,Map<String,Integer>> duplicateFieldMap = new HashMap<TimelineField, Map<String,Integer>>();
	
	public TimelineListAdapter(Context context, RideRole rideRole, List<TimelineItem> timelineItems) {
		this.context = context;
		this.rideRole = rideRole;
		this.timelineItems = timelineItems;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Works like the other constructor, plus one duplicate-tracking map for each config whose
	 * hide-duplicate flag is set. With no configs nothing is tracked. A field given twice gets a
	 * fresh map that replaces the earlier one.
	 */
	public TimelineListAdapter(Context context, RideRole rideRole,
							   List<TimelineItem> timelineItems, TimelineFieldConfig... timelineFieldConfig) {
		this.context = context;
		this.rideRole = rideRole;
		this.timelineItems = timelineItems;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (TimelineFieldConfig config : timelineFieldConfig) {
			if (config.isHideDuplicate()) {
				duplicateFieldMap.put(config.getField(), new HashMap<String,Integer>());
			}
		}
	}

	@Override
	public int getCount() {
		return timelineItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// RIDER rows show the ridee's details. Any other role, null included, falls to the ridee
		// view, which shows the rider's details.
		return rideRole == RideRole.RIDER ?
				getViewForRider(position, convertView, parent) :
				getViewForRidee(position, convertView, parent);
		
	}

	public View getViewForRidee(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call instead of reusing convertView, so text set on one
		// row never carries over to another.
		View customView = layoutInflater.inflate(R.layout.timeline_list, null);
		
		ImageView imageButtonCall = (ImageView) customView.findViewById(R.id.image_button_call);
		imageButtonCall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					// The rider's name is the first argument to MessageFormat for both the title
					// and the message strings.
					alertDialogBuilder.setTitle(MessageFormat.format(context.getResources().getString(R.string.dialog_title_timeline_call), (timelineItems.get(position).getRiderName())));
					alertDialogBuilder.setMessage(MessageFormat.format(context.getResources().getString(R.string.dialog_message_timeline_call), (timelineItems.get(position).getRiderName()))).setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// ACTION_CALL dials at once instead of opening the dialer, which on
							// Android needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ timelineItems.get(position).getRiderMobile()));
							context.startActivity(intent);
						}
					}).setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
									
					// show it
					alertDialog.show();
				} catch(Exception ex) {
					// The cast means the error path expects context to be an Activity.
					ErrorUtil.handleError(getClass(), (Activity) context, ErrorSource.OPERATION_ERROR, ex);
				}
			}
		});
		
		TextView time   = (TextView) customView.findViewById(R.id.text_view_time);
		TextView riderName   = (TextView) customView.findViewById(R.id.text_username);
		TextView rideStart   = (TextView) customView.findViewById(R.id.text_view_time1);


		// Ridee rows put the pickup time, with a Pickup label, in the main time field and the ride
		// start time beside the name. Neither value goes through duplicate hiding, and both
		// getters must return non-null for concat.
		time.setText(timelineItems.get(position).getRideePickupTimeStr().concat("\n").concat("Pickup"));
		riderName.setText(timelineItems.get(position).getRiderName());
		rideStart.setText(timelineItems.get(position).getRideStartTimeStr().concat(" ").concat("Start"));

		final ImageView userPic = (ImageView) customView.findViewById(R.id.user_pic);
		setImage(context,userPic,timelineItems.get(position).getRiderPicUrl());

		return customView;
	}

	/**
	 * Mirrors the ridee row with the roles swapped: the name, picture and call target are the
	 * ridee's, and the main time field shows the ride start time.
	 */
	public View getViewForRider(final int position, View convertView, ViewGroup parent) {
		View customView = layoutInflater.inflate(R.layout.timeline_list, null);

		ImageView imageButtonCall = (ImageView) customView.findViewById(R.id.image_button_call);
		imageButtonCall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle(MessageFormat.format(context.getResources().getString(R.string.dialog_title_timeline_call), (timelineItems.get(position).getRideeName())));
					alertDialogBuilder.setMessage(MessageFormat.format(context.getResources().getString(R.string.dialog_message_timeline_call), (timelineItems.get(position).getRideeName()))).setCancelable(false).setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ timelineItems.get(position).getRideeMobile()));
							context.startActivity(intent);
						}
					}).setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				} catch(Exception ex) {
					ErrorUtil.handleError(getClass(), (Activity) context, ErrorSource.OPERATION_ERROR, ex);
				}
			}
		});

		TextView time   = (TextView) customView.findViewById(R.id.text_view_time);
		TextView rideeName   = (TextView) customView.findViewById(R.id.text_username);
		TextView rideePickup   = (TextView) customView.findViewById(R.id.text_view_time1);

		// Only this field can be hidden as a duplicate. Example with hiding configured for it and
		// start times 08:00, 08:00, 09:00 drawn in order at rows 0, 1 and 2: row 0 shows 08:00
		// with Start on the next line, row 1 keeps the layout's own text, and row 2 shows 09:00
		// with Start.
		setTextValue(position, TimelineField.FIELD_TIME_TIMELINE, time, timelineItems.get(position).getRideStartTimeStr(), "\n".concat("Start"));
		rideeName.setText(timelineItems.get(position).getRideeName());
		rideePickup.setText(timelineItems.get(position).getRideePickupTimeStr().concat(" ").concat("Pickup"));

		final ImageView userPic = (ImageView) customView.findViewById(R.id.user_pic);
		setImage(context,userPic,timelineItems.get(position).getRideePicUrl());

		return customView;
	}

	/**
	 * A tracked field gets its text only on the row where a value first appears, each time that
	 * row is drawn. Other rows with the same value keep the layout's own text. Untracked fields
	 * are always set. fieldValue must be non-null because of the concat.
	 */
	private void setTextValue(int position, TimelineField field, TextView textView, String fieldValue, String toConcat) {
		if (duplicateFieldMap.containsKey(field)) {
			// The first position drawn with a value claims it, so the owner depends on the order
			// rows are drawn, not on list order. Later redraws of that same position still match
			// and get the text.
			if (!duplicateFieldMap.get(field).containsKey(fieldValue)) {
				duplicateFieldMap.get(field).put(fieldValue, position);
			}
			if (duplicateFieldMap.get(field).get(fieldValue) == position) {
				textView.setText(fieldValue.concat(toConcat));
			}
		}
		else {
			textView.setText(fieldValue.concat(toConcat));
		}
	}
	
	private void setImage(Context context,ImageView image,String url) {
		ImageLoader imageloader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
		imageloader.init(config);
		// The account icon is shown while loading, for an empty url and on failure. Images are
		// cached in memory and on disk and decoded as RGB_565.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
												    .showImageOnLoading(R.drawable.ic_account)
												    .showImageForEmptyUri(R.drawable.ic_account)
												    .showImageOnFail(R.drawable.ic_account)
												    .cacheInMemory(true)
												    .cacheOnDisk(true)
												    .considerExifParams(true)
												    .bitmapConfig(Bitmap.Config.RGB_565)
				                                    .build();
		ImageLoader.getInstance().displayImage(url, image, options);
	}
		
	  private void runIntent(Class startActivity, String id) {
		 Intent intent = new Intent(context, startActivity);
		 // NEW_TASK lets startActivity work when context is not an Activity. The id travels as the
		 // info extra.
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.putExtra("info", id);
		 context.startActivity(intent);
	 }

}
