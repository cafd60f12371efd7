/*
 * Part of the stand-in server (see StandInServer): payment history, redeeming the balance to a
 * wallet, and reloading it through a billing stand-in that answers "unpaid" unless a test says
 * otherwise (StandInServer.setBillingPaid).
 */
package com.sellelor.server;

import static com.sellelor.server.StandInServer.fail;
import static com.sellelor.server.StandInServer.ok;
import static com.sellelor.server.StandInServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Money {

	static String history(StandInServer s, StandInServer.Req r) {
		JSONArray list = new JSONArray(r.user.payments);
		return StandInServer.envelope(true, "", null, list, ",\"user\":" + r.user.user
				+ (list.length() > 0 ? "" : StandInServer.emptyMessage("No Payments", "You have no payments yet.")));
	}

	static String redeem(StandInServer s, StandInServer.Req r) throws JSONException {
		if (r.user.balance() <= 0)
			return StandInServer.envelope(true, "", null, null, StandInServer.emptyMessage("No Balance Available!", "You have no balance to redeem."));
		return ok("", new JSONObject().put("next", r.user.wallet == null ? "REDEEM_WALLET_REGN" : "CONFIRM_WALLET"));
	}

	static String redeemConfirm(StandInServer s, StandInServer.Req r) throws JSONException {
		Account a = r.user;
		if (!str(r.json, "paytmEmail").contains("@") || str(r.json, "paytmMobile").isEmpty())
			return fail("Please enter the Email and Mobile No. of your Paytm account");
		if (a.balance() <= 0)
			return fail("You have no balance to redeem.");
		a.wallet = new JSONObject().put("paytmEmail", str(r.json, "paytmEmail")).put("paytmMobile", str(r.json, "paytmMobile"));
		int amount = a.balance();
		a.pay(s, -amount, "Redeem to Paytm", "InProgress");
		return ok("Your request to redeem Rs " + amount + " is submitted.", new JSONObject().put("user", a.user));
	}

	static String reload(StandInServer s, StandInServer.Req r) throws JSONException {
		Account a = r.user;
		int amount = r.json.optInt("amount");
		if (amount <= 0)
			return fail("Please enter an amount to reload");
		if (!s.billingPaid) {
			a.pay(s, amount, "Reload", "Failed");
			return StandInServer.envelope(false, "Payment not completed", null,
					new JSONObject().put("paid", false).put("balanceAmount", a.balance()), "");
		}
		a.pay(s, amount, "Reload", "Success");
		return ok("Rs " + amount + " is added to your balance.", new JSONObject().put("paid", true).put("balanceAmount", a.balance()));
	}
}
