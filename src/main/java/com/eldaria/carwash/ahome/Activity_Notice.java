/*
 * Shows the user's notices in a list. onCreate registers the activity in the App's activity list,
 * hides the action bar and pads the layout's own title bar. It then finds the views, starts the
 * request and sets the listeners. messagelist posts the user ID read through LocalDateManager. On
 * a flag of 1 it turns the response's "list" array into the list field, which MyAdapter reads
 * directly. The back button finishes the activity, and onDestroy removes it from the App's list
 * again.
 */
package com.eldaria.carwash.ahome;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知公告Activity
 *
 */
public class Activity_Notice extends Activity  implements View.OnClickListener {
/**
 * 控件声明
 */
	private ImageView im_back;
	private ListView lv_notice;
	private LinearLayout ll_title;
	/**
	 * Rows from the last response, each read for its "message_content" value. It is null until
	 * onResponse assigns it, and MyAdapter uses the field itself rather than a copy.
	 */
	private List<Map<String, Object>> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app=(App)getApplication();
		// This add is paired with the remove in onDestroy.
		app.activities.add(this);
		/**
		 * 隐藏标题栏
		 */
		ActionBar ab=getActionBar();
		ab.hide();
		setContentView(R.layout.activity_notice);
		ll_title =(LinearLayout) findViewById(R.id.ll_title);
		int top= MyWindowUtil.getTop(this);
		// The title bar is pushed down by the offset MyWindowUtil.getTop returns for this
		// activity.
		ll_title.setPadding(0, top, 0, 0);

		// findViews must run before listeners, which calls setOnClickListener on im_back.
		findViews();
		
		init();

		listeners();
	}
	/** 
	 * findViewById,获取控件
	 * **/
	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_notice = (ListView) findViewById(R.id.lv_notice);
	
	}
	/**
	 * 初始化操作
	 * */
	void init() {
		// Only the request starts here; the list is filled later, in the callback.
		messagelist();

				}
			
	/**
	 * 控件监听
	 * */
	void listeners() {
		im_back.setOnClickListener(this);

	}
/**
 * 点击事件实现
 * **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
	
		}
		
	}
	

	
	/**
	 * With no network it only shows a toast and sends nothing, so no adapter is ever set.
	 * Otherwise it shows the loading dialog and posts m_id asynchronously; both onError and
	 * onResponse stop the dialog.
	 */
	void messagelist(){
		//判断本机网络的情况
	  	if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
	  		Mytoast.show(this, "无网络连接");
			
		}else{
	  	
	  	//获取用户ID
  		String m_id = LocalDateManager.getUserID(this);
	
  		LoadDialog.start(this);
  		String url = "http://carwash.example:8080/xc/api/mobileGetMessageforList.shtml";
		OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				LoadDialog.stop();
				L.e(e.toString());
				Mytoast.show(Activity_Notice.this, "网络不给力");
			}
			
			
			
			@Override
			public void onResponse(String response) {
				// list is replaced with an empty list before the flag is read, so after a -1 or 0
				// flag the list is empty and the old adapter stays bound.
				list=new ArrayList<Map<String,Object>>();
				Map<String,Object> map=new HashMap<String,Object>();
				LoadDialog.stop();
				L.i(response.toString());
				ResultManager rManager=new ResultManager(response);
				// -1 and 0 only show a toast, 1 carries data to parse, and any other flag does
				// nothing.
				switch (rManager.getFlag()) {
				case -1:
					Mytoast.show(Activity_Notice.this, "网络不给力");
					
					break;
				case 0: 
					Mytoast.show(Activity_Notice.this,"暂无消息");
					break;

				case 1: 
					Gson gson =new Gson();
					// Gson maps a JSON array under Object to a List of maps, which the cast on the
					// next line relies on.
					map=gson.fromJson(rManager.getData(), new TypeToken<Map<String,Object>>(){}.getType());
					list=(List<Map<String,Object>>)map.get("list");
					MyAdapter adapter=new MyAdapter();
					// A new adapter is bound on every successful response rather than notifying an
					// old one.
					lv_notice.setAdapter(adapter);
				
					break;
					
				}
			}
		}, new OkHttpClientManager.Param("m_id",m_id));
		}
	}
		
	/**
	 * The adapter has no list of its own: getCount and getView read the activity's list field at
	 * call time.
	 */
	class MyAdapter extends BaseAdapter{
	
		@Override
		public int getCount() {
			
			return  list.size();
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
			Holder holder;
			// item_notice is inflated only when no view is recycled; the Holder kept in the view's
			// tag saves the lookup on reuse.
			if (convertView == null) {
				convertView =getLayoutInflater().inflate(R.layout.item_notice, parent, false);
				holder=new Holder();
				holder.TextView02 =(TextView) convertView.findViewById(R.id.TextView02);
				convertView.setTag(holder);
			}else {
				holder =(Holder) convertView.getTag();
			}
			// Each row shows only the "message_content" value, cast to String.
			String mescontent= (String) list.get(position).get("message_content");
			holder.TextView02.setText(mescontent);
			
			return convertView;
		}
			class Holder {
				public TextView TextView02;
		
	}
			
	
	}

	@Override
	protected void onDestroy() {
		// This undoes the add made in onCreate, so the App's activity list no longer holds this
		// instance.
		super.onDestroy();
		((App) getApplication()).activities.remove(this);
	}
}
