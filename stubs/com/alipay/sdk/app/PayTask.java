package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask. The Alipay billing service is not available here, so this
 * class moves no money and talks to no one: it checks the order text it is given and answers that
 * the order is NOT paid. Only a test's own call to setPaid(true) makes it answer paid.
 */
public class PayTask {
	private static boolean paid;

	/** For tests only: makes later payments answer paid (true) or not paid (false). */
	public static void setPaid(boolean paid) {
		PayTask.paid = paid;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Takes the order as key="value" pairs joined by "&" and answers
	 * "resultStatus={code};memo={text};result={order}": 4000 when the order has no out_trade_no or
	 * no total_fee, 9000 when paid, 6001 (not paid) otherwise.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// The Alipay SDK shows a payment screen and waits for the user; this answers at once.
		String tradeNo = "";
		String fee = "";
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String value = pair.substring(eq + 1).replace("\"", "");
			if ("out_trade_no".equals(pair.substring(0, eq))) {
				tradeNo = value;
			} else if ("total_fee".equals(pair.substring(0, eq))) {
				fee = value;
			}
		}
		String status;
		String memo;
		if (tradeNo.length() == 0 || fee.length() == 0) {
			status = "4000";
			memo = "order has no out_trade_no or total_fee";
		} else if (paid) {
			status = "9000";
			memo = "paid " + fee + " for " + tradeNo;
		} else {
			status = "6001";
			memo = "not paid";
		}
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
	}
}
