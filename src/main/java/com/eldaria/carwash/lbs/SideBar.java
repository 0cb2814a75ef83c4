/*
 * Draws the 27 index characters in equal vertical cells and maps a touch's y to one of them. While
 * a finger is down, it shows that character in the optional TextView. It also scrolls the optional
 * ListView to the first row that the adapter reports for the character. Lifting or cancelling only
 * hides the TextView. The adapter is looked up again on every touch, so it may be set or swapped
 * after setListView.
 */
package com.eldaria.carwash.lbs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引：按住字母时显示该字母，并把列表跳到该字母的第一项
 */
public class SideBar extends View {
	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView textView;
	private ListView listView;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cell index from y. With a height of 540 px, y=100 gives 100*27/540 = 5, which is 'F'.
		// Dividing by at least 1 avoids division by zero before layout. The clamp keeps touches
		// above or below the view within 0 to 26.
		int index = (int) (event.getY() * LETTERS.length / Math.max(1, getHeight()));
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		// Up and cancel only hide the bubble and return. The list keeps the position set by the
		// last down or move.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		if (textView != null) {
			textView.setText(String.valueOf(LETTERS[index]));
			textView.setVisibility(View.VISIBLE);
		}
		if (listView != null) {
			ListAdapter adapter = listView.getAdapter();
			int headers = 0;
			// A ListView with header or footer views wraps its adapter. The position from the
			// inner adapter is therefore shifted by the header count before setSelection.
			if (adapter instanceof HeaderViewListAdapter) {
				headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof SectionIndexer) {
				int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index]);
				// -1 means no row has that character, for example '#' when no city uses it, so the
				// list stays where it is.
				if (position != -1) {
					listView.setSelection(position + headers);
				}
			}
		}
		// Returning true for down and move keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each character gets height/27 px. The text size is 80% of a cell, the baseline sits 85%
		// of the way down the cell, and CENTER alignment centres the character on x.
		float cell = (float) getHeight() / LETTERS.length;
		paint.setTextSize(cell * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 0.85f), paint);
		}
	}
}
