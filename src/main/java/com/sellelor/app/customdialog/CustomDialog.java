/*
 * Builds the app's dialogs inside a support DialogFragment and picks one by a byte id: 1 is a
 * progress view with no title, 2 is a network error alert with a "Try again" button, and 6 is a
 * yes/no prompt. The id is stored in the fragment arguments, so onCreateDialog can find it again
 * after the FragmentManager re-creates the fragment. The alert's button asks RunRetriver to retry.
 * Showing and dismissing both allow state loss, so they can run after the host activity has saved
 * its state.
 */
package com.sellelor.app.customdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sellelor.app.R;
import com.sellelor.app.executor.RunRetriver;

public class CustomDialog extends DialogFragment {

	/**
	 * Set by the two-argument constructor and then overwritten from the arguments in
	 * onCreateDialog, so the arguments are the copy that survives re-creation.
	 */
	byte customDialogId;
	/**
	 * Points to this instance; the alert's button listeners, show and dismiss use it to act on the
	 * fragment itself.
	 */
	CustomDialog customDialog;
	boolean isCancelableDialog;
	
	/**
	 * For the FragmentManager, which re-creates the dialog with this after a rotation or a process
	 * restore; the id comes back from the arguments and the cancelable flag from the saved state.
	 */
	public CustomDialog() {
		customDialog = this;
	}

	/**
	 * The id goes into the arguments Bundle as well as the field, because a re-created fragment
	 * gets its arguments back but not its field values.
	 */
	public CustomDialog(byte customDialogId, boolean isCancelableDialog) {
		this.customDialogId = customDialogId;
		customDialog = this;
		this.isCancelableDialog = isCancelableDialog;
		Bundle arguments = new Bundle();
		arguments.putByte("customDialogId", customDialogId);
		setArguments(arguments);
		setCancelable(isCancelableDialog);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog= null;
		customDialogId = getArguments().getByte("customDialogId");
		
		// Any id other than 1, 2 or 6 leaves dialog null, and null is returned.
		switch (customDialogId) {
		case 1:
			dialog= new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_progress);
			dialog.show();
			
			break;
			
		case 2:
			
			dialog = showNetworkAlert(getActivity().getResources().getString(R.string.alert_conn_err_title), getActivity().getResources().getString(R.string.alert_network_error_message));
			break;

		case 6:
			dialog = showYesNoDialog(getString(R.string.save_alert_yes_no_details));
			
			break;
		}
		
		return dialog;
	}
	
	private Dialog showYesNoDialog(String message ) {
		final Context context = getActivity();
		final Dialog yesNoDialog = new Dialog(context);
		yesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		yesNoDialog.setContentView(R.layout.layout_alert_yes_no_dialog);
		TextView txtMsg = ((TextView)yesNoDialog.findViewById(R.id.txtMessage));
		txtMsg.setText(message);
		
		Button btnYes = (Button)yesNoDialog.findViewById(R.id.btnYes);
		Button btnNo = (Button)yesNoDialog.findViewById(R.id.btnNo);
		// Yes finishes the whole hosting activity, not only the dialog, while No only dismisses
		// the dialog.
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				((Activity)context).finish();
			}
		});
		btnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				yesNoDialog.dismiss();
				
			}
		});
		
		return yesNoDialog;
	}


	private Dialog showNetworkAlert(String title, String message) {

		final Context context = getActivity();
		final Dialog networkAlert;
		// Picks the theme by platform level: above 13 it is the device-default light dialog theme,
		// 11 to 13 the Holo light dialog theme, and below that the context's own theme. Otherwise
		// the three branches build the same alert.
		if (Build.VERSION.SDK_INT > 13) {
			Context contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
			networkAlert = new AlertDialog.Builder(contextThemeWrapper).setTitle(title).setMessage(message).setPositiveButton("Try again", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Removes the fragment first, allowing state loss, then asks the shared
					// RunRetriver to retry before closing the alert itself.
					customDialog.dismissAllowingStateLoss();
					RunRetriver.runToGetData().retry();
					dialog.dismiss();

				}
			}).show();
		}else if (Build.VERSION.SDK_INT > 10) {
			Context contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
			networkAlert = new AlertDialog.Builder(contextThemeWrapper).setTitle(title).setMessage(message).setPositiveButton("Try again", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					customDialog.dismissAllowingStateLoss();
					RunRetriver.runToGetData().retry();
					dialog.dismiss();

				}
			}).show();
		}else {
			networkAlert = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("Try again", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					customDialog.dismissAllowingStateLoss();
					RunRetriver.runToGetData().retry();
					dialog.dismiss();

				}
			}).show();
		}
		
		return networkAlert;
	}

	/**
	 * Show the dialog.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		// Adds the fragment in its own transaction with commitAllowingStateLoss, which, unlike
		// commit, does not throw once the activity has saved its state.
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(customDialog, tag);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Dismiss the dialog.
	 */
	@Override
	public void dismiss() {
		customDialog.dismissAllowingStateLoss();
	}
}
