/*
 * Fills a list with one text row per BrandIndexBean, showing its index name. The list passed in is
 * held, not copied, so the caller updates rows by changing that list and then calling
 * notifyDataSetChanged.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.BrandIndexBean;

/**
 * The letter index beside the brand list, one letter per row.
 */
public class BrandListVeiwAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BrandIndexBean> list;

	public BrandListVeiwAdapter(List<BrandIndexBean> list, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BrandIndexBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a row when rows are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one; only the text is set again.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_brand_index, null);
		TextView index = (TextView) convertView.findViewById(R.id.brand_index);
		index.setText(list.get(position).getIndexName());
		return convertView;
	}
}
