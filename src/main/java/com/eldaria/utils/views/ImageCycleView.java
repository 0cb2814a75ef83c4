/*
 * A compound view inflated from a layout that holds a ViewPager and a row of dots. It stays empty
 * until setlocalImageResources fills it. That call chooses the dot drawables by style and adds one
 * dot per image. It sets an adapter that builds an ImageView per page and reports clicks with the
 * page index. It also keeps the dots in step with the selected page.
 */
package com.eldaria.utils.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldaria.carwash.R;

import java.util.ArrayList;

/**
 * 广告轮播：分页显示图片，下方圆点标出当前页，点击图片回调 listener
 */
public class ImageCycleView extends LinearLayout {
	private ViewPager pager;
	private LinearLayout dots;
	private int dotFocus;
	private int dotBlur;

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		pager = (ViewPager) findViewById(R.id.adv_pager);
		dots = (LinearLayout) findViewById(R.id.viewGroup);
	}

	/**
	 * @param stype 1 为圆形圆点，其他为条形圆点
	 */
	public void setlocalImageResources(final ArrayList<Integer> imageResIds,
			final ImageCycleViewListener listener, int stype) {
		// Style 1 picks the round dot pair, and any other value picks the bar-shaped pair.
		dotFocus = stype == 1 ? R.drawable.cicle_banner_dian_focus : R.drawable.banner_dian_focus;
		dotBlur = stype == 1 ? R.drawable.cicle_banner_dian_blur : R.drawable.banner_dian_blur;
		// Old dots are removed first, so calling again with a new list leaves exactly one dot per
		// image.
		dots.removeAllViews();
		for (int i = 0; i < imageResIds.size(); i++) {
			ImageView dot = new ImageView(getContext());
			// The padding is in raw pixels, not dp, so the dot spacing changes with screen
			// density.
			dot.setPadding(6, 6, 6, 6);
			dots.addView(dot);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageResIds.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key is its own ImageView, so the key returned by instantiateItem is
				// matched by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(imageResIds.get(position));
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is the page index captured when the page was built, and it is
						// passed with the clicked view. A null listener makes any click throw.
						listener.onImageClick(position, v);
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Pages the pager lets go are taken out of the container, so only the pages it
				// keeps alive stay attached.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// Selecting the first page at start fires no page-change event, so dot 0 is lit here by
		// hand. With no images there are no dots to change.
		showDot(0);
	}

	private void showDot(int position) {
		// Lights the dot at position and dims all others. A position outside the range dims them
		// all.
		for (int i = 0; i < dots.getChildCount(); i++) {
			((ImageView) dots.getChildAt(i)).setImageResource(i == position ? dotFocus : dotBlur);
		}
	}

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}
}
