/*
 * Resets a user's password after a code check done on the device. The get-code button checks the
 * phone number, takes a code from StringUtil.getCheckCode and sends the code and number to an SMS
 * endpoint. On reply it starts a 60-second button countdown and blocks new requests for 30 seconds
 * through flag. The submit button compares the typed code and number with those saved from the
 * last send and validates the two passwords; Forget then posts the number with the MD5 of the
 * password. On success the number is remembered and the login screen opens, and the back icon and
 * back key also return there.
 */
package com.eldaria.carwash.login;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldaria.carwash.App;
import com.eldaria.carwash.R;
import com.eldaria.utils.L;
import com.eldaria.utils.MD5Manager;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.StringUtil;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

public class Activity_Forget_Password extends Activity implements View.OnClickListener {
	LinearLayout	ll_bg;
	ImageView 	    im_back;
	EditText        et_register_mobile,et_register_validate,et_register_password,et_register_password2;
	Button          btn_register,btn_get_validate;
	/**
	 * member_login2 and captcha2 hold the number and code from the last send; member_login and
	 * captcha hold what the form contained at submit.
	 */
	private String member_login,member_login2;
	private String member_password;
	private String captcha,captcha2;
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    App app = (App) getApplication();
	    app.activities.add(this);
		ActionBar actionBar=getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_forget_password);
		// Counts down 60000 ms with a tick every 1000 ms, driving the button label and whether it
		// can be clicked.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		findViews();
		init();
		listners();
	}

	void findViews() {
		ll_bg=(LinearLayout) findViewById(R.id.ll_bg);
		im_back=(ImageView) findViewById(R.id.im_back);
		et_register_mobile=(EditText) findViewById(R.id.et_register_mobile);
		et_register_validate=(EditText) findViewById(R.id.et_register_validate);
		et_register_password=(EditText) findViewById(R.id.et_register_password);
		et_register_password2=(EditText) findViewById(R.id.et_register_password2);
		btn_register=(Button) findViewById(R.id.btn_register);
		btn_get_validate=(Button) findViewById(R.id.btn_get_validate);
		
	}

	void init() {
		int height =MyWindowUtil.getTop(this);
		ll_bg.setPadding(0, height, 0, 0);
	}
	void listners() {
		im_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_get_validate.setOnClickListener(this);

	}
	/**
	 * True when a code may be requested; send sets it false on a reply, and a background thread
	 * sets it back to true 30 seconds later.
	 */
	boolean flag=true;
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.im_back:
			Intent intent2 = new Intent(this,Activity_Login.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.btn_get_validate:

			if (!flag) {
				Mytoast.show(this, "请稍后");
				return;
			}
			member_login2 = et_register_mobile.getText().toString().trim();
			if (member_login2.length() < 1) {
				Mytoast.show(this, "请输入手机号");
				return;
			} else if (member_login2.length() >= 11 && StringUtil.isMobile(member_login2)) {
				captcha2 = StringUtil.getCheckCode();
				try {
					send(captcha2, member_login2);
				} catch (Exception e) {
					LoadDialog.stop();
					e.printStackTrace();
				}

			} else {
				Mytoast.show(this, "请输入正确的手机号");
				return;
			}

			break;
		case R.id.btn_register:
			member_login = et_register_mobile.getText().toString().trim();
			captcha = et_register_validate.getText().toString().trim();
			String password = et_register_password.getText().toString().trim();
			String password2 = et_register_password2.getText().toString().trim();
			if (member_login.length() < 1) {
				Mytoast.show(this, "请输入手机号");
				return;
			} else if (member_login.length() >= 11 && StringUtil.isMobile(member_login)) {
				if (captcha.length() < 1) {
					Mytoast.show(this, "请输入验证码");
					return;
				} else if (!captcha.equals(captcha2)) {
					Mytoast.show(this, "验证码不正确");
					return;
				} else if (!member_login.endsWith(member_login2)) {
					Mytoast.show(this, "验证手机号与注册手机号不同,请确认");
					return;
				} else if (password.length() < 1) {
					Mytoast.show(this, "请输入密码");
					return;
				} else if (password.length() < 6) {
					Mytoast.show(this, "密码不得少于6位");
					return;
				} else if (password2.length() < 1) {
					Mytoast.show(this, "请再次输入密码");
					return;
				} else if (!password.equals(password2)) {
					Mytoast.show(this, "两次密码输入不正确，请确认");
					return;
				}
				member_password = password;
				Forget();
			} else {
				Mytoast.show(this, "请输入正确的手机号");
			} 
			break;

		default:
			break;
		}

	}

	void Forget() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
		} else {
			// The field is overwritten with the hash, so after this call member_password holds the
			// MD5 text, not the typed password.
			member_password = MD5Manager.getMd5Code(member_password);
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://app.example:8080/xc/api/mobileForgetPassword.shtml", new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					LoadDialog.stop();
					L.e(e.toString());
					Mytoast.show(Activity_Forget_Password.this, "网络不给力");
				}
				@Override
				public void onResponse(String response) {
					LoadDialog.stop();
					L.i(response.toString());
					ResultManager reuslt_manager = new ResultManager(response);
					switch (reuslt_manager.getFlag()) {
					case -1:
						Mytoast.show(Activity_Forget_Password.this, "网络不给力");
						break;
					case 0:
						Mytoast.show(Activity_Forget_Password.this, "修改失败");
						break;
					case 1:
						Mytoast.show(Activity_Forget_Password.this, "修改成功");
						// Stores the number under "remembered_login_name" so it is available to
						// the login screen.
						SPUtils.put(Activity_Forget_Password.this, "remembered_login_name", member_login);
						Activity_Forget_Password.this.startActivity(
								new Intent(Activity_Forget_Password.this, Activity_Login.class));
						finish();
						break;
					default:
						break;
					}
				}
			},
					
					new OkHttpClientManager.Param("m_phone", member_login),
					new OkHttpClientManager.Param("m_password", member_password)
					);
		}
	}

	/**
	 * mobile_code is the code to deliver and mobile_checks is the phone number, matching the
	 * send(captcha2, member_login2) call.
	 */
	void send(String mobile_code, String mobile_checks) {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
		} else {
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://sms.example/sms.php", new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					LoadDialog.stop();
					L.e(e.toString());
					Mytoast.show(Activity_Forget_Password.this, "网络不给力");
				}
				@Override
				public void onResponse(String response) {
					LoadDialog.stop();
					L.i(response.toString());
					// The reply body is only logged, so any response that reaches here is treated
					// as a sent code.
					Mytoast.show(Activity_Forget_Password.this, "发送成功,请稍等");
					btn_get_validate.setText("发送成功,请稍等");
					time.start();
					flag=false;
					// 30秒后允许再次获取验证码
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(30000);
								flag=true;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();

				}

			},
					new OkHttpClientManager.Param("mobile_code", mobile_code), 
					new OkHttpClientManager.Param("mobile_checks",  mobile_checks));
		}
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_get_validate.setText("获取验证码");
			btn_get_validate.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling the button on every tick keeps it unusable for the whole minute, longer
			// than the 30-second flag window; onFinish restores the label and clickability.
			btn_get_validate.setClickable(false);
			btn_get_validate.setText(millisUntilFinished / 1000 + "s");
		}
	}

	
	 @Override
		   public boolean onKeyDown(int keyCode, KeyEvent event) {
			   // Opens the login screen and finishes, then still passes the key on to the default
			   // handling.
			   if(keyCode == KeyEvent.KEYCODE_BACK){
				   startActivity(new Intent(Activity_Forget_Password.this,Activity_Login.class));
				   finish();
			   }
			return super.onKeyDown(keyCode, event);
		   }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from touching the button after the activity is gone.
		time.cancel();
		((App) getApplication()).activities.remove(this);
	}
}
