package com.melnorex.callrecorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnorex.callrecorder.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One list of sections, each a header (list_header) above the rows of its own adapter. Adding a
 * header again replaces its rows and keeps its place; a section with no rows shows no header.
 */
public class SeparatedListAdapter extends BaseAdapter {
	static final int TYPE_HEADER = 0;
	static final int TYPE_ROW = 1;
	final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	LayoutInflater inflater;

	public SeparatedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String section, Adapter adapter) {
		sections.put(section, adapter);
	}

	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			if (adapter.getCount() > 0) {
				// Each non-empty section adds its rows plus one header. Sections of 2, 0 and 3
				// rows give 3 + 0 + 4 = 7.
				total += adapter.getCount() + 1;
			}
		}
		return total;
	}

	public Object getItem(int position) {
		int[] place = new int[1];
		Map.Entry<String, Adapter> section = find(position, place);
		// Place 0 is the header, whose item is the section title. Rows are shifted by one for the
		// header.
		return place[0] == 0 ? section.getKey() : section.getValue().getItem(place[0] - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers and rows are separate view types. This way a header view is only ever handed
		// back to build a header, and a row view to its section's adapter.
		return isEnabled(position) ? TYPE_ROW : TYPE_HEADER;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/** Only rows are enabled, so a tap on a header does nothing. */
	@Override
	public boolean isEnabled(int position) {
		int[] place = new int[1];
		find(position, place);
		return place[0] != 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] place = new int[1];
		Map.Entry<String, Adapter> section = find(position, place);
		if (place[0] > 0) {
			return section.getValue().getView(place[0] - 1, convertView, parent);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.list_header_title)).setText(section.getKey());
		return convertView;
	}

	/**
	 * The section shown at a list position; place[0] becomes the position within it, 0 for its
	 * header and 1 for its first row.
	 */
	private Map.Entry<String, Adapter> find(int position, int[] place) {
		for (Map.Entry<String, Adapter> section : sections.entrySet()) {
			int size = section.getValue().getCount();
			// Empty sections are skipped and take no positions. With sections of 2 and 3 rows,
			// position 4 passes the first section (4 > 2), becomes 4 - 3 = 1, and lands on the
			// first row of the second section.
			if (size > 0 && position <= size) {
				place[0] = position;
				return section;
			}
			if (size > 0) {
				position -= size + 1;
			}
		}
		// This is reached for any position at or beyond getCount().
		throw new IndexOutOfBoundsException("position " + position);
	}
}
