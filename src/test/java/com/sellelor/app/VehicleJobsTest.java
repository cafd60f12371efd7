/*
 * Drives the vehicle screens in Robolectric against the server that Screens.server() starts and
 * empties: rider setup step one, adding and updating a vehicle, and the My Vehicles list with its
 * verify flow. Each test resets the server, registers and logs in one user, seeds vehicles or a
 * rider setup with direct POSTs, then types, clicks and waits on the main looper through
 * Screens.until. A screen started by another is opened by hand from its recorded intent, and its
 * result goes back to the caller through returnTo.
 */
package com.sellelor.app;

import static com.sellelor.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.app.utils.RestApiConstants;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneClockRunner.class)
public class VehicleJobsTest {

	/**
	 * Must run after Screens.server(), which clears the server and the app's static login state,
	 * and before any Screens.post that seeds data, since that call sends the session
	 * SessionManager holds.
	 */
	private static void login() throws Exception {
		Screens.register("ravi@example.com", "secret1");
		Screens.login("ravi@example.com", "secret1");
	}

	/** A vehicle registered on the server, as the server stores it. */
	private static JSONObject addVehicle(String model, String regNo) throws Exception {
		// The reply holds the user's whole vehicle list under result.vehicleList, and the new
		// vehicle is taken as its last entry; after Alto then Innova the list has two entries and
		// index 1 is Innova.
		JSONArray list = new JSONObject(Screens.post(RestApiConstants.REGISTERVEHICLE, new JSONObject().put("vehicleType", "FOUR_WHEELER")
				.put("model", model).put("colour", "White").put("registrationNo", regNo).put("seatsCapacity", "3").toString()))
				.getJSONObject("result").getJSONArray("vehicleList");
		return list.getJSONObject(list.length() - 1);
	}

	/**
	 * Returns null when validation set no error on the field, so calling toString() on it then
	 * throws.
	 */
	private static CharSequence error(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getError();
	}

	private static void clickRow(ListView list, int position) {
		// The adapter builds a fresh row view, and the listener gets the position as both position
		// and row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits until a screen closes, then hands its result back to the screen that started it. */
	private static void returnTo(Activity caller, Intent started, Activity called) throws Exception {
		// Waits for finish(), then feeds the result code and intent the called screen set into the
		// caller's onActivityResult, keyed by the intent that started it.
		Screens.until(called::isFinishing);
		shadowOf(caller).receiveResult(started, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
	}

	@Test
	public void riderSetupStepOneTakesANewVehicleFromTheForm() throws Exception {
		Screens.server();
		login();
		Activity step1 = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RiderRegisterVehicleActivity.class));
		TextView subtitle = step1.findViewById(R.id.subtitle);
		// With no saved vehicles the subtitle settles on register_vehicle once loading ends, and
		// the new-vehicle form stays shown.
		Screens.until(() -> subtitle.getText().toString().equals(step1.getString(R.string.register_vehicle)));
		assertEquals(View.VISIBLE, step1.findViewById(R.id.newride).getVisibility());

		type(step1, R.id.vehicle_model, "Swift");
		type(step1, R.id.vehicle_color, "Red");
		type(step1, R.id.vehicle_reg_num, "ka09hc1234");
		step1.findViewById(R.id.txt_button).performClick();
		// A lower-case number without spaces gets a field error and starts no screen; the spaced
		// form passes and comes back upper-cased, "ka 09 hc 1234" becoming "KA 09 HC 1234".
		assertEquals("Please Enter the valid Vehicle Regn. No. (e.g. KA 09 HC 1234)", error(step1, R.id.vehicle_reg_num).toString());
		assertNull(shadowOf(step1).getNextStartedActivity());

		type(step1, R.id.vehicle_reg_num, "ka 09 hc 1234");
		step1.findViewById(R.id.seat4).performClick();
		step1.findViewById(R.id.txt_button).performClick();
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(RiderHome2OfficeActivity.class.getName(), next.getComponent().getClassName());
		JSONObject vehicle = new JSONObject(next.getStringExtra("data"));
		assertEquals("KA 09 HC 1234", vehicle.getString("registrationNo"));
		// Tapping seat4 gives seatsCapacity "4" in the data extra, replacing no default.
		assertEquals("4", vehicle.getString("seatsCapacity"));
		assertEquals("FOUR_WHEELER", vehicle.getString("vehicleType"));
		// Tapping the car type again clears the seat choice.
		step1.findViewById(R.id.btnCar).performClick();
		assertFalse(step1.findViewById(R.id.seat4).isSelected());
	}

