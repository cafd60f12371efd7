/*
 * Builds every endpoint once, when the class is loaded, by appending a fixed path to one of two
 * base addresses. Setting either system property after the class has loaded does not change these
 * constants.
 */
package com.sellelor.app.utils;

/**
 * Addresses of the product's REST server, named by the system property "sellelor.server" (default: this
 * machine), and of the map web APIs, named by "sellelor.maps" (default: their own address).
 */
public class RestApiConstants {

	public static final String SERVER_URL = System.getProperty("sellelor.server", "http://127.0.0.1:18080/");
	/**
	 * MapsUtil.generateURL appends "directions/json?..." to this base, so an override must also
	 * end with a slash.
	 */
	public static final String MAPS_API_URL = System.getProperty("sellelor.maps", "https://maps.googleapis.com/maps/api/");

	// user
	public static final String REGISTERUSER_URI = SERVER_URL + "user/register";
	public static final String LOGIN_URI = SERVER_URL + "user/login";
	public static final String RESET_PASSWORD_URI = SERVER_URL + "user/resetPassword";
	public static final String VERIFY_CODE_URL = SERVER_URL + "user/verifyCode";
	public static final String RESEND_VERIFY_CODE_URL = SERVER_URL + "user/resendCode";
	public static final String UPDATEPROFILE_URI = SERVER_URL + "user/updateProfile";
	public static final String CHANGEPASSWORD_URI = SERVER_URL + "user/changePassword";
	public static final String CHANGECOMPANYEMAILID_URI = SERVER_URL + "user/changeCompanyEmail";
	public static final String PROFILEPICTURE_URI = SERVER_URL + "user/photo";
	public static final String SAVEPREFERENCES_URI = SERVER_URL + "user/preferences";
	public static final String LOG_OUT_URL = SERVER_URL + "user/logout";

	// vehicles; the caller appends the vehicle id to VEHICLE_DOCUMENT_URI
	public static final String VEHICLESLIST_URI = SERVER_URL + "vehicle/list";
	/**
	 * The setup list is a separate path from the plain vehicle list, not a query flag on it.
	 */
	public static final String VEHICLESLIST_URI_SAVE = SERVER_URL + "vehicle/listForSetup";
	public static final String REGISTERVEHICLE = SERVER_URL + "vehicle/register";
	public static final String UPDATEVEHICLE_URI = SERVER_URL + "vehicle/update";
	/**
	 * The id is appended directly and not URL-encoded here; for example, id 42 gives
	 * .../vehicle/document?vehicleId=42.
	 */
	public static final String VEHICLE_DOCUMENT_URI = SERVER_URL + "vehicle/document?vehicleId=";

	// setups
	public static final String SAVE_RIDER_SETUP_URL = SERVER_URL + "rider/setup/save";
	/**
	 * Rider and ridee setups each have a save path and an update path that differ only in the last
	 * segment.
	 */
	public static final String UPDATE_RIDER_URI = SERVER_URL + "rider/setup/update";
	public static final String SAVE_RIDEE_SETUP_URL = SERVER_URL + "ridee/setup/save";
	public static final String UPDATE_RIDEE_SETUP_URL = SERVER_URL + "ridee/setup/update";

	// rides
	public static final String START_RIDE_URL = SERVER_URL + "ride/start";
	public static final String LISTMATCHINGRIDE_URI = SERVER_URL + "ride/matches";
	public static final String ACCEPT_RIDE_URL = SERVER_URL + "ride/accept";
	public static final String ACCEPT_RIDE_CONFIRM_URL = SERVER_URL + "ride/accept/confirm";
	public static final String CONFIRMRIDE_URI = SERVER_URL + "ride/confirm";
	public static final String DECLINERIDE_URI = SERVER_URL + "ride/decline";
	public static final String CONFIRM_PICKUP_RIDE_URI = SERVER_URL + "ride/confirmPickup";
	public static final String RELEASERIDE_URI = SERVER_URL + "ride/release";
	public static final String CANCELRIDE_URI = SERVER_URL + "ride/cancel";
	/**
	 * The track, ping, timeline and reminder endpoints come in pairs that differ only in the
	 * rider/ or ridee/ role segment, so a change to one member of a pair usually needs its partner
	 * checked as well.
	 */
	public static final String RIDER_TRACK_RIDER_URL = SERVER_URL + "ride/rider/track";
	public static final String RIDEE_TRACK_RIDER_URL = SERVER_URL + "ride/ridee/track";
	public static final String RIDER_LOC_PING_URL = SERVER_URL + "ride/rider/ping";
	public static final String RIDEE_LOC_PING_URL = SERVER_URL + "ride/ridee/ping";
	public static final String RIDER_MATCHTIMELINE_URI = SERVER_URL + "ride/rider/timeline";
	public static final String RIDEE_MATCHTIMELINE_URI = SERVER_URL + "ride/ridee/timeline";
	public static final String RIDER_REMINDER_DECIDE = SERVER_URL + "ride/rider/reminder";
	public static final String RIDEE_REMINDER_DECIDE = SERVER_URL + "ride/ridee/reminder";
	public static final String CLOSERIDE_URI = SERVER_URL + "ride/close";
	/**
	 * closeFailed is a separate path from close, not a flag passed to it.
	 */
	public static final String CLOSERIDE_FAILED_URI = SERVER_URL + "ride/closeFailed";

	// money
	public static final String PAYMENTHISTORY_URI = SERVER_URL + "payment/history";
	/**
	 * Redeem has a base path and a /confirm sub-path, while reload sits beside them under
	 * payment/.
	 */
	public static final String REDEEM_URI_SAVE = SERVER_URL + "payment/redeem";
	public static final String REDEEM_URI_CONFIRM = SERVER_URL + "payment/redeem/confirm";
	public static final String RELOAD_BALANCE_URL = SERVER_URL + "payment/reload";
}
