/*
 * Backs the word index list with a flat list of rows, where a Section row is a letter heading and
 * an Item row is a word, and each carries only its text. setRows hands over the list itself, and
 * the list view then reads the count, the rows and the view types from it, so rows must be set
 * before the list first asks for its count.
 */
package com.fenlera.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlera.R;

import java.util.List;

/**
 * The word index: a header row for each letter (Section) followed by its words (Item).
 */
public class AlphabetListAdapter extends BaseAdapter {

	public static abstract class Row {
		public final String text;

		public Row(String text) {
			this.text = text;
		}
	}

	public static final class Section extends Row {
		public Section(String text) {
			super(text);
		}
	}

	public static final class Item extends Row {
		public Item(String text) {
			super(text);
		}
	}

	private List<Row> rows;

	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Row getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Sections are type 1 and words type 0, which matches the two types counted above, so a
	 * recycled view passed to getView already has the layout for its row.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItem(position) instanceof Section ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(getItemViewType(position) == 1
					? R.layout.alphabet_row_section : android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(getItem(position).text);
		return convertView;
	}
}
