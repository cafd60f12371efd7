/*
 * Drives the account screens (splash, entry, login, registration, password reset, verification and
 * password change) under Robolectric, against the server that most tests first start with
 * Screens.server(). A typical test registers an account through Screens, builds the activity under
 * test, types into its fields and clicks. It then waits with Screens.until for a toast, a finish
 * or a started intent. Local field checks are read back as EditText errors through error(), and
 * server answers as toast texts. Two tests skip the screens and feed raw JSON replies to the app's
 * parser.
 */
package com.sellelor.app;

import static com.sellelor.app.Screens.click;
import static com.sellelor.app.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelor.app.customdialog.CustomDialog;
import com.sellelor.app.error.ErrorHandlerActivity;
import com.sellelor.app.executor.CallerExecuter;
import com.sellelor.app.executor.StatusResponser;
import com.sellelor.app.jsongenerator.SellelorAppJsonParser;
import com.sellelor.app.model.LoginResultResVO;
import com.sellelor.app.model.Preferences;
import com.sellelor.app.model.User;
import com.sellelor.app.session.SessionManager;
import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.server.StandInServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneClockRunner.class)
public class AccountJobsTest {

	/**
	 * The one account address most tests register; any other address, as in the reset test, has no
	 * account on the server.
	 */
	static final String EMAIL = "asha@example.com";

