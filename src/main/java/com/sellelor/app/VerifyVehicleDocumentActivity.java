/*
 * Lets the rider pick an image of a vehicle's registration document and uploads it for the vehicle
 * id given in the extras. The picked image is copied into a private file and shown as a preview.
 * Once NetworkConnection calls back, UploadDocument sends it as a multipart request. A SUCCESS
 * reply returns the server's vehicle list as JSON text in the "vehicleList" extra with RESULT_OK
 * and closes the screen; any other status only shows its message.
 */
package com.sellelor.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.ImageUpload;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.RestClient;
import com.sellelor.app.utils.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Uploads a photo of the registration document of the vehicle in the "vehicleid" extra. On
 * success it returns RESULT_OK with the updated "vehicleList" (JSON array text).
 */
public class VerifyVehicleDocumentActivity extends FragmentActivity {

	/**
	 * Request code that onActivityResult matches to tell the picker's reply apart.
	 */
	private static final int PICK_DOCUMENT = 113;
	/**
	 * Appended to the upload URL; read once in onCreate.
	 */
	String vehicleid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.verify_vehicle_document_activity);
			((TextView) findViewById(R.id.txt_header)).setText("Verify Vehicle");
			// Without extras getExtras() is null, the handler reports PAGE_LOAD_ERROR, and the
			// buttons below are never wired.
			vehicleid = getIntent().getExtras().getString("vehicleid");
			findViewById(R.id.choose_doc).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, PICK_DOCUMENT);
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), VerifyVehicleDocumentActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
			findViewById(R.id.header_backarrow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						onBackPressed();
					} catch (Exception e) {
						ErrorUtil.handleError(getClass(), VerifyVehicleDocumentActivity.this, ErrorSource.OPERATION_ERROR, e);
					}
				}
			});
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled pick, another request code or a reply without data does nothing.
			if (resultCode == RESULT_OK && requestCode == PICK_DOCUMENT && data != null) {
				// The picked image is copied to a private file, because the upload takes a path.
				final File document = new File(getFilesDir(), "vehicledoc.jpg");
				// The same file name is reused, so each pick overwrites the previous copy before
				// it is uploaded.
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(document);
				RestClient.copy(in, out);
				in.close();
				out.close();
				((ImageView) findViewById(R.id.doc_image)).setImageBitmap(BitmapFactory.decodeFile(document.getAbsolutePath()));
				NetworkConnection network = new NetworkConnection();
				network.setOnConnectedListener(new OnConnectedListener() {
					@Override
					public void httpConnect() {
						// The path is passed as the task's single parameter, read there as
						// params[0].
						new UploadDocument().execute(document.getAbsolutePath());
					}
				});
				network.isOnline(this);
			}
		} catch (Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}

	/**
	 * Expects result.vehicleList (the rider's vehicles, this one now pending verification).
	 */
	private class UploadDocument extends AsyncTask<String, Void, String> {
		/**
		 * Dismissed in onPostExecute's finally, so it closes whatever the reply holds.
		 */
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(VerifyVehicleDocumentActivity.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Uploading Document..");
				pd.show();
			} catch (Exception e) {
				LogUtil.logError(getClass(), e.getMessage(), e);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				// The URL is the document base URI with the vehicle id appended directly, so an id
				// "42" is added as "42" with no separator here.
				result = ImageUpload.multipartRequest(RestApiConstants.VEHICLE_DOCUMENT_URI + vehicleid, params[0], "document", VerifyVehicleDocumentActivity.this);
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), VerifyVehicleDocumentActivity.this, ErrorSource.OPERATION_ERROR, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				if (result != null && result.length() > 0) {
					JSONObject jb = new JSONObject(result);
					// A reply without status shows nothing and leaves the screen open.
					if (!jb.isNull("status")) {
						JSONObject jjb = jb.getJSONObject("status");
						if (jjb.optString("status").equals("SUCCESS")) {
							// getString yields JSON text for either a string or an object result,
							// which is then parsed again.
							JSONObject res = new JSONObject(jb.getString("result"));
							Intent intent = new Intent();
							// A missing or non-array vehicleList throws JSONException, so no
							// result is set, the screen stays open and OPERATION_ERROR is
							// reported.
							intent.putExtra("vehicleList", res.getJSONArray("vehicleList").toString());
							setResult(RESULT_OK, intent);
							finish();
							Toaster.show(VerifyVehicleDocumentActivity.this, jjb.optString("message"));
						} else {
							Toaster.showError(VerifyVehicleDocumentActivity.this, jjb.optString("message"));
						}
					}
				} else {
					ErrorUtil.handleError(getClass(), VerifyVehicleDocumentActivity.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			} catch (Exception e) {
				ErrorUtil.handleError(getClass(), VerifyVehicleDocumentActivity.this, ErrorSource.OPERATION_ERROR, e);
			} finally {
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}
}
