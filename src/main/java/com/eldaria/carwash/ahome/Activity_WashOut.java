/*
 * Drives an order form for an outside car wash. On creation it requests the wash types for the
 * located city and pre-fills plate, color, phone and address from locally stored user data. The
 * user picks an area and then a washer through child activities, picks a wash type from a dialog
 * (which fetches its price), and may pick a coupon whose amount is subtracted from that price. The
 * selections live in string fields shared by the click handler, onActivityResult and the network
 * callbacks. Submitting validates the form and posts it as a new order; on success it sets
 * StringUtil.fragment to 2 and closes the screen.
 */
package com.eldaria.carwash.ahome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaria.carwash.R;
import com.eldaria.carwash.lbs.LBSManager;
import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.OkHttpClientManager.Param;
import com.eldaria.utils.OkHttpClientManager.ResultCallback;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.StringUtil;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_WashOut extends Activity implements View.OnClickListener {
	private ImageView im_back;

	/**
	 * The area picker and the washer list both use REQUEST_CODE, so onActivityResult tells them
	 * apart by result code; REQUEST_CODE1 is for the coupon picker.
	 */
	final int REQUEST_CODE = 1;
	final int REQUEST_CODE1 = 2;
	final int REQUEST_ADDRESS = 1;

	private String m_type;

	private TextView tv_address;
	private TextView tv_name;
	private TextView tv_money;
	private TextView tv_youhui;
	private TextView tv_type;

	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private LinearLayout ll_5;
	private LinearLayout ll_6;
	private LinearLayout ll_7;
	private LinearLayout ll_8;
	private LinearLayout ll_9;
	private LinearLayout ll_10;
	private LinearLayout ll_type;

	private EditText tv_code;
	private EditText tv_color;
	private EditText ed_tel;
	private EditText ed_des;
	private EditText ed_address;
	private LinearLayout ll_title;
	private Button b1;

	private String a_id;
	/**
	 * "0" is the starting value, which onClick and createOrder both treat as no area chosen yet.
	 */
	private String c_id = "0";
	private String w_id;
	private String price;

	private String o_ticket;
	private String o_cash;

	private String g_id;

	/**
	 * Numeric price from the last price response; it stays null until one arrives, and the coupon
	 * result then leaves the cash amount unchanged.
	 */
	private Double o_price;
	private String t_type;

	private String type_id;

	private AlertDialog.Builder builder;
	/**
	 * type and tid are parallel lists filled by gettypes, so the dialog's selected index gives
	 * both a wash type's name and its id.
	 */
	private List<String> type = new ArrayList<String>();
	private List<String> tid = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_washoutside);
		getActionBar().hide();
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// Pads the title bar down by the value MyWindowUtil.getTop returns for this activity.
		int top = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, top, 0, 0);

		// findViews has to run first because init and listeners use the view fields it assigns.
		findViews();
		init();
		listeners();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Area picker result: a_id becomes c_id, which the washer list and the order both use.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE1) {
			String area = data.getStringExtra("a_name");
			c_id = data.getStringExtra("a_id");
			tv_address.setText(area);
		}
		// Washer picker result; an empty or missing name restores the placeholder text.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE2) {
			w_id = data.getStringExtra("w_id");
			String name = data.getStringExtra("name");
			if (name == "" || name == null) {
				tv_name.setText("选择洗车工");
			} else {
				tv_name.setText(name);
			}
		}
		// Coupon result: cash = price − coupon, e.g. BigDecimal.valueOf(30.0) minus "5" gives
		// "25.0".
		if (requestCode == REQUEST_CODE1 && resultCode == RESULT_CODE3) {
			o_ticket = data.getStringExtra("g_money");
			g_id = data.getStringExtra("g_id");
			BigDecimal f = new BigDecimal(o_ticket);
			if (o_price != null) {
				o_cash = BigDecimal.valueOf(o_price).subtract(f) + "";
				tv_money.setText(o_cash + "元");
			}
			// g_id is parsed as a float and truncated, so both "0" and "0.0" count as no coupon.
			double gid_flo = Float.parseFloat(g_id);
			int gid_i = (int) gid_flo;
			if (gid_i == 0) {
				tv_youhui.setText("请选择优惠劵");
			} else {
				tv_youhui.setText(o_ticket + "元");
			}
		}
	}

	/**
	 * Result codes that the child activities return and that onActivityResult matches against.
	 */
	static final int RESULT_CODE = 101;
	static final int RESULT_CODE1 = 1001;
	static final int RESULT_CODE2 = 11;
	static final int RESULT_CODE3 = 110;

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		tv_address = (TextView) findViewById(R.id.tv_address);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ed_tel = (EditText) findViewById(R.id.ed_tel);
		ll_5 = (LinearLayout) findViewById(R.id.ll_5);
		tv_code = (EditText) findViewById(R.id.tv_code);
		ll_6 = (LinearLayout) findViewById(R.id.ll_6);
		tv_color = (EditText) findViewById(R.id.tv_color);
		ll_7 = (LinearLayout) findViewById(R.id.ll_7);
		tv_youhui = (TextView) findViewById(R.id.tv_youhui);
		ll_8 = (LinearLayout) findViewById(R.id.ll_8);
		tv_money = (TextView) findViewById(R.id.tv_money);
		ll_9 = (LinearLayout) findViewById(R.id.ll_9);
		ed_des = (EditText) findViewById(R.id.ed_des);
		ll_10 = (LinearLayout) findViewById(R.id.ll_10);
		ed_address = (EditText) findViewById(R.id.ed_address);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		tv_type = (TextView) findViewById(R.id.tv_type);
		b1 = (Button) findViewById(R.id.button1);

	}

	void init() {
		// Starts the asynchronous wash-type request; the type list stays empty until its response
		// arrives.
		gettypes();
		tv_code.setText(LocalDateManager.getUserCar(this));
		tv_color.setText(LocalDateManager.getUserColor(this));
		ed_tel.setText(LocalDateManager.getUserPhone(this));
		ed_address.setText(new LBSManager(Activity_WashOut.this).getAddress());

		t_type = "1";
		// "1" is the value createOrder treats as no washer chosen yet.
		w_id = "1";

	}

	void listeners() {
		im_back.setOnClickListener(this);
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_7.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		b1.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		// A new area clears the washer, because the washer list is fetched for a specific c_id; ""
		// is also rejected by createOrder.
		case R.id.ll_1:
			intent = new Intent(Activity_WashOut.this, Activity_SelectAddress.class);
			startActivityForResult(intent, REQUEST_CODE);
			w_id = "";
			tv_name.setText("选择洗车工");
			break;
		case R.id.ll_2:
			// The washer list needs an area id, so it opens only after an area has been chosen.
			if (c_id == "0") {
				Mytoast.show(Activity_WashOut.this, "请先选择地址");
			} else {
				intent = new Intent(Activity_WashOut.this, Activity_WasherList.class);
				intent.putExtra("c_id", c_id);
				startActivityForResult(intent, REQUEST_CODE);
			}
			break;
		case R.id.button1:
			createOrder();
			break;
		case R.id.ll_7:
			// A coupon is offered only after a wash type is set, since the price it discounts
			// depends on the type.
			if (type_id != "" && type_id != "0" && type_id != null) {
				intent = new Intent(Activity_WashOut.this, Activity_SelectCoupon.class);
				startActivityForResult(intent, REQUEST_CODE1);
			} else {
				Mytoast.show(Activity_WashOut.this, "请先选择类型");
			}
			break;
		case R.id.ll_type:
			// An empty list means gettypes has not answered yet, failed, or found no types.
			if (type.size() > 0) {
				builder = new AlertDialog.Builder(Activity_WashOut.this);
				builder.setItems(type.toArray(new CharSequence[type.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_type.setText(type.get(which).toString());
						type_id = tid.get(which).toString();
						getprice();
					}
				}).show();
			} else {
				Mytoast.show(Activity_WashOut.this, "查询无结果");
			}
			break;
		}
	}

	void getprice() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(Activity_WashOut.this, "无网络连接");
		} else {
			// type_id holds text like "2.0" (built from a Gson double in gettypes), so it is
			// parsed and truncated to send t_id = 2.
			double floa = Double.parseDouble(type_id);
			int t_id = (int) floa;

			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://api.service.example:8080/xc/api/washtypeprice.shtml",
					new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_WashOut.this, "网络不给力");
						}

						@Override
						public void onResponse(String re) {
							// The response data is decoded as a map; the price fields sit in its
							// nested "map" entry.
							Map<String, Object> map1 = new HashMap<String, Object>();
							Map<String, Object> map = new HashMap<String, Object>();
							LoadDialog.stop();
							L.i(re.toString());

							ResultManager resMgr = new ResultManager(re.toString());
							Gson json = new Gson();
							map1 = json.fromJson(resMgr.getData(), new TypeToken<Map<String, Object>>() {
							}.getType());
							map = (Map<String, Object>) map1.get("map");

							int flag = resMgr.getFlag();

							switch (flag) {
							case 1:
								// Gson turns JSON numbers into Double, hence the cast; price keeps
								// the text form, e.g. 30 becomes "30.0".
								price = map.get("t_price1") + "";
								o_price = (Double) map.get("t_price1");
								// With no coupon the full price is the cash amount and ticket and
								// g_id reset to "0"; otherwise the stored coupon amount is
								// subtracted again from the new price.
								if (g_id == null || "0".equals(g_id) || "".equals(g_id)) {
									tv_money.setText(price + "元");
									tv_youhui.setText("请选择优惠劵");
									o_cash = price;
									o_ticket = "0";
									g_id = "0";
								} else {
									BigDecimal f = new BigDecimal(o_ticket);
									o_cash = BigDecimal.valueOf(o_price).subtract(f) + "";
									tv_money.setText(o_cash + "元");
									tv_youhui.setText(o_ticket + "元");
								}
								break;
							case 0:
								Mytoast.show(Activity_WashOut.this, "查询无结果");
								break;
							case -1:
								Mytoast.show(Activity_WashOut.this, "网络不给力");
								break;
							default:
								break;
							}
						}
					}, new Param("t_id", t_id + ""));
		}
	}

	/**
	 * Maps the located city to a city id, posts it, and appends each returned type's name and id
	 * to type and tid.
	 */
	void gettypes() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(Activity_WashOut.this, "无网络连接");
		} else {
			LBSManager lbs = new LBSManager(Activity_WashOut.this);
			String city = lbs.getCity();
			String city_id = LocalDateManager.getCityID(this, city);

			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://api.service.example:8080/xc/api/washtypelist.shtml",
					new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_WashOut.this, "网络不给力");
						}

						@Override
						public void onResponse(String re) {

							// Entries are appended without clearing, so the lists grow with each
							// successful response.
							List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
							Map<String, Object> map1 = new HashMap<String, Object>();
							LoadDialog.stop();
							L.i(re.toString());

							ResultManager resMgr = new ResultManager(re.toString());

							int flag = resMgr.getFlag();

							switch (flag) {
							case 1:
								Gson json = new Gson();
								map1 = json.fromJson(resMgr.getData(), new TypeToken<Map<String, Object>>() {
								}.getType());
								list = (List<Map<String, Object>>) map1.get("list");
								for (int i = 0; i < list.size(); i++) {
									Map<String, Object> maps = list.get(i);
									String mname = (String) maps.get("t_name");
									// t_id comes back from Gson as a Double, so mid is text such
									// as "3.0".
									double id = (Double) maps.get("t_id");
									String mid = id + "";
									type.add(mname);
									tid.add(mid);
								}
								break;
							case -1:
								Mytoast.show(Activity_WashOut.this, "网络不给力");
								break;
							default:
								break;
							}
						}
					}, new Param("city_id", city_id));
		}
	}

	/**
	 * Checks the required selections and fields in order; the first one that fails shows a toast
	 * and stops the submission.
	 */
	void createOrder() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(Activity_WashOut.this, "无网络连接");
		} else {
			if (type_id == "" || type_id == null) {
				Mytoast.show(Activity_WashOut.this, "请选择洗车类型");
				return;
			}
			if (c_id == "0") {
				Mytoast.show(Activity_WashOut.this, "请填写地址");
				return;
			}
			// "1" (set in init) and "" (set when the area changes) both mean no washer has been
			// chosen.
			if (w_id == "1" || w_id == null || w_id == "") {
				Mytoast.show(Activity_WashOut.this, "请选择洗车工");
				return;
			}
			if (ed_tel.getText().toString().equals("")) {
				Mytoast.show(Activity_WashOut.this, "请填写手机号");
				return;
			}
			if (ed_address.getText().toString().equals("")) {
				Mytoast.show(Activity_WashOut.this, "请填写地址");
				return;
			}
			if (tv_code.getText().toString().equals("")) {
				Mytoast.show(Activity_WashOut.this, "请填写车牌号");
				return;
			}
			if (tv_color.getText().toString().equals("")) {
				Mytoast.show(Activity_WashOut.this, "请填写颜色");
				return;
			}

			String m_id = LocalDateManager.getUserID(this);
			// Area and washer ids are held as numeric text and truncated to int before sending,
			// e.g. "12.0" becomes 12.
			double mdo = Double.parseDouble(c_id);
			int cid = (int) mdo;

			double wdo = Double.parseDouble(w_id);
			int wid = (int) wdo;

			// The order's city comes from the "mycity" preference, while gettypes uses the city
			// from LBSManager.
			String city = (String) SPUtils.get(this, "mycity", "");
			String city_id = LocalDateManager.getCityID(this, city);

			// Amounts o_cash, o_ticket and price are sent as the strings set by getprice or the
			// coupon result.
			double to = Double.parseDouble(type_id);
			int t_id = (int) to;
			String addresses = ed_address.getText().toString();
			String o_carcode = tv_code.getText().toString();
			String o_carcolor = tv_color.getText().toString();
			String o_phone = ed_tel.getText().toString();

			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://api.service.example:8080/xc/api/orderCreate.shtml",
					new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_WashOut.this, "网络不给力");
						}

						@Override
						public void onResponse(String re) {
							LoadDialog.stop();
							L.i(re.toString());
							ResultManager resMgr = new ResultManager(re.toString());

							int flag = resMgr.getFlag();

							switch (flag) {
							// On success it sets StringUtil.fragment to 2, then finishes this
							// activity.
							case 1:
								Mytoast.show(Activity_WashOut.this, "订单提交成功");
								StringUtil.fragment = 2;
								Activity_WashOut.this.finish();
								break;
							case -1:
								Mytoast.show(Activity_WashOut.this, "网络不给力");
								break;
							default:
								break;
							}
						}
					}, new Param("t_id", t_id + ""), new Param("w_id", wid + ""), new Param("m_id", m_id),
					new Param("c_id", cid + ""), new Param("city_id", city_id), new Param("o_cash", o_cash),
					new Param("o_ticket", o_ticket), new Param("o_price", price), new Param("g_id", g_id),
					new Param("o_address", addresses), new Param("o_carcode", o_carcode),
					new Param("o_carcolor", o_carcolor), new Param("o_phone", o_phone));
		}
	}

}
