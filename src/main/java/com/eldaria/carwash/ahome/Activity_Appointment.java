/*
 * Builds an appointment form where the user picks a shop from a list fetched for the device's
 * location, picks one of the next three dates, edits a contact phone and adds a note, then
 * submits. getCompany posts the coordinates and refills two parallel lists, shop with names and
 * tid with ids. The shop dialog reads both lists at the same index and stores the chosen id in
 * c_id. createAppointment sends c_id, the current text of the date, phone and note views, and the
 * stored user id, and closes the screen when the server reports success. getCompany answers
 * asynchronously, so a shop dialog opened before a response arrives shows whatever shop holds at
 * that moment, which can be empty.
 */
package com.eldaria.carwash.ahome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Appointment extends Activity implements View.OnClickListener {

	private LinearLayout ll_title, ll_1, ll_2, ll_3, ll_4;
	private ImageView im_back;
	private Button bt1;
	private TextView tv_shop, tv_time, tv_tel;
	private EditText tv_content;
	private AlertDialog.Builder builder;

	/**
	 * Raw company records from the last company response with flag 1; each is a Gson-parsed map.
	 */
	private List<Map<String, Object>> list;
	private List<String> type;
	/**
	 * shop and tid are parallel: index i of both describes the same company. They are replaced
	 * together in the company response handler.
	 */
	private List<String> shop = new ArrayList<String>();
	/**
	 * Company id of the chosen shop; it stays null until a shop is picked in the dialog and is
	 * sent as is.
	 */
	private String c_id;
	private List<String> tid = new ArrayList<String>();
	/**
	 * Phone read from the stored user info in init; it prefills the phone dialog.
	 */
	private String m_tel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_appointment);
		getActionBar().hide();
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// Pads the custom title row by the value from MyWindowUtil.getTop so it is pushed down by
		// that height.
		int status_height = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, status_height, 0, 0);

		// ADJUST_PAN pans the window instead of resizing it, so the focused note field stays
		// visible above the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// findViews must run before init, because init writes into tv_tel.
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_4 = (LinearLayout) findViewById(R.id.ll_4);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		tv_content = (EditText) findViewById(R.id.tv_content);
		bt1 = (Button) findViewById(R.id.button1);

	}

	void init() {
		// Starts the shop fetch at once so the list may be ready by the time the shop row is
		// tapped.
		getCompany();
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> info = new HashMap<String, Object>();
		String result = LocalDateManager.getUserInfo(this);
		Gson gson = new Gson();
		try {
			// On malformed JSON the exception is caught and map stays the empty HashMap; if result
			// is null, Gson returns null and map becomes null. Either way the next block fails and
			// that failure is caught there.
			map = gson.fromJson(result,
					new TypeToken<Map<String, Object>>() {
					}.getType());

		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		}
		// 判断Map是否为空
		try {
			// A missing "info" key, a non-map value or a null map throws here and is caught below,
			// leaving m_tel null.
			info = (Map<String, Object>) map.get("info");
			if (info.size() > 0) {

				m_tel = (String) info.get("m_phone");
				if (m_tel == null || "".endsWith(m_tel)) {
					tv_tel.setText("");
				} else {
					tv_tel.setText(m_tel);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs last, so the phone shown always comes from LocalDateManager.getUserPhone and
		// replaces anything the info branch set.
		tv_tel.setText(LocalDateManager.getUserPhone(this));
	}

	void listeners() {
		im_back.setOnClickListener(this);
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_3.setOnClickListener(this);
		ll_4.setOnClickListener(this);
		bt1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Only the ll_4 branch uses these views; they are inflated anew on each click, so each
		// phone dialog gets its own view.
		View view2 = getLayoutInflater().inflate(R.layout.dialogview_editname, null);
		final EditText ed_name = (EditText) view2.findViewById(R.id.ed_name);
		TextView tv_title = (TextView) view2.findViewById(R.id.tv_title);
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.ll_1:
			// The refresh answers asynchronously, while the dialog below is built at once from the
			// current shop list, so fresh results show only on a later tap.
			getCompany();
			builder = new AlertDialog.Builder(this);
			builder.setItems(shop.toArray(new String[shop.size()]),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv_shop.setText(shop.get(which));
							// The same index into tid gives the id that belongs to the chosen
							// name.
							c_id = tid.get(which);
						}
					}).show();
			break;
		case R.id.ll_2:
			// Builds today, tomorrow and the day after. Calendar.add carries across month and year
			// ends, so adding 1 on a month's last day gives the first of the next month.
			type = new ArrayList<String>();
			// 今天、明天、后天
			Date date1 = new Date();

			Calendar c1 = new GregorianCalendar();
			c1.setTime(date1);
			c1.add(Calendar.DAY_OF_MONTH, 1);
			date1 = c1.getTime();

			Date date5 = new Date();
			Calendar c5 = new GregorianCalendar();
			c5.setTime(date5);
			c5.add(Calendar.DAY_OF_MONTH, 2);
			date5 = c5.getTime();

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String time1 = formatter.format(date1);
			String time5 = formatter.format(date5);

			// DateFormat.format(Object) accepts a Number as epoch milliseconds, so this formats
			// the current day.
			String time = formatter.format(System.currentTimeMillis());
			builder = new AlertDialog.Builder(this);
			// Order is today, +1 day, +2 days; the dialog's which index maps straight back into
			// type.
			type.add(time);
			type.add(time1);
			type.add(time5);
			builder.setItems(type.toArray(new String[type.size()]),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv_time.setText(type.get(which));
						}
					}).show();
			break;
		case R.id.ll_4:
			tv_title.setText("请输入联系方式");
			// Prefills with the phone from init; the user's entry is applied only by the positive
			// button.
			ed_name.setText(m_tel);
			builder = new AlertDialog.Builder(this);
			builder.setView(view2)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// The trimmed input replaces the shown phone, and an empty
									// input clears it; the negative button leaves it unchanged.
									String phone = ed_name
											.getText()
											.toString().trim();
									tv_tel.setText(phone);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		case R.id.button1:
			createAppointment();
			break;

		default:
			break;
		}
	}

	/**
	 * Requires a network connection; without one it only shows a toast and leaves shop and tid as
	 * they were.
	 */
	void getCompany() {
		boolean online = NetWorkStatus
				.isNetworkAvailable(getApplicationContext());
		if (!online) {
			Mytoast.show(this, "无网络连接");
		} else {
			// Latitude and longitude come back as strings and are posted as the c_lat and c_long
			// parameters.
			String c_lat = new LBSManager(this).getLat();
			String c_long = new LBSManager(this).getLong();
			// The loading dialog started here is stopped in both onError and onResponse.
			LoadDialog.start(this);
			OkHttpClientManager
					.postAsyn("http://carwash-api.example:8080/xc/api/mobileCompanyList.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request,
										Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(
											Activity_Appointment.this,
											"网络不给力");
								}

								@Override
								public void onResponse(
										String response) {
									list = new ArrayList<Map<String, Object>>();
									Map<String, Object> map = new HashMap<String, Object>();

									LoadDialog.stop();
									L.i(response
											.toString());
									ResultManager result = new ResultManager(
											response);
									// Flags -1 and 0 only show a toast, so the previous shop and
									// tid lists stay in place.
									switch (result
											.getFlag()) {
									case -1:
										Mytoast.show(
												Activity_Appointment.this,
												"网络不给力");
										break;
									case 0:
										Mytoast.show(
												Activity_Appointment.this,
												"查询无结果");
										break;
									case 1:
										// New lists keep a repeated fetch from appending
										// duplicates to the old entries.
										shop = new ArrayList<String>();
										tid = new ArrayList<String>();
										Gson gson = new Gson();

										map = gson
												.fromJson(
														result.getData(),
														new TypeToken<Map<String, Object>>() {
														}
																.getType());
										list = (List<Map<String, Object>>) map
												.get("list");
										for (int i = 0; i < list
												.size(); i++) {
											map = list.get(i);
											String c_name = (String) map
													.get("c_name");
											// Gson parses untyped JSON numbers as Double, so the
											// id is truncated to int before being stored as text;
											// for example 12.0 becomes "12".
											double c_id = (Double) (map
													.get("c_id"));
											int id = (int) c_id;
											String text = id
													+ "";
											shop.add(c_name);
											tid.add(text);
										}
										break;

									default:
										break;
									}
								}
							}, new OkHttpClientManager.Param("c_lat",
									c_lat), new OkHttpClientManager.Param(
									"c_long", c_long));
		}
	}

	/**
	 * Sends whatever the views hold at tap time without checks, so an unset date or phone is sent
	 * as empty text and company_id as c_id's current value.
	 */
	void createAppointment() {
		boolean online = NetWorkStatus
				.isNetworkAvailable(getApplicationContext());
		if (!online) {
			Mytoast.show(this, "无网络连接");
		} else {
			// The member id comes from LocalDateManager, not from the form.
			String m_id = LocalDateManager.getUserID(this);
			String company_id = c_id;
			String a_day = tv_time.getText()
					.toString();
			String a_phone = tv_tel.getText().toString();
			String a_demo = tv_content.getText().toString();
			LoadDialog.start(this);
			OkHttpClientManager
					.postAsyn("http://carwash-api.example:8080/xc/api/appointCreate.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request,
										Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(
											Activity_Appointment.this,
											"网络不给力");
								}

								@Override
								public void onResponse(
										String response) {
									LoadDialog.stop();
									L.i(response
											.toString());
									ResultManager result = new ResultManager(
											response);
									switch (result
											.getFlag()) {
									case -1:
										Mytoast.show(
												Activity_Appointment.this,
												"网络不给力");
										break;
									case 0:
										Mytoast.show(
												Activity_Appointment.this,
												"提交失败");
										break;
									case 1:
										Mytoast.show(
												Activity_Appointment.this,
												"提交成功");
										// Only flag 1 closes the screen; on other flags the form
										// stays open for another try.
										finish();
										break;
									default:
										break;
									}
								}
							},
							new OkHttpClientManager.Param(
									"company_id",
									company_id),
							new OkHttpClientManager.Param("a_day",
									a_day), new OkHttpClientManager.Param(
									"a_phone",
									a_phone), new OkHttpClientManager.Param(
									"a_demo",
									a_demo),
							new OkHttpClientManager.Param("m_id",
									m_id));
		}
	}
}
