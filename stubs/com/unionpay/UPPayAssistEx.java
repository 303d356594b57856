package com.unionpay;

import android.content.Context;

/**
 * Stand-in for the UnionPay payment plugin's UPPayAssistEx. The UnionPay billing service is not
 * available here, so this class moves no money and talks to no one: it answers that the
 * transaction is NOT paid. Only a test's own call to setPaid(true) makes it answer paid. Unlike
 * the plugin, which reports through onActivityResult, it answers at once.
 */
public class UPPayAssistEx {
	private static boolean paid;

	/** For tests only: makes later payments answer paid (true) or not paid (false). */
	public static void setPaid(boolean paid) {
		UPPayAssistEx.paid = paid;
	}

	/**
	 * Pays the transaction number tn. Answers "fail" without a transaction number, "success" when
	 * paid and "cancel" (not paid) otherwise.
	 */
	public static String startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		// The plugin opens a payment screen; this ignores context.
		if (tn == null || tn.length() == 0) {
			return "fail";
		}
		return paid ? "success" : "cancel";
	}
}
