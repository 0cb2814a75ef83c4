/*
 * Shows the account page: the avatar, the phone number or a login prompt, and six rows that open
 * account screens. onViewCreated pads the title and binds views and listeners. onResume re-runs
 * init each time the page returns, so a login made elsewhere shows up here. onClick sends a
 * logged-out user to Activity_Login from every row, and the phone text only reacts while logged
 * out.
 */
package com.eldaria.carwash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eldaria.carwash.dmy.Activity_Personal_info;
import com.eldaria.carwash.dmy.Activity_Recharge;
import com.eldaria.carwash.dmy.Activity_Web;
import com.eldaria.carwash.login.Activity_Login;
import com.eldaria.carwash.net.LocalDateManager;
import com.eldaria.utils.MyWindowUtil;
import com.eldaria.utils.Mytoast;
import com.eldaria.utils.views.CircleImageView;

public class FragmentPage4 extends Fragment implements View.OnClickListener {

	private DisplayImageOptions options;
	private LinearLayout ll_title;
	private CircleImageView cim_icon;
	private TextView tv_phone;
	private LinearLayout ll_1;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private LinearLayout ll_4;
	private LinearLayout ll_5;
	private LinearLayout ll_6;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment4, container, false);
	}

	/**
	 * Uses the same setup as the other tabs: the title is padded by MyWindowUtil.getTop, then
	 * views are bound before the listeners that use them.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
		int top = MyWindowUtil.getTop(getActivity());
		ll_title.setPadding(0, top, 0, 0);

		findviews(view);
		listners();

	};

	void findviews(View view) {
		cim_icon = (CircleImageView) view.findViewById(R.id.cim_icon);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		ll_1 = (LinearLayout) view.findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) view.findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) view.findViewById(R.id.ll_3);
		ll_4 = (LinearLayout) view.findViewById(R.id.ll_4);
		ll_5 = (LinearLayout) view.findViewById(R.id.ll_5);
		ll_6 = (LinearLayout) view.findViewById(R.id.ll_6);

	}

	@Override
	public void onResume() {
		super.onResume();
		// init runs after super.onResume, each time this tab becomes visible again.
		init();

	}

	/**
	 * The avatar loads only for a non-null path longer than one character; an empty or
	 * one-character path keeps the current image. Any exception from this lookup is printed, and
	 * the login text below still updates.
	 */
	void init() {
		try {
			String path = LocalDateManager.getIconNetPath(getActivity());
			if (path != null) {
				if (path.length() > 1) {
					imageLoader.displayImage(path, cim_icon);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When logged in, the phone number replaces the prompt and is made non-clickable, so the
		// tv_phone branch in onClick only fires while logged out.
		if (LocalDateManager.ifLogin(getActivity())) {
			tv_phone.setText(LocalDateManager.getUserPhone(getActivity()));
			tv_phone.setClickable(false);
		} else {
			tv_phone.setText("登陆 | 注册");
			tv_phone.setClickable(true);

		}
	}

	void listners() {

		tv_phone.setOnClickListener(this);
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_3.setOnClickListener(this);
		ll_4.setOnClickListener(this);
		ll_5.setOnClickListener(this);
		ll_6.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Every row branch checks ifLogin first and opens Activity_Login when it is false. ll_4,
		// ll_5 and ll_6 all open Activity_Web and differ only in the "title" extra, while ll_3
		// just shows a centred toast.
		switch (view.getId()) {

			case R.id.ll_1:
				if (LocalDateManager.ifLogin(getActivity())) {
					startActivity(new Intent(getActivity(), Activity_Personal_info.class));
				} else {
					startActivity(new Intent(getActivity(), Activity_Login.class));
				}
				break;
			case R.id.ll_2:
				if (LocalDateManager.ifLogin(getActivity())) {
					startActivity(new Intent(getActivity(), Activity_Recharge.class));

				} else {
					startActivity(new Intent(getActivity(), Activity_Login.class));
				}
				break;
			case R.id.ll_4:

				if (LocalDateManager.ifLogin(getActivity())) {
					startActivity(new Intent(getActivity(), Activity_Web.class).putExtra("title",
							"我的邀请码"));
				} else {
					startActivity(new Intent(getActivity(), Activity_Login.class));
				}
				break;
			case R.id.tv_phone:
				if (!LocalDateManager.ifLogin(getActivity())) {
					startActivity(new Intent(getActivity(), Activity_Login.class));
				}
				break;
			case R.id.ll_3:
				if (LocalDateManager.ifLogin(getActivity())) {
					Mytoast.showcenter(getActivity(), "分享");
				} else {
					startActivity(new Intent(getActivity(), Activity_Login.class));
				}
				break;
			case R.id.ll_5:
				if (LocalDateManager.ifLogin(getActivity())) {
					startActivity(new Intent(getActivity(), Activity_Web.class).putExtra("title",
							"api/probleminfo.shtml"));
				} else {
					startActivity(new Intent(getActivity(), Activity_Login.class));
				}
				break;
			case R.id.ll_6:
				if (LocalDateManager.ifLogin(getActivity())) {
					startActivity(new Intent(getActivity(), Activity_Web.class).putExtra("title",
							"api/aboutus.shtml"));
				} else {
					startActivity(new Intent(getActivity(), Activity_Login.class));
				}
				break;

		}

	}

}
