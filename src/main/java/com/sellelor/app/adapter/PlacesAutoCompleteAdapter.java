package com.sellelor.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

/**
 * Address suggestions for an AutoCompleteTextView. The filter asks PlacesListAutoCompleteData for
 * the typed text; callers read the picked row back from resultList.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	public ArrayList<String> resultList = new ArrayList<String>();

	public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public String getItem(int index) {
		return resultList.get(index);
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				if (constraint != null) {
					// Runs on the filter's worker thread, so the blocking request is fine here.
					ArrayList<String> places = PlacesListAutoCompleteData.autocomplete(constraint.toString(), getContext());
					filterResults.values = places;
					filterResults.count = places.size();
				}
				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				if (results != null && results.count > 0) {
					resultList = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
}
