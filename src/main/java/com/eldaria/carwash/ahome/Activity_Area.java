/*
 * Lists the communities for the area id passed in the "a_id" extra and returns the tapped one to
 * the caller. arealist turns a_id into an integer, posts it, and on flag 1 binds the returned
 * records to MyAdapter. Tapping a row writes the community name, its id and the raw a_id text into
 * the launching intent and finishes with result code 101. The confirm text view gets a click
 * listener, but onClick acts only on the back image.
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
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Area extends Activity implements View.OnClickListener {

	private LinearLayout ll_title;
	private ListView lv_washer;
	private TextView tv_sure;
	private ImageView im_back;
	/**
	 * Raw a_id text as received, returned to the caller unchanged.
	 */
	private String aid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area);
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
		arealist();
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
	void arealist() {
		boolean online = NetWorkStatus.isNetworkAvailable(getApplicationContext());
		if (!online) {
			Mytoast.show(this, "无网络连接");
		} else {
			// parseDouble followed by the int cast accepts decimal text, so "3.0" is posted as
			// "3"; text that is not a number throws NumberFormatException.
			String a_id = getIntent().getExtras().getString(
					"a_id");
			double temp = Double.parseDouble(a_id);
			int id = (int) temp;
			aid=a_id;
			LoadDialog.start(this);
			OkHttpClientManager
					.postAsyn("http://carwash-api.example:8080/xc/api/mobileCommunityList.shtml",
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request,
										Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(
											Activity_Area.this,
											"网络不给力");
								}

								@Override
								public void onResponse(
										String response) {
									// These initial values are replaced in the flag 1 branch and
									// unused otherwise.
									List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
									Map<String, Object> map = new HashMap<String, Object>();

									LoadDialog.stop();
									L.i(response
											.toString());
									ResultManager result = new ResultManager(
											response);
									switch (result
											.getFlag()) {
									case -1:
										Mytoast.show(
												Activity_Area.this,
												"网络不给力");
										break;
									case 0:
										Mytoast.show(
												Activity_Area.this,
												"暂无记录");
										break;
									case 1:
										list = new ArrayList<Map<String, Object>>();
										map = new HashMap<String, Object>();
										Gson gson = new Gson();

										map = gson
												.fromJson(
														result.getData(),
														new TypeToken<Map<String, Object>>() {
														}
																.getType());
										list = (List<Map<String, Object>>) map
												.get("list");
										// A new adapter replaces any previous list content.
										MyAdapter adapter = new MyAdapter(list);
										lv_washer.setAdapter(adapter);

										break;

									default:
										break;
									}
								}
							}, new OkHttpClientManager.Param("a_id",
									id + ""));
		}
	}
	
	/**
	 * Wraps the record list; getItem returns null and getItemId returns 0, so the row click reads
	 * records from list by position instead.
	 */
	class MyAdapter extends BaseAdapter {
		List<Map<String, Object>> list;

		public MyAdapter(List<Map<String, Object>> list) {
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
			Map<String, Object> map = new HashMap<String, Object>();
			map = list.get(position);
			String c_name = (String) map.get("c_name");
			holder.tv_address.setText(c_name);
			// The listener is set again on each getView call; every version reads the same list by
			// position, so the last one set behaves the same.
			lv_washer
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// c_id is the Gson Double turned to text, so an id of 12 is returned
							// as "12.0".
							String c_id=list.get(position).get("c_id").toString();
							// The launching intent is reused as the result, so the caller also
							// gets back its own extras beside area, c_id and aid.
							Intent intent = getIntent();
							intent.putExtra("area", list.get(position).get("c_name")
									.toString());
							intent.putExtra("c_id", c_id);
							intent.putExtra("aid", aid);
							// Result code 101 is what the caller has to check to accept this
							// result.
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
