/*
 * Shows the signed-in member's car-wash orders in a list filtered by four radio tabs, each tab
 * sending its own server "type" value ("0", "1", "2" or "-1"). init() reads whichever tab is
 * checked, fetches through orderlist() and paints the matching indicator bar at once. A tap goes
 * through onClick instead, which slides the indicator with LineAnimation and lets handler2 finish
 * the color swap 200 ms later. Each response replaces the shared field list, which MyAdapter
 * renders with per-tab buttons that open pay, evaluate or detail screens or call cancleorder() or
 * sureorder(), both of which reload the list on success.
 */
package com.eldaria.carwash;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.eldaria.carwash.border.Activity_Evaluate;
import com.eldaria.carwash.border.Activity_OrderInfo;
import com.eldaria.carwash.border.Activity_OrderPay;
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

public class FragmentPage2 extends Fragment implements View.OnClickListener {
	private RadioGroup rg_1;
	private RadioButton rb_1;
	private RadioButton rb_2;
	private RadioButton rb_3;
	private RadioButton rb_4;
	private ListView lv_order;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View startview;
	private View endview;
	private int orderflag;
	private LinearLayout ll_title;
	/**
	 * Rows from the latest response. MyAdapter and the item click listener both index into it by
	 * position, so it is replaced before each new adapter is set. It comes from Gson's untyped
	 * parse, so numeric fields arrive as Double.
	 */
	private List<Map<String, Object>> list;
	/**
	 * changestart is the tab (1 to 4) whose indicator is currently lit and changend is the tab
	 * being moved to. startAnimotion slides by their difference in tab widths, then copies
	 * changend into changestart.
	 */
	private int changestart = 1;
	private int changend = 1;
	/**
	 * Signed tab distance: a move from tab 1 to tab 3 gives 2, and from tab 4 to tab 2 gives -2.
	 */
	private int difference;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// bitmap
	private List<Bitmap> bitmapList;
	/**
	 * Server "type" parameter for the current tab, read by orderlist() when it builds the request.
	 */
	private String typed;
	private String order_id;
	//t_name
	private String t_name1;
	private SwipeRefreshLayout mSwipeLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates here; view lookups wait for onViewCreated, when the hierarchy exists.
		return inflater.inflate(R.layout.fragment2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		// Pushes the title content down by the offset MyWindowUtil.getTop returns for this
		// activity.
		int top = MyWindowUtil.getTop(getActivity());
		ll_title.setPadding(0, top, 0, 0);
		/*
		 * 初始化
		 */
		findviews(view);
		// Must run after findviews, because it attaches listeners to the radio buttons and the
		// list view that findviews assigns.
		listners();
	}

