/*
 * Stand-in for the support library's SwipeRefreshLayout at the API FragmentPage2/3 call. The only
 * support-v4 served (19.1.0) has an older class without setColorSchemeResources, setSize and the
 * rest; this one is compiled with the app, so it stands in front of the jar's class.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
	public static final int DEFAULT = 1;
	private final ProgressBar spinner;
	private OnRefreshListener listener;
	private float distanceToTrigger = 120;
	private float downY = -1;
	private boolean refreshing;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spinner = new ProgressBar(context);
		spinner.setVisibility(View.GONE);
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Colors are ignored in this stub, unlike the support library, which tints the spinner with
	 * them.
	 */
	public void setColorSchemeResources(int... colorResIds) {
	}

	public void setProgressBackgroundColor(int colorRes) {
		spinner.setBackgroundResource(colorRes);
	}

	/**
	 * Size is ignored here; the support library resizes the spinner.
	 */
	public void setSize(int size) {
	}

	public void setDistanceToTriggerSync(int distance) {
		distanceToTrigger = distance;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	/** The list, the first child that is not the spinner, is at its top when it can't scroll up. */
	private boolean listAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != spinner) {
				return !child.canScrollVertically(-1);
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = listAtTop() && !refreshing ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY >= 0 && ev.getY() > downY) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = listAtTop() && !refreshing ? ev.getY() : -1;
			return downY >= 0;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
			boolean pulled = ev.getY() - downY > distanceToTrigger;
			downY = -1;
			if (pulled) {
				setRefreshing(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
		}
		return true;
	}
}
