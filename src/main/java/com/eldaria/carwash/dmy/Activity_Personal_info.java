/*
 * Shows and edits the signed-in member's profile: avatar, name, plate number, car colour, car
 * brand and contact phone. Each onResume re-reads the cached user info JSON into the text views
 * and requests the colour list that the colour picker later offers. Row clicks open dialogs or a
 * popup that only change the on-screen text views, and nothing is sent until save copies the views
 * into the m_ fields and editInfos posts them. A new avatar arrives through onActivityResult,
 * Photoget and the handler, which sets path so that the next save uploads the file as a multipart
 * part.
 */
package com.eldaria.carwash.dmy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwash.App;
import com.eldaria.carwash.R;
import com.eldaria.carwash.login.Activity_Login;
import com.eldaria.carwash.login.Activity_Update_Password;
import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.ImageLoaderManager;
import com.eldaria.utils.L;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.NetWorkStatus;
import com.eldaria.utils.OkHttpClientManager;
import com.eldaria.utils.OkHttpClientManager.Param;
import com.eldaria.utils.OkHttpClientManager.ResultCallback;
import com.eldaria.utils.ResultManager;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.StringUtil;
import com.eldaria.utils.views.LoadDialog;
import com.eldaria.utils.views.Photoget;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Personal_info extends Activity implements OnClickListener {
	private LinearLayout ll_1;
	private ImageView im_back, im_head;
	private LinearLayout ll_bg, ll_head, ll_name, ll_carcode,
			ll_carcolor, ll_carmodel, ll_conectphone, ll_update;
	private TextView tv_carcolor,tv_carcode, tv_carmodel, tv_Qname, tv_phone;
	private Button btn_exit;
	private TextView tv_save;
	/**
	 * Static reference to the latest created instance; the handler reads the icon path through it.
	 */
	public static Activity personal_info;
	/**
	 * Local file of a newly chosen avatar; while it is empty, editInfos posts without a file.
	 */
	private String path = "";
	/**
	 * Icon path captured from LocalDateManager in init and sent as w_photo_old on every save.
	 */
	private String w_photo_old = "";
	/**
	 * Form values that editInfos posts; init fills them from cached info, and the save click
	 * overwrites name, plate, colour and brand from the text views.
	 */
	private String m_name;
	private String m_carcolor;
	private String m_carcode;
	private String m_model;
	private String m_phone;
	private String m_id;
	/**
	 * Colour names offered by the picker; it stays empty until a getcolor response with flag 1
	 * replaces it, so the picker shows no items before then.
	 */
	private List<String> colorList = new ArrayList<String>();
	private String initStartDateTime = "1990年1月1日 "; // 初始化开始时间
	private AlertDialog.Builder builder;

	/**
	 * Built in onCreate with a placeholder drawable and used by init for the network avatar.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) this.getApplication();
		// Adds the screen to the application's activity list; onDestroy removes it, so both calls
		// must stay paired.
		app.activities.add(this);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_personal);
		ll_bg = (LinearLayout) this.findViewById(R.id.ll_bg);
		// Pads the background by the top value MyWindowUtil.getTop reports.
		int top = MyWindowUtil.getTop(this);
		ll_bg.setPadding(0, top, 0, 0);
		personal_info = this;
		// Views must be found before listeners attach, and options is built here before the first
		// onResume runs init and uses it.
		findViews();
		listners();
		options = ImageLoaderManager.setImageLoder(imageLoader,
				Activity_Personal_info.this, R.drawable.noimage1);
	}

	@Override
	protected void onResume() {
		// Runs each time the screen returns to the front, so cached info is reloaded and the
		// colour list is requested again every time.
		init();
		super.onResume();
	}

	void findViews() {
		ll_1 = (LinearLayout) this.findViewById(R.id.ll_1);
		im_back = (ImageView) this.findViewById(R.id.im_back);
		ll_head = (LinearLayout) this.findViewById(R.id.ll_head);
		im_head = (ImageView) this.findViewById(R.id.im_head);

		ll_name = (LinearLayout) this.findViewById(R.id.ll_name);
		tv_Qname = (TextView) this.findViewById(R.id.tv_Qname);
		ll_carcode = (LinearLayout) this.findViewById(R.id.ll_carcode);
		tv_carcode = (TextView) this.findViewById(R.id.tv_carcode);
		ll_carcolor = (LinearLayout) this.findViewById(R.id.ll_carcolor);
		tv_carcolor = (TextView) this.findViewById(R.id.tv_carcolor);

		ll_carmodel = (LinearLayout) this.findViewById(R.id.ll_carmodel);
		tv_carmodel = (TextView) this.findViewById(R.id.tv_carmodel);

		ll_conectphone = (LinearLayout) this.findViewById(R.id.ll_conectphone);
		ll_update = (LinearLayout) this.findViewById(R.id.ll_update);
		tv_phone = (TextView) this.findViewById(R.id.tv_phone);
		tv_save = (TextView) this.findViewById(R.id.tv_save);
		btn_exit = (Button) this.findViewById(R.id.btn_exit);
	}

	/**
	 * Requests colours, then parses the cached user info JSON. On a JsonSyntaxException map stays
	 * the empty HashMap, get returns null, and info becomes null, so the field block is skipped.
	 */
	void init() {
		getcolor();
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> info = new HashMap<String, Object>();
		String result = LocalDateManager.getUserInfo(Activity_Personal_info.this);
		Gson gsond = new Gson();
		try {
			map = gsond.fromJson(result,
					new TypeToken<Map<String, Object>>() {
					}.getType());
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		}
		// A null map or a ClassCastException lands here and leaves info as its initial empty map,
		// which the size check then skips.
		try {
			info = (Map<String, Object>) map.get("info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info != null && info.size() > 0) {
			String w = LocalDateManager.getIconPath(Activity_Personal_info.this);
			w_photo_old = w;
			String path = LocalDateManager.getIconNetPath(Activity_Personal_info.this);
			// This local path shadows the field; only a network path longer than one character is
			// loaded into the avatar.
			if (path != null && path.length() > 1) {
				imageLoader.displayImage(path, im_head, options);
			}
			m_name = (String) info.get("m_name");
			// "".endsWith(x) is true only for an empty x, so the text is set only for a non-empty
			// value; otherwise the view is cleared.
			if (m_name != null && !"".endsWith(m_name)) {
				tv_Qname.setText(m_name);
			} else {
				tv_Qname.setText("");
			}
			m_carcode = (String) info.get("m_carcode");
			if (m_carcode != null && !"".endsWith(m_carcode)) {
				tv_carcode.setText(m_carcode);
			} else {
				tv_carcode.setText("");
			}
			m_carcolor = (String) info.get("m_carcolor");
			if (m_carcolor != null && !"".endsWith(m_carcolor)) {
				tv_carcolor.setText(m_carcolor);
			} else {
				tv_carcolor.setText("");
			}
			m_model = (String) info.get("m_model");
			if (m_model != null && !"".endsWith(m_model)) {
				tv_carmodel.setText(m_model);
			} else {
				tv_carmodel.setText("");
			}
		}
		// ID and phone are set even when no cached info was found.
		m_id = LocalDateManager.getUserID(Activity_Personal_info.this);
		tv_phone.setText(LocalDateManager.getUserPhone(Activity_Personal_info.this));
	}

	void listners() {
		im_back.setOnClickListener(Activity_Personal_info.this);
		ll_head.setOnClickListener(Activity_Personal_info.this);
		ll_carcolor.setOnClickListener(Activity_Personal_info.this);
		ll_carmodel.setOnClickListener(Activity_Personal_info.this);
		ll_name.setOnClickListener(Activity_Personal_info.this);
		ll_carcode.setOnClickListener(Activity_Personal_info.this);
		ll_update.setOnClickListener(Activity_Personal_info.this);
		ll_conectphone.setOnClickListener(Activity_Personal_info.this);
		tv_save.setOnClickListener(Activity_Personal_info.this);
		btn_exit.setOnClickListener(Activity_Personal_info.this);
	}

	@Override
	public void onClick(View v) {
		// A fresh dialog view is inflated on every click, so each dialog gets its own EditText and
		// watcher; cases that need no dialog simply drop it.
		View view2 = this.getLayoutInflater().inflate(R.layout.dialogview_editname, null);
		final EditText ed_name = (EditText) view2.findViewById(R.id.ed_name);
		TextView tv_title = (TextView) view2.findViewById(R.id.tv_title);
		switch (v.getId()) {
		case R.id.tv_save: // 编辑信息
			// Save first copies the current texts, including edits made in dialogs, into the
			// fields that editInfos posts.
			m_carcolor = tv_carcolor.getText().toString().trim();
			m_carcode = tv_carcode.getText().toString().trim();
			m_name = tv_Qname.getText().toString().trim();
			m_model = tv_carmodel.getText().toString().trim();
			editInfos();
			break;
		case R.id.im_back:
			finish();
			break;
		case R.id.ll_head: // 点击头像

			// Full-screen popup with a translucent black background that offers camera, gallery or
			// cancel; each button dismisses it.
			final PopupWindow pop = new PopupWindow(this);
			View root = this.getLayoutInflater().inflate(R.layout.my_pop, null);
			Button btn_tack_photo = (Button) root
					.findViewById(R.id.btn_tack_photos);
			Button btn_select_photo = (Button) root
					.findViewById(R.id.btn_select_photos);
			Button btn_cancle = (Button) root.findViewById(R.id.btn_cancle2);
			btn_tack_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result of this request comes back through onActivityResult.
					Photoget.takephoto(Activity_Personal_info.this);
					pop.dismiss();
				}
			});

			btn_select_photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {				
					Photoget.getphoto(Activity_Personal_info.this);
					pop.dismiss();
				}
			});
			btn_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.MATCH_PARENT);
			pop.setContentView(root);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true); // 设置popupwindow外是否可以点击
			// -1 selects the platform default animation.
			pop.setAnimationStyle(-1);
			pop.setBackgroundDrawable(new ColorDrawable(0x88000000));
			pop.showAtLocation(ll_1, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.ll_conectphone: // 联系手机号
			tv_title.setText("请输入联系手机号");
			ed_name.setInputType(InputType.TYPE_CLASS_NUMBER);
			builder = new AlertDialog.Builder(this);
			builder.setView(view2)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String phone = ed_name.getText().toString()
											.trim();
									// A number that StringUtil.isMobile rejects shows a toast and
									// leaves tv_phone unchanged.
									if (StringUtil.isMobile(phone)) {
										tv_phone.setText(phone);
									} else {
										Mytoast.showcenter(Activity_Personal_info.this, "请输入正确的手机号 ");
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
			break;
		case R.id.ll_carcolor: // 选择颜色
			// Tapping an item passes its index as which: picking the third entry gives which 2 and
			// sets colorList.get(2).
			builder = new AlertDialog.Builder(this)
					.setItems(colorList.toArray(new CharSequence[colorList
							.size()]),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									tv_carcolor.setText(colorList.get(which));
								}

							});
			builder.show();
			break;
		case R.id.ll_update: // 修改密码
			startActivity(new Intent(Activity_Personal_info.this,
					Activity_Update_Password.class));
			break;
		case R.id.btn_exit: // 退出登陆
			// Confirming opens the login screen and finishes this one; cancelling only dismisses
			// the dialog.
			new AlertDialog.Builder(Activity_Personal_info.this)
					.setTitle("警告") // 设置对话框标题
					.setMessage("是否退出登陆") // 设置显示的内容
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() { // 确定按键回调
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 确定按键逻辑
									startActivity(new Intent(Activity_Personal_info.this,
											Activity_Login.class));
									finish();
								}
							})
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {// 取消按键回调
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		case R.id.ll_name: // 输入姓名
			tv_title.setText("请输入姓名");
			// Prefills with the value last loaded or saved, not with unsaved text already shown in
			// tv_Qname.
			ed_name.setText(m_name);
			ed_name.setHint("请输入姓名");
			builder = new AlertDialog.Builder(this);
			builder.setView(view2)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String member_name = ed_name.getText()
											.toString().trim();
									tv_Qname.setText(member_name);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
			break;
		case R.id.ll_carcode: // 输入车牌号
			tv_title.setText("请输入车牌号");
			ed_name.setText(m_carcode);
			ed_name.setHint("请输入车牌号");
			// The watcher uppercases as the user types: typing a turns the text into A with the
			// cursor after it.
			ed_name.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// Detaching before setText stops the watcher from firing on its own change and
					// recursing; it is reattached afterwards.
					ed_name.removeTextChangedListener(this);
					ed_name.setText(s.toString().toUpperCase());// 大写
					// Moves the cursor to the end, because setText resets it.
					ed_name.setSelection(s.toString().length()); // 定位光标
					ed_name.addTextChangedListener(this);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
			builder = new AlertDialog.Builder(this);
			builder.setView(view2)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String carcode = ed_name.getText()
											.toString().trim();
									// Only a code that StringUtil.isCarCode accepts reaches
									// tv_carcode; otherwise a toast shows and the old text stays.
									if (StringUtil.isCarCode(carcode)) {
										tv_carcode.setText(carcode);
									} else {
										Mytoast.showcenter(Activity_Personal_info.this, "请输入正确的车牌号 ");
									}

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
			break;
		case R.id.ll_carmodel: // 输入品牌
			tv_title.setText("请输入品牌");
			ed_name.setText(m_model);
			ed_name.setHint("请输入品牌");
			// Same uppercasing watcher as the plate dialog, but the brand is accepted without
			// validation.
			ed_name.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					ed_name.removeTextChangedListener(this);
					ed_name.setText(s.toString().toUpperCase());// 大写
					ed_name.setSelection(s.toString().length()); // 定位光标
					ed_name.addTextChangedListener(this);
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
			builder = new AlertDialog.Builder(this);
			builder.setView(view2)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									String carmodel = ed_name.getText()
											.toString().trim();
									tv_carmodel.setText(carmodel);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to Photoget.toPhotoZoom together with the handler, which reacts
		// only to message what 0.
		Photoget.toPhotoZoom(requestCode, data, this,handler);
	}
	
	/**
	 * On what 0, shows the file at LocalDateManager's icon path and stores that path in the field,
	 * so the next save uploads it; other messages are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				String s = LocalDateManager.getIconPath(personal_info);
				File file = new File(s);
				imageLoader.displayImage("file://" + file.getAbsolutePath(),
						im_head);
				path = s;
			}
		}
	};

	/**
	 * 编辑个人信息
	 */
	void editInfos() {
		// With no network only a toast shows; otherwise a loading dialog starts, and both
		// callbacks below stop it.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
		} else {
			LoadDialog.start(Activity_Personal_info.this);
			// A chosen avatar switches to the multipart call, which sends the file under key
			// m_photo alongside the same form parameters.
			if (path.length() > 0) {
				final File file = new File(path);
				File[] files = { file };
				imageLoader.displayImage("file://" + file.getAbsolutePath(),
						im_head);
				String[] fileKeys = new String[] { "m_photo" };
				OkHttpClientManager manager = OkHttpClientManager.getInstance();
				try {
					manager._postAsyn("http://api.carwash.example:8080/xc/api/mobileMemberUpdate.shtml",
							new ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									LoadDialog.stop();
									L.e(e.toString());
									Mytoast.show(Activity_Personal_info.this, "网络不给力");
								}

								@Override
								public void onResponse(String response) {
									LoadDialog.stop();
									L.i(response.toString());
									ResultManager manager = new ResultManager(response);
									// Flags -1 and 0 show error toasts; 1 stores the returned data
									// under userinfo and reruns init to refresh the fields; any
									// other flag only closes the loading dialog.
									switch (manager.getFlag()) {// 1成功 0失败
										case -1:
											Mytoast.show(Activity_Personal_info.this, "网络不给力");
											break;
										case 1:
											Mytoast.show(Activity_Personal_info.this, "修改成功");
											SPUtils.put(Activity_Personal_info.this,
													"userinfo",
													manager.getData());
											init();
											break;
										case 0:
											Mytoast.show(Activity_Personal_info.this, "修改失败");
											break;
									}
								}
							}, files, fileKeys, new Param("m_carcolor",
									m_carcolor), new Param("m_carcode",
									m_carcode), new Param("m_name", m_name),
							new Param("m_id", m_id), new Param("m_model",
									m_model), new Param("w_photo_old",
									w_photo_old));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// With no new avatar, the same fields go as a plain post with the same result
				// handling.
				OkHttpClientManager.postAsyn("http://api.carwash.example:8080/xc/api/mobileMemberUpdate.shtml",
						new ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								LoadDialog.stop();
								L.e(e.toString());
								Mytoast.show(Activity_Personal_info.this, "网络不给力");
							}

							@Override
							public void onResponse(String response) {
								LoadDialog.stop();
								L.i(response.toString());
								ResultManager manager = new ResultManager(response);
								switch (manager.getFlag()) {// 1成功 0失败
									case -1:
										Mytoast.show(Activity_Personal_info.this, "网络不给力");
										break;
									case 1:
										Mytoast.show(Activity_Personal_info.this, "修改成功");
										SPUtils.put(Activity_Personal_info.this,
												"userinfo",
												manager.getData());
										init();
										break;
									case 0:
										Mytoast.show(Activity_Personal_info.this, "修改失败");
										break;
								}
							}
						}, new Param("m_carcolor", m_carcolor), new Param(
								"m_carcode", m_carcode), new Param("m_name",
								m_name), new Param("m_id", m_id), new Param(
								"m_model", m_model), new Param("w_photo_old",
								w_photo_old));
			}
		}
	}

	/**
	 * 加载颜色
	 */
	void getcolor() {
		// Called from init, so every onResume and every successful save sends this request again.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Mytoast.show(this, "无网络连接");
		} else {
			LoadDialog.start(this);
			OkHttpClientManager.postAsyn("http://api.carwash.example:8080/xc/api/mobileGetColorforList.shtml",
					new ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							LoadDialog.stop();
							L.e(e.toString());
							Mytoast.show(Activity_Personal_info.this, "网络不给力");
						}

						@Override
						public void onResponse(String response) {
							Map<String, Object> map = new HashMap<String, Object>();
							LoadDialog.stop();
							L.i(response.toString());
							ResultManager manager = new ResultManager(response);
							// -2 and -1 show network toasts and 0 means no records; only flag 1
							// replaces colorList.
							switch (manager.getFlag()) { // 1成功 0失败
							case -2:
								Mytoast.show(Activity_Personal_info.this, "网络不给力");
								break;
							case -1:
								Mytoast.show(Activity_Personal_info.this, "网络不给力");
								break;
							case 0:
								Mytoast.show(Activity_Personal_info.this, "无记录");
								break;
							case 1:
								Gson gsond = new Gson();
								map = gsond.fromJson(manager.getData(),
										new TypeToken<Map<String, Object>>() {
										}.getType());
								// Gson maps a JSON array to a List, so the list entry of the data
								// object is assigned directly.
								colorList = (List<String>) map.get("list");
								break;
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((App) getApplication()).activities.remove(this);
	}
}
