/*
 * Checks the main tabbed screen: its four tabs and back-key handling, the home banner, the city
 * and login gates, picking a city from the sorted list, the saved location, and the account rows
 * that open other screens. Tests reach the FragmentTabHost through tabs() and switch tabs either
 * by tag or through the static toFragement call. They then call settle so that fragment work and
 * requests finish before asserting. Screens that get opened are checked through the intents the
 * activity fires rather than by running them, except where a picked result is handed back.
 */
package com.eldaria.carwash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.eldaria.carwash.dmy.Activity_Personal_info;
import com.eldaria.carwash.dmy.Activity_Recharge;
import com.eldaria.carwash.dmy.Activity_Web;
import com.eldaria.carwash.ahome.Activity_WashOut;
import com.eldaria.carwash.lbs.Activity_CityList;
import com.eldaria.carwash.lbs.LBSManager;
import com.eldaria.carwash.login.Activity_Login;
import com.eldaria.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class MainTabTest extends AppTestSupport {

	private static FragmentTabHost tabs(MainTabActivity main) {
		// The host is looked up under the framework tabhost id.
		return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
	}

	@Test
	public void backReturnsHomeThenAsksAndClosesEveryActivity() throws Exception {
		login("13800000001");
		MainTabActivity main = start(MainTabActivity.class);
		TabWidget widget = tabs(main).getTabWidget();
		assertEquals(4, widget.getTabCount());
		assertEquals("订单", ((TextView) widget.getChildTabViewAt(1).findViewById(R.id.textview)).getText());
		widget.getChildTabViewAt(1).performClick();
		settle();
		assertEquals(MainTabActivity.Tab2, tabs(main).getCurrentTabTag());

		// The first back press, made on the second tab, returns to the first tab. The second
		// press, made on the first tab, is consumed and opens the exit dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainTabActivity.Tab1, tabs(main).getCurrentTabTag());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(dialog().isShowing());
		// Here the negative button confirms the exit. Afterwards the App's activity list must be
		// empty, which shows that every tracked activity was removed.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertTrue(((App) RuntimeEnvironment.getApplication()).activities.isEmpty());
	}

	@Test
	public void aDestroyedMainScreenLeavesTheActivityListAndItsPendingPull() throws Exception {
		login("13800000001");
		// setup runs create, start and resume, so the tabs exist before switching to one.
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		settle();
		MainTabActivity main = controller.get();
		MainTabActivity.toFragement(MainTabActivity.Tab3);
		settle();
		// A pull starts a reload whose answer is still pending when the activity is destroyed.
		// Idling the looper for 1000 ms lets pending work run afterwards, and the activity must
		// then be absent from the App's list.
		pull(main.findViewById(R.id.swipe_container));
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertFalse(((App) RuntimeEnvironment.getApplication()).activities.contains(main));
	}

	@Test
	public void homeShowsBannerCityAndChecksLoginAndProfile() throws Exception {
		MainTabActivity main = start(MainTabActivity.class);
		// The banner pager's adapter is expected to hold two pages.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.adv_pager)).getAdapter().getCount());
		assertEquals("嘉兴", text(main, R.id.tv_city));

		click(main.findViewById(R.id.im_1));
		assertEquals("请先登入", toast());
		assertEquals(Activity_Login.class.getName(), nextStarted().getComponent().getClassName());

		// A saved user whose m_id is 0 is still treated as not logged in.
		SPUtils.put(main, "userinfo", "{\"info\":{\"m_id\":0}}");
		click(main.findViewById(R.id.im_1));
		assertEquals("请先登入", toast());

		// For this member the gate opens the personal info screen instead of the wash screen, with
		// its own toast.
		login("13800000002");
		click(main.findViewById(R.id.im_1));
		assertEquals("请先完善个人信息", toast());
		assertEquals(Activity_Personal_info.class.getName(), nextStarted().getComponent().getClassName());

		login("13800000001");
		click(main.findViewById(R.id.im_1));
		assertEquals(Activity_WashOut.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cityPickedFromTheSortedListIsShownAndSaved() {
		MainTabActivity main = start(MainTabActivity.class);
		click(main.findViewById(R.id.ll_lbs));
		Intent pick = nextStarted();
		assertEquals(Activity_CityList.class.getName(), pick.getComponent().getClassName());

		// The intent the home screen fired is used to start the city list, so the list runs as if
		// launched from home.
		Activity_CityList cities = start(Activity_CityList.class, pick);
		ListView list = (ListView) cities.findViewById(R.id.list);
		assertEquals("嘉兴", text(cities, R.id.tv_mycity));
		assertEquals("北京", ((TextView) row(list, 1).findViewById(R.id.title)).getText());
		// The side bar is laid out 270 pixels tall so that a touch at height 185 falls on a fixed
		// section. The list must then select the row that shows the expected city.
		cities.findViewById(R.id.sideBar).layout(0, 0, 30, 270);
		cities.findViewById(R.id.sideBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 185, 0));
		assertEquals("上海", ((TextView) row(list, list.getSelectedItemPosition()).findViewById(R.id.title)).getText());
		// Clicking row 6 sets result code 101. returnResult hands that result back to the home
		// screen, which must show the city and save it under mycity.
		clickRow(list, 6);
		assertEquals(101, shadowOf(cities).getResultCode());

		returnResult(main, pick, cities);
		assertEquals("上海", text(main, R.id.tv_city));
		assertEquals("上海", SPUtils.get(main, "mycity", ""));
	}

	@Test
	public void locationIsSavedForLaterScreens() {
		// A fresh LBSManager built on the application must report a fixed city, coordinates and
		// address.
		LBSManager lbs = new LBSManager(RuntimeEnvironment.getApplication());
		assertEquals("嘉兴", lbs.getCity());
		assertEquals("30.7539", lbs.getLat());
		assertEquals("120.7585", lbs.getLong());
		assertEquals("浙江省嘉兴市南湖区中山东路1号", lbs.getAddress());
	}

	@Test
	public void accountTabRowsOpenTheirScreens() throws Exception {
		MainTabActivity main = start(MainTabActivity.class);
		// Before login, the account tab shows the login prompt in the phone field, and the login
		// row opens the login screen.
		tabs(main).setCurrentTabByTag(MainTabActivity.Tab4);
		settle();
		assertEquals("登陆 | 注册", text(main, R.id.tv_phone));
		click(main.findViewById(R.id.ll_5));
		assertEquals(Activity_Login.class.getName(), nextStarted().getComponent().getClassName());

		login("13800000001");
		// Moving to the first tab and back to the fourth after login lets the account tab show the
		// member's phone.
		tabs(main).setCurrentTabByTag(MainTabActivity.Tab1);
		tabs(main).setCurrentTabByTag(MainTabActivity.Tab4);
		settle();
		assertEquals("13800000001", text(main, R.id.tv_phone));
		android.widget.ImageView avatar = (android.widget.ImageView) main.findViewById(R.id.cim_icon);
		// The avatar loads asynchronously, so the test waits until the drawable is no longer the
		// placeholder resource.
		waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.noimage1);
		click(main.findViewById(R.id.ll_1));
		assertEquals(Activity_Personal_info.class.getName(), nextStarted().getComponent().getClassName());
		click(main.findViewById(R.id.ll_2));
		assertEquals(Activity_Recharge.class.getName(), nextStarted().getComponent().getClassName());
		click(main.findViewById(R.id.ll_3));
		// The share row only shows a toast.
		assertEquals("分享", toast());
		click(main.findViewById(R.id.ll_4));
		// The invite-code row starts a screen whose title extra names it.
		assertEquals("我的邀请码", nextStarted().getStringExtra("title"));
		click(main.findViewById(R.id.ll_6));
		Intent about = nextStarted();
		Activity_Web web = start(Activity_Web.class, about);
		// The about row's intent is run through the web screen to read the URL it loaded, and the
		// backend must answer that URL with the about page.
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals("http://app.example:8080/xc/api/aboutus.shtml", url);
		assertTrue(get(url).contains("关于我们"));
	}

	@Test
	public void rechargeOpensAndGoesBack() throws Exception {
		login("13800000001");
		Activity_Recharge recharge = start(Activity_Recharge.class);
		// Recharge shows its redeem button, and the back image closes it.
		assertTrue(recharge.findViewById(R.id.btn_duihuan).isShown());
		click(recharge.findViewById(R.id.im_back));
		assertTrue(recharge.isFinishing());
	}
}