	/**
	 * Returns the error text shown on an EditText, or null when it shows none, so assertions
	 * compare plain strings or null.
	 */
	static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** Waits for a toast with the given text. */
	static void toast(String text) throws InterruptedException {
		// Only the latest toast is compared, so a newer toast with other text hides an earlier
		// match, and the wait goes on until Screens.until gives up.
		Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The account is registered with one password while the stored login uses another. The
	 * splash's login fails, its failure text is toasted, and the splash goes on to MainActivity.
	 */
	@Test
	public void splashWithAStaleLoginShowsTheFailureAndOpensTheIntro() throws Exception {
		Screens.server();
		Screens.register(EMAIL, "secret1");
		Intent next = Screens.login(EMAIL, "changed");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("The email or password you entered is not correct.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splashFollowsTheNextExtraOfAPush() throws Exception {
		Screens.server();
		Screens.register(EMAIL, "secret1");
		// Saves the login straight into the session store, so the splash logs in by itself before
		// it follows the extra.
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("", EMAIL, "secret1");
		// The push extra next=RIDEE_MENU makes the splash open HomeFragment with TYPE 4 instead of
		// its usual target.
		Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("next", "RIDEE_MENU")).setup();
		Intent next = Screens.nextStarted();
		assertEquals(HomeFragment.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("TYPE", -1));
	}

	@Test
	public void entryOpensRegisterOrLoginAndFollowsTheirResults() throws Exception {
		Screens.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both entry buttons start their screens for a result, which MainActivity then acts on in
		// the steps below.
		click(main, R.id.register);
		Intent register = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		click(main, R.id.login);
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// An OK login result carrying TYPE 3 opens HomeFragment with that same TYPE.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("TYPE", 3));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeFragment.class.getName(), home.getComponent().getClassName());
		assertEquals(3, home.getIntExtra("TYPE", -1));

		// An OK login result with an empty intent and no TYPE opens registration instead of home.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A successful registration opens VerificationActivity, and unlike the login paths it also
		// finishes MainActivity.
		shadowOf(main).receiveResult(register, Activity.RESULT_OK, new Intent());
		assertEquals(VerificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginChecksItsFieldsTogglesThePasswordAndShowsAFailure() throws Exception {
		Screens.server();
		Screens.register(EMAIL, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Clicking with both fields empty sets a required-field error on each at once.
		click(login, R.id.txt_button);
		assertEquals("Please enter Personal Email", error(login, R.id.login_email));
		assertEquals(login.getString(R.string.enter_password), error(login, R.id.login_pwd));
		// An address without a domain passes the empty check but fails the format check.
		type(login, R.id.login_email, "asha");
		type(login, R.id.login_pwd, "wrong");
		click(login, R.id.txt_button);
		assertEquals("Please enter valid Personal Email", error(login, R.id.login_email));

		EditText pwd = login.findViewById(R.id.login_pwd);
		// An ACTION_UP at x=10000, far past the field's right edge, switches the transformation to
		// HideReturns, which shows the password as plain text.
		pwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 5, 0));
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);

		// Once the address is valid the wrong password reaches the server, whose refusal is
		// toasted while the screen stays open.
		type(login, R.id.login_email, EMAIL);
		click(login, R.id.txt_button);
		toast("The email or password you entered is not correct.");
		assertFalse(login.isFinishing());

		// Forgot password is also started for a result; the reset test shows what LoginActivity
		// does with that result.
		click(login, R.id.forgot_password);
		assertEquals(ForgotPasswordActivity.class.getName(),
				shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void loginSavesTheSessionSetsTheRemindersAndReturnsTheType() throws Exception {
		Screens.server();
		Screens.register(EMAIL, "secret1");
		Screens.login(EMAIL, "secret1");
		// Ride setup with office and home trip start times is stored on the server before the
		// login under test, and the alarm check at the end expects two reminders after that login.
		Screens.post(RestApiConstants.SAVE_RIDEE_SETUP_URL, new JSONObject().put("checkinLatitude", 12.93).put("checkinLongitude", 77.62)
				.put("officeTripStartTime", "08:30").put("homeTripStartTime", "18:00").toString());
		// Logs out so the following login runs through LoginActivity with no stored session.
		new SessionManager(RuntimeEnvironment.getApplication()).logOut();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_email, EMAIL);
		type(login, R.id.login_pwd, "secret1");
		click(login, R.id.txt_button);
		// The wait ends only when LoginActivity finishes after a successful login, which the
		// result code then confirms.
		Screens.until(login::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// An account whose codes are not yet verified gets the CODE_VERIFICATION ordinal as its
		// TYPE, and MainActivity later turns that into the verification screen.
		assertEquals(Preferences.Type.CODE_VERIFICATION.ordinal(), shadowOf(login).getResultIntent().getIntExtra("TYPE", -1));
		SessionManager session = new SessionManager(login);
		assertEquals(EMAIL, session.getUserName());
		// The session stores the password in a form other than the typed text.
		assertNotEquals("secret1", session.getPassWord());
		Set<Integer> codes = new HashSet<Integer>();
		AlarmManager alarms = (AlarmManager) login.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			codes.add(shadowOf(alarm.operation).getRequestCode());
		// Only the PendingIntent request codes are compared, as a set, so the order and trigger
		// times of the two alarms go unchecked.
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(333, 444)), codes);
	}

	@Test
	public void registerChecksItsFieldsAsksBeforeDiscardingAndLinksTheTerms() throws Exception {
		Screens.server();
		Screens.register(EMAIL, "secret1");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.txt_button);
		assertEquals(reg.getString(R.string.enter_first_name), error(reg, R.id.firstName));
		assertEquals(reg.getString(R.string.enter_mobile_no), error(reg, R.id.edtMobile));
		assertEquals(reg.getString(R.string.enter_secondary_email_address), error(reg, R.id.personal_email_Addrs));
		assertEquals("Please enter Password", error(reg, R.id.passwrd));
		// Each value breaks one rule: a special character in the name, five digits where ten are
		// needed, and an address with no domain.
		type(reg, R.id.firstName, "Asha#");
		type(reg, R.id.edtMobile, "98765");
		type(reg, R.id.personal_email_Addrs, "asha@");
		click(reg, R.id.txt_button);
		assertEquals(reg.getString(R.string.first_name_must_not_contain_special_characters), error(reg, R.id.firstName));
		assertEquals(reg.getString(R.string.mobile_no_must_be_10_digits), error(reg, R.id.edtMobile));
		assertEquals(reg.getString(R.string.enter_valid_secondary_email_address), error(reg, R.id.personal_email_Addrs));

		// A span range of 0 to 1000 covers the whole terms text; the links come in span order,
		// terms first, then the privacy policy.
		URLSpan[] links = ((Spanned) ((TextView) reg.findViewById(R.id.txtTermsCon)).getText()).getSpans(0, 1000, URLSpan.class);
		assertEquals("https://www.shareride.example/terms", links[0].getURL());
		assertEquals("https://www.shareride.example/privacy-policy", links[1].getURL());

		// Back on a form with input opens a confirmation dialog fragment instead of leaving.
		// executePendingTransactions makes that fragment findable by its tag right away.
		reg.onBackPressed();
		reg.getSupportFragmentManager().executePendingTransactions();
		assertNotNull(reg.getSupportFragmentManager().findFragmentByTag("registration_dialog"));
		assertFalse(reg.isFinishing());

		// A complete and valid form for an address that is already registered is refused by the
		// server, and the screen stays.
		type(reg, R.id.firstName, "Asha");
		type(reg, R.id.edtMobile, "9876543210");
		type(reg, R.id.personal_email_Addrs, EMAIL);
		type(reg, R.id.passwrd, "secret1");
		click(reg, R.id.txt_button);
		toast("An account already exists with this email address.");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void registerDiscardPromptStaysThroughARotation() throws Exception {
		Screens.server();
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		type(controller.get(), R.id.firstName, "Asha");
		controller.get().onBackPressed();
		// recreate() destroys and rebuilds the activity, as a rotation does. The fragment manager
		// restores the dialog fragment, which must still show the save prompt text.
		RegisterActivity reg = controller.recreate().get();
		reg.getSupportFragmentManager().executePendingTransactions();
		Dialog prompt = ((CustomDialog) reg.getSupportFragmentManager().findFragmentByTag("registration_dialog")).getDialog();
		assertEquals(reg.getString(R.string.save_alert_yes_no_details), Screens.text(prompt.getWindow().getDecorView(), R.id.txtMessage));
	}

	@Test
	public void registerSendsTheFormThenLogsIn() throws Exception {
		Screens.server();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The name has two words, and the promo code and gender are sent along with the form.
		type(reg, R.id.firstName, "Asha Rao");
		type(reg, R.id.edtMobile, "9876543210");
		type(reg, R.id.personal_email_Addrs, EMAIL);
		type(reg, R.id.passwrd, "secret1");
		type(reg, R.id.promocode, "WELCOME");
		click(reg, R.id.rdoFemale);
		click(reg, R.id.txt_button);
		// The assertions below expect the logged-in user, its JSON and the session to be set by
		// the time the screen finishes.
		Screens.until(reg::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		assertEquals(EMAIL, SellelorApplication.loggedInUser.getEmailID());
		// The second word of the name is stored as lastName, and the female radio button is sent
		// as FEMALE.
		assertEquals("Rao", SellelorApplication.jsonObject.getString("lastName"));
		assertEquals("FEMALE", SellelorApplication.jsonObject.getString("gender"));
		assertEquals(EMAIL, new SessionManager(reg).getUserName());
	}

	@Test
	public void resetPasswordMailsANewOneOrOffersToCreateAnAccount() throws Exception {
		StandInServer server = Screens.server();
		Screens.register(EMAIL, "secret1");
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		// An address without a domain is caught locally, and nothing is sent.
		type(forgot, R.id.forgot_email, "asha");
		click(forgot, R.id.txt_button);
		assertEquals("Please enter a valid Personal Email", error(forgot, R.id.forgot_email));

		type(forgot, R.id.forgot_email, EMAIL);
		click(forgot, R.id.txt_button);
		toast("A new password has been sent to " + EMAIL + ".");
		// After a successful reset the server holds a password different from the registered one.
		assertNotEquals("secret1", server.passwordFor(EMAIL));

		// An address with no account gets a Create Account offer, and accepting it finishes the
		// screen with RESULT_OK.
		type(forgot, R.id.forgot_email, "ravi@example.com");
		click(forgot, R.id.txt_button);
		AlertDialog offer = Screens.alert("Create Account");
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(forgot::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());

		// LoginActivity passes the offer on to MainActivity, which opens registration (see the entry test).
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgot_password);
		// When the forgot-password screen returns OK, LoginActivity finishes with OK and leaves
		// out the TYPE extra.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertFalse(shadowOf(login).getResultIntent().hasExtra("TYPE"));
	}

	@Test
	public void aSecondRequestBeforeTheFirstIsDoneLeavesTheFirstItsOwnLoader() throws Exception {
		Screens.server();
		Screens.register(EMAIL, "secret1");
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(forgot, R.id.forgot_email, EMAIL);
		click(forgot, R.id.txt_button);
		// Keeps the loader dialog that the first reset request put up.
		Dialog loader = ShadowDialog.getLatestDialog();
		// Sends a second reset with the same tag and URI straight through CallerExecuter while the
		// first request is still open.
		CallerExecuter.callExecuterPostType(forgot, "RESET_PASSWORD_TAG", new Object(), RestApiConstants.RESET_PASSWORD_URI, (byte) 3, false, "", "");
		// Two toasts mean both requests were answered, and the first loader must still have been
		// dismissed by then.
		Screens.until(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(loader.isShowing());
	}

	static LoginResultResVO loginReply(String json) {
		// Runs the JSON through the app's reply parser with selector value 2 and casts the parsed
		// result to LoginResultResVO.
		return (LoginResultResVO) ((StatusResponser) SellelorAppJsonParser.getResponseStatusObj(
				new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), 2)).getResponseResult();
	}

	@Test
	public void aLoginReplyWithTheResultBeforeTheStatusIsRead() throws Exception {
		// The result object comes before status here, so the reply must be read correctly in
		// either key order.
		assertEquals("U1", loginReply("{\"result\":{\"user\":{\"userId\":\"U1\"}},\"status\":{\"status\":\"SUCCESS\"}}").getUser().getUserID());
	}

	@Test
	public void aLoginReplyWithABooleanActiveFlagIsRead() throws Exception {
		// An active flag sent as JSON boolean true reads back as the int 1 from getIsActive.
		User user = loginReply("{\"status\":{\"status\":\"SUCCESS\"},\"result\":{\"user\":{\"active\":true,\"userId\":\"U1\"}}}").getUser();
		assertEquals(1, user.getIsActive());
		assertEquals("U1", user.getUserID());
	}

	@Test
	public void verificationChecksResendsAndAcceptsTheIssuedCodes() throws Exception {
		StandInServer server = Screens.server();
		// Registers with a business email too, so the screen offers an email code as well as the
		// mobile one.
		Screens.register(Screens.registration(EMAIL, "Asha", "Rao", "FEMALE", "9876543210", false).put("businessEmailId", "asha@corp.example"));
		// Opens the screen that the splash login started, which for an unverified account is
		// verification.
		Activity verify = Screens.open(Screens.login(EMAIL, "secret1"));
		assertEquals(VerificationActivity.class, verify.getClass());

		// An empty code is caught locally with a field error.
		click(verify, R.id.verify_btn);
		assertEquals(verify.getString(R.string.enter_verification_code), error(verify, R.id.verification_code));
		// The resend toast names the registered mobile number.
		click(verify, R.id.resend_btn);
		toast("A new Verification Code has been sent to your Mobile No. 9876543210.");
		// Appending a digit to the issued code makes it surely wrong, so the server refuses it.
		type(verify, R.id.verification_code, server.codeFor(EMAIL) + "9");
		click(verify, R.id.verify_btn);
		toast("The Verification Code you entered is not valid.");

		// The email code is checked on its own, and the user object marks the email as verified.
		// The screen stays because the mobile number is still unverified.
		type(verify, R.id.verification_code_email, server.emailCodeFor(EMAIL));
		click(verify, R.id.verify_btn_email);
		toast("Your Company Email is verified.");
		assertEquals("1", SellelorApplication.loggedInUser.isEmailVerified());
		assertFalse(verify.isFinishing());

		// Verifying the mobile last finishes the screen and opens the profile page of
		// HomeFragment, with the stored JSON updated as well.
		type(verify, R.id.verification_code, server.codeFor(EMAIL));
		click(verify, R.id.verify_btn);
		toast("Your Mobile No. is verified.");
		assertTrue(verify.isFinishing());
		Intent next = Screens.nextStarted();
		assertEquals(HomeFragment.class.getName(), next.getComponent().getClassName());
		assertEquals(Preferences.Type.PROFILE.ordinal(), next.getIntExtra("TYPE", -1));
		assertEquals("1", SellelorApplication.jsonObject.getString("isMobileVerified"));
	}

	@Test
	public void changePasswordChecksThenTheNewPasswordLogsIn() throws Exception {
		Screens.server();
		Screens.register(EMAIL, "secret1");
		Screens.login(EMAIL, "secret1");
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// Clicking with all three fields empty sets three errors in one pass.
		click(change, R.id.save_btn);
		assertEquals("Please enter Old Password", error(change, R.id.current_pwd));
		assertEquals("Please enter New Password", error(change, R.id.new_pwd));
		assertEquals("Please confirm New Password", error(change, R.id.confirm_new));
		// An old password equal to the new one and a confirmation that differs both fail locally
		// in the same click.
		type(change, R.id.current_pwd, "secret1");
		type(change, R.id.new_pwd, "secret1");
		type(change, R.id.confirm_new, "other");
		click(change, R.id.save_btn);
		assertEquals("Current and New Passwords cannot be the same", error(change, R.id.new_pwd));
		assertEquals("New Passwords do not match", error(change, R.id.confirm_new));

		// A wrong current password passes every local check and is refused by the server.
		type(change, R.id.current_pwd, "wrong1");
		type(change, R.id.new_pwd, "secret2");
		type(change, R.id.confirm_new, "secret2");
		click(change, R.id.save_btn);
		toast("The Current Password you entered is not correct.");
		type(change, R.id.current_pwd, "secret1");
		click(change, R.id.save_btn);
		toast("Your Password is changed.");
		assertTrue(change.isFinishing());

		// Logging in with the new password shows that the server stored it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_email, EMAIL);
		type(login, R.id.login_pwd, "secret2");
		click(login, R.id.txt_button);
		Screens.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void errorsOpenTheErrorScreenOrShowAToast() throws Exception {
		Screens.server();
		// An unknown next value on the splash leads to ErrorHandlerActivity, which shows the load
		// error text.
		Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("next", "NOWHERE")).setup();
		Activity error = Screens.open(Screens.nextStarted());
		assertEquals(ErrorHandlerActivity.class, error.getClass());
		assertTrue(Screens.texts(error).contains(error.getString(R.string.error_runtime_exception_load)));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.login);
		// A null result intent from login, unlike the empty one in the entry test, makes
		// MainActivity toast the runtime error text.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		toast(main.getString(R.string.error_runtime_exception));
	}
}
