/*
 * Changes the current user's password. It checks the old password, the new password and its
 * repeat, then posts the stored user id with the new and old passwords to an update endpoint.
 * onCreate runs findViews, init, listners in that order, because init pads the root view that
 * findViews looks up. A success flag closes the screen; the other handled flags show a toast and
 * leave it open. The back icon opens the login screen, and the activity stays in the application's
 * activities collection only between onCreate and onDestroy.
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

import com.eldaria.carwash.App;
import com.eldaria.carwash.R;
import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

public class Activity_Update_Password extends Activity implements
		View.OnClickListener {
	ImageView im_back;
	EditText et_register_password, et_register_password2,
			et_register_password3;
	Button btn_register;
	LinearLayout ll_bg;
	/**
	 * member_old_password comes from the first field, member_password and member_new_password from
	 * the new-password field and its repeat, and member_final_password holds the value that is
	 * sent.
	 */
	private String member_old_password, member_password, member_new_password,
			member_final_password;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App app = (App) getApplication();
		app.activities.add(this);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_update_password);
		findViews();
		init();
		listners();
	}

	void findViews() {
		ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		im_back = (ImageView) findViewById(R.id.im_back);

		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_register_password2 = (EditText) findViewById(R.id.et_register_password2);
		et_register_password3 = (EditText) findViewById(R.id.et_register_password3);

		btn_register = (Button) findViewById(R.id.btn_register);

	}

	void init() {
		int top = MyWindowUtil.getTop(this);
		ll_bg.setPadding(0, top, 0, 0);
	}

	void listners() {
		im_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			Intent intent = new Intent(
					Activity_Update_Password.this, Activity_Login.class);
			startActivity(intent);
			finish();
			break;

		case R.id.btn_register:
			member_old_password = et_register_password.getText().toString().trim();
			member_password = et_register_password2.getText().toString().trim();
			member_new_password = et_register_password3.getText().toString().trim();

			// Each of the three fields must be non-empty and at least 6 characters, checked in
			// field order, and the last two must be equal; the first failing check shows its toast
			// and stops. For example, old "abc123", new "abcdef" and repeat "abcdeg" pass every
			// length check but fail the equality check.
			if (member_old_password.length() < 1) {
				Mytoast.show(Activity_Update_Password.this, "请输入密码");
			} else if (member_old_password.length() < 6) {
				Mytoast.show(Activity_Update_Password.this, "密码不得少于6位");
			} else if (member_password.length() < 1) {
				Mytoast.show(Activity_Update_Password.this, "请输入密码");
			} else if (member_password.length() < 6) {
				Mytoast.show(Activity_Update_Password.this, "密码不得少于6位");
			} else if (member_new_password.length() < 1) {
				Mytoast.show(Activity_Update_Password.this, "请输入密码");
			} else if (member_new_password.length() < 6) {
				Mytoast.show(Activity_Update_Password.this, "密码不得少于6位");
			} else if (!member_password.equals(member_new_password)) {
				Mytoast.show(Activity_Update_Password.this, "两次密码输入不正确，请确认");
			} else {
				// This line is reached only after the equality check, so the two new-password
				// fields hold the same text here.
				member_final_password = member_new_password;
				Forget();
			}

			break;
		default:
			break;
		}
	}

	void Forget() {
		if (!NetWorkStatus
				.isNetworkAvailable(Activity_Update_Password.this.getApplicationContext())) {
			Mytoast.show(Activity_Update_Password.this, "无网络连接");
		} else {
			// The user id is read from LocalDateManager and sent as m_id, so the request depends
			// on whatever id that call returns for this context.
			String m_id = LocalDateManager.getUserID(this);
			// The dialog is stopped at the start of both callbacks, so it closes whether the
			// request fails or returns.
			LoadDialog.start(this);
			OkHttpClientManager
					.postAsyn(
							"http://api.carwash.example:8080/xc/api/mobilePasswordUpdate.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(Activity_Update_Password.this, "网络不给力");
									return;
								}

								@Override
								public void onResponse(String response) {
									LoadDialog.stop();
									L.i(response.toString());

									ResultManager manager = new ResultManager(
											response);
									

									// Flag 1 closes the screen after a success toast, 0 reports
									// the change failed and -1 a network-style failure. Any other
									// value shows nothing.
									switch (manager.getFlag()) {
									case -1:
										Mytoast.show(Activity_Update_Password.this,
												"网络不给力");
										break;
									case 0:
										Mytoast.show(Activity_Update_Password.this,
												"修改失败");
										break;
									case 1:
										Mytoast.show(Activity_Update_Password.this,
												"修改成功");
										finish();
										break;
									default:
										break;
									}

								}
							}, new OkHttpClientManager.Param("m_id", m_id),
							new OkHttpClientManager.Param("m_password",
									member_final_password),
							new OkHttpClientManager.Param("m_password_old",
									member_old_password));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((App) getApplication()).activities.remove(this);
	}
}
