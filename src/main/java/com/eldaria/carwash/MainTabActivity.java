/*
 * Hosts the app's four tabs in a FragmentTabHost whose tags are the Tab1 to Tab4 strings, each
 * bound to FragmentPage1 to FragmentPage4 with an icon and a label taken from parallel arrays.
 * onCreate registers the activity in App.activities, hides the action bar, inflates the layout and
 * builds the tabs; onDestroy unregisters it. The host is held in a static field so other classes
 * can switch, hide or show tabs through the static helpers. onResume honours a pending tab number
 * left in StringUtil.fragment. Back on another tab returns to Tab1, and Back on Tab1 asks before
 * exiting the whole app.
 */
package com.eldaria.carwash;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eldaria.utils.StringUtil;

public class MainTabActivity extends FragmentActivity {

    public static final String Tab1 = "首页";
    public static final String Tab2 = "订单";
    public static final String Tab3 = "优惠券";
    public static final String Tab4 = "我的";
    /**
     * Static so the static helpers can reach it; those helpers only work after init has run.
     */
    private static FragmentTabHost mTabHost;
    /**
     * fragmentArray, mImageViewArray and mTextviewArray are parallel: index i gives tab i's
     * fragment class, icon, and label (which is also its tag), so they must keep the same length
     * and order.
     */
    private Class<?> fragmentArray[] = {FragmentPage1.class, FragmentPage2.class,
            FragmentPage3.class, FragmentPage4.class};
    private int mImageViewArray[] = {R.drawable.tab_home, R.drawable.tab_dingdan,
            R.drawable.tab_youhuiquan, R.drawable.tab_my};
    private String mTextviewArray[] = {Tab1, Tab2, Tab3, Tab4};
    public static Activity mainTabActivity;
    /**
     * Tag of the current tab, written by the tab-change listener and read by onKeyDown; it starts
     * as Tab1, the first tab added.
     */
    String Tag = Tab1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        app.activities.add(MainTabActivity.this);
        ActionBar bar = MainTabActivity.this.getActionBar();
        bar.hide();
        setContentView(R.layout.main_tab_layout);
        findViews();
        init();
    }

    void findViews() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setLongClickable(true);

    }

    /**
     * setup must run before addTab. The change listener is set again on each pass, so only the
     * last one set stays, and its branches do nothing beyond recording Tag.
     */
    void init() {
        mainTabActivity = MainTabActivity.this;
        mTabHost.setup(MainTabActivity.this, getSupportFragmentManager(), R.id.realtabcontent);

        int count = fragmentArray.length;

        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    Tag = tabId;
                    if (Tab1.equals(Tag)) {

                    } else if (Tab2.equals(Tag)) {

                    } else if (Tab3.equals(Tag)) {

                    } else if (Tab4.equals(Tag)) {

                    } else if (!Tab3.equals(Tag)) {

                    }
                }
            });
        }
        mTabHost.getTabWidget().setDividerDrawable(R.color.black);
    }

    /**
     * Selects a tab by its tag string; for example, FragmentPage3 passes Tab4 when no user is
     * logged in.
     */
    public static void toFragement(String str) {
        mTabHost.setCurrentTabByTag(str);
    }

    public static void TabWidgetHide() {
        mTabHost.getTabWidget().setVisibility(View.GONE);
    }

    public static void TabWidgetShow() {
        mTabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    /**
     * A StringUtil.fragment value of 1 to 4 selects Tab1 to Tab4 once and is then reset to 0 so it
     * is not applied again; 0 or any other value leaves the current tab unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            switch (StringUtil.fragment) {
                case 1:
                    mTabHost.setCurrentTabByTag(Tab1);
                    StringUtil.fragment = 0;
                    break;
                case 2:
                    mTabHost.setCurrentTabByTag(Tab2);
                    StringUtil.fragment = 0;
                    break;
                case 3:
                    mTabHost.setCurrentTabByTag(Tab3);
                    StringUtil.fragment = 0;
                    break;
                case 4:
                    mTabHost.setCurrentTabByTag(Tab4);
                    StringUtil.fragment = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the indicator for tab index from the icon and label arrays; index must be below their
     * length.
     */
    private View getTabItemView(int index) {
        View view = getLayoutInflater().inflate(R.layout.tab_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);

        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On any tab other than Tab1, Back switches to Tab1 instead of leaving the activity.
            if (!Tag.equals(Tab1)) {
                toFragement(Tab1);
                return false;
            } else {
                // The negative button's listener exits through App.exitApplication with every
                // registered activity; the positive button's listener is empty, so that button
                // just closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("警告")
                        .setMessage("是否确定离开")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        App application = (App) getApplication();
                                        application.exitApplication(application.activities);
                                    }
                                })
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).show();
                // Consume the key so the activity stays open until the user confirms
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((App) getApplication()).activities.remove(this);
    }
}
