/*
 * Shows a server page in a full-screen WebView under a custom title bar: onCreate hides the action
 * bar and pads the title bar, then runs findViews, init and listners in that order, because init
 * and listners use the views that findViews looks up. The activity adds itself to the app-wide
 * activities list on create and removes itself on destroy, and the back icon simply finishes it.
 */
package com.eldaria.carwash.dmy;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldaria.carwash.App;
import com.eldaria.carwash.R;
import com.eldaria.utils.MyWindowUtil;

public class Activity_Web extends Activity implements View.OnClickListener {

	private LinearLayout ll_title;
	private ImageView im_back;
	private TextView tv_title;
	private WebView web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		app.activities.add(this);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_web);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// Pushes the title bar content down by the value MyWindowUtil.getTop returns, used as top
		// padding.
		int height = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, height, 0, 0);
		findViews();
		init();
		listners();
	}
	void findViews() {
		tv_title=(TextView) findViewById(R.id.tv_title);
		im_back=(ImageView) findViewById(R.id.im_back);
		web=(WebView) findViewById(R.id.web);
	}

	void init() {
		// The "title" extra is a path appended to the fixed server base, while the visible title
		// comes from the separate "titile" extra; a missing "title" extra makes the path end in
		// "null" through string concatenation.
		String url=getIntent().getStringExtra("title");
		tv_title.setText(getIntent().getStringExtra("titile"));
		String MyURL="http://app.example:8080/xc/"+url;
		WebSettings webSet=web.getSettings();
		webSet.setJavaScriptEnabled(true);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSet.setDomStorageEnabled(true);  
		// Uses a cached copy whenever one exists, even an expired one, and goes to the network
		// only when nothing is cached.
		webSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSet.setLoadWithOverviewMode(true);
		webSet.setUseWideViewPort(true);
		webSet.setLoadWithOverviewMode(true);  // 缩放至屏幕的大小 
		
		web.setInitialScale(39);    // 初始缩放为39%
		web.loadUrl(MyURL);
	}

	void listners() {
		im_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.im_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((App) getApplication()).activities.remove(this);
	}
}
