/*
 * Registers a member in two steps: first it requests an SMS code, then it submits the phone
 * number, the code and a matching password pair. The code is generated on the device by
 * StringUtil.getCheckCode and kept in captcha2, together with the number it was sent to in
 * member_login2. The register branch compares the typed code and number against those fields, so
 * registration cannot pass before a code has been generated. After a send succeeds, a 60-second
 * TimeCount relabels the button every second, and flag blocks new requests for 30 seconds. Both
 * the back icon and the back key open the login screen.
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

public class Activity_Register extends Activity implements View.OnClickListener {
	ImageView im_back;
	EditText et_register_mobile, et_register_validate, et_register_password,
			et_register_password2;
	Button btn_register, btn_get_validate;
	LinearLayout ll_register_bg;
	/**
	 * captcha2 is the generated code that is sent out and member_login2 the number it was
	 * requested for; captcha is what the user typed. The register branch compares all three.
	 */
	private String member_login2, captcha, captcha2;
	private TimeCount time;
	/**
	 * True when a new code may be requested. It is cleared after a send succeeds and set back to
	 * true by a background thread 30 seconds later.
	 */
	boolean flag = true;
	private String city_name;
	private String m_phone;
	private String m_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App app = (App) getApplication();
		app.activities.add(this);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_register);

		// 60000 ms in total with a tick every 1000 ms. onTick shows the remaining whole seconds,
		// so 45000 ms left shows "45s".
		time = new TimeCount(60000, 1000);
		findViews();
		init();
		listners();
	}

	void findViews() {
		ll_register_bg = (LinearLayout) findViewById(R.id.ll_register_bg);
		im_back = (ImageView) findViewById(R.id.im_back);

		et_register_mobile = (EditText) findViewById(R.id.et_register_mobile);
		et_register_validate = (EditText) findViewById(R.id.et_register_validate);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_register_password2 = (EditText) findViewById(R.id.et_register_password2);

		btn_register = (Button) findViewById(R.id.btn_register);
		btn_get_validate = (Button) findViewById(R.id.btn_get_validate);

	}

	void init() {
		int top = MyWindowUtil.getTop(this);
		ll_register_bg.setPadding(0, top, 0, 0);
	}

	void listners() {
		im_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_get_validate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			Intent intent = new Intent(Activity_Register.this,
					Activity_Login.class);
			startActivity(intent);
			finish();

			break;

		case R.id.btn_get_validate:
			// flag is false only within 30 seconds after a successful send, so the request is
			// refused with a toast.
			if (!flag) {
				Mytoast.show(this, "请稍后");
			} else {

				member_login2 = et_register_mobile.getText().toString().trim();
				if (member_login2.length() < 1) {
					Mytoast.show(Activity_Register.this, "请输入手机号");
				} else if (member_login2.length() < 11
						|| !StringUtil.isMobile(member_login2)) {
					Mytoast.show(Activity_Register.this, "请输入正确的手机号");
				} else {
					// captcha2 is replaced before the send is attempted, so an earlier code stops
					// matching even if this send fails.
					captcha2 = StringUtil.getCheckCode();
					try {
						send(captcha2, member_login2);
					} catch (Exception e) {
						LoadDialog.stop();
						e.printStackTrace();
					}
				}
			}

			break;
		case R.id.btn_register:
			m_phone = et_register_mobile.getText().toString().trim();
			captcha = et_register_validate.getText().toString().trim();
			String password1 = et_register_password.getText().toString().trim();
			String password2 = et_register_password2.getText().toString()
					.trim();

			// The checks run in order and stop at the first failure: number, code, code match,
			// same number as the code request, password length, repeat present, repeat equal. For
			// example, a correct code with passwords "abc123" and "abc124" stops at the last
			// check.
			if (m_phone.length() < 1) {
				Mytoast.show(Activity_Register.this, "请输入手机号");
			} else if (m_phone.length() < 11 || !StringUtil.isMobile(m_phone)) {
				Mytoast.show(Activity_Register.this, "请输入正确的手机号");
			} else if (captcha.length() < 1) {
				Mytoast.show(Activity_Register.this, "请输入验证码");
			} else if (!captcha.equals(captcha2)) {
				Mytoast.show(Activity_Register.this, "验证码不正确");
			} else if (!m_phone.endsWith(member_login2)) {
				Mytoast.show(Activity_Register.this, "验证手机号与注册手机号不同,请确认");
			} else if (password1.length() < 1) {
				Mytoast.show(Activity_Register.this, "请输入密码");
			} else if (password1.length() < 6) {
				Mytoast.show(Activity_Register.this, "密码不得少于6位");
			} else if (password2.length() < 1) {
				Mytoast.show(Activity_Register.this, "请再次输入密码");
			} else if (!password1.equals(password2)) {
				Mytoast.show(Activity_Register.this, "两次密码输入不正确，请确认");
			} else {
				m_password = password1;
				try {
					Register();
				} catch (Exception e) {
					LoadDialog.stop();
					e.printStackTrace();
				}

			}
			break;
		default:
			break;
		}
	}

	void Register() {
		if (!NetWorkStatus
				.isNetworkAvailable(Activity_Register.this.getApplicationContext())) {
			Mytoast.show(Activity_Register.this, "无网络连接");
		} else {

			// The password is sent as its MD5 digest, together with the phone number and a fixed
			// city name.
			m_password = MD5Manager.getMd5Code(m_password);
			city_name = "嘉兴";
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://api.carwash.example:8080/xc/api/memberRegister.shtml",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_Register.this, "网络不给力");
							return;
						}

						@Override
						public void onResponse(String response) {
							LoadDialog.stop();
							L.i(response.toString());

							ResultManager manager = new ResultManager(response);

							// Flag 0 means the user already exists. Flag 1 stores the phone number
							// as the remembered login name, which the login screen's init
							// pre-fills, then opens login and closes this screen.
							switch (manager.getFlag()) {
							case -1:
								Mytoast.show(Activity_Register.this, "网络不给力");
								break;
							case 0:
								Mytoast.show(Activity_Register.this, "该用户已存在");
								break;
							case 1:
								Mytoast.show(Activity_Register.this, "注册成功");
								SPUtils.put(Activity_Register.this,
										"remembered_login_name", m_phone);
								startActivity(new Intent(
										Activity_Register.this,
										Activity_Login.class));
								finish();
								break;
							default:
								break;
							}

						}

					}, new OkHttpClientManager.Param("m_phone", m_phone),
					new OkHttpClientManager.Param("m_password", m_password),
					new OkHttpClientManager.Param("city_name", city_name));
		}
	}

	// 发送短信
	void send(String mobile_code, String mobile_checks) {
		if (!NetWorkStatus
				.isNetworkAvailable(Activity_Register.this.getApplicationContext())) {
			Mytoast.show(Activity_Register.this, "无网络连接");
		} else {
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://sms.carwash.example/sms.php",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_Register.this, "网络不给力");
							return;
						}

						@Override
						public void onResponse(String response) {
							LoadDialog.stop();
							L.i(response.toString());

							// The response body is only passed to L.i and never parsed, so any
							// reply that reaches onResponse is treated as a successful send.
							Mytoast.show(Activity_Register.this, "发送成功,请稍等");
							btn_get_validate.setText("发送成功,请稍等");

							// onTick keeps the button unclickable and onFinish restores its label
							// and clickability after 60 seconds. flag reopens at 30 seconds, but
							// the button itself stays unclickable until the timer ends.
							time.start();
							flag = false;

							// The thread sleeps 30000 ms and then sets flag to true. If it is
							// interrupted, flag stays false.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(30000);
										flag = true;
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

								}
							}).start();

						}

					}, new OkHttpClientManager.Param("mobile_code",
							mobile_code),
					new OkHttpClientManager.Param("mobile_checks",
							mobile_checks));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the login screen and finishes this one, and the event is still passed
		// on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, Activity_Login.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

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
			btn_get_validate.setClickable(false);
			btn_get_validate.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks from updating the button after the activity is
		// destroyed.
		time.cancel();
		((App) getApplication()).activities.remove(this);
	}
}
