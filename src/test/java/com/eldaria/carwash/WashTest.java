/*
 * Drives the ordering screens end to end against the backend replacement: wash at the door,
 * upkeep, and the address, washer, coupon, area and colour pickers. A picker is either started
 * with the intent its ordering screen asked for, with its result then handed back, or skipped by
 * feeding the screen a prepared result under the picker's request code. After a submit, the stored
 * order is read back by posting to the order list. The backend keeps its data across tests, so
 * counts are taken relative to what is already there.
 */
package com.eldaria.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.eldaria.carwash.ahome.Activity_Area;
import com.eldaria.carwash.ahome.Activity_ColorList;
import com.eldaria.carwash.ahome.Activity_SelectAddress;
import com.eldaria.carwash.ahome.Activity_SelectCoupon;
import com.eldaria.carwash.ahome.Activity_WashIn;
import com.eldaria.carwash.ahome.Activity_WashOut;
import com.eldaria.carwash.ahome.Activity_WasherInfo;
import com.eldaria.carwash.ahome.Activity_WasherList;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

public class WashTest extends AppTestSupport {

	/**
	 * Ids carry the ".0" form, the same form the pickers hand back (c_id "2.0" from the area list
	 * below).
	 */
	private static Intent pickedAddress() {
		return new Intent().putExtra("a_id", "1.0").putExtra("a_name", "南湖花园");
	}

	private static Intent pickedWasher() {
		return new Intent().putExtra("w_id", "1.0").putExtra("name", "陈师傅");
	}

	/**
	 * The backend leaves out "list" when a member has no matching orders, so null is turned into
	 * an empty array and size() still works.
	 */
	private static JsonArray orders(String mId, String type) throws Exception {
		JsonArray list = post("mobileMemberOrderList.shtml", "m_id", mId, "page", "1", "type", type)
				.getAsJsonObject("data").getAsJsonArray("list");
		return list == null ? new JsonArray() : list;
	}

