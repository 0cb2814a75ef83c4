/*
 * Shows a three-tab list of the logged-in user's tickets, fetched from the server for each tab and
 * drawn by an inner adapter. onViewCreated binds views and click listeners, and onResume calls
 * init. init reads the checked radio button into type, changestart and changend, requests the list
 * and paints the underline views. A tab click sets type and changend, requests the list and calls
 * startAnimotion, which slides the underline from changestart to changend and locks the tabs until
 * handler2 repaints the underlines. yhjlist replaces the shared list field in its async callback
 * and installs a new MyYHQList, whose getView reads both list and type.
 */
package com.eldaria.carwash;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LineAnimation;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPage3 extends Fragment implements View.OnClickListener {

	/**
	 * Rows of the current tab as parsed maps; each yhjlist response replaces this reference rather
	 * than changing the old list, and MyYHQList reads it.
	 */
	private List<Map<String, Object>> list;
	private RadioGroup rg_1;
	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton rb_3;
	private ListView lv_order;
	private DisplayImageOptions options;
	private LinearLayout ll_title;
	/**
	 * Tab code "1", "2" or "3", sent as the type request parameter and also read by getView to
	 * pick the ticket image.
	 */
	private String type;
	private List<Bitmap> bitmapList;
	private View view1;
	private View view2;
	private View view3;
	private View startview;
	private View endview;
	/**
	 * Tab index 1 to 3 that the underline currently sits under; startAnimotion moves it to
	 * changend after computing the offset.
	 */
	private int changestart = 1;
	/**
	 * Tab index 1 to 3 most recently chosen; startAnimotion compares it with changestart.
	 */
	private int changend = 1;
	/**
	 * changend minus changestart, so it ranges from -2 to 2; multiplied by a third of the screen
	 * width it gives the underline's slide distance.
	 */
	private int difference;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private SwipeRefreshLayout mSwipeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment3, container, false);
	}

	/**
	 * Pads the title bar down by MyWindowUtil.getTop, then binds views before listners, which
	 * dereferences rb_1 to rb_3.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		int top = MyWindowUtil.getTop(getActivity());
		ll_title.setPadding(0, top, 0, 0);

		findviews(view);
		listners();

	};

	/**
	 * Must run before listners, init or onResume, all of which dereference these fields.
	 */
	void findviews(View view) {
		rg_1 = (RadioGroup) view.findViewById(R.id.rg_1);
		rb_1 = (RadioButton) view.findViewById(R.id.rb_1);
		rb_2 = (RadioButton) view.findViewById(R.id.rb_2);
		rb_3 = (RadioButton) view.findViewById(R.id.rb_3);
		lv_order = (ListView) view.findViewById(R.id.lv_order);
		view1 = view.findViewById(R.id.view1);
		view2 = view.findViewById(R.id.view2);
		view3 = view.findViewById(R.id.view3);
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onResume() {
		// init runs before super.onResume, so the list reloads every time the fragment comes back;
		// the refresh listener is set again on each resume.
		init();
		super.onResume();

		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reload after a fixed 1000 ms delay if the tab is still attached (onResume reloads
				// it otherwise), then clear the spinner; setRefreshing(false) runs before the async
				// request answers.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							init();
						}
						mSwipeLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
		mSwipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// 设置下拉距离
		mSwipeLayout.setDistanceToTriggerSync(400);
		// 设置下拉进度背景
		mSwipeLayout.setProgressBackgroundColor(R.color.bg_gray);
		// 设置下拉进度圆圈的大小
		mSwipeLayout.setSize(SwipeRefreshLayout.DEFAULT);

	}

	/**
	 * Syncs state to whichever radio button is checked. For example, with rb_2 checked it sets
	 * type to "2" and both indices to 2, requests that list and colours only view2. If none is
	 * checked, type keeps its old value and no request is made, but the switch below still uses
	 * the previous changestart.
	 */
	void init() {
		if (rb_1.isChecked()) {
			type = "1";
			changend = 1;
			changestart = 1;
			yhjlist();
		} else if (rb_2.isChecked()) {
			type = "2";
			changend = 2;
			changestart = 2;
			yhjlist();
		} else if (rb_3.isChecked()) {
			type = "3";
			changend = 3;
			changestart = 3;
			yhjlist();
		}
		// Paints the underline directly, without animation, because changestart equals changend at
		// this point.
		switch (changestart) {
			case 1:
				view1.setBackgroundColor(getResources().getColor(R.color.maincolor));
				view2.setBackgroundColor(getResources().getColor(R.color.nothing));
				view3.setBackgroundColor(getResources().getColor(R.color.nothing));
				break;
			case 2:
				view1.setBackgroundColor(getResources().getColor(R.color.nothing));
				view2.setBackgroundColor(getResources().getColor(R.color.maincolor));
				view3.setBackgroundColor(getResources().getColor(R.color.nothing));
				break;
			case 3:
				view1.setBackgroundColor(getResources().getColor(R.color.nothing));
				view2.setBackgroundColor(getResources().getColor(R.color.nothing));
				view3.setBackgroundColor(getResources().getColor(R.color.maincolor));
				break;
		}
	}

	/**
	 * Tab switching is driven by clicks through onClick, not by RadioGroup check changes.
	 */
	void listners() {
		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Unlike init, changestart is left untouched so startAnimotion can measure the distance
		// from the old tab; going from rb_1 to rb_3 gives a difference of 2.
		switch (v.getId()) {

			case R.id.rb_1:

				type = "1";
				changend = 1;
				yhjlist();
				startAnimotion();
				break;
			case R.id.rb_2:
				type = "2";
				changend = 2;
				yhjlist();
				startAnimotion();
				break;
			case R.id.rb_3:
				type = "3";
				changend = 3;
				yhjlist();
				startAnimotion();
				break;
		}
	}

	/**
	 * Example: changestart 3 and changend 1 on a 1080 px wide screen give a width of 360, so the
	 * line animates from 0 to -720 on view3. Clicking the tab that is already selected gives a
	 * difference of 0 and does nothing.
	 */
	void startAnimotion() {
		difference = changend - changestart;
		if (difference != 0) {
			int width = MyWindowUtil.getWidth(getActivity()) / 3;
			startview = null;
			endview = null;
			switch (changestart) {
				case 1:
					startview = view1;
					break;

				case 2:
					startview = view2;

					break;
				case 3:
					startview = view3;

					break;
			}
			switch (changend) {
				case 1:
					endview = view1;

					break;

				case 2:
					endview = view2;

					break;
				case 3:
					endview = view3;

					break;
			}
			// Updated before the animation starts so the next click measures from the new tab;
			// startview and endview keep the old and new views for handler2.
			changestart = changend;
			LineAnimation lineAnimation = new LineAnimation(getActivity(), 0,
					difference * width, startview);
			lineAnimation.Change();
			// Block the tabs while the underline animation runs
			// Tabs are disabled for 200 ms so a second click cannot start an overlapping
			// animation; handler2 re-enables them on the main thread.
			rb_1.setClickable(false);
			rb_2.setClickable(false);
			rb_3.setClickable(false);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(200);

						handler2.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}).start();

		}

	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. It re-enables the tabs and
	 * completes the move by clearing startview's colour and painting endview's.
	 */
	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			try {

				rb_1.setClickable(true);
				rb_2.setClickable(true);
				rb_3.setClickable(true);
				startview.setBackgroundColor(getResources().getColor(R.color.nothing));
				endview.setBackgroundColor(getResources().getColor(R.color.maincolor));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Requires a stored user id that is not null, empty or "0"; otherwise it shows a toast and
	 * switches to the Tab4 tab. With an id and a network connection it shows LoadDialog and posts
	 * m_id and type, and both callbacks stop the dialog.
	 */
	void yhjlist() {
		String mid = LocalDateManager.getUserID(getActivity());
		if (mid != null && !mid.equals("") && !mid.equals("0")) {
			if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
				Mytoast.show(getActivity(), "无网络连接");
			} else {
				String m_id;
				m_id = LocalDateManager.getUserID(getActivity());
				LoadDialog.start(getActivity());
				OkHttpClientManager
						.postAsyn(
								"http://carwash.example:8080/xc/api/mobileTicketList.shtml",
								new OkHttpClientManager.ResultCallback<String>() {

									@Override
									public void onError(Request request, Exception e) {
										LoadDialog.stop();
										L.e(e.toString());
										Mytoast.show(getActivity(), "网络不给力");
									}

									@Override
									public void onResponse(String response) {
										// list is replaced at the start of every response, so the
										// -1 case also shows zero rows.
										list = new ArrayList<>();
										Map<String, Object> map = new HashMap<>();
										LoadDialog.stop();
										L.i(response.toString());
										ResultManager rm;
										rm = new ResultManager(response);
										// Flags -1 and 0 show the emptied list through a new
										// adapter; 1 reads the rows from the "list" field of data.
										switch (rm.getFlag()) {
											case -1:
												Mytoast.show(getActivity(), "网络不给力");
												lv_order.setAdapter(new MyYHQList());
												break;
											case 0:

												Mytoast.show(getActivity(), "暂无记录");
												list = new ArrayList<>();
												lv_order.setAdapter(new MyYHQList());
												break;

											case 1:
												// Gson parses data as a generic map, so "list"
												// arrives as a List of Maps, and JSON numbers inside
												// those maps become Double values.
												Gson gson = new Gson();
												map = gson
														.fromJson(
																rm.getData(),
																new TypeToken<Map<String, Object>>() {
																}.getType());
												list = (List<Map<String, Object>>) map.get("list");
												lv_order.setAdapter(new MyYHQList());

												break;
										}

									}
								}, new OkHttpClientManager.Param("m_id", m_id),
								new OkHttpClientManager.Param("type", type)

						);
			}
		} else {
			Mytoast.show(getActivity(), "请先登入");
			MainTabActivity.toFragement(MainTabActivity.Tab4);
		}
	}

	/**
	 * Reads the fragment's list and type fields directly rather than keeping its own copy, which
	 * is why each response installs a new instance; getItem and getItemId return fixed
	 * placeholders.
	 */
	class MyYHQList extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses the Holder stored in the tag when a row is recycled. The image is sized to the
		 * full screen width at a 40:9 ratio, so a 1080 px screen gives a height of 243 px.
		 */
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			Holder mHolder;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.item_youhui, null);
				mHolder = new Holder();
				mHolder.im_y = (ImageView) view.findViewById(R.id.im_y);
				mHolder.tv_1 = (TextView) view.findViewById(R.id.tv_1);
				mHolder.tv_2 = (TextView) view.findViewById(R.id.tv_2);
				mHolder.tv_3 = (TextView) view.findViewById(R.id.tv_3);
				mHolder.textView2 = (TextView) view.findViewById(R.id.textView2);
				view.setTag(mHolder);
			} else {
				mHolder = (Holder) view.getTag();
			}
			int w = MyWindowUtil.getWidth(getActivity());
			ViewGroup.LayoutParams p1 = mHolder.im_y.getLayoutParams();
			p1.width = w;
			p1.height = w * 9 / 40;
			mHolder.im_y.setLayoutParams(p1);
			if (type == "1") {
				mHolder.im_y.setImageResource(R.drawable.notticket);
			} else if (type == "2") {
				mHolder.im_y.setImageResource(R.drawable.doneticket);
			} else if (type == "3") {
				mHolder.im_y.setImageResource(R.drawable.timeticket);
			}

			Map<String, Object> map = new HashMap<>();

			map = list.get(position);
			// Reads t_scope, t_time1_str and t_time2_str from the row map as text for the scope
			// and validity lines.
			mHolder.tv_1.setText("· 适用范围: " + map.get("t_scope").toString());

			String t1 = map.get("t_time1_str").toString();
			String t2 = map.get("t_time2_str").toString();
			mHolder.tv_3.setText("· 有效期：" + t1 + " 至 " + t2);

			// String concatenation turns the value into text without calling toString; because
			// Gson parsed it as a Double, a JSON t_money of 10 shows as "¥ 10.0".
			String money = "" + map.get("t_money");

			mHolder.textView2.setText("¥ " + money);

			return view;
		}

		/**
		 * Caches the row's subviews so recycled rows skip findViewById.
		 */
		class Holder {
			private ImageView im_y;
			private TextView tv_1;
			private TextView tv_2;
			private TextView tv_3;
			public TextView textView2;
		}
	}
}
