/*
 * Lets the user pick a city and hands it back to the caller as an activity result. init adds a
 * header row showing the city that LBSManager last stored, attaches a floating letter overlay that
 * the SideBar index drives, then starts the async city fetch. When the server answers, initList
 * turns the rows into sorted Content entries, fills the list and links the index bar to it. Clist
 * is only set once that response is handled, and the header shifts every list position by one,
 * which the item click handler undoes.
 */
package com.eldaria.carwash.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.eldaria.carwash.FragmentPage1;
import com.eldaria.carwash.R;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Activity_CityList extends Activity{
	private static final String TAG = "Activity_CityList";
	private ListView mListView;
	private SideBar indexBar;
	private WindowManager mWindowManager;

	private List<Map<String, Object>> mlist;
	private List<Content> Clist;

	private TextView mDialogText;
	private ImageView im_back;
	private LinearLayout ll_title;

	private View head;
	private TextView tv_mycity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbs);
		getActionBar().hide();
		findViews();
		init();
	}

	void findViews() {
		mListView = (ListView) findViewById(R.id.list);
		im_back=(ImageView) findViewById(R.id.im_back);
		indexBar = (SideBar) findViewById(R.id.sideBar);
		ll_title=(LinearLayout) findViewById(R.id.ll_title);
	}

	void init() {
		mlist = new ArrayList<Map<String, Object>>();
		int height = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, height, 0, 0);
		// Inflated with no parent because it is added straight to the window manager as a separate
		// overlay rather than into the layout.
		mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
		
		
		head = LayoutInflater.from(this).inflate(R.layout.head, null);
		mListView.addHeaderView(head);
		tv_mycity=(TextView) head.findViewById(R.id.tv_mycity);
		String city=new LBSManager(this).getCity();
		tv_mycity.setText(city);
		
		
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay neither takes focus nor receives touches, so taps pass through to the list
		// and index bar beneath it.
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// This view belongs to the window manager, not the activity layout, so onDestroy must
		// remove it or the window is leaked.
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText);
		try {
			CityList();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String city_name;
				// 第一项是显示当前城市的表头
				if (arg2==0) {
					city_name = new LBSManager(Activity_CityList.this).getCity();
				}else {
					city_name = Clist.get(arg2-1).getName();
				}
				
				Intent intent = getIntent();
				intent.putExtra("city_name", city_name);
				// FragmentPage1.GetcCity is passed as the result code, so the caller tells this
				// result apart by that value; the name travels in the "city_name" extra of the
				// reused launch intent.
				setResult(FragmentPage1.GetcCity, intent);
				finish();
			}
		});		
	}

	/**
	 * Reads "c_abc" as the index letter, upper-cased with the default locale, and "c_name" as the
	 * label, then sorts with PinyinComparator before installing the adapter and connecting the
	 * index bar; Clist is assigned after sorting, so click positions match the order shown.
	 */
	void initList(List<Map<String, Object>> mlist) {
		List<Content> Clist = new ArrayList<Content>();
		Content m;
		String letter;
		String name;
		for (int i = 0; i < mlist.size(); i++) {
			letter = (String) mlist.get(i).get("c_abc");
			name = (String) mlist.get(i).get("c_name");
			m = new Content(letter.toUpperCase(Locale.getDefault()), name);
			Clist.add(m);
		}
		Collections.sort(Clist, new PinyinComparator());
		MyAdapter adapter = new MyAdapter(this, Clist);
		this.Clist = Clist;
		mListView.setAdapter(adapter);
		indexBar.setListView(mListView);
	}
	/**
	 * Without a network only a toast is shown and the list stays unset; otherwise a loading dialog
	 * covers the asynchronous POST with cmd=list.
	 */
	void CityList() {
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://app.example:8080/xc/api/mobileCityList.shtml", new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					LoadDialog.stop();
					L.e(e.toString());
				}
				@Override
				public void onResponse(String response) {
					LoadDialog.stop();
					L.i(response.toString());
					ResultManager result_manager = new ResultManager(response);
					switch (result_manager.getFlag()) {
					// Flag -1 is ignored silently and flag 0 shows the server message; only flag 1
					// carries data.
					case -1:
						break;
					case 0:
						Mytoast.show(Activity_CityList.this, result_manager.getMsg());
						break;
					case 1:
						Map<String, Object> data_map = new HashMap<>();
						Gson gson = new Gson();
						data_map = gson.fromJson(result_manager.getData(), new TypeToken<Map<String, Object>>() {
						}.getType());
						try {
							// If the data object is null, mlist keeps the empty list made in init
							// and the adapter shows no cities; a row lacking "c_abc" throws inside
							// initList, the catch swallows it, and the list stays unset.
							if (null != data_map) {
								mlist = (List<Map<String, Object>>) data_map.get("list");
							}
							initList(mlist);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}

			},
					new OkHttpClientManager.Param("cmd", "list")
					);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWindowManager.removeView(mDialogText);
	}
}
