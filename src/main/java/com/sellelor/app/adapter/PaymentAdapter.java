/*
 * Shows a JSON array of payment transactions as list rows. Each row has a date, amount,
 * transaction id, payment type and a coloured status badge, plus a detail pane that the row's
 * arrow expands and collapses. Each arrow carries its own row's ViewHolder as its tag, so the
 * single click handler toggles the right pane. Recycled rows are reset to collapsed before
 * binding, so an expanded state never carries over to another transaction. A JSON error on a row
 * is printed and the view is returned unchanged.
 */
package com.sellelor.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.app.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	Activity act;
	
	JSONArray jb = null;
	
	
	public PaymentAdapter(Activity act,JSONArray jb) {
		super();
		this.act=act;
		this.jb=jb;
		inflater = ( LayoutInflater )act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return jb.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the transaction object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi= convertView;
		try {
			
			ViewHolder viewHolder;
			JSONObject transaction=jb.getJSONObject(position);
			if (convertView == null) {
				vi = inflater.inflate(R.layout.payment_adapter, null);
				viewHolder = new ViewHolder();
				
				viewHolder.txt_transactionDate=(TextView)vi.findViewById(R.id.transaction);
				viewHolder.txt_amount=(TextView)vi.findViewById(R.id.payment_amount);
				
				viewHolder.img_arrow=(ImageView)vi.findViewById(R.id.arrow);
				viewHolder.txt_transactionId=(TextView)vi.findViewById(R.id.transaction_num);
				viewHolder.txt_paymentType=(TextView)vi.findViewById(R.id.payment_type);
				viewHolder.txt_status=(TextView)vi.findViewById(R.id.success);
				viewHolder.pane=(LinearLayout)vi.findViewById(R.id.bottompane);
				vi.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
				// A reused row starts collapsed, as a new one does.
				viewHolder.pane.setVisibility(View.GONE);
				viewHolder.img_arrow.setImageResource(R.drawable.arr_btm);
			}
			viewHolder.txt_transactionDate.setText(getDate(transaction.optString("createdDate")));
			// The amount is prefixed by the Rs string resource and a space.
			viewHolder.txt_amount.setText(act.getResources().getString(R.string.Rs)+" "+transaction.optString("amount"));
			viewHolder.txt_transactionId.setText(transaction.optString("transactionId"));
			viewHolder.txt_paymentType.setText(transaction.optString("paymentTypeStr"));
			String status=transaction.optString("status");
			// Matching ignores case, and any other status, including an empty one, is shown as
			// FAILED in red.
			if(status.equalsIgnoreCase("Success")){
				viewHolder.txt_status.setText("SUCCESS");
				viewHolder.txt_status.setBackgroundResource(R.drawable.green_rounded_corner);
			}else if(status.equalsIgnoreCase("InProgress")){
				viewHolder.txt_status.setText("IN PROGRESS");
				viewHolder.txt_status.setBackgroundResource(R.drawable.gray_rounded_corner);
			}else{
				viewHolder.txt_status.setText("FAILED");
				viewHolder.txt_status.setBackgroundResource(R.drawable.red_rounded_corner);
			}
			// Padding is set after the background because assigning a background drawable can
			// replace the view's padding.
			viewHolder.txt_status.setPadding(10, 2, 10, 2);
			
			viewHolder.img_arrow.setTag(viewHolder);
			
			viewHolder.img_arrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewHolder holder=(ViewHolder) v.getTag();
					
					// isShown is false while the pane is GONE, so a collapsed pane expands and the
					// arrow flips up.
					if(!holder.pane.isShown()){
					
						holder.img_arrow.setImageResource(R.drawable.arr_up);
					holder.pane.setVisibility(View.VISIBLE);
					}else{
						holder.img_arrow.setImageResource(R.drawable.arr_btm);
						holder.pane.setVisibility(View.GONE);
					}
					
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vi;
	}
	
	/**
	 * Treats the text as epoch milliseconds and formats it as day, short month and 12-hour time
	 * with AM or PM. Empty, non-numeric or otherwise failing input gives an empty string.
	 */
	private String getDate(String timestamp){
		String date="";
		try{
		long time=Long.parseLong(timestamp);
		 Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		 cal.setTimeInMillis(time);
		  date = DateFormat.format("dd MMM, hh:mm a", cal).toString();
		}catch(NumberFormatException ex){
			
		}catch (Exception e) {
		}
		return date;
	}
	
	/**
	 * Caches one row's child views, and the arrow's tag points back to it.
	 */
	static class ViewHolder{
		TextView txt_transactionDate;
		TextView txt_amount;
		TextView txt_transactionId;
		TextView txt_paymentType;
		TextView txt_status;
		ImageView img_arrow;
		LinearLayout pane;
	}
	
	

}
