/*
 * Feeds the city ListView from a list of Content items and shows the letter header only on the
 * first row of each letter. It answers SideBar's jump requests through SectionIndexer. Sections
 * are letter characters used as ints, not indexes into a sections array. Rows that share a letter
 * sit together only when the list is sorted, for example by PinyinComparator.
 */
package com.eldaria.carwash.lbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.eldaria.carwash.R;

import java.util.List;

/**
 * 城市列表：每个字母的第一项显示字母标题
 */
public class MyAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<Content> list;

	public MyAdapter(Context context, List<Content> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		Content content = list.get(position);
		String letter = content.getLetter();
		// A row starts a group when the first row with its letter is this row. For letters A, A,
		// B: row 2 finds B first at 2 and shows "B", and row 1 finds A at 0 and hides the header.
		// Each letter must be non-empty, because charAt(0) is read.
		if (position == getPositionForSection(letter.charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(letter);
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(content.getName());
		return convertView;
	}

	/**
	 * 首字母为 section 的第一项的位置，没有时为 -1
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan from the top that returns the first match. A section of 'B' therefore
		// gives the index of the first B row. Because of the scan, each row bind costs time in
		// proportion to the list length.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getLetter().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the row's letter character as its section, the same form that
		// getPositionForSection takes.
		return list.get(position).getLetter().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
