/*
 * Runs the main signed-in screen: a drawer menu beside a content area in R.id.fragment, plus
 * profile photo change and logout. onCreate sends the user to SplashActivity when
 * SellelorApplication.loggedInUser is null; otherwise it builds the drawer and header, picks the
 * first content from the TYPE extra, stores the current ride id and may open a ride tracking
 * screen. The photo flow runs loadPhoto, then a camera or gallery result in onActivityResult, then
 * a crop, then the ChangePhoto upload, with outputFileUri carrying the camera target across that
 * round trip. Logout runs from a confirm dialog through the LogOut task, which clears the session,
 * alarms and stored ride id. fragmentManager must be set in onCreate before setFragment or any
 * drawer listener runs.
 */
package com.sellelor.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImageIntentBuilder;
import com.kskkbys.rate.RateThisApp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sellelor.app.adapter.CustomSlidingMenuListAdapter;
import com.sellelor.app.adapter.OnConnectedListener;
import com.sellelor.app.error.ErrorSource;
import com.sellelor.app.error.ErrorUtil;
import com.sellelor.app.executor.ConnectionConstants;
import com.sellelor.app.executor.HttpProcess;
import com.sellelor.app.model.Preferences;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.AlarmUtil;
import com.sellelor.app.utils.AppUtil;
import com.sellelor.app.utils.ImageUpload;
import com.sellelor.app.utils.LogUtil;
import com.sellelor.app.utils.NetworkConnection;
import com.sellelor.app.utils.OnBackPressedListener;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.app.utils.Toaster;
import com.sellelor.app.utils.Util;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that swaps content fragments into R.id.fragment; drawer items, header views and
 * activity results all end in a fragment replace or a new activity.
 */
