/*
 * Shows a list of strings, one TextView row each, from the list passed in, which is held without
 * copying.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.luxury.R;

/**
 * Lines of text, one per row: the size notes and the product information of the product page.
 */
public class ProductDetailChimazhidaoAdapter extends BaseAdapter {
	private ArrayList<String> lines;
	private LayoutInflater inflater;

	public ProductDetailChimazhidaoAdapter(ArrayList<String> list, Context context) {
		this.lines = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public String getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, as the rows have no key of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating only when no recycled row is given keeps inflation to one per visible row; the
		// text is reset on every call, so recycled rows never show stale lines.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_chimazhidao, null);
		TextView line = (TextView) convertView.findViewById(R.id.chimazhidao_text);
		line.setText(lines.get(position));
		return convertView;
	}
}