	@Test
	public void washAtTheDoorIsOrderedWithAddressWasherAndCoupon() throws Exception {
		login("13800000003");
		Activity_WashOut wash = start(Activity_WashOut.class);
		assertEquals("浙F54321", text(wash, R.id.tv_code));
		click(wash.findViewById(R.id.ll_type));
		// The type dialog lists three wash types; item 1 is 精洗 at 50.0.
		assertEquals(3, dialog().getListView().getCount());
		chooseItem(1);
		assertEquals("精洗", text(wash, R.id.tv_type));
		assertEquals("50.0元", text(wash, R.id.tv_money));

		click(wash.findViewById(R.id.ll_1));
		// The same intent is used to launch the picker and, in returnResult, to deliver the
		// picker's result back to the wash screen.
		Intent toAddress = shadowOf(wash).getNextStartedActivityForResult().intent;
		Activity_SelectAddress address = start(Activity_SelectAddress.class, toAddress);
		ListView places = (ListView) address.findViewById(R.id.lv_address);
		assertEquals(4, places.getCount());
		assertEquals("南湖花园", ((TextView) row(places, 0).findViewById(R.id.tv_address)).getText());
		((SearchView) address.findViewById(R.id.sv)).setQuery("月河", true);
		settle();
		assertEquals(1, places.getAdapter().getCount());
		clickRow(places, 0);
		returnResult(wash, toAddress, address);
		assertEquals("月河小区", text(wash, R.id.tv_address));

		click(wash.findViewById(R.id.ll_2));
		Intent toWashers = shadowOf(wash).getNextStartedActivityForResult().intent;
		Activity_WasherList washers = start(Activity_WasherList.class, toWashers);
		ListView list = (ListView) washers.findViewById(R.id.lv_washer);
		assertEquals(1, list.getCount());
		android.view.View washer = row(list, 0);
		assertEquals("陈师傅", ((TextView) washer.findViewById(R.id.tv_name)).getText());
		assertEquals("距离: 0.0KM", ((TextView) washer.findViewById(R.id.tv_mm)).getText());
		// The row's star image is checked by the drawable resource it was created from.
		assertEquals(R.drawable.star45, shadowOf(((android.widget.ImageView) washer.findViewById(R.id.im_1)).getDrawable()).getCreatedFromResId());
		click(washer.findViewById(R.id.ll_item));
		// Tapping the row opens the washer's details with a plain start, not for a result.
		Activity_WasherInfo info = start(Activity_WasherInfo.class, shadowOf(washers).getNextStartedActivity());
		assertEquals("陈师傅", text(info, R.id.tv_name));
		assertEquals("用户评分(2条)", text(info, R.id.tv_pinlun));
		((CheckBox) washer.findViewById(R.id.cb_1)).performClick();
		click(washers.findViewById(R.id.tv_sure));
		returnResult(wash, toWashers, washers);
		assertEquals("陈师傅", text(wash, R.id.tv_name));

		click(wash.findViewById(R.id.ll_7));
		Intent toCoupons = shadowOf(wash).getNextStartedActivityForResult().intent;
		Activity_SelectCoupon coupons = start(Activity_SelectCoupon.class, toCoupons);
		ListView couponList = (ListView) coupons.findViewById(R.id.lv_washer);
		// Member 3 has two usable coupons; the first is worth 10.0, so the 50.0 price drops to
		// 40.0.
		assertEquals(2, couponList.getCount());
		row(couponList, 0).findViewById(R.id.cb_1).performClick();
		click(coupons.findViewById(R.id.tv_sure));
		returnResult(wash, toCoupons, coupons);
		assertEquals("10.0元", text(wash, R.id.tv_youhui));
		assertEquals("40.0元", text(wash, R.id.tv_money));

		click(wash.findViewById(R.id.button1));
		assertEquals("订单提交成功", toast());
		// fragment is static, so the 2 left here carries over to later tests in the same process.
		assertEquals(2, StringUtil.fragment);
		assertTrue(wash.isFinishing());
		// The backend lists orders newest first, so index 0 is the order just placed.
		JsonElement order = orders("3", "0").get(0);
		assertEquals("精洗", order.getAsJsonObject().get("t_name").getAsString());
		assertEquals("陈师傅", order.getAsJsonObject().get("w_name").getAsString());
		// The coupon chosen above now shows as used (type 2). Its g_id arrives as a double, so
		// ".0" is stripped before comparing with 9.
		assertEquals("9", post("mobileTicketList.shtml", "m_id", "3", "type", "2").getAsJsonObject("data")
				.getAsJsonArray("list").get(0).getAsJsonObject().get("g_id").getAsString().replace(".0", ""));
	}

	@Test
	public void washAtTheDoorNamesEachMissingField() throws Exception {
		login("13800000003");
		Activity_WashOut wash = start(Activity_WashOut.class);
		// Each submit runs into the next missing item in the order the screen checks them: type,
		// address, washer, then the four text fields.
		click(wash.findViewById(R.id.button1));
		assertEquals("请选择洗车类型", toast());
		// The coupon and washer pickers refuse to open until the type, or the address, has been
		// chosen.
		click(wash.findViewById(R.id.ll_7));
		assertEquals("请先选择类型", toast());
		click(wash.findViewById(R.id.ll_type));
		chooseItem(0);
		click(wash.findViewById(R.id.button1));
		assertEquals("请填写地址", toast());
		click(wash.findViewById(R.id.ll_2));
		assertEquals("请先选择地址", toast());
		click(wash.findViewById(R.id.ll_1));
		// The result is handed to the screen under the address picker's request code 1001; 11 is
		// used for washers and 110 for coupons.
		answer(wash, 1001, pickedAddress());
		click(wash.findViewById(R.id.button1));
		assertEquals("请选择洗车工", toast());
		click(wash.findViewById(R.id.ll_2));
		answer(wash, 11, pickedWasher());
		// View ids are kept as text so each id and its expected message share one row. Each field
		// is emptied, submitted and then restored, so only one field is ever empty at a time.
		String[][] fields = {{"" + R.id.ed_tel, "请填写手机号"}, {"" + R.id.ed_address, "请填写地址"},
				{"" + R.id.tv_code, "请填写车牌号"}, {"" + R.id.tv_color, "请填写颜色"}};
		for (String[] field : fields) {
			TextView view = (TextView) wash.findViewById(Integer.parseInt(field[0]));
			CharSequence kept = view.getText();
			view.setText("");
			click(wash.findViewById(R.id.button1));
			assertEquals(field[1], toast());
			view.setText(kept);
		}
	}

