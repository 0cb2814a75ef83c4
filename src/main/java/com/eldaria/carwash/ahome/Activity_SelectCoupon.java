/*
 * Lets the user choose at most one coupon from the server's list and hands the choice back.
 * getyouhuijuan posts type "1" and the user ID. On a flag of 1 it replaces list with the
 * response's "list" array and resets list2 to one 0 per row. MyAdapter shows each coupon's scope,
 * validity dates and amount, plus a checkbox whose clicks keep at most one flag at 1 and record
 * g_id and g_money. tv_sure returns both values, or "0" and "0" when none is chosen, under result
 * code Activity_WashOut.RESULT_CODE3.
 */
package com.eldaria.carwash.ahome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_SelectCoupon extends Activity implements View.OnClickListener {

	private ImageView im_back;
	private LinearLayout ll_title;
	private TextView tv_sure;
	private ListView lv_washer;
	private List<Map<String, Object>> list;
	private List<Integer> list2;
	/**
	 * Id of the checked coupon as text. It is "0" after a box is unchecked and null until any box
	 * is clicked.
	 */
	private String g_id;
	/**
	 * Amount of the last checked coupon. Unchecking does not reset it, but tv_sure then sends "0"
	 * instead.
	 */
	private String g_money;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_selectyhq);
		getActionBar().hide();
		ll_title = (LinearLayout) findViewById(R.id.ll_title);

		int top = MyWindowUtil.getTop(this);
		// The layout's own title bar is pushed down by the offset MyWindowUtil.getTop returns.
		ll_title.setPadding(0, top, 0, 0);
		findViews();
		
		init();
		
		listeners();
	}


	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		im_back = (ImageView) findViewById(R.id.im_back);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		lv_washer = (ListView) findViewById(R.id.lv_washer);
	}

	
	/**
	 * The request is asynchronous, so its response arrives after these lines and replaces list.
	 * list2 keeps one 0/1 checked flag per row; the response sizes it to its rows.
	 */
	void init() {
		getyouhuijuan();
		list=new ArrayList<Map<String,Object>>();
		list2= new ArrayList<Integer>();
		// Five empty rows give list2 five 0 flags. No adapter is bound here, so they are never
		// displayed.
		list.add(new HashMap<String, Object>());
		list.add(new HashMap<String, Object>());
		list.add(new HashMap<String, Object>());
		list.add(new HashMap<String, Object>());
		list.add(new HashMap<String, Object>());

		for (int i=0;i<list.size();i++ ) {
			list2.add(0);}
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

			case R.id.tv_sure:
				// When g_id is null, empty or "0", no coupon is chosen and both extras are sent as
				// "0".
				if (g_id == ""||g_id==null||g_id=="0") {
					// The result reuses the intent that started this activity, with the extras
					// added to it.
					Intent intent = getIntent();
					intent.putExtra("g_id", "0");
					intent.putExtra("g_money", "0");
					setResult(Activity_WashOut.RESULT_CODE3, intent);
					finish();
				}else {
					Intent intent = getIntent();
					intent.putExtra("g_id", g_id);
					intent.putExtra("g_money", g_money);
					setResult(Activity_WashOut.RESULT_CODE3, intent);

					finish();
				}
			
			
			break;
		}
	}
	
	/**
	 * With no network only a toast shows. Otherwise type "1" and m_id are posted, and both
	 * callbacks stop the loading dialog.
	 */
	void getyouhuijuan(){
		//判断本机网络的情况
	  	if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
	  		Mytoast.show(this, "无网络连接");
			
		}else{
		  	
		  	//获取用户ID
	  		String m_id = LocalDateManager.getUserID(this);
	  			String type="1";
	  		LoadDialog.start(this);
	  		String url = "http://carwash.example:8080/xc/api/mobileTicketList.shtml";
			OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					LoadDialog.stop();
					L.e(e.toString());
					Mytoast.show(Activity_SelectCoupon.this, "网络不给力");
				}
				
				
				
				@Override
				public void onResponse(String response) {
				// list is replaced before the flag is read. After a -1 or 0 flag it is empty,
				// while list2 keeps its earlier size and the old adapter stays bound.
				list=new ArrayList<Map<String,Object>>();
					Map<String,Object> map=new HashMap<String,Object>();
					LoadDialog.stop();
					L.i(response.toString());
					ResultManager rManager=new ResultManager(response);
					switch (rManager.getFlag()) {
					case -1:
						Mytoast.show(Activity_SelectCoupon.this, "网络不给力");
						
						break;
					case 0: 
						Mytoast.show(Activity_SelectCoupon.this,"您当前还未有优惠劵");
						break;

					case 1: 
						Gson gson =new Gson();
						map=gson.fromJson(rManager.getData(), new TypeToken<Map<String,Object>>(){}.getType());
						list =(List<Map<String,Object>>)map.get("list");
						// list2 is rebuilt to list's size so getView can read a flag at every
						// position; any earlier check is dropped.
						list2.clear();
						for (int i=0;i<list.size();i++ ) {
							list2.add(0);}
						MyAdapter adapter=new MyAdapter();
						lv_washer.setAdapter(adapter);
						
						break;
						
					}
				}
			}, new OkHttpClientManager.Param("type",type), new OkHttpClientManager.Param("m_id", m_id)
			);
		}
		
		}
		
			
	
	/**
	 * Reads the activity's list and list2 fields directly. A checkbox click edits list2 and calls
	 * notifyDataSetChanged, so visible rows are redrawn from the flags.
	 */
	class MyAdapter extends BaseAdapter {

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
				convertView =getLayoutInflater() .inflate(R.layout.item_selectcoupon, parent, false);
				holder = new Holder();
				holder. im_y =(ImageView) convertView.findViewById(R.id.im_y);
				holder. tv_1=(TextView) convertView.findViewById(R.id.tv_1);
				holder.tv_2=(TextView) convertView.findViewById(R.id.tv_2);
				holder. tv_3 =(TextView) convertView.findViewById(R.id.tv_3);
				holder. textView2 =(TextView) convertView.findViewById(R.id.textView2);
				holder. cb_1 =(CheckBox) convertView.findViewById(R.id.cb_1);
				
					convertView.setTag(holder);
				}else{
					holder=(Holder) convertView.getTag();
				}
			
			// The checkbox is set from list2 on every bind, because a recycled view still carries
			// the check state of its previous row.
			if (list2.get(position)==0) {
				holder.cb_1.setChecked(false);
			}else{
				holder.cb_1.setChecked(true);
			}

		
					Map<String,Object> map=new HashMap<String,Object>();
				 map=list.get(position);
			
				// t_scope, t_time1_str and t_time2_str are each converted with toString, so a
				// missing key throws here.
				holder.tv_1.setText("· 适用范围: "+map.get("t_scope").toString());
				String t1=map.get("t_time1_str").toString();
				String t2=map.get("t_time2_str").toString();
				holder.tv_3.setText("· 有效期："+t1+ " 至 " +t2);
				
				// A JSON number 15 comes from Gson as the Double 15.0 and shows as "¥ 15.0".
				final String money =""+map.get("t_money");
				holder.textView2.setText("¥ "+money);
			
					// g_id is read as the Double Gson produces for a JSON number; the int cast
					// drops any fraction, so 7.0 becomes 7.
					double g=(Double) map.get("g_id");
			final int gid =(int) g;
			final CheckBox checkBox = holder.cb_1;
			
			// A new listener is set on every bind and captures this row's position, gid and money,
			// so a recycled checkbox acts for its current row.
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isChecked already reflects the click. Checking sets this row's flag to 1 and
					// every other flag to 0; unchecking clears only this row, so at most one flag
					// is ever 1.
					if (checkBox.isChecked()) {
						for (int i=0;i<list2.size();i++ ) {
							if (i==position) {
								list2.set(i, 1);
							}else {
								list2.set(i, 0);
								
							}
						}
					}else {
						list2.set(position, 0);
					}
				
					// The redraw makes the other visible checkboxes show their cleared flags.
					notifyDataSetChanged();
				
				
					// For example, checking a row with gid 7 and money "15.0" stores g_id "7" and
					// g_money "15.0". Unchecking it sets g_id to "0" and leaves g_money as it was.
					if (list2.get(position)==1) {
						g_money=money;
						g_id =""+gid;
					} else if (list2.get(position)==0) {
						g_id="0";
					}
					
						
				}

				
			});
			
				
			
				return convertView;
		}
		class Holder {
			public ImageView im_y;
			public TextView tv_1;
			public TextView tv_2;
			public TextView tv_3;
			public TextView textView2;
			public CheckBox cb_1;
			
		}
	}
}
