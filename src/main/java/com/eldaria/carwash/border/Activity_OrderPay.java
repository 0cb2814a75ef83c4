/*
 * Shows an order's price breakdown and pays for it. onCreate binds the views, and init fetches the
 * order for the "o_id" extra. The fetch stores o_id, o_price, o_ticket, the o_cash value (in
 * price), g_id and nameInfo in fields. The pay button reads two checkboxes kept mutually
 * exclusive: the first only shows a toast, and the second hands nameInfo and mHandler to
 * Alipay_pay. mHandler gets the payment result. On status "9000" it calls paysuccess, which posts
 * the saved fields and closes the screen when the flag is 1. A payment therefore relies on
 * getorderinfo having already returned flag 1.
 */
package com.eldaria.carwash.border;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaria.carwash.R;
import com.eldaria.pay.alipay.Alipay_pay;
import com.eldaria.pay.alipay.PayResult;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单支付
 */
public class Activity_OrderPay extends Activity implements View.OnClickListener{
	//控件
	private  LinearLayout ll_title;
	private	 ImageView im_back;
	private	 Button img1;
	private  CheckBox cb_1,cb_2;
	private  TextView t1,textView2,tv_status,tv_code,tv_washer,
	tv_price,tv_ticket,tv_cash;
	private	 TextView tv_sure,count;
	private	 ListView lv_washer;
	//变量
	private 	String type,g_id;
	/**
	 * Written by getorderinfo and read back by paysuccess as request parameters. price holds
	 * o_cash.
	 */
	private    String nameInfo,o_price,o_ticket,o_id,price,state,s;
	private List<Map<String, Object>> list;
	private List<Integer> list2;
	private String name;
	//阿里支付
	public static final int SDK_PAY_FLAG = 1;
	public static final int SDK_CHECK_FLAG = 2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj must be the result String. "9000" means success, "8000" means pending,
				// and anything else means failure. Only the success branch contacts the server.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(Activity_OrderPay.this, "支付成功", Toast.LENGTH_SHORT).show();
					paysuccess();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(Activity_OrderPay.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(Activity_OrderPay.this, "支付失败", Toast.LENGTH_SHORT).show();
						
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Only echoes msg.obj in a toast; nothing else changes.
				Toast.makeText(Activity_OrderPay.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpay);
		getActionBar().hide();

		//得到状态栏的高度，设置相关控件距离页面顶端的距离
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		int top = MyWindowUtil.getTop(Activity_OrderPay.this);
		ll_title.setPadding(0, top, 0, 0);

		findViews();
		init();
		listeners();
	}
	void findViews(){
		im_back = (ImageView) findViewById(R.id.im_back);
		img1 = (Button) findViewById(R.id.img1);
		cb_1 = (CheckBox) findViewById(R.id.cb_1);
		cb_2 = (CheckBox) findViewById(R.id.cb_2);
		t1 = (TextView) findViewById(R.id.t1);
		textView2 = (TextView) findViewById(R.id.textView2);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_washer = (TextView) findViewById(R.id.tv_washer);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_ticket = (TextView) findViewById(R.id.tv_ticket);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
	}
	
