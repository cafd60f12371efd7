/*
 * A Fragment, despite its class name, that shows a getting-started guide. It also edits its host
 * activity's window: it sets the header text to "Getting Started" and hides save_btn, so the host
 * layout must contain txt_header and save_btn. The FAQ button opens FAQActivity, and the two role
 * selectors toggle which role description is visible.
 */
package com.sellelor.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;

/**
 * Welcome Class/ Wizard for new User
 *
 */
public class WelcomeActivity extends Fragment{
    FragmentActivity activity;
    View rootview,view;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_welcome, container, false);
        // getActivity() is read after inflation and is used both for the host's decor view and as
        // the context for intents and error reports.
        activity = getActivity();

        try {
        	rootview = activity.getWindow().getDecorView();
        	((TextView)rootview.findViewById(R.id.txt_header)).setText("Getting Started");
        	rootview.findViewById(R.id.save_btn).setVisibility(View.GONE);
        	
        	view.findViewById(R.id.btn_faq).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						final Intent i = new Intent(activity, FAQActivity.class);
						startActivity(i);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
        	
        	view.findViewById(R.id.select_role_rider).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// Each selector shows its own panel and hides the other, so after any tap
						// exactly one of role_rider and role_ridee is visible.
						view.findViewById(R.id.role_rider).setVisibility(View.VISIBLE);
						view.findViewById(R.id.role_ridee).setVisibility(View.GONE);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
        	
        	view.findViewById(R.id.select_role_ridee).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						view.findViewById(R.id.role_ridee).setVisibility(View.VISIBLE);
						view.findViewById(R.id.role_rider).setVisibility(View.GONE);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), activity, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
        	
        } catch (Exception e) {
			ErrorUtil.handleError(getClass(), activity, ErrorSource.PAGE_LOAD_ERROR, e);
		}
        
        return view;
    }
    
}
