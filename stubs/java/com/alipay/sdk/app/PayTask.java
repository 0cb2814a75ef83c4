/*
 * Stand-in for the Alipay SDK's PayTask (billing service, not served). It answers unpaid
 * (resultStatus 6001, the user left the payment); only a test's own call to answerPaid makes it
 * answer 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next payments answer paid. */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/**
	 * Answers at once without any payment, unlike the SDK.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return paid ? "resultStatus={9000};result={" + orderInfo + "};memo={}"
				: "resultStatus={6001};result={};memo={用户取消}";
	}
}