	void init(){
		
		state="0";
		getorderinfo();
	}
	
	
	void listeners(){
		im_back.setOnClickListener(this);
		img1.setOnClickListener(this);
		cb_1.setOnClickListener(this);
		cb_2.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			
			finish();
			break;
		case R.id.cb_1:
			// The click has already toggled cb_1. If cb_2 was on, cb_1 is forced on and cb_2 off,
			// so at most one box stays checked. Unchecking the only checked box leaves neither
			// checked.
			if(cb_2.isChecked()){
				cb_1.setChecked(true);
				cb_2.setChecked(false);
			}
			break;
		case R.id.cb_2:
			if(cb_1.isChecked()){
				cb_2.setChecked(true);
				cb_1.setChecked(false);
			}
			break;
		case R.id.img1:
			// The checked box sets type: cb_1 gives "1", cb_2 gives "2", and neither gives "0".
			if(cb_1.isChecked()){
				type="1";
			}else if(cb_2.isChecked()){
				type="2";
			}else {
				type="0";
			}
			if(type=="1"){
				Mytoast.show(Activity_OrderPay.this, "微信支付");
			}else if(type=="2"){
				// Passes nameInfo in two argument positions along with the amount "0.01". nameInfo
				// is still null if the order fetch has not succeeded.
				Alipay_pay.pay(Activity_OrderPay.this,Activity_OrderPay.this,mHandler,nameInfo,nameInfo,"0.01");
			}else {
				Mytoast.show(Activity_OrderPay.this, "请选择支付方式");
			}
			break;
		default:
			break;
		}
	}
	void getorderinfo(){
		//判断网络状态
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(Activity_OrderPay.this,"无网络连接");

		}else{
			// Kept in a field because paysuccess sends o_id again.
			o_id=getIntent().getStringExtra("o_id");
			LoadDialog.start(this);
			//网络访问
			OkHttpClientManager.postAsyn("http://carwash.example:8080/xc/api/mobileMemberOrderInfo.shtml", 
					new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					LoadDialog.stop();
					L.e(e.toString());
					Mytoast.show(Activity_OrderPay.this, "网络不给力");
				}
				@Override
				public void onResponse(String response) {
					Map<String, Object> map = new HashMap<String,Object>();
					Map<String, Object> map2 = new HashMap<String,Object>();
					LoadDialog.stop();
					L.i(response.toString());
					//实例数据解析类 赋值json字符串
					ResultManager manager=new ResultManager(response);
					// 选择操作
					switch (manager.getFlag()) {
					//网络不给力
					case -1:
						Mytoast.show(Activity_OrderPay.this, "网络不给力");
						break;
						//flag 为0 数据为空	
					case 0:
						// Flag 0 is reported as a failure here, and the fields stay unset.
						Mytoast.show(Activity_OrderPay.this,"获取失败");
						break;
						// flag 为1 数据不为空，数据解析
					case 1:
						Gson gson = new Gson();
						//解析data的map
						map=gson.fromJson(manager.getData(),new TypeToken<Map<String,Object>>(){}.getType());
						//解析map中的map
						map2 = (Map<String, Object>) map.get("map");
						String name = (String) map2.get("t_name");
						// Appending "" turns an absent value into the text "null", whereas the
						// cast on the line above gives a real null for name.
						nameInfo=map2.get("t_name")+"";
						String time = (String) map2.get("o_time_str");
						String code = (String) map2.get("o_code");
						String washer = (String) map2.get("w_name");
						o_price=map2.get("o_price")+"";
						o_ticket =map2.get("o_ticket")+"";
						// Gson yields Double, and truncating it to int makes g_id read "12" rather
						// than "12.0".
						double g = (double)map2.get("g_id");
						int gid = (int) g;
						g_id =gid+"";
						// o_cash is shown twice, in tv_cash and in tv_status.
						price = map2.get("o_cash")+"";
						t1.setText(name);
						textView2.setText(time);
						tv_code.setText(code);
						tv_washer.setText(washer);
						tv_price.setText("¥ "+o_price+"元");
						tv_ticket.setText("-¥ "+o_ticket+"元");
						tv_cash.setText("¥ "+price+"元");
						tv_status.setText("¥ "+price+"元");
						break;
					default:
						break;
					}
				}
			},
			new OkHttpClientManager.Param("o_id",o_id)
					);
		}
	}
	/**
	 * Reports the completed payment. It sends g_id, o_id, o_price, o_cash and o_ticket exactly as
	 * stored by getorderinfo.
	 */
	void paysuccess(){
		//判断网络状态
				if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
					Mytoast.show(Activity_OrderPay.this,"无网络连接");

				}else{
					// The dialog is stopped in both callbacks before the flag is handled.
					LoadDialog.start(this);
					//网络访问
					OkHttpClientManager.postAsyn("http://carwash.example:8080/xc/api/mobilePayOrder.shtml", 
							new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_OrderPay.this, "网络不给力");
						}
						@Override
						public void onResponse(String response) {
							LoadDialog.stop();
							L.i(response.toString());
							//实例数据解析类 赋值json字符串
							ResultManager manager=new ResultManager(response);
							// 选择操作
							switch (manager.getFlag()) {
							//网络不给力
							case -1:
								Mytoast.show(Activity_OrderPay.this, "网络不给力");
								break;
								// flag 为1 关闭页面
							case 1:
								// On flag 1 the page closes. Flags other than -1 and 1 show
								// nothing and leave the page open.
								finish();
								break;
							default:
								break;
							}
						}
					},
					new OkHttpClientManager.Param("g_id",g_id),
					new OkHttpClientManager.Param("o_id",o_id),
					new OkHttpClientManager.Param("o_price",o_price),
					new OkHttpClientManager.Param("o_cash",price),
					new OkHttpClientManager.Param("o_ticket",o_ticket));
				}
	}
}
