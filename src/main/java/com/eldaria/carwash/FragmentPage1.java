/*
 * Drives the home screen: it sizes the banner and entry images to the screen width, fills the
 * banner with two local images, and shows a city. The city comes from preferences under "mycity";
 * if none is stored, LBSManager is asked, and its answer is saved together with the city id from
 * LocalDateManager. Taps on the entry images first check for a user id, and for two of them also
 * car, color and name, before opening the target activity; otherwise a toast is shown and login or
 * personal info opens instead. Tapping the city area opens a city list whose result updates the
 * label and the stored city.
 */
package com.eldaria.carwash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwash.ahome.Activity_Appointment;
import com.eldaria.carwash.ahome.Activity_Notice;
import com.eldaria.carwash.ahome.Activity_WashIn;
import com.eldaria.carwash.ahome.Activity_WashOut;
import com.eldaria.carwash.dmy.Activity_Personal_info;
import com.eldaria.carwash.lbs.Activity_CityList;
import com.eldaria.carwash.lbs.LBSManager;
import com.eldaria.carwash.login.Activity_Login;
import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.SPUtils;
import com.eldaria.utils.views.ImageCycleView;

import java.util.ArrayList;

public class FragmentPage1 extends Fragment implements View.OnClickListener {
	/**
	 * Request code for the city list; onActivityResult uses a reply only when this is paired with
	 * the result code GetcCity.
	 */
	public static final int ToGetcCity = 100;
	public static final int GetcCity = 101;
	private ImageView im_4, im_notice;
	private ImageCycleView imc_1;
	public Bitmap bitmap = null;
	public int stype = 1;
	private ImageView im_1, im_2, im_3;
	private LinearLayout ll_title, ll_lbs;
	private TextView tv_city;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment1, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		final int top = MyWindowUtil.getTop(this.getActivity());
		ll_title.setPadding(0, top, 0, 0);
		// findViews must run before init and listeners, since both dereference the view fields it
		// assigns.
		findViews(view);
		init();
		listeners();
	}

	void findViews(final View view) {
		ll_lbs = (LinearLayout) view.findViewById(R.id.ll_lbs);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		imc_1 = (ImageCycleView) view.findViewById(R.id.imc_1);
		// 首页各按钮
		im_1 = (ImageView) view.findViewById(R.id.im_1);
		im_2 = (ImageView) view.findViewById(R.id.im_2);
		im_3 = (ImageView) view.findViewById(R.id.im_3);
		im_4 = (ImageView) view.findViewById(R.id.im_4);
		// im_4 is hidden here, yet still sized and given the click listener; onClick has no case
		// for it, so a tap would reach default and do nothing.
		im_4.setVisibility(View.GONE);
		im_notice = (ImageView) view.findViewById(R.id.im_notice);
		// 设置视图的缩放比例
		final int w = MyWindowUtil.getWidth(this.getActivity());
		ViewGroup.LayoutParams ll = imc_1.getLayoutParams();
		ll.width = w;
		// Banner keeps a 720:407 shape; for w = 1080 the height is 1080 * 407 / 720 = 610, the
		// fraction dropped by integer division, and multiplying first keeps the rounding to that
		// single step.
		ll.height = w * 407 / 720;
		imc_1.setLayoutParams(ll);
		ll = im_1.getLayoutParams();
		ll.width = w;
		// Entry images keep a 40:9 shape; for w = 1080 the height is 1080 * 9 / 40 = 243.
		ll.height = w * 9 / 40;
		im_1.setLayoutParams(ll);
		ll = im_2.getLayoutParams();
		ll.width = w;
		ll.height = w * 9 / 40;
		im_2.setLayoutParams(ll);
		ll = im_3.getLayoutParams();
		ll.width = w;
		ll.height = w * 9 / 40;
		im_3.setLayoutParams(ll);
		ll = im_4.getLayoutParams();
		ll.width = w;
		ll.height = w * 9 / 40;
		im_4.setLayoutParams(ll);
	}

	void init() {
		final ArrayList<Integer> resIDList = new ArrayList<Integer>();
		resIDList.add(R.drawable.banner3);
		resIDList.add(R.drawable.banner4);
		final ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
			@Override
			public void onImageClick(final int position, final View imageView) {
			}
		};
		// The empty default makes a missing key fall through to the location lookup, so a stored
		// city always wins over the current location.
		String myCity = (String) SPUtils.get(getActivity(), "mycity", "");
		if (myCity.length() > 0) {
			tv_city.setText(myCity);
		} else {
			final LBSManager lbsManager = new LBSManager(getActivity());
			final String city = lbsManager.getCity();
			// With no city from location, the label keeps its layout text and nothing is stored,
			// so the lookup runs again the next time init runs.
			if (city != null) {
				tv_city.setText(city);
				final String c_id = LocalDateManager.getCityID(getActivity(),
						city);
				SPUtils.put(getActivity(), "mycity", city);
				SPUtils.put(getActivity(), "mycityid", c_id);
			}
		}
		imc_1.setlocalImageResources(resIDList, mAdCycleViewListener, stype);
	}

	void listeners() {
		im_1.setOnClickListener(this);
		im_2.setOnClickListener(this);
		im_3.setOnClickListener(this);
		im_4.setOnClickListener(this);
		im_notice.setOnClickListener(this);
		ll_lbs.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// Each case reads the user id from LocalDateManager at tap time, so a login done in
		// another screen applies without rebuilding this fragment.
		switch (v.getId()) {
		case R.id.ll_lbs: {
			final Intent intent = new Intent(this.getActivity(),
					Activity_CityList.class);
			startActivityForResult(intent, ToGetcCity);
		}
			break;
		case R.id.im_1: {
			final String mid = LocalDateManager.getUserID(getActivity());
			// A user id that is null, empty or "0" counts as logged out: a toast asks to log in,
			// the login screen opens, and return skips the rest of the case.
			if (mid == null || "".equals(mid) || "0".equals(mid)) {
				Mytoast.show(getActivity(), "请先登入");
				final Intent intent = new Intent(getActivity(),
						Activity_Login.class);
				this.startActivity(intent);
				return;
			}
			// If car, color or name equals the empty string, personal info opens instead of the
			// wash screen.
			if ("".equals(LocalDateManager.getUserCar(getActivity()))
					|| "".equals(LocalDateManager.getUserColor(getActivity()))
					|| "".equals(LocalDateManager.getUserName(getActivity()))) {
				Mytoast.show(getActivity(), "请先完善个人信息");
				final Intent intent2 = new Intent(getActivity(),
						Activity_Personal_info.class);
				this.startActivity(intent2);
				return;
			}
			final Intent intent = new Intent(getActivity(),
					Activity_WashOut.class);
			startActivity(intent);
		}
			break;
		case R.id.im_2: {
			final String id = LocalDateManager.getUserID(getActivity());
			if (id == null || "".equals(id) || "0".equals(id)) {
				Mytoast.show(getActivity(), "请先登入");
				final Intent intent = new Intent(getActivity(),
						Activity_Login.class);
				this.startActivity(intent);
				return;
			}
			if ("".equals(LocalDateManager.getUserCar(getActivity()))
					|| "".equals(LocalDateManager.getUserColor(getActivity()))
					|| "".equals(LocalDateManager.getUserName(getActivity()))) {
				Mytoast.show(getActivity(), "请先完善个人信息");
				final Intent intent = new Intent(getActivity(),
						Activity_Personal_info.class);
				this.startActivity(intent);
				return;
			}
			{
				final Intent intent = new Intent(getActivity(),
						Activity_WashIn.class);
				startActivity(intent);
			}
		}
			break;
		case R.id.im_3: {
			// Appointments need only a login; the profile fields are not checked here.
			final String sid = LocalDateManager.getUserID(getActivity());
			if (sid == null || "".equals(sid) || "0".equals(sid)) {
				Mytoast.show(getActivity(), "请先登入");
				final Intent intent = new Intent(getActivity(),
						Activity_Login.class);
				this.startActivity(intent);
				return;
			}
			final Intent intent = new Intent(getActivity(),
					Activity_Appointment.class);
			startActivity(intent);
		}
			break;
		case R.id.im_notice:
			// Notices also need only a login; this case has no braces, so nid lives in the scope
			// of the whole switch.
			final String nid = LocalDateManager.getUserID(getActivity());
			if (nid == null || "".equals(nid) || "0".equals(nid)) {
				Mytoast.show(getActivity(), "请先登入");
				final Intent intent = new Intent(getActivity(),
						Activity_Login.class);
				this.startActivity(intent);
				return;
			}

			{
				final Intent intent = new Intent(getActivity(),
						Activity_Notice.class);
				this.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the city list reply with result code GetcCity is used; it updates the label and
		// "mycity", while "mycityid" keeps whatever init stored.
		if (requestCode == ToGetcCity && resultCode == GetcCity) {
			final String city_name = data.getStringExtra("city_name");
			if (city_name != null) {
				tv_city.setText(city_name);
				SPUtils.put(getActivity(), "mycity", city_name);
			}
		}
	}
}
