/*
 * Shows a screen with a code field and a button below a padded background. It keeps itself in the
 * application's activity list from onCreate until onDestroy. Only the back arrow has a click
 * handler, and it closes the screen.
 */
package com.eldaria.carwash.dmy;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldaria.carwash.App;
import com.eldaria.carwash.R;
import com.eldaria.utils.MyWindowUtil;

public class Activity_Recharge extends Activity implements OnClickListener {
	private LinearLayout ll_1;
	private ImageView im_back;
	private LinearLayout ll_bg;
	private EditText ed_code;
	private Button btn_duihuan;
	private Button btn_yaoqing;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加进栈
		App app=(App) this.getApplication();
		// Paired with the removal in onDestroy.
		app.activities.add(this);
		//去掉标题
		ActionBar actionBar =getActionBar();
	    actionBar.hide();
		setContentView(R.layout.activity_recharge);
		ll_bg =(LinearLayout) this.findViewById(R.id.ll_bg);
		// Pads the background by the top value MyWindowUtil.getTop reports.
		int top = MyWindowUtil.getTop(this);
		ll_bg.setPadding(0,top,0,0);
		
		findViews();
		init();
		listners();
	}
	
	void findViews(){
		ll_1=(LinearLayout) this.findViewById(R.id.ll_1);
		im_back=(ImageView) this.findViewById(R.id.im_back);
		
		ed_code=(EditText) this.findViewById(R.id.ed_code);

		btn_duihuan=(Button) this.findViewById(R.id.btn_duihuan);
	}
	
	void init(){
	}
	
	void listners(){
		im_back.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		// Only im_back is registered with this listener, so any other id falls through to default.
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((App) getApplication()).activities.remove(this);
	}
}
