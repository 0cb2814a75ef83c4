/*
 * Shows the details of one car-wash order. onCreate pads the title bar below the status bar, binds
 * the views and hooks the back button. It then posts the "o_id" intent extra to the server without
 * blocking. The callback reads the response through ResultManager. When the flag is 1, it fills
 * the text views and picks images for the order state, the pay state and the rating. options is
 * only assigned at the end of onCreate, after init() has started the request, and the callback
 * uses it to load the washer photo.
 */
package com.eldaria.carwash.border;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwash.R;
import com.eldaria.utils.ImageLoaderManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LoadDialog;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单信息
 */
public class Activity_OrderInfo extends Activity implements View.OnClickListener{
	//控件
	private  LinearLayout ll_title;
	private	 ImageView im_back,state,imageView1,im_1;
	private	 TextView tv_name,tv_carcolor,
	tv_time,tv_type,tv_address,tv_money,tv_yhq,
	tv_carcode,tv_year,tv_cash,tv_paystatus,tv_code;
	//变量

	private List<Map<String, Object>> list;

	//图片加载相关
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options for the washer photo, built by ImageLoaderManager with noimage1 as the
	 * fallback drawable.
	 */
	private DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderinfo);
		getActionBar().hide();

		//得到状态栏的高度，设置相关控件距离页面顶端的距离
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// top is the status bar height, so padding the title container by it keeps the title
		// content from sitting under the status bar.
		int top = MyWindowUtil.getTop(Activity_OrderInfo.this);
		ll_title.setPadding(0, top, 0, 0);

		// findViews must come before init, because the response callback writes into these fields.
		// listeners also needs im_back to be bound already.
		findViews();
		init();
		listeners();
		//初始imageLoader

		options = ImageLoaderManager.setImageLoder(imageLoader, Activity_OrderInfo.this, R.drawable.noimage1);

	}
	void findViews(){
		im_back = (ImageView) findViewById(R.id.im_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_year = (TextView) findViewById(R.id.tv_year);
		im_1 = (ImageView) findViewById(R.id.im_1);
		state = (ImageView) findViewById(R.id.state);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		tv_carcode = (TextView) findViewById(R.id.tv_carcode);
		tv_carcolor = (TextView) findViewById(R.id.tv_carcolor);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		tv_paystatus = (TextView) findViewById(R.id.tv_paystatus);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_yhq = (TextView) findViewById(R.id.tv_yhq);
		tv_code = (TextView) findViewById(R.id.tv_code);
	}


	void init(){

		getorderinfo();
	}


	void listeners(){
		im_back.setOnClickListener(this);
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

	/**
	 * Reports a fixed 20 rows. Each row is inflated from item_pinglun and carries an empty Holder
	 * in its tag.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return 20;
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
			View view=convertView;
			Holder holder;
			// A recycled convertView already has its Holder tag, so only new rows are inflated.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_pinglun,parent,false);
				holder = new Holder();

				view.setTag(holder);
			} else 
				holder = (Holder) view.getTag();

			return view;
		}
		class Holder{

		}
	}

	void getorderinfo(){
		//判断网络状态
		if (!NetWorkStatus.isNetworkAvailable(Activity_OrderInfo.this)) {
			Mytoast.show(Activity_OrderInfo.this,"无网络连接");

		}else{
			// o_id is null if the extra is absent. It is sent as the only form parameter of the
			// request.
			String o_id=getIntent().getStringExtra("o_id");
			// The dialog stays up until onError or onResponse calls LoadDialog.stop().
			LoadDialog.start(this);
			//网络访问
			OkHttpClientManager.postAsyn("http://carwash.example:8080/xc/api/mobileMemberOrderInfo.shtml", 
					new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e) {
					LoadDialog.stop();
					L.e(e.toString());
					Mytoast.show(Activity_OrderInfo.this, "网络不给力");
				}
				@Override
				public void onResponse(String response) {
					Map<String, Object> map = new HashMap<String,Object>();
					Map<String, Object> map2 = new HashMap<String,Object>();
					// The dialog is stopped before the switch, so every flag, including unhandled
					// ones, closes it.
					LoadDialog.stop();
					L.i(response.toString());
					//实例数据解析类 赋值json字符串
					ResultManager manager=new ResultManager(response);
					// 选择操作
					switch (manager.getFlag()) {
					//网络不给力
					case -1:
						Mytoast.show(Activity_OrderInfo.this, "网络不给力");
						break;
						//flag 为0 数据为空	
					case 0:
						Mytoast.show(Activity_OrderInfo.this,"暂无记录");
						break;
						// flag 为1 数据不为空，数据解析
					case 1:
						String m_photo;
						// With an Object value type, Gson turns JSON numbers into Double. That is
						// why o_state, o_paystate, w_year and score are cast from double below.
						Gson gson = new Gson();
						//解析data的map
						map=gson.fromJson(manager.getData(),new TypeToken<Map<String,Object>>(){}.getType());
						//解析map中的map
						map2 = (Map<String, Object>) map.get("map");
						//解析头像
						m_photo = (String) map2.get("w_photo");
						// If w_photo is absent, no load is started and imageView1 keeps its
						// current image.
						if (m_photo != null) {
							// Backslashes become slashes before the server prefix is added. For
							// example, "img\a.jpg" becomes "img/a.jpg", so the path can form a
							// URL.
							m_photo=m_photo.replace("\\", "/");
							//加载头像
							m_photo = "http://carwash.example:8080/xc/"+m_photo;
							imageLoader.displayImage(m_photo, imageView1,options);
						}
						//车牌号
						tv_carcode.setText("车牌号: "+map2.get("o_carcode").toString());
						//订单编号
						tv_code.setText("订单编号: "+map2.get("o_code").toString());
						//姓名
						tv_name.setText(map2.get("w_name").toString());
						//时间
						tv_time.setText("订单时间: "+map2.get("o_time_str").toString());
						//洗车方式
						tv_type.setText("洗车方式: "+map2.get("t_name").toString());
						//洗车地址
						tv_address.setText("洗车地址: "+map2.get("o_address").toString());
						//洗车金额
						tv_money.setText("洗车金额: "+map2.get("o_price").toString()+"元");
						//优惠劵
						tv_yhq.setText("优惠劵: "+map2.get("o_ticket").toString()+"元");
						//车身颜色
						tv_carcolor.setText("车身颜色: "+map2.get("o_carcolor").toString());
						//实际支付金额
						tv_cash.setText("实际支付金额: "+map2.get("o_cash").toString()+"元");
						//订单状态
						double os = (double)map2.get("o_state");
						// The cast truncates, so 3.0 becomes 3. Both -1 and -2 pick the cancelled
						// image, 1 and 2 both pick the in-progress image, and any other value
						// leaves state unchanged.
						int ostate = (int) os;
						//o_state 交易状态（-1已取消 0待接单 1已接单 2已到达 3已完成）
						if(ostate==-1){
							state.setImageResource(R.drawable.cancled);
						}else if(ostate==-2){
							state.setImageResource(R.drawable.cancled);
						}else if(ostate==0){
							state.setImageResource(R.drawable.waiting);
						}else if(ostate==1){
							state.setImageResource(R.drawable.doing);
						}else if(ostate==2){
							state.setImageResource(R.drawable.doing);
						}else if(ostate==3){
							state.setImageResource(R.drawable.done);
						}
						//o_paystate 支付状态（0未付款 1已付款）
						double paystate = (double)map2.get("o_paystate");
						// Only 0 and 1 set a text; any other value leaves tv_paystatus as it was.
						int pays = (int) paystate;
						if(pays==0){
							tv_paystatus.setText("支付状态: 未支付");
						}else if(pays==1){
							tv_paystatus.setText("支付状态: 已支付");
						}
						//洗车年份
						double year_dol = (double)map2.get("w_year");
						// Any fraction is dropped, so 5.0 is shown as " 5年".
						int year_i = (int) year_dol;
						tv_year.setText(" "+year_i+"年");
						//评分
						double score = (double)map2.get("score");
						// These are exact double matches on half steps from 0.5 to 5. For example,
						// 4.5 selects star45, while 4.3 or 0 matches no branch and leaves im_1
						// unchanged.
						if(score==5){
							im_1.setImageResource(R.drawable.star5);
						}else if(score==4.5){
							im_1.setImageResource(R.drawable.star45);
						}else if(score==4){
							im_1.setImageResource(R.drawable.star4);
						}else if(score==3.5){
							im_1.setImageResource(R.drawable.star35);
						}else if(score==3){
							im_1.setImageResource(R.drawable.star3);
						}else if(score==2.5){
							im_1.setImageResource(R.drawable.star25);
						}else if(score==2){
							im_1.setImageResource(R.drawable.star2);
						}else if(score==1.5){
							im_1.setImageResource(R.drawable.star15);
						}else if(score==1){
							im_1.setImageResource(R.drawable.star1);
						}else if(score==0.5){
							im_1.setImageResource(R.drawable.star05);
						}
						break;
					// Flags other than -1, 0 and 1 give the user no feedback.
					default:
						break;
					}
				}
			},
			new OkHttpClientManager.Param("o_id",o_id)
					);
		}
	}
}
