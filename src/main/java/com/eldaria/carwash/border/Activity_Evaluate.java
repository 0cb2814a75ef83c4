/*
 * Shows one wash order's details and lets the member rate the washer, tick preset remarks and
 * attach up to three photos, then posts the evaluation. onCreate binds the views and calls
 * getOrderInfo, whose response fills the order fields and stores w_id for the later submission.
 * Tapping an image slot records the slot in type and opens a photo popup. The picker's result
 * returns through onActivityResult, which routes it by type to one of three handlers that show the
 * image and store its path. suboder gathers the rating, checkboxes and stored paths and sends them
 * with w_id in one upload request, closing the screen on success.
 */
package com.eldaria.carwash.border;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwash.R;
import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.ImageLoaderManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.views.LoadDialog;
import com.eldaria.utils.views.Photoget;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class Activity_Evaluate extends Activity implements OnClickListener{
	
	private LinearLayout ll_title;
	private ImageView im_back;
	private ImageView imageView1;
	private TextView tv_name;
	private TextView tv_year;
	private TextView tv_code;
	private TextView tv_time;
	private TextView tv_type;
	private TextView tv_address;
	private RatingBar rb;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private TextView tv_save;
	private List<Map<String, Object>> list;
	/**
	 * Washer id taken from the order-info response and sent with the evaluation; it is still null
	 * if save is pressed before that response has been handled.
	 */
	private String  w_id;
	/**
	 * Rating sent as "1" to "5", or null when the bar holds no whole star count from 1 to 5.
	 */
	private String e_level;
	private String content1 = "";
	private String content2 = "";
	private String content3 = "";
	private String e_content;
	/**
	 * Local paths of the photos for slots one to three, filled by the three handlers. An empty
	 * string means the slot has no photo. Slots fill in order because slot two opens only after
	 * path1 is set, and slot three only after path2.
	 */
	private  String path1 = "";
	private  String path2 = "";
	private  String path3 = "";
	private  DisplayImageOptions options;
	private  ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Slot ("1", "2" or "3") whose popup was opened last; onActivityResult reads it to choose the
	 * handler that receives the picked image.
	 */
	private String type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_washerevaluate);
		getActionBar().hide();
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		// Pads the title bar by the height MyWindowUtil.getTop reports, so its content starts
		// below that offset.
		int top = MyWindowUtil.getTop(this);
		ll_title.setPadding(0, top, 0, 0);
		
		findViews();
		init();
		listeners();
		// Display options for the washer photo loaded in getOrderInfo, with noimage1 as the
		// fallback image.
		options = ImageLoaderManager.setImageLoder(imageLoader, this,R.drawable.noimage1);
	}
	void findViews() {
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		im_back = (ImageView) findViewById(R.id.im_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_year = (TextView) findViewById(R.id.tv_year);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_save = (TextView) findViewById(R.id.tv_save);
		rb = (RatingBar) findViewById(R.id.rB);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
	}

	void init() {
		getOrderInfo();
	}

	void listeners() {
		im_back.setOnClickListener(this);
		rb.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The back icon closes the screen, the save text submits, and each image view opens the
		// photo popup for its own slot.
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;
		case R.id.tv_save:
			suboder();
			break;
		case R.id.image1:
			// Set before the popup opens, because the camera or gallery result comes back later
			// through onActivityResult with no other hint of the slot.
			type = "1";
			final PopupWindow popWindow1 = new PopupWindow(this);
			View popView1 = getLayoutInflater().inflate(R.layout.my_pop, null);
			Button  btn_tack_photo = (Button) popView1.findViewById(R.id.btn_tack_photos);
			Button  btn_select_photo= (Button) popView1.findViewById(R.id.btn_select_photos);
			Button  btn_cancle= (Button) popView1.findViewById(R.id.btn_cancle2);
			/* 监听popWindow里面的视图事件 */
			btn_tack_photo.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Starts the capture; its result arrives in onActivityResult, and the popup is
					// dismissed straight away.
					Photoget.takephoto(Activity_Evaluate.this);
					popWindow1.dismiss();
				}
			});
			btn_select_photo.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Photoget.getphoto(Activity_Evaluate.this);
					popWindow1.dismiss();
				}
			});
			btn_cancle.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					popWindow1.dismiss();
				}
			});
			popWindow1.setWidth(LayoutParams.MATCH_PARENT);
			popWindow1.setHeight(LayoutParams.MATCH_PARENT);	
			popWindow1.setContentView(popView1);
			popWindow1.setFocusable(true);
			popWindow1.setOutsideTouchable(true);
			popWindow1.setAnimationStyle(-1);
			// Full-screen popup over a half-transparent black background, anchored to the bottom
			// of the window.
			popWindow1.setBackgroundDrawable(new ColorDrawable(0x88000000));
			popWindow1.showAtLocation(image1, Gravity.BOTTOM, 0, 0);
			
			break;
		case R.id.image2:
			// Slot two opens only once slot one holds a photo, which keeps the photos contiguous
			// for the file list built in suboder.
			if (path1!="") {
			type = "2";
			final PopupWindow popWindow2 = new PopupWindow(this);
			View popView2 = getLayoutInflater().inflate(R.layout.my_pop, null);
			Button  btn_tack_photo2 = (Button) popView2.findViewById(R.id.btn_tack_photos);
			Button  btn_select_photo2= (Button) popView2.findViewById(R.id.btn_select_photos);
			Button  btn_cancle2= (Button) popView2.findViewById(R.id.btn_cancle2);
			/* 监听popWindow里面的视图事件 */
			btn_tack_photo2.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {

					Photoget.takephoto(Activity_Evaluate.this);
					popWindow2.dismiss();
				}
			});
			btn_select_photo2.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Photoget.getphoto(Activity_Evaluate.this);
					popWindow2.dismiss();
				}
			});
			btn_cancle2.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					popWindow2.dismiss();
				}
			});
			popWindow2.setWidth(LayoutParams.MATCH_PARENT);
			popWindow2.setHeight(LayoutParams.MATCH_PARENT);	
			popWindow2.setContentView(popView2);
			popWindow2.setFocusable(true);
			popWindow2.setOutsideTouchable(true);
			popWindow2.setAnimationStyle(-1);
			popWindow2.setBackgroundDrawable(new ColorDrawable(0x88000000));
			popWindow2.showAtLocation(image2, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.image3:
			// Slot three likewise waits for a photo in slot two.
			if (path2!="") {
			type = "3";
			final PopupWindow popWindow3 = new PopupWindow(this);
			View popView3 = getLayoutInflater().inflate(R.layout.my_pop, null);
			Button  btn_tack_photo3 = (Button) popView3.findViewById(R.id.btn_tack_photos);
			Button  btn_select_photo3= (Button) popView3.findViewById(R.id.btn_select_photos);
			Button  btn_cancle3= (Button) popView3.findViewById(R.id.btn_cancle2);
			/* 监听popWindow里面的视图事件 */
			btn_tack_photo3.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {

					Photoget.takephoto(Activity_Evaluate.this);
					popWindow3.dismiss();
				}
			});
			btn_select_photo3.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Photoget.getphoto(Activity_Evaluate.this);
					popWindow3.dismiss();
				
				}
			});
			btn_cancle3.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					popWindow3.dismiss();
				}
			});
			popWindow3.setWidth(LayoutParams.MATCH_PARENT);
			popWindow3.setHeight(LayoutParams.MATCH_PARENT);	
			popWindow3.setContentView(popView3);
			popWindow3.setFocusable(true);
			popWindow3.setOutsideTouchable(true);
			popWindow3.setAnimationStyle(-1);
			popWindow3.setBackgroundDrawable(new ColorDrawable(0x88000000));
			popWindow3.showAtLocation(image3, Gravity.BOTTOM, 0, 0);
			}
			break;
		}

	}
		//拍照的处理结果
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Each slot has its own handler and index, so a result lands in the image view and
			// path field of the slot that was tapped.
			if(type=="1"){
				Photoget.toPhotoZoom(requestCode,data,this,handler,1);
			}else if(type=="2"){
				Photoget.toPhotoZoom(requestCode,data,this,handler1,2);
			}else if(type=="3"){
				Photoget.toPhotoZoom(requestCode,data,this,handler2,3);
			}
			
		}
	
		//裁剪完成的处理结果，图片的路径
	public  Handler handler = new Handler(){
			// Handles the finished image for slot one. Only what == 0 carries a "path" entry; any
			// other message is ignored.
			public void handleMessage(Message msg) {
				if(msg.what==0){
					String s = msg.getData().getString("path");
					File file = new File(s);
					imageLoader.displayImage("file://" + file.getAbsolutePath(),
							image1);
					 // Storing path1 unlocks slot two and puts this file in the upload.
					 path1= s;
				}
			};
			
		};
		//裁剪完成的处理结果，图片的路径
		public  Handler handler1 = new Handler(){
				// Same as handler, but fills image2 and path2, which unlocks slot three.
				public void handleMessage(Message msg) {
					if(msg.what==0){
						String s = msg.getData().getString("path");
						File file = new File(s);
						imageLoader.displayImage("file://" + file.getAbsolutePath(),
								image2);
						 path2= s;
					}
				};
				
			};
			//裁剪完成的处理结果，图片的路径
			public  Handler handler2 = new Handler(){
					// Same as handler, but fills image3 and path3.
					public void handleMessage(Message msg) {
						if(msg.what==0){
							String s = msg.getData().getString("path");
							File file = new File(s);
							imageLoader.displayImage("file://" + file.getAbsolutePath(),
									image3);
							 path3= s;
						}
					};
					
				};
	void getOrderInfo() { 
		// Without a network it only shows a toast and sends nothing, so the order fields stay
		// empty.
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Mytoast.show(this, "无网络连接");
		} else {
			// The order id arrives as the "o_id" intent extra; suboder reads the same extra.
			String o_id = getIntent().getStringExtra("o_id");
			// The loading dialog is stopped in both callbacks below.
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn(
					"http://server.example:8080/xc/api/mobileMemberOrderInfo.shtml", new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());				
							Mytoast.show(Activity_Evaluate.this, "网络不给力");
						}

						@Override
						public void onResponse(String response) {
							
							LoadDialog.stop();
							L.i(response.toString());
							ResultManager manager = new ResultManager(response);
							
							// Flag -1 and 0 only show a toast, 1 fills the screen, and any other
							// value does nothing.
							switch (manager.getFlag()) {
							case -1:
								Mytoast.show(Activity_Evaluate.this,"网络不给力");
								break;
							case 0:
								Mytoast.show(Activity_Evaluate.this,"暂无记录");
								break;
							case 1:
								Gson gson=new Gson();
								Map<String, Object> map=gson.fromJson(manager.getData(), new TypeToken<Map<String, Object>>(){}.getType());
								// The order fields sit in a nested object under the "map" key of
								// the data.
								Map<String, Object> map2  = (Map<String, Object>) map.get("map");
								// Gson reads JSON numbers in an untyped map as Double, so the id
								// is cast to double and then to int: 12.0 becomes "12" rather than
								// "12.0".
								double w_id_f = (double) map2.get("w_id");
								int w_id_i = (int) w_id_f;
								w_id = w_id_i + "";
								String o_code = map2.get("o_code") + "";
								tv_code.setText("订单编号:"+o_code);
								String time = map2.get("o_time_str") + "";
								tv_time.setText("订单时间:"+time);
								String t_name = map2.get("t_name") + "";
								tv_type.setText("洗车方式:"+t_name);
								String o_address = map2.get("o_address") + "";
								tv_address.setText("洗车地址:"+o_address);
								String w_name = map2.get("w_name") + "";
								tv_name.setText(w_name);
								// The service years go through the same Double-to-int step: 5.0
								// shows as "5" plus the year suffix.
								double year_f = (double) map2.get("w_year");
								int year_i = (int) year_f;
								String w_year = year_i + "";
								tv_year.setText(w_year+"年");
								String m_photo = map2.get("w_photo") + "";
								// Backslashes in the stored photo path become forward slashes
								// before the path is appended to the server base: "a\b.jpg"
								// becomes "a/b.jpg".
								m_photo = m_photo.replace("\\", "/");
								String path = "http://server.example:8080/xc/" + m_photo;
								imageLoader.displayImage(path, imageView1, options);
								break;
							}
						}

					}, new OkHttpClientManager.Param("o_id",o_id));
		}
	}
	/**
	 * Collects the form and posts the evaluation, using w_id from getOrderInfo and the member id
	 * from LocalDateManager.
	 */
	void suboder() {
		if (!NetWorkStatus.isNetworkAvailable(this)) {
			Mytoast.show(this, "无网络连接");
		} else {
			String o_id = getIntent().getStringExtra("o_id");
			String m_id = LocalDateManager.getUserID(this);
			// e_level取值为1,2,3,4,5
			if (rb.getRating() == 1) {
				e_level = "1";
			} else if (rb.getRating() == 2) {
				e_level = "2";
			}else if (rb.getRating() == 3) {
				e_level = "3";
			}else if (rb.getRating() == 4) {
				e_level = "4";
			}else if (rb.getRating() == 5) {
				e_level = "5";
			}else {
				e_level = null;
			}

			// 是否checkBox1选中
			if (checkBox1.isChecked()) {
				content1 = checkBox1.getText().toString();
			} else {
				content1 = "";
			}
			// 是否checkBox2选中
			if (checkBox2.isChecked()) {
				content2 = checkBox2.getText().toString();
			} else {
				content2 = "";
			}
			// 是否checkBox3选中
			if (checkBox3.isChecked()) {
				content3 = checkBox3.getText().toString();
			} else {
				content3 = "";
			}
			// The three parts are always joined with two commas: with only boxes two and three
			// ticked the result is ",<label2>,<label3>", and with none ticked it is ",,".
			e_content = content1 + "," + content2 + "," + content3;
			LoadDialog.start(this);
			File file1 = new File(path1);
			File file2 = new File(path2);
			File file3 = new File(path3);
			File[] files;
			String[] fileKeys;
			// Because slots fill in order, the first empty path decides how many files go up: no
			// path1 sends none, path1 alone sends e_pic1, and so on up to e_pic1 to e_pic3.
			if (path1=="") {
				files = new File[]{};
				fileKeys = new String[] {};
			}else if (path2=="") {
				files = new File[]{file1};
				fileKeys = new String[] {"e_pic1"};
			}else if (path3=="") {
				files = new File[]{file1,file2};
				fileKeys = new String[] {"e_pic1","e_pic2"};
			}else {
				files = new File[]{file1,file2,file3};
				fileKeys = new String[] {"e_pic1","e_pic2","e_pic3"};
			}
			// _postAsyn can throw IOException before any callback runs; the catch below only
			// prints it.
			OkHttpClientManager okHttpClientManager=OkHttpClientManager.getInstance();
			try {
				okHttpClientManager._postAsyn("http://server.example:8080/xc/api/evaluationCreate.shtml", new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						LoadDialog.stop();
						L.e(e.toString());				
						Mytoast.show(Activity_Evaluate.this, "网络不给力");
					}

					@Override
					public void onResponse(String response) {
						LoadDialog.stop();
						L.i(response.toString());
						ResultManager manager = new ResultManager(response);
						
						// Flag -1 and 0 only show a toast and keep the form open for another try.
						switch (manager.getFlag()) {
						case -1:
							Mytoast.show(Activity_Evaluate.this,"网络不给力");
							break;
						case 0:
							Mytoast.show(Activity_Evaluate.this,"评价失败");
							break;
						case 1:
							Mytoast.show(Activity_Evaluate.this,"评价成功");
							// On success the screen closes and returns to the one that opened it.
							finish();
							break;
						}
					}

				}, files, fileKeys, new OkHttpClientManager.Param("w_id",w_id),new OkHttpClientManager.Param("m_id",m_id),new OkHttpClientManager.Param("e_level",e_level),new OkHttpClientManager.Param("e_content",e_content),new OkHttpClientManager.Param("o_id",o_id));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Reports a fixed 20 rows; getItem returns null and every id is 0.
	 */
	class MyAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Holder holder;
			// A new item_pinglun row is inflated only when there is no recycled view, and its
			// Holder is stored as the tag so later calls can fetch it with getTag.
			if(v==null){
				v = getLayoutInflater().inflate(R.layout.item_pinglun, parent,false);
				holder = new Holder();
				v.setTag(holder);
			}else {
				holder = (Holder) v.getTag();
			}
			return v;
		}
		class Holder{
		}
	}
}
