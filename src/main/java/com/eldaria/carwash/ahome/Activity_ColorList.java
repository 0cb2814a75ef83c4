/*
 * Fetches a list of color names, shows them in a list, and hands the tapped color back to the
 * caller. colorlist posts with no parameters, parses the "list" field of the response data, and on
 * flag 1 binds it to MyAdapter. A row tap saves the color under the "color" key with SPUtils, puts
 * it in the "result" extra of the launching intent and finishes with result code 101. The confirm
 * text view gets a click listener, but onClick acts only on the back image.
 */
package com.eldaria.carwash.ahome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaria.carwash.R;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Activity_ColorList extends Activity implements View.OnClickListener {

	private LinearLayout ll_title;
	private ListView lv_washer;
	private TextView tv_sure;
	private ImageView im_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_colorlist);
		getActionBar().hide();
		ll_title =  (LinearLayout) findViewById(R.id.ll_title);
		int status_height = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, status_height, 0, 0);

		findViews();
		init();
		listeners();

	}

	void findViews() {
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_washer = (ListView) findViewById(R.id.lv_washer);
	}

	void init() {
		colorlist();
	}

	void listeners() {
		im_back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;

		default:
			break;
		}
	}
	void colorlist() {
		boolean online = NetWorkStatus.isNetworkAvailable(getApplicationContext());
		if (!online) {
			Mytoast.show(this, "无网络连接");
		} else {

			LoadDialog.start(this);
			OkHttpClientManager
					.postAsyn("http://carwash-api.example:8080/xc/api/mobileGetColorforList.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request,
										Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(
											Activity_ColorList.this,
											"网络不给力");
								}

								@Override
								public void onResponse(
										String response) {
									List<String> color = new ArrayList<String>();

									LoadDialog.stop();
									L.i(response
											.toString());
									ResultManager result = new ResultManager(
											response);
									Gson gson = new Gson();
									// The data is parsed before the flag is checked, so this runs
									// for every flag value, including -1 and 0.
									Map<String, Object> info = gson.fromJson(result.getData(),
											new TypeToken<Map<String, Object>>() {
											}.getType());
									// Each element is taken to be a String; getView casts it that
									// way.
									color = (List<String>) info.get("list");
									switch (result
											.getFlag()) {
									case -1:
										Mytoast.show(
												Activity_ColorList.this,
												"网络不给力");
										break;
									case 0:
										Mytoast.show(
												Activity_ColorList.this,
												"该用户已存在");
										break;
									case 1:
										// A new adapter replaces any earlier list content.
										MyAdapter adapter = new MyAdapter(color);
										lv_washer.setAdapter(adapter);
										break;

									default:
										break;
									}
								}
							});
		}
	}


	class MyAdapter extends BaseAdapter {
		/**
		 * Raw list of color names; elements are cast to String when shown and converted with
		 * toString when chosen.
		 */
		List list;

		public MyAdapter(List list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// 重用的问题
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_area, parent, false);
				holder = new Holder();
				// 赋值
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);


				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// 填充数据
			String map = (String) list.get(position);
			holder.tv_address.setText(map);
			// Set again on each getView call; every version reads the same list by position, so
			// the last one set behaves the same.
			lv_washer
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// The choice is both saved under "color" and returned in the intent,
							// so it can be read later without this result.
							SPUtils.put(Activity_ColorList.this,
									"color", list.get(position).toString());
							Intent intent = getIntent();
							intent.putExtra("result", list.get(position).toString());
							// Result code 101 is what the caller has to check to accept the
							// returned color.
							setResult(101, intent);
							finish();

						}
					});
			return convertView;
		}

		class Holder {
			public TextView tv_address;

		}
	}
}