	@Test
	public void upkeepIsOrderedWithItsPriceLessTheCoupon() throws Exception {
		login("13800000003");
		// Counted first because earlier tests may already have placed waiting orders for member 3
		// in the shared backend.
		int before = orders("3", "0").size();
		Activity_WashIn upkeep = start(Activity_WashIn.class);
		click(upkeep.findViewById(R.id.button1));
		assertEquals("请选择养护类型", toast());
		click(upkeep.findViewById(R.id.ll_typeinfo));
		chooseItem(0);
		assertEquals("200.0元", text(upkeep, R.id.tv_money));
		click(upkeep.findViewById(R.id.ll_1));
		answer(upkeep, 1001, pickedAddress());
		click(upkeep.findViewById(R.id.button1));
		assertEquals("请选择洗车工", toast());
		click(upkeep.findViewById(R.id.ll_2));
		answer(upkeep, 11, pickedWasher());
		click(upkeep.findViewById(R.id.ll_7));
		answer(upkeep, 110,
				new Intent().putExtra("g_id", "10").putExtra("g_money", "20.0"));
		// A 20.0 coupon takes the 200.0 upkeep down to 180.0.
		assertEquals("180.0元", text(upkeep, R.id.tv_money));
		click(upkeep.findViewById(R.id.ll_typeinfo));
		chooseItem(1);
		// After the type changes, the price is the new item's 99.9. Choosing the same 20.0 coupon
		// again still leaves 99.9, so no discount is applied to this item.
		assertEquals("99.9元", text(upkeep, R.id.tv_money));
		click(upkeep.findViewById(R.id.ll_7));
		answer(upkeep, 110, new Intent().putExtra("g_id", "10").putExtra("g_money", "20.0"));
		assertEquals("99.9元", text(upkeep, R.id.tv_money));
		click(upkeep.findViewById(R.id.ll_typeinfo));
		// Item 0 is chosen again before submitting, so the stored order is a 保养 order.
		chooseItem(0);

		click(upkeep.findViewById(R.id.button1));
		assertEquals("提交成功", toast());
		JsonArray waiting = orders("3", "0");
		// Exactly one new waiting order is expected, and it heads the newest-first list.
		assertEquals(before + 1, waiting.size());
		assertEquals("保养", waiting.get(0).getAsJsonObject().get("t_name").getAsString());
	}

	@Test
	public void withoutNetworkAtFirstSearchAndCouponStillWork() throws Exception {
		login("13800000003");
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		// The live network info is kept so it can be restored after each offline step.
		NetworkInfo connected = manager.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		Activity_SelectAddress address = start(Activity_SelectAddress.class);
		// Opening the address picker offline only shows this toast; the search made once the
		// network is back still finds one community.
		assertEquals("无网络连接", toast());
		network.setActiveNetworkInfo(connected);
		((SearchView) address.findViewById(R.id.sv)).setQuery("月河", true);
		settle();
		assertEquals(1, ((ListView) address.findViewById(R.id.lv_address)).getAdapter().getCount());

		Activity_WashOut wash = start(Activity_WashOut.class);
		// The type is picked while offline, and the coupon is picked after reconnecting.
		network.setActiveNetworkInfo(null);
		click(wash.findViewById(R.id.ll_type));
		chooseItem(0);
		network.setActiveNetworkInfo(connected);
		click(wash.findViewById(R.id.ll_7));
		answer(wash, 110, new Intent().putExtra("g_id", "9").putExtra("g_money", "10.0"));
		assertEquals("10.0元", text(wash, R.id.tv_youhui));
		click(wash.findViewById(R.id.ll_type));
		chooseItem(0);
		assertEquals("20.0元", text(wash, R.id.tv_money));
	}

