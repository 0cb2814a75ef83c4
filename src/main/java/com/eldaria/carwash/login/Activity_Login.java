/*
 * Collects a mobile number and password, checks them on the device, and posts them to a member
 * login endpoint. On a success flag it stores the entered number under "remembered_login_name" and
 * the returned data under "userinfo", then closes. onCreate wires the screen in the order
 * findViews, init, listeners, because init and listeners use the views that findViews looks up.
 * init removes any stored "userinfo" and pre-fills the number field from the remembered name, so
 * opening this screen drops the previous user record but keeps the last login name.
 */
package com.eldaria.carwash.login;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class Activity_Login extends Activity implements View.OnClickListener {
	private ImageView im_back;
	private EditText ed_mobile, ed_passwords;
	private Button btn_login, btn_register;
	private TextView tv_forgetpassword;
	private String member_login, member_password;
	private LinearLayout ll_bg;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is added here and removed in onDestroy, so the application's collection
		// holds it only while it is alive.
		App app = (App) getApplication();
		app.activities.add(this);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_login);

		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		// Pads the root layout's top edge by the value MyWindowUtil.getTop returns, which pushes
		// the content down by that offset.
		int top = MyWindowUtil.getTop(this);
		ll_bg.setPadding(0, top, 0, 0);

		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);

		ed_mobile = (EditText) findViewById(R.id.ed_mobile);
		ed_passwords = (EditText) findViewById(R.id.ed_passwords);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		tv_forgetpassword = (TextView) findViewById(R.id.tv_forgetpassword);
	}

	void init() {
		SPUtils.remove(this, "userinfo");

		// Falls back to an empty string when no name has been remembered, which leaves the field
		// blank.
		String username = (String) SPUtils.get(this,
				"remembered_login_name", "");
		ed_mobile.setText(username);
	}

	void listeners() {
		im_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_forgetpassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.btn_register:
			startActivity(new Intent(Activity_Login.this,
					Activity_Register.class));
			// Both the register and forgot-password branches finish this screen after launching
			// the next one, so getting back to login depends on the target screen starting a new
			// login activity, as the register screen does.
			finish();
			break;
		case R.id.btn_login:
			member_login = ed_mobile.getText().toString().trim();
			member_password = ed_passwords.getText().toString().trim();

			// The checks run in order and stop at the first failure, each showing one toast: empty
			// number, number shorter than 11 characters or rejected by StringUtil.isMobile, empty
			// password, then password shorter than 6 characters. For example, "13800" fails the
			// second check.
			if (member_login.length() < 1) {
				Mytoast.show(Activity_Login.this, "请输入手机号");
			} else if (member_login.length() < 11
					|| !StringUtil.isMobile(member_login)) {
				Mytoast.show(Activity_Login.this, "请输入正确的手机号");
			} else if (member_password.length() < 1) {
				Mytoast.show(Activity_Login.this, "请输入密码");
			} else if (member_password.length() < 6) {
				Mytoast.show(Activity_Login.this, "密码不得少于6位");
			} else {
				Login();
			}
			break;
		case R.id.tv_forgetpassword:
			startActivity(new Intent(Activity_Login.this,
					Activity_Forget_Password.class));
			finish();
			break;
		default:
			break;
		}
	}

	void Login() {
		if (!NetWorkStatus
				.isNetworkAvailable(Activity_Login.this.getApplicationContext())) {
			Mytoast.show(Activity_Login.this, "无网络连接");
		} else {

			// Replaces the field with the MD5 digest, so the server receives the hash, not the
			// typed text. Each tap re-reads the plain text from the field first, so a repeated
			// attempt does not hash twice.
			member_password = MD5Manager.getMd5Code(member_password);
			// The dialog is stopped at the start of both callbacks, so it closes on every outcome.
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://api.carwash.example:8080/xc/api/memberLogin.shtml",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_Login.this, "网络不给力");
							return;
						}

						@Override
						public void onResponse(String response) {
							LoadDialog.stop();
							L.i(response.toString());

							ResultManager manager = new ResultManager(response);

							// Flag 1 means success, 0 a wrong password, -2 an unknown account and
							// -1 a network-style failure. Any other value shows nothing and leaves
							// the screen open.
							switch (manager.getFlag()) {
							case -1:
								Mytoast.show(Activity_Login.this, "网络不给力");
								break;
							case 0:
								Mytoast.show(Activity_Login.this, "对不起密码错误");
								break;
							case -2:
								Mytoast.show(Activity_Login.this,
										"该帐号不存在,请注册后登录");
								break;
							case 1:
								Mytoast.show(Activity_Login.this, "登陆成功");
								// member_login holds the trimmed number from the last validated
								// tap, and init reads it back into the field the next time this
								// screen opens.
								SPUtils.put(Activity_Login.this,
										"remembered_login_name",
										member_login);
								// 记录用户信息
								SPUtils.put(Activity_Login.this, "userinfo",
										manager.getData());
								finish();
								break;
							default:
								break;
							}

						}
					}, 
				new OkHttpClientManager.Param("m_phone", member_login),
				new OkHttpClientManager.Param("m_password", member_password));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((App) getApplication()).activities.remove(this);
	}
}
