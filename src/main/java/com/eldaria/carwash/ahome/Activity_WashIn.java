/*
 * Runs a booking screen for a car-wash order. On creation it fills the plate, colour, phone and
 * location fields from stored user data and loads the service types in the background, keeping
 * each type's name, id and price in three parallel lists. The user picks an address, a washer and
 * optionally a coupon on other screens, whose results return through onActivityResult, and picks a
 * service type in a dialog. Price, coupon amount and amount to pay are kept as decimal strings and
 * recomputed whenever the type or coupon changes. Submitting checks the inputs in a fixed order,
 * posts the order, and closes the screen if the post succeeds.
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
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.StringUtil;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预定界面
 */
public class Activity_WashIn extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private LinearLayout ll_1, ll_2, ll_3, ll_5, ll_6, ll_7, ll_8, ll_9, ll_10,
			ll_title,ll_typeinfo;
	private TextView tv_address, tv_name, tv_youhui, tv_money,tv_typeinfo;
	private Button button;
	/**
	 * o_cash is the amount to pay (price minus coupon), o_ticket is the coupon amount and price is
	 * the selected type's list price. All three are decimal strings that are fed to BigDecimal.
	 */
	private String o_cash,o_ticket,t_type,m_type,price;
	/**
	 * Overwritten by each parsed type row; only its string form is kept per row.
	 */
	private Double o_price;
	private EditText ed_tel,ed_des,ed_address;
	private EditText tv_code, tv_color;
	private AlertDialog.Builder builder;
	
	/**
	 * Result codes returned by the picker screens. The address and washer pickers share
	 * REQUEST_CODE, so only the result code tells their replies apart.
	 */
	static final int RESULT_CODE1 = 1001;
	static final int RESULT_CODE2 = 11;
	final int REQUEST_CODE = 1;
	static final int RESULT_CODE = 101;
	final int REQUEST_CODE1 = 2;
	static final int RESULT_CODE3 = 110;
	
	final int REQUEST_ADDRESS = 1;
	/**
	 * c_id and g_id start as "0", which means no address and no coupon chosen. init sets w_id to
	 * "1", which createOrder rejects, so a washer must be picked.
	 */
	private String c_id="0",g_id="0",w_id,type_id,a_id;
	private List<String> type = new ArrayList<String>();
	/**
	 * typeinfo, tid and price1 are parallel lists: index i in each describes the same service
	 * type, so one dialog index selects all three.
	 */
	private List<String> typeinfo = new ArrayList<String>();
	private List<String> tid = new ArrayList<String>();
	private List<String> price1 = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_washinside);
		getActionBar().hide();// 隐藏ActionBar
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// Pushes the title bar down by the value MyWindowUtil.getTop returns.
		int height = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, height, 0, 0);
		// findViews must run first because init and listeners use the view fields it sets.
		findViews();
		init();
		listeners();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE1) {
		String area = data.getStringExtra("a_name");
		// A new address replaces c_id. The washer was already cleared when the address picker
		// opened.
		c_id = data.getStringExtra("a_id");
		tv_address.setText(area);
	  }
	  if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE2) {
		  w_id = data.getStringExtra("w_id");
		  String name = data.getStringExtra("name");
		  // A null name fails the second test, so the default label is shown.
		  if (name != "" && name != null)
			  tv_name.setText(name);
		  else
			  tv_name.setText("选择洗车工");
	  }
	  // Coupon result: amount to pay = price - coupon. For example, price "30.0" and g_money "5"
	  // give o_cash "25.0". price is already set because the coupon picker opens only after a type
	  // is chosen.
	  if (requestCode == REQUEST_CODE1 && resultCode == RESULT_CODE3) {
		  o_ticket = data.getStringExtra("g_money");
		  g_id = data.getStringExtra("g_id");
		  BigDecimal f = new BigDecimal(o_ticket);
		  BigDecimal p = new BigDecimal(price);
		  o_cash=p.subtract(f)+"";
		  tv_money.setText(o_cash+"元");
		  // g_id is parsed and truncated, so "0" and "0.0" both mean no coupon and the prompt
		  // label returns. o_cash is still recomputed.
		  double gid_flo = Float.parseFloat(g_id);
		  int gid_i = (int) gid_flo;
		  if (gid_i == 0){
			  tv_youhui.setText("请选择优惠劵");
		  }
		  else
			  tv_youhui.setText(o_ticket+"元");
	  }
	}
	/**
	 * 初始化控件
	 */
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
		ll_typeinfo = (LinearLayout) findViewById(R.id.ll_typeinfo);
		tv_typeinfo = (TextView) findViewById(R.id.tv_typeinfo);
		button = (Button) findViewById(R.id.button1);
	}

	/**
	 * 初始化赋值
	 */
	void init() {
		gettypeinfo();
		tv_code.setText(LocalDateManager.getUserCar(this));
		tv_color.setText(LocalDateManager.getUserColor(this));
		ed_tel.setText(LocalDateManager.getUserPhone(this));
		// Fills the address with the location text from LBSManager, which the user can edit.
		ed_address.setText(new LBSManager(Activity_WashIn.this).getAddress());
		t_type = "1";
		w_id = "1";
	}
	void listeners(){
		im_back.setOnClickListener(this);
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_7.setOnClickListener(this);
		ll_typeinfo.setOnClickListener(this);
		button.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.ll_1:
			Intent intent = new Intent(this,Activity_SelectAddress.class);
			startActivityForResult(intent, REQUEST_CODE);
			// Washers are listed per address (c_id is passed below), so a new address clears any
			// chosen washer.
			w_id = "";
			tv_name.setText("选择洗车工");
            break;
		case R.id.ll_2:
			// c_id stays "0" until an address result arrives.
			if(c_id == "0")
				Mytoast.show(this, "请先选择地址");
			else{
				Intent intent2 = new Intent(this,Activity_WasherList.class);
				intent2.putExtra("c_id", c_id);
				startActivityForResult(intent2, REQUEST_CODE);
			}
			break;
		case R.id.button1:
			createOrder();
			break;
		case R.id.ll_typeinfo:
			// The list stays empty if the type load failed, was skipped offline, or returned no
			// rows.
			if (typeinfo.size() > 0) {
				builder = new AlertDialog.Builder(this);
				builder.setItems(typeinfo.toArray(new CharSequence[typeinfo
						.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_typeinfo.setText(typeinfo.get(which));// 用户选择
						type_id = tid.get(which);
						price = price1.get(which);
						// With a coupon already chosen, the amount to pay is recomputed from the
						// new price: 40.0 - 5 gives 35.0. Without one, the amount to pay is the
						// list price and the coupon amount is recorded as "0".
						if(g_id != null && !"0".equals(g_id) && !"".equals(g_id)){
							BigDecimal f = new BigDecimal(o_ticket);
							BigDecimal p = new BigDecimal(price);
							o_cash=p.subtract(f)+"";
							tv_money.setText(o_cash+"元");
							tv_youhui.setText(o_ticket+"元");
						}
						else{
							tv_money.setText(price1.get(which)+"元");
							o_cash = price;
							o_ticket ="0";
						}
					}
				}).show();
			}
			else
				Mytoast.show(this, "查询无结果");
			break;
		case R.id.ll_7:
			// type_id stays null until a type is picked in the dialog.
			if (type_id != "" && type_id !="0" && type_id != null){
				Intent intent2 = new Intent(this,Activity_SelectCoupon.class);
				startActivityForResult(intent2, REQUEST_CODE1);
			}
			else
				Mytoast.show(this, "请先选择类型");
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the service types once from onCreate. Without a network it returns early, and the
	 * lists stay empty.
	 */
	void gettypeinfo() {
		// 先判断网络连接，出现异常信息
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
			return;
		}
		String url = "http://api.carwash.example:8080/xc/api/upkeeplist.shtml";
		LoadDialog.start(this);// 开启一个进度条
		OkHttpClientManager.postAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LoadDialog.stop();
						L.e(e.toString());
						Mytoast.show(Activity_WashIn.this, "网络不给力");
					}

					@Override
					public void onResponse(String response) {
						List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						LoadDialog.stop();
						L.i(response.toString());
						ResultManager result = new ResultManager(response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						// The response data is parsed into a generic map whose "list" entry holds
						// one map per service type.
						map = gson.fromJson(result.getData(), type);
						mapList = (List<Map<String, Object>>) map.get("list");
						// Only flag 1 fills the lists; -1 and 0 just show a message. Rows are
						// appended in response order, which keeps the three lists aligned.
						switch (result.getFlag()) {
						case -1:
							Mytoast.show(Activity_WashIn.this, "网络不给力");
							break;
						case 0:
							Mytoast.show(Activity_WashIn.this, "查询无结果");
							break;
						case 1:
							for (int i = 0; i < mapList.size(); i++) {
								Map<String, Object> map1 = mapList.get(i);
								String t_name = (String) map1.get("t_name");
								// Gson turns JSON numbers in an Object map into Double, so id 3
								// becomes 3.0 and is stored as "3.0". createOrder later truncates
								// it back to 3.
								double a = (Double) map1.get("t_id");
								String a_id = new StringBuilder().append(a)
										.toString();

								o_price = (Double) map1.get("t_price1");
								String price = "" + o_price;
								
								typeinfo.add(t_name);
								tid.add(a_id);
								price1.add(price);
							}
							break;
						default:
							break;
						}
					}
				});
	}

	void createOrder() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
			return;
		}
		// Checks run in this order: type, address, washer, then phone, address text, plate and
		// colour. The first failure shows a message and stops the submit.
		if (type_id != "" && type_id != null) {
			if (c_id == "0") {
				Mytoast.show(this, "请选择地址");
			} else if (w_id != "1" && w_id != null && w_id != "") {
				if (ed_tel.getText().toString().equals("")) {
					Mytoast.show(this, "请填写手机号");
				} else if (ed_address.getText().toString().equals("")) {
					Mytoast.show(this, "请填写地址");
				} else if (tv_code.getText().toString().equals("")) {
					Mytoast.show(this, "请填写车牌号");
				} else if (tv_color.getText().toString().equals("")) {
					Mytoast.show(this, "请填写颜色");
				} else {
					String url = "http://api.carwash.example:8080/xc/api/orderCreate.shtml";
					String m_id = LocalDateManager.getUserID(this);
					// Ids are held as decimal strings such as "3.0" and are truncated to ints
					// before sending.
					double d = Double.parseDouble(c_id);
					int cid = (int) d;
					double w = Double.parseDouble(w_id);
					int wid = (int) w;
					// Looks up the city id from the city name saved under "mycity", with an empty
					// string as the default.
					String city = (String) SPUtils.get(this, "mycity", "");
					String city_id = LocalDateManager.getCityID(this, city);
					double t = Double.parseDouble(type_id);
					int typeid = (int) t;
					String addresses = ed_address.getText().toString();
					String o_carcode = tv_code.getText().toString();
					String o_carcolor = tv_color.getText().toString();
					String o_phone = ed_tel.getText().toString();
					LoadDialog.start(this);// 开启一个进度条
					OkHttpClientManager.postAsyn(url,
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(Activity_WashIn.this, "网络不给力");
								}

								@Override
								public void onResponse(String response) {
									LoadDialog.stop();
									L.i(response.toString());
									ResultManager result = new ResultManager(
											response);
									switch (result.getFlag()) {
									case -1:
										Mytoast.show(Activity_WashIn.this, "网络不给力");
										break;
									case 1:
										Mytoast.show(Activity_WashIn.this, "提交成功");
										// Sets the shared static StringUtil.fragment to 2, then
										// closes the screen after a successful post.
										StringUtil.fragment = 2;
										Activity_WashIn.this.finish();
										break;
									default:
										break;
									}
								}
							}, new OkHttpClientManager.Param("t_id", typeid + ""),
							new OkHttpClientManager.Param("w_id", wid + ""),
							new OkHttpClientManager.Param("m_id", m_id),
							new OkHttpClientManager.Param("c_id", cid + ""), new OkHttpClientManager.Param(
									"city_id", city_id),
									 new OkHttpClientManager.Param("o_cash", o_cash),
									 new OkHttpClientManager.Param("o_ticket", o_ticket),
									 new OkHttpClientManager.Param("o_price", price),
									 new OkHttpClientManager.Param("g_id", g_id),
									new OkHttpClientManager.Param("o_address",
											addresses), new OkHttpClientManager.Param(
											"o_carcode", o_carcode), new OkHttpClientManager.Param(
											"o_carcolor", o_carcolor), new OkHttpClientManager.Param(
											"o_phone", o_phone));
				}
			} else {
				Mytoast.show(this, "请选择洗车工");
			}
		} else {
			Mytoast.show(this, "请选择养护类型");
		}
	}
}
