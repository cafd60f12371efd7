/*
 * Part of the stand-in server (see StandInServer): registration, login, verification codes,
 * passwords, profile, company e-mail, photo, preferences and logout.
 */
package com.sellelor.server;

import static com.sellelor.server.StandInServer.fail;
import static com.sellelor.server.StandInServer.num;
import static com.sellelor.server.StandInServer.ok;
import static com.sellelor.server.StandInServer.str;

import com.sellelor.security.SecurityUtils;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class Users {

	static final int VERIFICATION_CREDIT = 50;

	static String register(StandInServer s, StandInServer.Req r) throws Exception {
		JSONObject b = r.json;
		String email = str(b, "secEmailId").toLowerCase(Locale.ROOT);
		if (!email.contains("@"))
			return fail("Please enter a valid Personal Email");
		if (s.accounts.containsKey(email))
			return fail("An account already exists with this email address.");
		if (str(b, "firstName").isEmpty())
			return fail("Please enter your Name");
		if (str(b, "mobileNo").isEmpty())
			return fail("Please enter your Mobile No.");
		if (str(b, "password").isEmpty())
			return fail("Please enter a Password");
		String id = s.newId("U");
		long now = System.currentTimeMillis();
		JSONObject cluster = new JSONObject().put("clusterId", 1).put("clusterName", "Default").put("createdById", "1").put("createdDate", now);
		JSONObject facility = new JSONObject().put("facilityId", "F" + id).put("buId", "1").put("clusterId", 1)
				.put("facilityName", "Office").put("timezoneOffset", "+05:30").put("locale", "en_IN").put("active", "1")
				.put("createdById", id).put("createdDate", now).put("modifiedById", id).put("modifiedDate", now)
				.put("address", emptyAddress()).put("cluster", cluster);
		JSONObject user = new JSONObject().put("userId", id)
				.put("role", new JSONObject().put("roleId", "2").put("roleName", "USER").put("roleDesc", "App user").put("createdDate", now).put("name", "User"))
				.put("facilityId", "F" + id).put("clusterId", "1").put("firstName", str(b, "firstName")).put("lastName", str(b, "lastName"))
				.put("emailId", email).put("businessEmailId", "").put("gender", str(b, "gender")).put("mobile", str(b, "mobileNo"))
				.put("empId", "").put("isMobileVerified", "0").put("isCodeVerified", "0").put("balanceAmount", 0)
				.put("address", emptyAddress()).put("extEmailId", "").put("extMobileNo", "").put("createdById", id).put("active", 1)
				.put("photoUri", "").put("prefRideNotificationSMS", "1").put("prefMatchingRideNotificationSMS", "1")
				.put("createdDate", now).put("modifiedById", id).put("modifiedDate", now).put("facility", facility)
				.put("referralCode", str(b, "firstName").toUpperCase(Locale.ROOT) + id).put("identifier", id);
		Account a = new Account(id, user);
		a.password = str(b, "password");
		a.mobileCode = code(s);
		putAddress(s, user, str(b, "homeAddress"), str(b, "homeLocality"), str(b, "homeCity"), num(b, "homeLat"), num(b, "homeLng"));
		putAddress(s, facility, str(b, "officeAddress"), str(b, "locality"), str(b, "city"), num(b, "lat"), num(b, "lng"));
		setBusinessEmail(s, a, str(b, "businessEmailId"));
		s.accounts.put(email, a);
		return ok("You are registered. A verification code has been sent to your Mobile No. " + str(b, "mobileNo") + ".",
				new JSONObject().put("userId", id));
	}

	static String login(StandInServer s, StandInServer.Req r) throws Exception {
		Account a = s.accounts.get(SecurityUtils.decrypt(r.header("principal")).trim().toLowerCase(Locale.ROOT));
		if (a == null)
			return fail("No account exists with the given email address.");
		if (!a.password.equals(SecurityUtils.decrypt(r.header("credentials"))))
			return fail("The email or password you entered is not correct.");
		a.deviceToken = r.header("Device-Token");
		String sessionId = UUID.randomUUID().toString();
		s.sessions.put(sessionId, a);
		r.ex.getResponseHeaders().set("Session-Id", sessionId);
		return ok("Welcome " + a.user.optString("firstName") + "!", a.loginResult());
	}

	static String resetPassword(StandInServer s, StandInServer.Req r) throws Exception {
		Account a = s.accounts.get(SecurityUtils.decrypt(r.header("principal")).trim().toLowerCase(Locale.ROOT));
		if (a == null)
			return fail("No account exists with the given email address.");
		a.password = Long.toString(Math.abs(s.random.nextLong()), 36).substring(0, 8);
		return StandInServer.envelope(true, "A new password has been sent to " + a.user.optString("emailId") + ".", "RDLR.OK.RESET", null, "");
	}

	static String verifyCode(StandInServer s, StandInServer.Req r) throws Exception {
		Account a = r.user;
		boolean mobile = !"EMAIL".equals(r.header("Verification-Type"));
		String code = r.header("verificationcode");
		if (code == null || code.trim().isEmpty())
			return fail("Please enter the Verification Code.");
		if (!code.trim().equals(mobile ? a.mobileCode : a.emailCode))
			return fail("The Verification Code you entered is not valid.");
		String flag = mobile ? "isMobileVerified" : "isCodeVerified";
		if (!a.user.optString(flag).equals("1")) {
			a.user.put(flag, "1");
			a.pay(s, VERIFICATION_CREDIT, mobile ? "Mobile Verification Credit" : "Email Verification Credit", "Success");
		}
		return ok((mobile ? "Your Mobile No." : "Your Company Email") + " is verified.",
				new JSONObject().put("user", a.user).put("next", a.next()));
	}

	static String resendCode(StandInServer s, StandInServer.Req r) throws Exception {
		Account a = r.user;
		if ("EMAIL".equals(r.header("Verification-Type"))) {
			if (a.user.optString("businessEmailId").isEmpty())
				return fail("Please set up your Company Email first.");
			a.emailCode = code(s);
			return ok("A new Verification Code has been sent to " + a.user.optString("businessEmailId") + ".", null);
		}
		a.mobileCode = code(s);
		return ok("A new Verification Code has been sent to your Mobile No. " + a.user.optString("mobile") + ".", null);
	}

	static String updateProfile(StandInServer s, StandInServer.Req r) throws Exception {
		JSONObject b = r.json;
		Account a = r.user;
		if (str(b, "firstName").isEmpty())
			return fail("Please enter your Name");
		if (str(b, "address").isEmpty() || str(b, "businessAddress").isEmpty())
			return fail("Please enter your Home and Office Address");
		if (Double.isNaN(num(b, "lat") + num(b, "lng") + num(b, "businessLat") + num(b, "businessLng")))
			return fail("Please choose your Home and Office Address from the suggestions.");
		a.user.put("firstName", str(b, "firstName")).put("lastName", str(b, "lastName")).put("modifiedDate", System.currentTimeMillis());
		if (!str(b, "mobile").isEmpty() && !str(b, "mobile").equals(a.user.optString("mobile"))) {
			a.user.put("mobile", str(b, "mobile")).put("isMobileVerified", "0");
			a.mobileCode = code(s);
		}
		putAddress(s, a.user, str(b, "address"), str(b, "locality"), str(b, "city"), num(b, "lat"), num(b, "lng"));
		putAddress(s, a.user.getJSONObject("facility"), str(b, "businessAddress"), str(b, "businessLocality"), str(b, "businessCity"),
				num(b, "businessLat"), num(b, "businessLng"));
		setBusinessEmail(s, a, str(b, "businessEmailId"));
		return ok("Your Profile is saved.", a.loginResult());
	}

	static String changePassword(StandInServer s, StandInServer.Req r) {
		JSONObject b = r.json;
		if (!r.user.password.equals(str(b, "currentPassword")))
			return fail("The Current Password you entered is not correct.");
		if (str(b, "newPassword").isEmpty())
			return fail("Please enter a New Password");
		if (!str(b, "newPassword").equals(str(b, "confirmNewPassword")))
			return fail("The New Passwords do not match.");
		r.user.password = str(b, "newPassword");
		return ok("Your Password is changed.", null);
	}

	static String changeCompanyEmail(StandInServer s, StandInServer.Req r) throws Exception {
		JSONObject b = r.json;
		Account a = r.user;
		if (!str(b, "newCompanyEmail").contains("@"))
			return fail("Please enter a valid Company Email");
		if (str(b, "newCompanyAddress").isEmpty() || Double.isNaN(num(b, "newCompanyLat") + num(b, "newCompanyLng")))
			return fail("Please choose your Office Address from the suggestions.");
		putAddress(s, a.user.getJSONObject("facility"), str(b, "newCompanyAddress"), str(b, "newCompanyLocality"),
				str(b, "newCompanyCity"), num(b, "newCompanyLat"), num(b, "newCompanyLng"));
		setBusinessEmail(s, a, str(b, "newCompanyEmail"));
		return ok("Your Company Email is changed. A verification code has been sent to it.",
				new JSONObject().put("user", a.user).put("next", a.next()));
	}

	static String photo(StandInServer s, StandInServer.Req r) throws Exception {
		byte[] data = r.filePart();
		if (data == null || data.length == 0)
			return fail("Please choose a Photo.");
		String uri = s.fileUrl(s.newId(r.user.id + "-photo-") + ".jpg", data);
		r.user.user.put("photoUri", uri);
		return ok("Your Photo is updated.", new JSONObject().put("photoUri", uri));
	}

	static String preferences(StandInServer s, StandInServer.Req r) throws Exception {
		r.user.user.put("prefRideNotificationSMS", str(r.json, "prefRideNotificationSMS"))
				.put("prefMatchingRideNotificationSMS", str(r.json, "prefMatchingRideNotificationSMS"));
		return ok("Your Preferences are saved.", null);
	}

	static String logout(StandInServer s, StandInServer.Req r) {
		s.sessions.remove(r.header("Session-Id"));
		return ok("You are logged out.", null);
	}

	// ---- helpers ----

	static String code(StandInServer s) {
		return String.format(Locale.ROOT, "%04d", s.random.nextInt(10000));
	}

	static JSONObject emptyAddress() throws JSONException {
		return new JSONObject().put("addressId", "").put("absoluteAddress", "").put("locality", "").put("address1", "")
				.put("address2", "").put("city", "").put("state", "").put("country", "").put("zipcode", "");
	}

	/** Sets owner's address when text and both coordinates are given; keeps the address id. */
	static void putAddress(StandInServer s, JSONObject owner, String text, String locality, String city, double lat, double lng)
			throws JSONException {
		if (text.isEmpty() || Double.isNaN(lat) || Double.isNaN(lng))
			return;
		String id = str(owner.optJSONObject("address"), "addressId");
		owner.put("address", new JSONObject().put("addressId", id.isEmpty() ? s.newId("A") : id).put("absoluteAddress", text)
				.put("locality", locality).put("latitude", lat).put("longitude", lng).put("address1", text).put("address2", "")
				.put("city", city).put("state", "").put("country", "India").put("zipcode", ""));
	}

	/** A new company e-mail must be verified again; a code is sent to it. */
	static void setBusinessEmail(StandInServer s, Account a, String email) throws JSONException {
		if (email.equalsIgnoreCase(a.user.optString("businessEmailId")))
			return;
		a.user.put("businessEmailId", email).put("isCodeVerified", "0");
		a.emailCode = email.isEmpty() ? null : code(s);
	}
}
