/*
 * Lets the user pick a community from a list the server returns for the device's latitude,
 * longitude and a keyword. addresslist posts those three values and, on a flag of 1, binds a
 * MyAdapter built from the response's "list" array. Submitting a search reruns addresslist with
 * the query, and closing the search view reruns it with an empty keyword. Tapping a row returns
 * its "c_id" and "c_name" as the a_id and a_name extras, with result code
 * Activity_WashOut.RESULT_CODE1, and finishes.
 */
package com.eldaria.carwash.ahome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaria.carwash.R;
import com.eldaria.carwash.lbs.LBSManager;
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

/**
 * 城区选择 Activity
 *
 */
public class Activity_SelectAddress extends Activity implements
		View.OnClickListener {

	private ImageView im_back;
	private TextView tv_sure;
	private ListView lv_address;
	private SearchView sv;
	private String[] names;
	private LinearLayout ll_title;
	private ArrayList<String> alist;
	private ArrayAdapter<String> aadapter;
	private List<Map<String, Object>> list;
	// 请求码
		final int REQUEST_ADDRESS=1;
		/**
		 * init sends this value unchanged, and it is never reassigned, so the first load uses an
		 * empty keyword.
		 */
		private String wordKey="";
	private List<Integer> list2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectaddress);
		getActionBar().hide();
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		
		int top = MyWindowUtil.getTop(this);
		// The layout supplies its own title bar, padded down by the offset MyWindowUtil.getTop
		// returns.
		ll_title.setPadding(0, top, 0, 0);
		// findViews must run before listeners, which attaches listeners to im_back, tv_sure and
		// sv.
		findViews();

		init();

		listeners();
	}

	/***
	 * findViewById
	 ***/
	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		lv_address = (ListView) findViewById(R.id.lv_address);
		sv = (SearchView) findViewById(R.id.sv);

	}

	void init() {
		
		addresslist(wordKey);
	
	}

	void listeners() {
		im_back.setOnClickListener(this);
		// onClick has no case for tv_sure, so tapping it changes nothing here.
		tv_sure.setOnClickListener(this);
		// The search listeners are set here, so a search works even when no row has been bound.
		lv_address.setTextFilterEnabled(true);
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
					if (query != "") {
				
					// The rows shown are cleared with an empty adapter before the request is sent.
					// With no network they stay cleared, because addresslist then sends nothing.
					list =new ArrayList<Map<String,Object>>() ;
					MyAdapter adapter=new MyAdapter(list);
					lv_address.setAdapter(adapter);
				 
					addresslist(query);
				
			}
					
			// Returning false lets the SearchView also run its default submit handling.
			return false;
		}

			@Override
			public boolean onQueryTextChange(String newText) {
				
				// Typing alone sends nothing; a request goes out only on submit or close.
				return false;
			}
		});
		sv.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				// Closing the search sends the same empty-keyword request that init makes.
				String s="";
				addresslist(s);
				// Returning false keeps the SearchView's default clearing and collapsing on close.
				return false;
			}
		});
	}
	 static final int RESULT_CODE1 = 101;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		
		}
	}
	/**
	 * With no network it only shows a toast. Otherwise each call builds two LBSManager instances
	 * to read latitude and longitude, then posts them with key. The loading dialog started here is
	 * stopped on both the error and the response path.
	 */
	void addresslist(final String key) {
		
		// 判断是否有网
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");

		} else {
			
			/**
			 * 获取经纬度的数据
			 */
			String w_lat = new LBSManager(this).getLat();
			String w_long = new LBSManager(this).getLong();
			
			LoadDialog.start(this);
			String url = "http://carwash.example:8080/xc/api/mobileCommunityList.shtml";

			OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

				@Override
				public void onError(Request request, Exception e) {
					LoadDialog.stop();
					L.e(e.toString());
					Mytoast.show(Activity_SelectAddress.this, "网络不给力");

				}



				@Override
				public void onResponse(String response) {
					Map<String, Object> map=new HashMap<String, Object>();
					LoadDialog.stop();
					L.i(response.toString());
					ResultManager rm = new ResultManager(response);
					// -1 and 0 only show a toast and leave the current adapter bound; other flags
					// do nothing.
					switch (rm.getFlag()) {
					case -1:
						Mytoast.show(Activity_SelectAddress.this, "网络不给力");

						break;
					

					case 0: 
						Mytoast.show(Activity_SelectAddress.this, "该用户已存在");
						
						break;

					case 1: 
						Gson gson =new Gson();
						map=gson.fromJson(rm.getData(), new TypeToken<Map<String,Object>>(){}.getType());
						// This local list hides the field of the same name, which only a submitted
						// search empties; the new adapter keeps its own list.
						List<Map<String,Object>> list =(List<Map<String, Object>>) map.get("list");
					  MyAdapter adapter=new MyAdapter(list);
						lv_address.setAdapter(adapter);
						
					
						break;
					}
					
				}
			}, new OkHttpClientManager.Param("c_lat", w_lat), new OkHttpClientManager.Param("c_long", w_long), new OkHttpClientManager.Param("keyword", key));
		}
	}
	
	/**
	 * getCount and getView read only the list passed to the constructor; an empty list gives zero
	 * rows.
	 */
	class MyAdapter extends BaseAdapter {
		List<Map<String, Object>> list;
		public MyAdapter(List<Map<String, Object>> list){
			this.list=list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			Holder holder;
			if (convertView == null) {
				// item_area is inflated only when no view is recycled; the Holder in the tag saves
				// the lookup on reuse.
				convertView = getLayoutInflater().inflate(R.layout.item_area, parent, false);
				holder = new Holder(); 
			
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
	

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			

		String a_name=(String) list.get(position).get("c_name");
			

		holder.tv_address.setText(a_name);
		// Each getView call replaces the ListView's item listener. The listener indexes this
		// adapter's list with the tapped position, whose parameter hides the outer position.
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent=new Intent(Activity_SelectAddress.this, Activity_WashOut.class);
				// If c_id is a JSON number, Gson's Object mapping gives a Double, so an id of 12
				// is sent as "12.0".
				intent.putExtra("a_id", list.get(position).get("c_id").toString());
				intent.putExtra("a_name", list.get(position).get("c_name").toString());
				
				
				// setResult comes before finish, so the result with a_id and a_name is delivered
				// when the activity closes.
				setResult(Activity_WashOut.RESULT_CODE1, intent);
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
