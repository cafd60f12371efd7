package com.sellelor.app;

import static com.sellelor.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.app.utils.RestApiConstants;
import com.sellelor.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * PhoneClockRunner is Robolectric's runner with Calendar.getInstance() redirected for the reminder
 * classes; these tests never call setDay, so that clock stays the machine's own.
 */
@RunWith(PhoneClockRunner.class)
public class PaymentJobsTest {

	/**
	 * Used to register and log in, and also as the value the redeem form must prefill in its email
	 * field.
	 */
	private static final String EMAIL = "meena@example.com";

	/**
	 * The same password is used in reloadOnServer's fresh login, so the two must stay in step.
	 */
	private static void login() throws Exception {
		Screens.register(EMAIL, "secret1");
		Screens.login(EMAIL, "secret1");
	}

	/** A reload made straight on the server, then a fresh login so the app holds the new balance. */
	private static void reloadOnServer(StandInServer server, boolean paid, int amount) throws Exception {
		// Billing is switched on only for this one post and turned off right after it. A later
		// reload therefore fails unless a test sets billing again; for example,
		// reloadOnServer(server, false, 200) records a failed 200 that adds nothing to the
		// balance.
		server.setBillingPaid(paid);
		Screens.post(RestApiConstants.RELOAD_BALANCE_URL, new JSONObject().put("amount", amount).toString());
		server.setBillingPaid(false);
		// The app keeps its own copy of the user, so only a new login brings the server's new
		// balance into SellelorApplication.loggedInUser.
		Screens.login(EMAIL, "secret1");
	}

