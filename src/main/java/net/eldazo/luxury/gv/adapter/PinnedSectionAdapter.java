/*
 * Supplies a PinnedSectionListView with two kinds of rows from one list of BrandAllProduct: letter
 * headers and brand names, told apart by each item's type. The list view asks isItemViewTypePinned
 * which rows stick to the top while scrolling. getItemViewType returns the type unchanged, so
 * types must stay 0 or 1 to fit within getViewTypeCount.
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
import net.eldazo.luxury.entity.BrandAllProduct;
import net.eldazo.luxury.view.PinnedSectionListView;

/**
 * The A-Z brand list: header rows (type 1) show the index letter and stay pinned at the top of
 * the list, brand rows (type 0) show the brand name. The view type of a row is its type.
 */
public class PinnedSectionAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	private LayoutInflater inflater;
	private List<BrandAllProduct> list;

	public PinnedSectionAdapter(Context context, List<BrandAllProduct> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BrandAllProduct getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The brand id serves as the row id; header rows carry whatever pId they were built with.
		return getItem(position).getpId();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).getType();
	}

	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BrandAllProduct item = list.get(position);
		TextView text;
		// A recycled convertView always matches the row's type here, because the list only
		// recycles views within one view type, so the layout need not be checked.
		if (item.getType() == 1) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_pinned_header, null);
			text = (TextView) convertView.findViewById(R.id.pinned_header);
			text.setText(item.getProductIndex());
		} else {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.pinned_listview_item, null);
			text = (TextView) convertView.findViewById(R.id.item_tv);
			text.setText(item.getpName());
		}
		return convertView;
	}
}