	@Test
	public void riderSetupStepOneListsTheSavedVehiclesDefaultFirst() throws Exception {
		Screens.server();
		login();
		addVehicle("Alto", "KA 01 A 1111");
		String chosen = addVehicle("Innova", "KA 02 B 2222").getString("vehicleId");
		// Saving a rider setup that names the second vehicle makes Innova the default.
		Screens.post(RestApiConstants.SAVE_RIDER_SETUP_URL, new JSONObject().put("officeTripStartTime", "09:00")
				.put("homeTripStartTime", "18:00").put("officeTripPolyline", "_p~iF~ps|U").put("homeTripPolyline", "_p~iF~ps|U")
				.put("vehicle", new JSONObject().put("vehicleId", chosen)).toString());

		Activity step1 = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RiderRegisterVehicleActivity.class));
		ListView list = step1.findViewById(R.id.myvehicle_list);
		Screens.until(() -> list.getAdapter() != null);
		assertEquals(View.GONE, step1.findViewById(R.id.newride).getVisibility());
		assertEquals("Choose Default Vehicle for your rides", ((TextView) step1.findViewById(R.id.subtitle)).getText().toString());
		// Innova was added second but is listed first with the selected radio, because it is the
		// default.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Innova", ((TextView) first.findViewById(R.id.myvehicle_name)).getText().toString());
		assertEquals(R.drawable.radio_blue_selected, shadowOf(((android.widget.ImageView) first.findViewById(R.id.default_img)).getDrawable()).getCreatedFromResId());

		// Row 1 is Alto, so the tapped vehicle, not the default, goes to the next step.
		clickRow(list, 1);
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(RiderHome2OfficeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Alto", new JSONObject(next.getStringExtra("data")).getString("model"));
	}

	@Test
	public void addVehicleChecksTheFormShowsTheServersRefusalAndReturnsTheNewVehicle() throws Exception {
		Screens.server();
		login();
		addVehicle("Alto", "KA 01 A 1111");
		Activity add = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddVehicleActivity.class));
		assertEquals("Add Vehicle", ((TextView) add.findViewById(R.id.txt_header)).getText().toString());
		// An empty save sets an error on each of the three fields and sends nothing.
		add.findViewById(R.id.save_btn).performClick();
		assertEquals("Please enter your vehicle model", error(add, R.id.add_vehicle_model).toString());
		assertEquals("Please enter Vehicle Color", error(add, R.id.add_vehicle_color).toString());
		assertEquals("Please enter Vehicle Regn. No.", error(add, R.id.add_vehicle_reg_num).toString());

		add.findViewById(R.id.seat4).performClick();
		add.findViewById(R.id.btnCar).performClick();
		assertFalse(add.findViewById(R.id.seat4).isSelected());
		type(add, R.id.add_vehicle_model, "Swift");
		type(add, R.id.add_vehicle_color, "Red");
		type(add, R.id.add_vehicle_reg_num, "KA 01 A 1111");
		add.findViewById(R.id.save_btn).performClick();
		// The number matches the seeded Alto, so the server refuses; its message shows as a toast
		// and the screen stays open.
		Screens.until(() -> "A Vehicle with this Registration No. is already registered.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());

		type(add, R.id.add_vehicle_reg_num, "KA 09 HC 1234");
		add.findViewById(R.id.save_btn).performClick();
		Screens.until(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Intent result = shadowOf(add).getResultIntent();
		JSONArray vehicles = new JSONArray(result.getStringExtra("vehicleList"));
		assertEquals(2, vehicles.length());
		// The result carries the whole list with the new vehicle last, and its id under vehicleid.
		assertEquals(result.getStringExtra("vehicleid"), vehicles.getJSONObject(1).getString("vehicleId"));
		assertEquals("Swift", vehicles.getJSONObject(1).getString("model"));
	}

	@Test
	public void updateVehicleSavesTheSeatsAndBackWithTypedInputAsksToDiscard() throws Exception {
		Screens.server();
		login();
		JSONObject stored = addVehicle("Alto", "KA 01 A 1111");
		// Passing vehicleinfo switches the form to update mode: the header changes and the
		// registration number is locked.
		Activity update = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddVehicleActivity.class)
				.putExtra("vehicleinfo", stored.toString()));
		assertEquals("Update Vehicle", ((TextView) update.findViewById(R.id.txt_header)).getText().toString());
		assertFalse(update.findViewById(R.id.add_vehicle_reg_num).isEnabled());
		update.findViewById(R.id.seat2).performClick();
		update.findViewById(R.id.save_btn).performClick();
		Screens.until(update::isFinishing);
		Intent result = shadowOf(update).getResultIntent();
		// An update returns no vehicleid, only the list, with seats changed from the seeded "3" to
		// "2".
		assertFalse(result.hasExtra("vehicleid"));
		assertEquals("2", new JSONArray(result.getStringExtra("vehicleList")).getJSONObject(0).getString("seatsCapacity"));
		assertEquals("Your Vehicle is updated.", ShadowToast.getTextOfLatestToast());

		Activity add = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddVehicleActivity.class));
		type(add, R.id.add_vehicle_model, "Swift");
		add.findViewById(R.id.header_backarrow).performClick();
		// Back with typed input opens a custom dialog; waiting for txtMessage tells it apart from
		// other dialogs.
		Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(add.getString(R.string.save_alert_yes_no_details),
				((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString());
		assertFalse(add.isFinishing());
		dialog.findViewById(R.id.btnYes).performClick();
		// btnYes finishes the screen at once, without idling the looper.
		assertTrue(add.isFinishing());
	}

	@Test
	public void myVehiclesListsAddsAndVerifiesAVehicle() throws Exception {
		Screens.server();
		login();
		Activity mine = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MyVehicleActivity.class));
		View noData = mine.findViewById(R.id.noData);
		// With no vehicles on the server, noData turns visible once the list loads.
		Screens.until(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("No Vehicles", ((TextView) mine.findViewById(R.id.txtTitle)).getText().toString());

		// add: the form, then the verify prompt, then the document upload
		mine.findViewById(R.id.txt_button).performClick();
		// The add button only records the intent; the form is opened by hand from it.
		Intent started = Screens.nextStarted();
		Activity add = Screens.open(started);
		type(add, R.id.add_vehicle_model, "Swift");
		type(add, R.id.add_vehicle_color, "Red");
		type(add, R.id.add_vehicle_reg_num, "KA 09 HC 1234");
		add.findViewById(R.id.save_btn).performClick();
		returnTo(mine, started, add);
		ListView list = mine.findViewById(R.id.myvehicle_list);
		assertEquals(View.GONE, noData.getVisibility());
		// A newly added vehicle is unverified, so its row shows the verify button.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.myvehicle_verify_btn).getVisibility());

		// After the add result arrives, the list screen itself starts the verify prompt.
		started = Screens.nextStarted();
		Activity prompt = Screens.open(started);
		assertEquals("Want to be a Verified Rider?", ((TextView) prompt.findViewById(R.id.txt_subheader)).getText().toString());
		prompt.findViewById(R.id.vehicle_verify_btn).performClick();
		returnTo(mine, started, prompt);

		started = Screens.nextStarted();
		assertEquals(VerifyVehicleDocumentActivity.class.getName(), started.getComponent().getClassName());
		Activity upload = Screens.open(started);
		upload.findViewById(R.id.choose_doc).performClick();
		// Choosing a document starts an ACTION_GET_CONTENT picker; the test answers it with a
		// four-byte temporary file.
		Intent pick = Screens.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = File.createTempFile("doc", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload screen closes after sending; the list then hides the verify button, shows the
		// pending toast and starts nothing more.
		returnTo(mine, started, upload);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.myvehicle_verify_btn).getVisibility());
		assertEquals("Your Document is received. Verification is pending.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mine).getNextStartedActivity());

		// edit: a row opens the form with the vehicle
		clickRow(list, 0);
		// A row tap opens the form in update mode with the vehicle, whose status is now PENDING
		// after the upload.
		Intent edit = Screens.nextStarted();
		assertEquals(AddVehicleActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("PENDING", new JSONObject(edit.getStringExtra("vehicleinfo")).getString("verificationStatus"));
	}
}
