/*
 * Tests the order list tab with its filters and row buttons, the order detail, payment and
 * evaluation screens, and the coupon tab, checking each action both on screen and against the
 * backend. tab() opens the main screen on a given tab. Rows are found by the text they show
 * through positionShowing and rowShowing, and resId reports which drawable a row button uses.
 * order() fetches one order straight from the backend, and createOrder adds an order from outside
 * the app so that a pull-to-refresh has something new to load.
 */
package com.eldaria.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldaria.carwash.border.Activity_Evaluate;
import com.eldaria.carwash.border.Activity_OrderInfo;
import com.eldaria.carwash.border.Activity_OrderPay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OrdersTest extends AppTestSupport {

	/**
	 * toFragement is static, so it switches the tab of the activity just started. settle then lets
	 * that tab's list load.
	 */
	private static MainTabActivity tab(String tag) {
		MainTabActivity main = start(MainTabActivity.class);
		MainTabActivity.toFragement(tag);
		settle();
		return main;
	}

	private static ListView list(MainTabActivity main) {
		return (ListView) main.findViewById(R.id.lv_order);
	}

	/** The position of the row of the list that shows the given value in the given text view, or -1. */
	private static int positionShowing(ListView list, int textId, String value) {
		// Every adapter position is scanned, not just the visible children, and the first row
		// whose text contains the value wins. Because matching uses contains, a date alone finds a
		// row whose text also carries a time.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TextView) row(list, i).findViewById(textId)).getText().toString().contains(value)) {
				return i;
			}
		}
		return -1;
	}

	private static View rowShowing(ListView list, int textId, String value) {
		int i = positionShowing(list, textId, value);
		// Returns null when no row matches, so a test can assert that an order has left the list.
		return i < 0 ? null : row(list, i);
	}

	private static int resId(View row, int imageId) {
		ImageView image = (ImageView) row.findViewById(imageId);
		// Any visibility other than VISIBLE, including INVISIBLE, is reported as View.GONE instead
		// of a resource id. This lets one assertEquals check both a hidden button and a drawable.
		return image.getVisibility() != View.VISIBLE ? View.GONE : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static JsonObject order(String oId) throws Exception {
		// Returns the data.map object of the order info response, which holds o_state and
		// o_paystate.
		return post("mobileMemberOrderInfo.shtml", "o_id", oId).getAsJsonObject("data").getAsJsonObject("map");
	}

	@Test
	public void waitingOrderIsCancelledArrivedOneConfirmedAndPullReloads() throws Exception {
		login("13800000006");
		MainTabActivity main = tab(MainTabActivity.Tab2);
		View waiting = rowShowing(list(main), R.id.textView2, "2026-12-05 09:00");
		// bt1 on a waiting order opens a confirm dialog, and its negative button is the one that
		// cancels.
		click(waiting.findViewById(R.id.bt1));
		assertEquals("是否确定取消", ((TextView) dialog().findViewById(android.R.id.message)).getText());
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("取消成功", toast());
		// Order 8's state becomes -1, and its row must be gone from the refreshed list.
		assertEquals(-1, order("8").get("o_state").getAsInt());
		assertNull(rowShowing(list(main), R.id.textView2, "2026-12-05 09:00"));

		click(main.findViewById(R.id.rb_2));
		View arrived = rowShowing(list(main), R.id.textView2, "2026-12-06 09:00");
		click(arrived.findViewById(R.id.bt1));
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("确认成功", toast());
		// Confirming an arrived order sets order 10 to state 3 and moves the filter to the third
		// button.
		assertEquals(3, order("10").get("o_state").getAsInt());
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_3)).isChecked());

		click(main.findViewById(R.id.rb_1));
		// The count is taken before the backend insert, so the pull must add exactly one row.
		int shown = list(main).getAdapter().getCount();
		createOrder("0");
		pullDown(main.findViewById(R.id.swipe_container));
		assertEquals(shown + 1, list(main).getAdapter().getCount());
	}

	/** An order of member 6 made straight at the backend, as another device of the member would. */
	private static void createOrder(String gId) throws Exception {
		// Posts an order for member 6 with cash and price 30 and ticket 0. gId is the coupon
		// field: 0 in one test and 11 in the coupon test.
		post("orderCreate.shtml", "t_id", "1", "w_id", "1", "m_id", "6", "c_id", "1", "city_id", "1", "o_cash", "30",
				"o_ticket", "0", "o_price", "30", "g_id", gId, "o_address", "南湖花园5幢", "o_carcode", "浙F88888",
				"o_carcolor", "红色", "o_phone", "13800000006");
	}

	@Test
	public void eachFilterShowsItsOrdersWithTheirButtons() throws Exception {
		login("13800000001");
		MainTabActivity main = tab(MainTabActivity.Tab2);
		ListView list = list(main);
		View unpaid = rowShowing(list, R.id.textView2, "2026-12-01 09:00");
		assertEquals("等待中", ((TextView) unpaid.findViewById(R.id.tv_status)).getText());
		// An unpaid waiting order shows both the cancel and the pay images. The order at the later
		// time shows no first button.
		assertEquals(R.drawable.cancleorder, resId(unpaid, R.id.bt1));
		assertEquals(R.drawable.soonpay, resId(unpaid, R.id.bt2));
		assertEquals(View.GONE, resId(rowShowing(list, R.id.textView2, "2026-12-01 10:00"), R.id.bt1));
		click(unpaid.findViewById(R.id.bt2));
		Intent pay = nextStarted();
		assertEquals(Activity_OrderPay.class.getName(), pay.getComponent().getClassName());
		// The pay intent carries the order id as a string extra, "1" for this row.
		assertEquals("1", pay.getStringExtra("o_id"));

		click(main.findViewById(R.id.rb_2));
		assertEquals(View.GONE, resId(rowShowing(list, R.id.textView2, "2026-12-02 09:00"), R.id.bt1));
		assertEquals(R.drawable.checkdone, resId(rowShowing(list, R.id.textView2, "2026-12-02 11:00"), R.id.bt1));

		click(main.findViewById(R.id.rb_3));
		// Under the third filter, one finished order has no button. The other shows the evaluate
		// image, which opens the evaluation screen.
		assertEquals(View.GONE, resId(rowShowing(list, R.id.textView2, "2026-11-20"), R.id.bt1));
		View unrated = rowShowing(list, R.id.textView2, "2026-11-21");
		assertEquals(R.drawable.soonpinglun, resId(unrated, R.id.bt1));
		click(unrated.findViewById(R.id.bt1));
		assertEquals(Activity_Evaluate.class.getName(), nextStarted().getComponent().getClassName());

		click(main.findViewById(R.id.rb_4));
		// The fourth filter holds a single cancelled order. Clicking the row itself opens its
		// details with o_id 7.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("已取消", ((TextView) row(list, 0).findViewById(R.id.tv_status)).getText());
		clickRow(list, 0);
		Intent details = nextStarted();
		assertEquals(Activity_OrderInfo.class.getName(), details.getComponent().getClassName());
		assertEquals("7", details.getStringExtra("o_id"));
	}

	@Test
	public void aRowReusedFromAPaidOrderShowsTheUnpaidOrdersButtons() throws Exception {
		login("13800000001");
		ListView list = list(tab(MainTabActivity.Tab2));
		View paid = rowShowing(list, R.id.textView2, "2026-12-01 10:00");
		// The paid row's view is passed as convertView for the unpaid position. The adapter must
		// therefore set both buttons again instead of keeping the paid row's state.
		View reused = list.getAdapter().getView(positionShowing(list, R.id.textView2, "2026-12-01 09:00"), paid, list);
		assertEquals(R.drawable.cancleorder, resId(reused, R.id.bt1));
		assertEquals(R.drawable.soonpay, resId(reused, R.id.bt2));
	}

	@Test
	public void orderDetailsShowEveryField() throws Exception {
		login("13800000001");
		Activity_OrderInfo info = start(Activity_OrderInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_OrderInfo.class).putExtra("o_id", "4"));
		// Order 4 is checked field by field, including the 80.0 cash with its unit, the paid
		// status, the state image and the star image.
		assertEquals("订单编号: 202612020004", text(info, R.id.tv_code));
		assertEquals("洗车方式: 打蜡", text(info, R.id.tv_type));
		assertEquals("车牌号: 浙F12345", text(info, R.id.tv_carcode));
		assertEquals("实际支付金额: 80.0元", text(info, R.id.tv_cash));
		assertEquals("支付状态: 已支付", text(info, R.id.tv_paystatus));
		assertEquals("陈师傅", text(info, R.id.tv_name));
		assertEquals(" 5年", text(info, R.id.tv_year));
		assertEquals(R.drawable.doing, shadowOf(((ImageView) info.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star45, shadowOf(((ImageView) info.findViewById(R.id.im_1)).getDrawable()).getCreatedFromResId());

		Activity_OrderInfo noPhoto = start(Activity_OrderInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_OrderInfo.class).putExtra("o_id", "12"));
		// Order 12 must still show its washer's name.
		assertEquals("周师傅", text(noPhoto, R.id.tv_name));
	}

	@Test
	public void payNeedsAMethodAndAlipaysAnswer() throws Exception {
		login("13800000006");
		Activity_OrderPay pay = start(Activity_OrderPay.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_OrderPay.class).putExtra("o_id", "9"));
		assertEquals("精洗", text(pay, R.id.t1));
		assertEquals("¥ 40.0元", text(pay, R.id.tv_cash));
		// Paying with no method checked is refused. With the first box checked, paying only shows
		// a toast naming that method.
		click(pay.findViewById(R.id.img1));
		assertEquals("请选择支付方式", toast());
		click(pay.findViewById(R.id.cb_1));
		click(pay.findViewById(R.id.img1));
		assertEquals("微信支付", toast());

		click(pay.findViewById(R.id.cb_2));
		// Checking the second box unchecks the first, so only one method can be selected.
		assertTrue(!((android.widget.CheckBox) pay.findViewById(R.id.cb_1)).isChecked());
		click(pay.findViewById(R.id.img1));
		// The payment answer arrives asynchronously, so the test waits for the failure toast.
		// Order 9 then stays at o_paystate 0.
		waitUntil(() -> "支付失败".equals(toast()));
		assertEquals(0, order("9").get("o_paystate").getAsInt());

		// With answerPaid(true) the next payment must succeed and close the screen. The finally
		// block restores false even if the wait fails, so the setting cannot carry over into other
		// tests.
		PayTask.answerPaid(true);
		try {
			click(pay.findViewById(R.id.img1));
			waitUntil(pay::isFinishing);
		} finally {
			PayTask.answerPaid(false);
		}
		assertEquals("支付成功", toast());
		assertEquals(1, order("9").get("o_paystate").getAsInt());
	}

	@Test
	public void evaluationWithStarsTagsAndPhotosIsStored() throws Exception {
		login("13800000006");
		Activity_Evaluate evaluate = start(Activity_Evaluate.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Evaluate.class).putExtra("o_id", "11"));
		assertEquals("刘师傅", text(evaluate, R.id.tv_name));
		assertEquals("订单编号:202612070011", text(evaluate, R.id.tv_code));
		click(evaluate.findViewById(R.id.tv_save));
		// Saving before any rating or tag is set is refused.
		assertEquals("评价失败", toast());

		((RatingBar) evaluate.findViewById(R.id.rB)).setRating(4);
		click(evaluate.findViewById(R.id.checkBox1));
		pickPhoto(evaluate, R.id.image1);
		pickPhoto(evaluate, R.id.image2);
		pickPhoto(evaluate, R.id.image3);
		click(evaluate.findViewById(R.id.tv_save));
		assertEquals("评价成功", toast());
		assertTrue(evaluate.isFinishing());
		for (int i = 1; i <= 3; i++) { // the seed holds evaluations 1-4
			// Each of the three photos must be downloadable under the evaluation5 upload names,
			// whose address is built from API with its api/ segment removed.
			assertTrue(get(API.replace("api/", "") + "upload/evaluation5_" + i + ".jpg").length() > 0);
		}

		JsonObject washer = post("mobileGetEvaluation.shtml", "w_id", "2").getAsJsonObject("data");
		// The last entry in washer 2's evaluation list is taken as the newest one.
		JsonElement latest = washer.getAsJsonArray("list").get(washer.getAsJsonArray("list").size() - 1);
		assertEquals("服务态度好,,", latest.getAsJsonObject().get("e_content").getAsString());
		assertEquals(4, latest.getAsJsonObject().get("e_level").getAsInt());
		// In member 6's type 2 order list, order 11 must carry the same evaluation text.
		for (JsonElement o : post("mobileMemberOrderList.shtml", "m_id", "6", "page", "1", "type", "2")
				.getAsJsonObject("data").getAsJsonArray("list")) {
			if (o.getAsJsonObject().get("o_id").getAsInt() == 11) {
				assertEquals("服务态度好,,", o.getAsJsonObject().get("o_evaluation").getAsString());
			}
		}
	}

	@Test
	public void couponFiltersListTheMembersCouponsAndPullReloads() throws Exception {
		login("13800000001");
		MainTabActivity main = tab(MainTabActivity.Tab3);
		ListView list = list(main);
		// The member has six coupons in total and one under the second filter. The first row under
		// the third filter shows 50.0 with the time-ticket image.
		assertEquals(6, list.getAdapter().getCount());
		click(main.findViewById(R.id.rb_2));
		assertEquals(1, list.getAdapter().getCount());
		click(main.findViewById(R.id.rb_3));
		assertEquals("¥ 50.0", ((TextView) row(list, 0).findViewById(R.id.textView2)).getText());
		assertEquals(R.drawable.timeticket, resId(row(list, 0), R.id.im_y));

		// After switching to member 6, the first filter shows one coupon. Once an order using
		// coupon 11 is posted, the pull must return no records and leave the list empty.
		login("13800000006");
		click(main.findViewById(R.id.rb_1));
		assertEquals(1, list(main).getAdapter().getCount());
		createOrder("11");
		pullDown(main.findViewById(R.id.swipe_container));
		assertEquals("暂无记录", toast());
		assertEquals(0, list(main).getAdapter().getCount());
	}
}
