/*
 * Supplies three pages of matching rides from a single JSON object, one page per time window. A
 * position indexes both TITLES and KEYS, so the page at that index shows the array stored under
 * the matching key. Its title carries the array's length after a tilde.
 */
package com.sellelor.app.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sellelor.app.MatchingRideFragment;
import com.sellelor.app.tabs.ViewPagerTabProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchingRidesPagerAdapter extends FragmentStatePagerAdapter implements ViewPagerTabProvider {
    private final String[] TITLES = {"Next 30 mins", "Next 1 hr", "Next 2 hrs"};
    
    /**
     * Must stay in the same order and length as TITLES, since both are indexed by the same
     * position.
     */
    private final String[] KEYS = {"rides_Next30Mins", "rides_Next1Hr", "rides_Next2Hrs"};
    
    protected transient Activity act;
    
    JSONObject object;

    public MatchingRidesPagerAdapter(final FragmentManager fm,Activity act,JSONObject object) {
        super(fm);
        this.act=act;
        this.object=object;
        
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        final int len = TITLES.length;
        if (position >= 0 && position < len) {
        	int count=0;
        	
        	try {
				// isNull is true for an absent key as well as for a JSON null, so either case
				// leaves the count at 0.
				if(!object.isNull(KEYS[position])){
					JSONArray jar=object.getJSONArray(KEYS[position]);
					if(jar!=null){
						count=jar.length();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	// For example, position 1 with four rides gives "Next 1 hr~4".
        	return TITLES[position] + "~"+count;
        }
        return "";
    }

    @Override
    public Fragment getItem(final int position) {
    	// Starts empty so that a missing key still hands the fragment the string "[]".
    	JSONArray jar=new JSONArray();
		try {
			if(!object.isNull(KEYS[position])){
				jar=object.getJSONArray(KEYS[position]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        return MatchingRideFragment.newInstance(position,act,jar.toString());
    }

    @Override
    public String getTitle(final int position) {
        final int len = TITLES.length;
        if (position >= 0 && position < len) {
            return TITLES[position];
        }
        return "";
    }
}