	void findviews(View view) {
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		rg_1 = (RadioGroup) view.findViewById(R.id.rg_1);
		rb_1 = (RadioButton) view.findViewById(R.id.rb_1);
		rb_2 = (RadioButton) view.findViewById(R.id.rb_2);
		rb_3 = (RadioButton) view.findViewById(R.id.rb_3);
		rb_4 = (RadioButton) view.findViewById(R.id.rb_4);
		lv_order = (ListView) view.findViewById(R.id.lv_order);
		view1 = view.findViewById(R.id.view1);
		view2 = view.findViewById(R.id.view2);
		view3 = view.findViewById(R.id.view3);
		view4 = view.findViewById(R.id.view4);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onResume() {
		if (orderflag == 3) {
			rb_3.isChecked();
		}
		// Reloads on every resume, including a return from the pay, evaluate or detail screens
		// launched below, so the list reflects their results.
		init();
		super.onResume();
		// Refreshing waits 1000 ms, then reloads only while the fragment is still attached, since
		// init needs getActivity and getResources; the spinner is stopped either way.
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		        new Handler().postDelayed(new Runnable() {
		            @Override public void run() {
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
		// A pull of 400 pixels is needed before a refresh fires.
		mSwipeLayout.setDistanceToTriggerSync(400);
		mSwipeLayout.setProgressBackgroundColor(R.color.bg_gray);
		mSwipeLayout.setSize(SwipeRefreshLayout.DEFAULT);
	}

	/**
	 * Uses the first checked tab in order 1 to 4 and sets both changestart and changend to it, so
	 * no slide is pending and the indicator is repainted directly. If no tab is checked, nothing
	 * is fetched and the switch repaints from the previous changestart.
	 */
	void init() {
		if (rb_1.isChecked() == true) {
			typed = "0";
			changend = 1;
			changestart = 1;
			orderlist();
		} else if (rb_2.isChecked() == true) {
			typed = "1";
			changend = 2;
			changestart = 2;
			orderlist();
		} else if (rb_3.isChecked() == true) {
			typed = "2";
			changend = 3;
			changestart = 3;
			orderlist();
		} else if (rb_4.isChecked() == true) {
			typed = "-1";
			changend = 4;
			changestart = 4;
			orderlist();
		}
		// Lights only the current tab's bar with maincolor and clears the other three.
		switch (changestart) {
		case 1:
			view1.setBackgroundColor(getResources().getColor(R.color.maincolor));
			view2.setBackgroundColor(getResources().getColor(R.color.nothing));
			view3.setBackgroundColor(getResources().getColor(R.color.nothing));
			view4.setBackgroundColor(getResources().getColor(R.color.nothing));
			break;
		case 2:
			view1.setBackgroundColor(getResources().getColor(R.color.nothing));
			view2.setBackgroundColor(getResources().getColor(R.color.maincolor));
			view3.setBackgroundColor(getResources().getColor(R.color.nothing));
			view4.setBackgroundColor(getResources().getColor(R.color.nothing));
			break;
		case 3:
			view1.setBackgroundColor(getResources().getColor(R.color.nothing));
			view2.setBackgroundColor(getResources().getColor(R.color.nothing));
			view3.setBackgroundColor(getResources().getColor(R.color.maincolor));
			view4.setBackgroundColor(getResources().getColor(R.color.nothing));
			break;
		case 4:
			view1.setBackgroundColor(getResources().getColor(R.color.nothing));
			view2.setBackgroundColor(getResources().getColor(R.color.nothing));
			view3.setBackgroundColor(getResources().getColor(R.color.nothing));
			view4.setBackgroundColor(getResources().getColor(R.color.maincolor));
			break;
		}
	}

	void listners() {
		rb_1.setOnClickListener(this);
		rb_2.setOnClickListener(this);
		rb_3.setOnClickListener(this);
		rb_4.setOnClickListener(this);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取o_id
				double oid = (Double) list.get(position)
						.get("o_id");
				// Gson yields o_id as a Double such as 57.0; the int cast makes the extra "57"
				// instead of "57.0".
				int o =(int)oid;
				String o_id=o+"";
				
				
				Intent intent = new Intent();
				intent.putExtra("o_id", o_id);
				intent.setClass(getActivity(), Activity_OrderInfo.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Unlike init, a tap sets only changend and leaves changestart on the old tab, so
		// startAnimotion can measure the slide. The fetch starts before the animation.
		switch (v.getId()) {
		case R.id.rb_1:
			typed = "0";
			changend = 1;
			orderlist();
			startAnimotion();
			break;
		case R.id.rb_2:
			typed = "1";
			changend = 2;
			orderlist();
			startAnimotion();
			break;
		case R.id.rb_3:
			typed = "2";
			changend = 3;
			orderlist();
			startAnimotion();
			break;
		case R.id.rb_4:
			typed = "-1";
			changend = 4;
			orderlist();
			startAnimotion();
			break;
		}
	}

	// 启动动画
	void startAnimotion() {
		// Re-tapping the current tab gives 0, which skips both the animation and the indicator
		// swap.
		difference = changend - changestart;
		if (difference != 0) {
			// One tab step is a third of the window width; at 1080 px wide, a move from tab 2 to
			// tab 4 gives 2 × 360 = 720 px.
			int MeasuredWidth = MyWindowUtil.getWidth(getActivity()) / 3;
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
			case 4:
				startview = view4;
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
			case 4:
				endview = view4;
				break;
			}
			// Updated before the animation starts, so the next tap measures from the new tab.
			changestart = changend;
			// 播放动画
			LineAnimation animation = new LineAnimation(getActivity(), 0,
					difference * MeasuredWidth, startview);
			// LineAnimation gets a start offset of 0 and an end offset of difference × step,
			// applied to the old tab's indicator view.
			animation.Change();
			//设置按钮不可按
			rb_1.setClickable(false);
			rb_2.setClickable(false);
			rb_3.setClickable(false);
			rb_4.setClickable(false);
			// The background thread only sleeps 200 ms and then posts to handler2. handler2 is
			// created with the fragment on the main thread, so the view changes run there.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
						// 通知恢复按钮并切换指示线颜色
						handler2.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Re-enables the tabs, then clears the old bar and lights the new one, relying on the
	 * startview and endview stored by the last startAnimotion.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				//设置按钮可按
				rb_1.setClickable(true);
				rb_2.setClickable(true);
				rb_3.setClickable(true);
				rb_4.setClickable(true);
				startview
						.setBackgroundColor(getResources().getColor(
								R.color.nothing));
				endview.setBackgroundColor(getResources().getColor(
						R.color.maincolor));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	};

	void orderlist(){
		String mid = LocalDateManager.getUserID(getActivity());
		// An empty or "0" user id counts as logged out; that case shows a toast and switches to
		// MainTabActivity.Tab4 instead of fetching.
		if (TextUtils.isEmpty(mid) || "0".equals(mid)) {//没有登入
			Mytoast.show(getActivity(), "请先登入");
			MainTabActivity.toFragement(MainTabActivity.Tab4);
		}else {//已经登入
			//判断网络
			if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
				Mytoast.show(getActivity(),"无网络连接");
			}else {
				String m_id=LocalDateManager.getUserID(getActivity());
				// Only the first page is ever requested, along with the member id and the current
				// typed.
				String page="1";
				LoadDialog.start(getActivity());
				OkHttpClientManager
				 .postAsyn(
						"http://api.carwash.example:8080/xc/api/mobileMemberOrderList.shtml",
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LoadDialog.stop();
								L.e(e.toString());
								Mytoast.show(getActivity(), "网络不给力");
							}
							@Override
							public void onResponse(String response) {
								// The list is cleared at the start of every response, so flag -1
								// sets an empty adapter. For any flag other than -1, 0 or 1, no
								// new adapter is set.
								list = new ArrayList<Map<String, Object>>();
								LoadDialog.stop();
								L.i(response.toString());
								ResultManager manager = new ResultManager(response );
								switch (manager.getFlag()) {
								case -1:
									Mytoast.show(getActivity(), "网络不给力");
									lv_order.setAdapter(new MyAdapter());
									break;
								case 0:
									Mytoast.show(getActivity(), "暂无记录");
									list = new ArrayList<Map<String, Object>>();
									lv_order.setAdapter(new MyAdapter());
									break;
								case 1:
									Gson gson = new Gson();
									// The data payload is parsed into a generic map, and its
									// "list" entry is cast to a list of row maps whose numbers are
									// Doubles.
									Map<String,Object> map = gson.fromJson(manager.getData(), new TypeToken<Map<String,Object>>(){}.getType());
									list = (List<Map<String, Object>>) map.get("list");
									lv_order.setAdapter(new MyAdapter());
									break;
								}
							}
						}, new OkHttpClientManager.Param("m_id", m_id), new OkHttpClientManager.Param("page", page),
						new OkHttpClientManager.Param("type", typed));
			}
		}
	}
	
	/**
	 * Posts only the order id; on flag 1 it reloads the current tab through orderlist, so the row
	 * leaves the list if the server moved it.
	 */
	void cancleorder(String mOrder_id) {
		//判断网络
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Mytoast.show(getActivity(),"无网络连接");
		}else {
			LoadDialog.start(getActivity());
			OkHttpClientManager
			 .postAsyn(
					"http://api.carwash.example:8080/xc/api/mobileCancelOrder.shtml",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(getActivity(), "网络不给力");
						}
						@Override
						public void onResponse(String response) {
							LoadDialog.stop();
							L.i(response.toString());
							ResultManager manager = new ResultManager(response );
							switch (manager.getFlag()) {
							case -1:
								Mytoast.show(getActivity(), "网络不给力");
								break;
							case 0:
								Mytoast.show(getActivity(), "暂无记录");
								break;
							case 1:
								Mytoast.show(getActivity(), "取消成功");
								orderlist();
								break;
							}
						}
					}, new OkHttpClientManager.Param("o_id", mOrder_id));
		}
	}
	
	/**
	 * On flag 1 it checks rb_3 and calls init, which makes tab 3 current, fetches type "2" and
	 * repaints the indicator with no slide.
	 */
	void sureorder(String mOrder_id) {
		//判断网络
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Mytoast.show(getActivity(),"无网络连接");
		}else {
			LoadDialog.start(getActivity());
			OkHttpClientManager
			 .postAsyn(
					"http://api.carwash.example:8080/xc/api/mobileFinishedOrder.shtml",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(getActivity(), "网络不给力");
						}
						@Override
						public void onResponse(String response) {
							LoadDialog.stop();
							L.i(response.toString());
							ResultManager manager = new ResultManager(response );
							switch (manager.getFlag()) {
							case -1:
								Mytoast.show(getActivity(), "网络不给力");
								break;
							case 0:
								Mytoast.show(getActivity(), "确认失败");
								break;
							case 1:
								Mytoast.show(getActivity(), "确认成功");
								rb_3.setChecked(true);
								init();
								break;
							}
						}
					}, new OkHttpClientManager.Param("o_id", mOrder_id));
		}
	}
	
	/**
	 * Builds rows directly from the outer list field; the item click listener reads list by
	 * position, not through getItem.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Count is read from list at call time, so list must not be null when an adapter is
			// attached.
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
			View view = convertView;
			Holder holder = null;
			// 第一渲染判断
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.item_order, parent, false);
				holder = new Holder();
				holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
				holder.bt1 = (ImageView) view.findViewById(R.id.bt1);
				holder.bt2 = (ImageView) view.findViewById(R.id.bt2);
				holder.textView1 = (TextView) view.findViewById(R.id.textView1);
				holder.textView2 = (TextView) view.findViewById(R.id.textView2);
				holder.textView3 = (TextView) view.findViewById(R.id.textView3);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			//通过position来值set
			Map<String, Object> map = new HashMap<String, Object>();
			map = list.get(position);
			// o_paystate, o_id and o_state are Gson Doubles cast to int, so 1.0 becomes 1.
			double paytype=(Double) map.get("o_paystate");
			final int paytypes=(int)paytype;
			t_name1 = (String) map.get("t_name");
			double orderid=(Double) map.get("o_id");
			int o=(int)orderid;
			final String mOrder_id=o+"";
			String w_name = (String) map.get("w_name");
			String time = (String) map.get("o_time_str");
			double o_state_f = (Double) map.get("o_state");
			final int o_state_i = (int)o_state_f;
			// A missing o_evaluation becomes "", and any other value becomes its string form; tab
			// 3 uses this to decide whether to offer evaluation.
			final String o_evaluation = map.get("o_evaluation") == null ? "" : ""+map.get("o_evaluation");
			
			holder.textView2.setText(time);
			//判断类型 显示不同样式
			holder.textView3.setText(w_name);
			//type1
			if (rb_1.isChecked()) {
				holder.tv_status.setText("等待中");
				//判断支付类型
				if (paytypes == 0) {
					holder.bt1.setImageResource(R.drawable.cancleorder);
					holder.bt1.setVisibility(View.VISIBLE);
					holder.bt2.setImageResource(R.drawable.soonpay);
					holder.bt2.setVisibility(View.VISIBLE);
				}else if (paytypes == 1) {
					//不显示按钮
					holder.bt1.setVisibility(view.GONE);
					holder.bt2.setVisibility(view.GONE);
				}
				holder.textView1.setText(t_name1);
				//设置字色
				holder.tv_status.setTextColor(getResources().getColor(R.color.maincolor));
				holder.bt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//获取o_id
						Intent intent = new Intent();
						intent.putExtra("o_id", mOrder_id);
						intent.setClass(getActivity(), Activity_OrderPay.class);
						startActivity(intent);
					}
				});
				holder.bt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The negative button runs cancleorder with this row's id; the positive
						// button only dismisses the dialog.
						AlertDialog dialog = new AlertDialog.Builder(
								getActivity())
								.setTitle("警告")
								.setMessage("是否确定取消")
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												cancleorder(mOrder_id);
											}
										})
								.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												
											}
										}).show();
					}
				});
			}
			//type2
			else if (rb_2.isChecked()) {
				holder.tv_status.setText("进行中");
				// o_state 1 hides both buttons; any other state shows only the confirm-done button
				// on bt1.
				if (o_state_i == 1) {
					holder.bt1.setVisibility(View.GONE);
					holder.bt2.setVisibility(View.GONE);
				}else {
					holder.bt1.setImageResource(R.drawable.checkdone);
					holder.bt1.setVisibility(View.VISIBLE);
					holder.bt2.setVisibility(View.GONE);
				}
				holder.textView1.setText(t_name1);
				
				holder.tv_status.setTextColor(Color.GREEN);
				holder.bt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The negative button runs sureorder with this row's id; the positive
						// button only dismisses.
						AlertDialog dialog = new AlertDialog.Builder(
								getActivity())
								.setTitle("警告")
								.setMessage("是否确认完成")
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												sureorder(mOrder_id);
											}
										})
								.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												
											}
										}).show();
					}
				});
			}
			//type3
			else if (rb_3.isChecked()) {
				holder.tv_status.setText("已完成");
				holder.bt2.setVisibility(View.GONE);
				holder.textView1.setText(t_name1);
				
				holder.tv_status.setTextColor(Color.CYAN);
				// The evaluation button is shown only while o_evaluation is empty; the listener is
				// attached either way.
				if (TextUtils.isEmpty(o_evaluation)) {
					holder.bt1.setImageResource(R.drawable.soonpinglun);
					holder.bt1.setVisibility(View.VISIBLE);
				}else {
					holder.bt1.setVisibility(View.GONE);
				}
				holder.bt1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent();
						intent2.putExtra("o_id", mOrder_id);
						intent2.setClass(getActivity(), Activity_Evaluate.class);
						startActivity(intent2);
					}
				});
			}
			//type4
			else if (rb_4.isChecked()) {
				// Cancelled orders get no action buttons, only text and a red status.
				holder.tv_status.setText("已取消");
				//不显示按钮
				holder.bt1.setVisibility(view.GONE);
				holder.bt2.setVisibility(view.GONE);
				holder.textView1.setText(t_name1);
				
				holder.tv_status.setTextColor(Color.RED);
			}
			
			return view;
		}
		/**
		 * Child views of one order row, cached in the row's tag so getView skips findViewById on
		 * reuse.
		 */
		class Holder{
			ImageView bt2;
			ImageView bt1;
			TextView tv_status;
			public TextView textView1;
			public TextView textView2;
			public TextView textView3;
		}
		
	}
}