	@Test
	public void anUncheckedWasherIsNotReturnedAndEveryReviewShowsItsStars() {
		Activity_WasherList washers = start(Activity_WasherList.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_WasherList.class).putExtra("c_id", "1.0"));
		CheckBox box = (CheckBox) row((ListView) washers.findViewById(R.id.lv_washer), 0).findViewById(R.id.cb_1);
		// A second click unchecks the box, so confirming returns no w_id.
		box.performClick();
		box.performClick();
		click(washers.findViewById(R.id.tv_sure));
		// getResultIntent is dereferenced, so the screen must still set a result even when nothing
		// is checked.
		assertNull(shadowOf(washers).getResultIntent().getStringExtra("w_id"));

		Activity_WasherInfo info = start(Activity_WasherInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_WasherInfo.class).putExtra("w_id", "1.0"));
		// Row 1 is the second review; its name field shows the reviewer's phone, which the backend
		// sends as m_phone.
		android.view.View review = row((ListView) info.findViewById(R.id.lv_pinglun), 1);
		assertEquals("13800000003", ((TextView) review.findViewById(R.id.tv_name)).getText());
		assertEquals(R.drawable.star4, shadowOf(((ImageView) review.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		Activity_WasherInfo noPhoto = start(Activity_WasherInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_WasherInfo.class).putExtra("w_id", "4.0"));
		// Washer 4's details page still lists its single review.
		assertEquals(1, ((ListView) noPhoto.findViewById(R.id.lv_pinglun)).getAdapter().getCount());
	}

	@Test
	public void everyCouponRowCanBeChosenPastTheFifth() throws Exception {
		login("13800000001");
		Activity_SelectCoupon coupons = start(Activity_SelectCoupon.class);
		ListView list = (ListView) coupons.findViewById(R.id.lv_washer);
		// Member 1 has six usable coupons; row 5 is the sixth.
		assertEquals(6, list.getCount());
		row(list, 5).findViewById(R.id.cb_1).performClick();
		click(coupons.findViewById(R.id.tv_sure));
		// The chosen coupon's g_id comes back as "6", without the ".0".
		assertEquals("6", shadowOf(coupons).getResultIntent().getStringExtra("g_id"));
	}

	@Test
	public void areaAndColourListsReturnThePick() {
		Activity_Area area = start(Activity_Area.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_Area.class).putExtra("a_id", "1"));
		ListView places = (ListView) area.findViewById(R.id.lv_washer);
		assertEquals(2, places.getCount());
		row(places, 0);
		clickRow(places, 1);
		assertEquals("月河小区", shadowOf(area).getResultIntent().getStringExtra("area"));
		// area is the community name, while c_id keeps the double form "2.0".
		assertEquals("2.0", shadowOf(area).getResultIntent().getStringExtra("c_id"));

		Activity_ColorList colours = start(Activity_ColorList.class);
		ListView list = (ListView) colours.findViewById(R.id.lv_washer);
		assertEquals(6, list.getCount());
		row(list, 0);
		clickRow(list, 2);
		assertEquals("银色", shadowOf(colours).getResultIntent().getStringExtra("result"));
		// Besides being returned, the colour is saved under "color" through SPUtils.
		assertEquals("银色", SPUtils.get(colours, "color", ""));
	}
}
