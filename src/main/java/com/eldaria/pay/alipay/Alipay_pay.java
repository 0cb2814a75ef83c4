/*
 * Builds the order string from the subject, the body and the price, using the current time in
 * milliseconds as the trade number. It then runs the Alipay SDK's blocking PayTask.pay on a new
 * thread, so the caller's thread does not wait. The raw result string reaches the handler as
 * msg.obj with what set to SDK_PAY_FLAG, and PayResult can read its status.
 */
package com.eldaria.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：生成订单信息，在子线程调用 PayTask，结果以 what=1 发给 handler
 */
public class Alipay_pay {
	public static final int SDK_PAY_FLAG = 1;

	public static void pay(final Activity activity, Context context, final Handler handler,
			String subject, String body, String price) {
		final String orderInfo = "out_trade_no=\"" + System.currentTimeMillis() + "\""
				+ "&subject=\"" + subject + "\"&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\"&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