	private static Activity home(int type) throws Exception {
		// The TYPE extra picks what the home screen shows: these tests use 5 for payment history,
		// 3 for the page with the redeem button and 0 for the profile.
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), HomeFragment.class).putExtra("TYPE", type));
	}

	/** The payment history screen, once its transactions are shown. */
	private static ListAdapter history(Activity home) throws Exception {
		ListView list = home.findViewById(R.id.list);
		// The adapter is only set once the transactions have loaded, so it is waited for rather
		// than read at once, which could give null.
		Screens.until(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	@Test
	public void paymentHistoryShowsEachTransactionWithItsDetailsAndTheBalance() throws Exception {
		StandInServer server = Screens.server();
		login();
		// With no reloads yet, the history shows its empty view instead of a list.
		View noData = home(5).findViewById(R.id.noData);
		Screens.until(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("No Payments", text(noData, R.id.txtTitle));

		// A failed reload of 200 and then a paid one of 100: the expected balance is 100, and the
		// newest transaction is row 0, the failed one row 1.
		reloadOnServer(server, false, 200);
		reloadOnServer(server, true, 100);
		// Zeroing the app's copy shows that opening the history sets the balance back to 100 from
		// what the screen loads, since no login happens in between.
		SellelorApplication.loggedInUser.setBalanceAmount(0);
		Activity home = home(5);
		ListAdapter rows = history(home);
		assertEquals(2, rows.getCount());
		View paid = rows.getView(0, null, null);
		assertEquals("Rs. 100", text(paid, R.id.payment_amount));
		assertEquals("Reload", text(paid, R.id.payment_type));
		assertEquals("SUCCESS", text(paid, R.id.success));
		assertEquals("FAILED", text(rows.getView(1, null, null), R.id.success));
		// Each row's detail pane starts collapsed, and a click on the arrow expands it in place.
		assertEquals(View.GONE, paid.findViewById(R.id.bottompane).getVisibility());
		paid.findViewById(R.id.arrow).performClick();
		assertEquals(View.VISIBLE, paid.findViewById(R.id.bottompane).getVisibility());
		assertEquals(100, SellelorApplication.loggedInUser.getBalanceAmount());
		// Both the balance header and the rupee label show the restored 100, each in its own text
		// format.
		assertEquals("Rs.  100", text(home.getWindow().getDecorView(), R.id.available_bal_amt));
		assertEquals("Rs. 100", text(home.getWindow().getDecorView(), R.id.rupee));
	}

	@Test
	public void redeemWithoutBalanceShowsWhy() throws Exception {
		Screens.server();
		login();
		// With no reload the balance is zero, so the redeem button starts RedeemBalanceActivity,
		// which only explains why nothing can be redeemed.
		home(3).findViewById(R.id.redeem_bal).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(RedeemBalanceActivity.class.getName(), next.getComponent().getClassName());
		Activity why = Screens.open(next);
		assertEquals("No Balance Available!", text(why.getWindow().getDecorView(), R.id.txtTitle));
		assertEquals("You have no balance to redeem.", text(why.getWindow().getDecorView(), R.id.txtMessage));
	}

	@Test
	public void redeemTakesThePaytmDetailsAndPaysTheBalanceOut() throws Exception {
		StandInServer server = Screens.server();
		login();
		// A paid reload of 200 gives a balance, and with it the same button starts the wallet
		// details form, tagged REDEEM_WALLET_REGN, instead.
		reloadOnServer(server, true, 200);
		home(3).findViewById(R.id.redeem_bal).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(PaymentModeSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("REDEEM_WALLET_REGN", next.getStringExtra("next"));
		Activity redeem = Screens.open(next);
		EditText email = redeem.findViewById(R.id.email);
		EditText mobile = redeem.findViewById(R.id.phonenum);
		assertEquals(EMAIL, email.getText().toString());
		assertEquals("9876543210", mobile.getText().toString());
		assertEquals("Rs.  200", ((TextView) redeem.findViewById(R.id.txt_currentbal)).getText().toString());

		// Neither value passes: the email has no domain and the mobile has five digits. Both
		// fields get errors and the form does not finish.
		email.setText("meena");
		mobile.setText("98765");
		redeem.findViewById(R.id.txt_header_right).performClick();
		assertEquals("Please enter a valid Email for your Paytm account", email.getError().toString());
		assertEquals("Please enter a valid Mobile No. for your Paytm account", mobile.getError().toString());
		assertFalse(redeem.isFinishing());

		// With valid details the request is sent and the form finishes. The whole 200 is taken
		// from the balance and appears in the history as an in-progress redeem.
		email.setText("meena@paytm.example");
		mobile.setText("9123456780");
		redeem.findViewById(R.id.txt_header_right).performClick();
		Screens.until(redeem::isFinishing);
		assertEquals("Your request to redeem Rs 200 is submitted.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SellelorApplication.loggedInUser.getBalanceAmount());
		View row = history(home(5)).getView(0, null, null);
		assertEquals("Redeem to Paytm", text(row, R.id.payment_type));
		assertEquals("IN PROGRESS", text(row, R.id.success));
	}

	@Test
	public void reloadStaysUnpaidUntilBillingPaysThenRideeSetupGoesOnToCheckIn() throws Exception {
		StandInServer server = Screens.server();
		login();
		// Home and business addresses are saved on the server and a fresh login loads them before
		// the ride setup screen is opened.
		Screens.post(RestApiConstants.UPDATEPROFILE_URI, new JSONObject().put("firstName", "Meena").put("address", "12 Lake Road")
				.put("lat", 12.97).put("lng", 77.59).put("businessAddress", "1 Tech Park").put("businessLat", 12.93)
				.put("businessLng", 77.69).toString());
		Screens.login(EMAIL, "secret1");
		Activity setup = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RideSetUpActivity.class));
		setup.findViewById(R.id.ridee).performClick();
		Intent started = Screens.nextStarted();
		assertEquals(RideeReloadActivity.class.getName(), started.getComponent().getClassName());
		Activity reload = Screens.open(started);
		TextView balance = reload.findViewById(R.id.txt_currentbal);
		assertEquals("Rs.  0", balance.getText().toString());

		// Billing is still unpaid, so this reload fails: the toast appears, the screen stays open
		// and the balance stays at 0.
		reload.findViewById(R.id.txt_header_right).performClick();
		Screens.until(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reload.isFinishing());
		assertEquals(0, SellelorApplication.loggedInUser.getBalanceAmount());
		assertEquals("Rs.  0", balance.getText().toString());

		// Only after billing is switched on does the same tap succeed, finish the screen with
		// RESULT_OK and add 100 to the balance.
		server.setBillingPaid(true);
		reload.findViewById(R.id.txt_header_right).performClick();
		Screens.until(reload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reload).getResultCode());
		assertEquals("Rs 100 is added to your balance.", ShadowToast.getTextOfLatestToast());
		assertEquals(100, SellelorApplication.loggedInUser.getBalanceAmount());
		// The reload's result is handed to the setup screen by hand, as the system would deliver
		// it. It then starts check-in and stays open.
		shadowOf(setup).receiveResult(started, Activity.RESULT_OK, shadowOf(reload).getResultIntent());
		Intent checkIn = Screens.nextStarted();
		assertEquals(RideeCheckInActivity.class.getName(), checkIn.getComponent().getClassName());
		assertFalse(setup.isFinishing());
		// The check-in result makes the setup screen start the home screen with TYPE 4 and finish
		// itself.
		shadowOf(setup).receiveResult(checkIn, Activity.RESULT_OK, new Intent());
		assertEquals(4, Screens.nextStarted().getIntExtra("TYPE", -1));
		assertTrue(setup.isFinishing());
	}
}