public class HomeFragment extends FragmentActivity{
	FragmentManager fragmentManager;
	private static final String RIDE_ID = "rideid";
	private ActionBarDrawerToggle mDrawerToggle;
	DrawerLayout mSlidingPanel;
	/**
	 * SLIDE_MENU_HEADER, FRAGMENT_LIST and flag are parallel by index: drawer row pos shows
	 * SLIDE_MENU_HEADER[pos] with icon flag[pos] and opens FRAGMENT_LIST[pos], so all three must
	 * keep the same five entries in the same order.
	 */
	String[] SLIDE_MENU_HEADER = new String[]{"PROFILE", "RIDER", "RIDEE","PAYMENT HISTORY","PREFERENCES"};
	@SuppressWarnings("deprecation")
	final Fragment[] FRAGMENT_LIST = new Fragment[] {new ProfileEditActivity(),new RiderSubmenuActivity(),new RideeSubmenuActivity(),new PaymentHistoryActivity(),new MyPreferencesActivity()};
	/**
	 * Set by loadPhoto on API 21 and above, and read back in onActivityResult when the camera
	 * result carries no URI of its own.
	 */
	Uri outputFileUri;
	protected OnBackPressedListener onBackPressedListener;
	/**
	 * True only during the 2000 ms after a first back press; a second press in that window exits.
	 */
	boolean doubleBackToExitPressedOnce;
	Integer[] flag = new Integer[]{ R.drawable.userico, R.drawable.slider_rider, R.drawable.slider_ridee,R.drawable.creditcard,R.drawable.preferences};
	/**
	 * Request codes that tell camera, gallery and crop results apart in onActivityResult.
	 */
	final int PROFILE_PHOTO_CAMERA = 100;
	final int PROFILE_PHOTO_GALLERY = 200;
	final int PIC_CROP = 251;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is reported as PAGE_LOAD_ERROR instead of crashing the
		// activity.
		try {
			super.onCreate(savedInstanceState);
			// Must run before setContentView; Android rejects window feature requests once content
			// is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			AppUtil.setupSplunk(this);
			setContentView(R.layout.fragment);
			// Without a logged-in user, the splash screen replaces the whole task and none of the
			// setup below runs, since initializeItems reads fields of loggedInUser.
			if(SellelorApplication.loggedInUser == null){
				Intent intent = new Intent(this, SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else{
				RateThisApp.onStart(this);
				RateThisApp.showRateDialogIfNeeded(this);
				fragmentManager = getSupportFragmentManager();

				mSlidingPanel = (DrawerLayout) findViewById(R.id.SlidingPanel);
				// Each time the drawer closes or opens the options menu is invalidated; opening
				// also hides the soft keyboard when a view holds focus.
				mDrawerToggle = new ActionBarDrawerToggle(this, mSlidingPanel, R.drawable.menu, R.string.app_name, R.string.app_name) {
					@Override
					public void onDrawerClosed(View view) {
						try {
							invalidateOptionsMenu();
						} catch(Exception e) {
							ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
						}
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						try {
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							if(getCurrentFocus() != null)
								imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
							invalidateOptionsMenu();
						} catch(Exception e) {
							ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
						}
					}
				};
				mSlidingPanel.setDrawerListener(mDrawerToggle);

				initializeItems();
				setupListener((ImageView)findViewById(R.id.img));			

				// With no TYPE extra, type stays 0 and setFragment shows the profile fragment.
				int type = 0;
				Bundle incoming = getIntent().getExtras();
				if (incoming != null && incoming.containsKey("TYPE")) {
					type = incoming.getInt("TYPE");
				}			
				setFragment(type);

				// A non-empty rideeSetup.setupId from SellelorApplication.jsonObject is saved
				// under the "rideid" key; LogOut later writes it back to "".
				String rideid = getRideId();
				if(rideid.length() > 0 ) {
					SharedPreferences prefs = getLoginPreferences(this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(RIDE_ID, rideid);
					editor.commit();
				}
				// The ridee id is checked first, so when both ids are set RiderTrackRideeActivity
				// is the one started.
				SessionManager sessionManager = new SessionManager(this);
				if(sessionManager.getRideeId().length() > 0){
					startActivity(new Intent(this, RiderTrackRideeActivity.class));
				}
				else if(sessionManager.getRiderId().length() > 0) {
					startActivity(new Intent(this, RideeTrackRideAfterConfirmActivity.class));
				}
			}
		}
		catch(Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.PAGE_LOAD_ERROR, e);
		}
	}
	/**
	 * Maps a type to content: 0 and any unlisted value show the profile, 1 and 2 close this screen
	 * and open RideSetUpActivity, 3 rider, 4 ridee, 5 payment history, 6 getting started. Each
	 * case creates a new fragment, unlike the drawer's reused FRAGMENT_LIST.
	 */
	private void setFragment(int select) {
		System.out.println("select: "+select);
		switch(select){
		case 0:
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment, new ProfileEditActivity(),"Profile");
			fragmentTransaction.commit();
			break;
		case 1:
		case 2:
			// finish only marks this activity to close, so the RideSetUpActivity start below still
			// runs.
			finish();
			Intent i = new Intent(this, RideSetUpActivity.class);
			startActivity(i);
			break;
		case 3:
			FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
			fragmentTransaction2.replace(R.id.fragment, new RiderSubmenuActivity(),"RIDER");
			fragmentTransaction2.commit();
			break;
		case 4:
			FragmentTransaction fragmentTransaction3 = fragmentManager.beginTransaction();
			fragmentTransaction3.replace(R.id.fragment, new RideeSubmenuActivity(),"RIDEE");
			fragmentTransaction3.commit();
			break;
		case 5:
			FragmentTransaction fragmentTransaction4 = fragmentManager.beginTransaction();
			fragmentTransaction4.replace(R.id.fragment, new PaymentHistoryActivity(),"Payment History");
			fragmentTransaction4.commit();
			break;
		case 6:
			FragmentTransaction fragmentTransaction5 = fragmentManager.beginTransaction();
			fragmentTransaction5.replace(R.id.fragment, new WelcomeActivity(),"Getting Started");
			fragmentTransaction5.commit();
			break;
		default:
			FragmentTransaction fragmentTransaction7 = fragmentManager.beginTransaction();
			fragmentTransaction7.replace(R.id.fragment, new ProfileEditActivity(),"Profile");
			fragmentTransaction7.commit();

		}
	}
	/**
	 * While a fragment's listener is set, back presses go to its doBack instead of the exit logic.
	 */
	public void setOnBackPressedListener(final OnBackPressedListener onBackPressedListener) {
		this.onBackPressedListener = onBackPressedListener;
	}
	@Override
	public void onBackPressed() {
		try {
			if (mSlidingPanel.isDrawerOpen(Gravity.START))
				mSlidingPanel.closeDrawers();
			else if (onBackPressedListener != null)
				onBackPressedListener.doBack();
			else {
				if (doubleBackToExitPressedOnce) {
					super.onBackPressed();
				}else{
					doubleBackToExitPressedOnce = true;
					Toaster.show(this, "Please click BACK again to exit");
					// The Handler is created on the main thread, so the reset runs there and needs
					// no locking with onBackPressed.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							doubleBackToExitPressedOnce = false;
						}
					}, 2000);
				}
			}	
		} catch(Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Fills the drawer list and header from loggedInUser: balance badge, email, full name and
	 * photo.
	 */
	private void initializeItems() {
		ListView lv = (ListView) findViewById(R.id.lstSlidingMenu);
		CustomSlidingMenuListAdapter mAdapter = new CustomSlidingMenuListAdapter(this, SLIDE_MENU_HEADER,flag);
		lv.setAdapter(mAdapter);
		// finish does not stop this method, so the header is still filled after the session
		// expired toast.
		if(SellelorApplication.loggedInUser.getEmailID() == null){
			finish();
			Toaster.show(this, "Session Expired, Please login again");
		}
		((TextView)findViewById(R.id.rupee)).setText(getResources().getString(R.string.Rs)+" "+SellelorApplication.loggedInUser.getBalanceAmount());
		// A balance of 20 or less shows the badge red; 21 shows it green. updateBalance repeats
		// this rule.
		if(SellelorApplication.loggedInUser.getBalanceAmount() <= 20){
			findViewById(R.id.rupee).setBackgroundResource(R.drawable.red_rounded_corner);
		}
		else{
			findViewById(R.id.rupee).setBackgroundResource(R.drawable.green_rounded_corner);
		}
		((TextView)findViewById(R.id.emailtxt)).setText(SellelorApplication.loggedInUser.getEmailID());
		((TextView)findViewById(R.id.name)).setText(SellelorApplication.loggedInUser.getFirstName()+" "+SellelorApplication.loggedInUser.getLastName());
		// Create global configuration and initialize ImageLoader with this config
		ImageLoader ils = ImageLoader.getInstance();
		// The ImageLoader singleton must be initialised before displayImage below; the options
		// show ic_account while loading, for an empty URI and on failure, and cache the picture in
		// memory and on disk.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ils.init(config);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_account)
		.showImageForEmptyUri(R.drawable.ic_account)
		.showImageOnFail(R.drawable.ic_account)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageView profilepic = (ImageView)findViewById(R.id.userpic);
		ImageLoader.getInstance().displayImage(SellelorApplication.loggedInUser.getPhotoURI(), profilepic,options);
	}
	/**
	 * Wires every header, drawer and menu click; img is the icon that opens the drawer.
	 */
	private void setupListener(ImageView img) {
		// The photo and the edit icon both open the same Camera or Gallery chooser.
		findViewById(R.id.userpic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					loadPhoto();	
				} catch(Exception e) {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
		findViewById(R.id.editicn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					loadPhoto();	
				} catch(Exception e) {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
		// Getting started and Help are not drawer rows, so they replace the content directly and
		// then close the drawer.
		findViewById(R.id.layout_welcome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment, new WelcomeActivity(),"Getting Started");
					fragmentTransaction.commit();
					mSlidingPanel.closeDrawers();
				} catch(Exception e) {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
		findViewById(R.id.layout_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragment, new MenuHelpActivity(),"Help");
					fragmentTransaction.commit();
					mSlidingPanel.closeDrawers();
				} catch(Exception e) {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		findViewById(R.id.layout_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					mSlidingPanel.closeDrawers();
					SessionManager sessionManager = new SessionManager(HomeFragment.this);
					// Logout is refused while SessionManager still holds a ridee or rider id, the
					// same ids onCreate checks.
					if(sessionManager.getRideeId().length() > 0 || sessionManager.getRiderId().length() > 0){
						Toaster.show(HomeFragment.this, "You are part of an active ride, and cannot logout now. Please wait for it to complete, and try again.");
					}
					else{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeFragment.this);
						alertDialogBuilder.setTitle("Log Out");
						alertDialogBuilder.setMessage("You will not be able to receive any updates/notifications on your rides. Are you sure?")
						.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								NetworkConnection network = new NetworkConnection();
								// The logout request starts from the httpConnect callback rather
								// than directly; isOnline below is what sets it off.
								network.setOnConnectedListener(new OnConnectedListener(){
									@Override
									public void httpConnect() {
										new LogOut().execute();
									}
								});
								network.isOnline(HomeFragment.this);

							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				}
				catch(Exception e) {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.referral_subject));
					// MessageFormat fills the argument placeholders of referral_message with the
					// referral code.
					intent.putExtra(Intent.EXTRA_TEXT,MessageFormat.format(getResources().getString(R.string.referral_message),Util.getReferralCode()));
					startActivity(Intent.createChooser(intent, "Select an App to proceed"));
				} catch(Exception e) {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
		ListView lv = (ListView) findViewById(R.id.lstSlidingMenu);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				try {
					// The balance badge is refreshed on every drawer row tap, even when pos is out
					// of range.
					updateBalance();
					// Guards FRAGMENT_LIST and SLIDE_MENU_HEADER, which hold five entries; a
					// larger position only closes the drawer.
					if(pos <= 4){
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.fragment, FRAGMENT_LIST[pos],SLIDE_MENU_HEADER[pos]);
						fragmentTransaction.commit();
					}
					mSlidingPanel.closeDrawers();
				} catch(Exception e) {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mSlidingPanel.openDrawer(Gravity.START);
				} catch(Exception e) {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});
	}
	/**
	 * Shows a two-row chooser: index 0 is Camera and index 1 is Gallery, matching the id checks in
	 * the click handler.
	 */
	private void loadPhoto() {
		String[] addPhoto = {"Camera","Gallery"};
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Change Profile Photo");
		dialog.setItems(addPhoto, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					if(id == 0){
						Intent pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// From API 21 the camera writes the shot to outputFileUri, which the result
						// reads; below it the result carries the shot itself.
						if(Build.VERSION.SDK_INT >= 21){
							// The file goes in the app's external files directory, named by
							// getUniqueImageFilename with a .jpg suffix.
							outputFileUri = Uri.fromFile(new File(getExternalFilesDir(null), getUniqueImageFilename() + ".jpg"));
							pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
						}
						startActivityForResult(pictureActionIntent,PROFILE_PHOTO_CAMERA);
					}
					else if(id == 1){
						getPhotoFromGallery();
					}
				} catch(Exception e) {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
				}
			}
		});

		dialog.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	@SuppressLint("InlinedApi")
	private void getPhotoFromGallery() {
		/*
		 * Take photo from Gallery
		 */
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, PROFILE_PHOTO_GALLERY);
	}

	/**
	 * Uploads the cropped file whose path is params[0] as the multipart field "photo"; if the
	 * upload throws, result stays "" and onPostExecute does nothing.
	 */
	private class ChangePhoto extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				result = ImageUpload.multipartRequest(RestApiConstants.PROFILEPICTURE_URI, params[0], "photo", HomeFragment.this);

			} catch(Exception e) {
				ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// A reply such as {"status":{"status":"FAILED","message":"..."}} resets the header
				// photo to ic_account and shows the message; the SUCCESS check ignores case. A
				// "result" object updates loggedInUser's photo URI whatever the status was.
				if(result != null && result.length() >0 ){
					JSONObject jb = new JSONObject(result);
					if(!jb.isNull("status")){
						JSONObject jjb = jb.getJSONObject("status");
						if(!jjb.optString("status").equalsIgnoreCase("SUCCESS")) {
							((ImageView)findViewById(R.id.userpic)).setImageResource(R.drawable.ic_account);
							Toaster.showError(HomeFragment.this, jjb.optString("message"));
						}
						else{
							Toaster.show(HomeFragment.this, jjb.optString("message"));
						}
					}
					if(!jb.isNull("result")){
						JSONObject jjb = jb.getJSONObject("result");
						SellelorApplication.loggedInUser.setPhotoURI(jjb.optString("photoUri"));
					}
				}
			} catch(Exception e) {
				ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
			}


		}

	}
	/*
	 * Getting current time Stamp
	 */
	@SuppressLint("SimpleDateFormat")
	private String getUniqueImageFilename(){
		// Builds a name from the current time to the second, in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date now = new Date();
		String fileName = formatter.format(now);
		return fileName;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK){
				final String pathName;

				// The crop writes to this internal file and the PIC_CROP case reads the same file
				// back, so both paths must stay identical.
				File croppedImageFile = new File(getFilesDir(), "profilepic.jpg");


				switch (requestCode) {

				case PROFILE_PHOTO_CAMERA:
					Uri selectedImageUri;
					// On API 21 and above, a null data or one whose action is ACTION_IMAGE_CAPTURE
					// counts as a camera shot, so the saved outputFileUri is used; otherwise the
					// URI in data is used.
					if(Build.VERSION.SDK_INT >= 21){
						boolean isCamera;
						if(data == null) {
							isCamera = true;
						} else {
							String action = data.getAction();
							if(action == null) {
								isCamera = false;
							} else {
								isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
							}
						}
						if (isCamera) {
							selectedImageUri = outputFileUri;
						} else {
							if(data == null)
								selectedImageUri = null;
							else
								selectedImageUri = data.getData();
						}
						// With still no URI, the newest image in MediaStore by DATE_TAKEN
						// descending is taken, and its content URI is built from its _ID.
						if(selectedImageUri == null){
							ContentResolver cr = getContentResolver();
							String[] projection = { MediaStore.Images.Media._ID,
									MediaStore.Images.Media.DATE_TAKEN };
							Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
									null, null, projection[1] + " DESC");

							if (cursor.moveToFirst()) {
								String uristringpic = "content://media/external/images/media/" + cursor.getInt(0);
								selectedImageUri = Uri.parse(uristringpic);
							}
							cursor.close();
						}
					}
					else{
						// Below API 21 the data URI is used; when it is null, the bitmap in the
						// "data" extra is inserted into MediaStore and the returned URI is used
						// instead.
						selectedImageUri = data.getData();
						if(selectedImageUri == null){
							Bitmap bitmapImage = (Bitmap)data.getExtras().get("data");
							String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmapImage, "ProfilePic", null);
							selectedImageUri = Uri.parse(path);
						}
					}	

					// Requests a 300 by 300 crop of the chosen image, written to croppedImageFile
					// and returned under PIC_CROP.
					CropImageIntentBuilder cropImage = new CropImageIntentBuilder(300, 300, Uri.fromFile(croppedImageFile));
					cropImage.setSourceImage(selectedImageUri);
					startActivityForResult(cropImage.getIntent(HomeFragment.this), PIC_CROP);
					break;
				case PROFILE_PHOTO_GALLERY:
					// A gallery result with no data skips the crop.
					if (data != null) {
						Uri uri = data.getData();
						CropImageIntentBuilder cropImage1 = new CropImageIntentBuilder(300, 300, Uri.fromFile(croppedImageFile));
						cropImage1.setSourceImage(uri);
						startActivityForResult(cropImage1.getIntent(HomeFragment.this), PIC_CROP);
					}
					break;
				case PIC_CROP:
					// pathName is final so the listener below can pass it to ChangePhoto; when
					// decodeFile returns null, both preview and upload are skipped.
					pathName = croppedImageFile.getAbsolutePath();
					Bitmap bitmap = BitmapFactory.decodeFile(pathName);
					if (bitmap != null) {
						((ImageView)findViewById(R.id.userpic)).setImageBitmap(bitmap);
						NetworkConnection network = new NetworkConnection();
						network.setOnConnectedListener(new OnConnectedListener(){
							@Override
							public void httpConnect() {
								new ChangePhoto().execute(pathName);
							}
						});
						network.isOnline(this);

					}
					break;
				// The "next" extra holds a Preferences.Type constant name whose ordinal is passed
				// to setFragment, so the enum's order must match setFragment's cases; an unknown
				// name throws and is caught below.
				case 921:
					Bundle extra = data.getExtras();
					String next = extra.getString("next");
					int pref = Preferences.Type.valueOf(next).ordinal();
					setFragment(pref);
					break;
				default:
					break;
				}
			}
		} catch(Exception e) {
			ErrorUtil.handleError(getClass(), this, ErrorSource.OPERATION_ERROR, e);
		}
	}
	/**
	 * Returns the private preferences file named after RiderSubmenuActivity's simple class name,
	 * which holds the RIDE_ID key.
	 */
	private SharedPreferences getLoginPreferences(Context context) {
		return getSharedPreferences(RiderSubmenuActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	/**
	 * Returns "" when jsonObject is null or empty or has no rideeSetup; optString also yields ""
	 * when setupId is missing.
	 */
	private String getRideId() throws JSONException {
		String res = "";
		JSONObject jb = SellelorApplication.jsonObject;
		if(jb != null && jb.length() >0 ){
			if(!jb.isNull("rideeSetup")){
				JSONObject rideesetup = jb.getJSONObject("rideeSetup");
				if(rideesetup != null && rideesetup.length() > 0 ) {
					res = rideesetup.optString("setupId");
				}
			}
		}
		return res;
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			updateBalance();
		} catch(Exception e) {
			LogUtil.logError(this.getClass(), e.getMessage(), e);
		}
	}

	/**
	 * Redraws the badge from loggedInUser with the same 20 threshold as initializeItems.
	 */
	private void updateBalance() {
		((TextView)findViewById(R.id.rupee)).setText(getResources().getString(R.string.Rs)+" "+SellelorApplication.loggedInUser.getBalanceAmount());
		if(SellelorApplication.loggedInUser.getBalanceAmount() <= 20){
			findViewById(R.id.rupee).setBackgroundResource(R.drawable.red_rounded_corner);
		}
		else{
			findViewById(R.id.rupee).setBackgroundResource(R.drawable.green_rounded_corner);
		}
	}

	/**
	 * Posts the logout request behind a progress dialog. On SUCCESS, compared with case, it ends
	 * the session, cancels the four alarm ids, blanks RIDE_ID and opens MainActivity as a new
	 * task.
	 */
	private class LogOut extends AsyncTask<String, Void, String>{
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			try {
				super.onPreExecute();
				pd = new ProgressDialog(HomeFragment.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("Logging out..");
				pd.show();
			} catch(Exception e) {
				LogUtil.logError(this.getClass(), e.getMessage(), e);
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpProcess httpprocess = null;
			try {
				httpprocess = new HttpProcess();
				result = httpprocess.getInputStreamFromServer(HomeFragment.this, RestApiConstants.LOG_OUT_URL, null, ConnectionConstants.REQUEST_POST, null, true);
			}
			catch(Exception e) {
				ErrorUtil.handleError(this.getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);
				// A background exception leaves result as "", so it is reported here as an empty
				// server response.
				if(result != null && result.length() > 0){
					JSONObject jb = new JSONObject(result);
					if(!jb.isNull("status")){
						JSONObject jjb = jb.getJSONObject("status");
						if(jjb.optString("status").equals("SUCCESS")) {
							SessionManager sessionmanager = new SessionManager(HomeFragment.this);
							sessionmanager.logOut();
							AlarmUtil.cancelAlarm(HomeFragment.this, 111);
							AlarmUtil.cancelAlarm(HomeFragment.this, 222);
							AlarmUtil.cancelAlarm(HomeFragment.this, 333);
							AlarmUtil.cancelAlarm(HomeFragment.this, 444);
							SharedPreferences prefs = getLoginPreferences(HomeFragment.this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString(RIDE_ID, "");
							editor.commit();
							Intent intent = new Intent(HomeFragment.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						else {
							Toaster.showError(HomeFragment.this, jjb.optString("message"));
						}
					}
				}
				else {
					ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.EMPTY_SERVER_RESPONSE, null);
				}
			} catch(Exception e) {
				ErrorUtil.handleError(getClass(), HomeFragment.this, ErrorSource.OPERATION_ERROR, e);
			} finally {
				// Dismissing in finally closes the dialog on every path; errors from dismiss are
				// ignored.
				try {
					if(pd != null){
						pd.dismiss();					
					}
				}
				catch(Exception e1) {

				}
			}

		}
	}

}
