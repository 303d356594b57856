/*
 * Feeds a list view with one row per BrandDetail, showing only its name. Rows are inflated from
 * pinned_listview_item once and reused through a ViewHolder kept in the view's tag; each bind
 * re-applies text, size, padding and image visibility.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.BrandDetail;

/**
 * 品牌搜索数据
 * 
 * @see net.eldazo.luxury.entity.BrandDetail
 */
public class BrandSearchAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<BrandDetail> brands;

	public BrandSearchAdapter(Context context, ArrayList<BrandDetail> brands) {
		this.inflater = LayoutInflater.from(context);
		this.brands = brands;
	}

	public int getCount() {
		return brands.size();
	}

	public BrandDetail getItem(int position) {
		return brands.get(position);
	}

	public long getItemId(int position) {
		// Item ids come from BrandDetail.getId, so they follow the data, not the row position.
		return getItem(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pinned_listview_item, null);
			viewholder = new ViewHolder();
			viewholder.brandName = (TextView) convertView.findViewById(R.id.item_tv);
			viewholder.line = (ImageView) convertView.findViewById(R.id.item_im);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.brandName.setText(brands.get(position).getName());
		viewholder.brandName.setTextSize(13f);
		// Padding is in pixels and set on every bind, so recycled rows all look the same.
		viewholder.brandName.setPadding(30, 40, 30, 40);
		// INVISIBLE hides the image but keeps its space in the layout, unlike GONE.
		viewholder.line.setVisibility(View.INVISIBLE);
		return convertView;
	}

	private class ViewHolder {
		private TextView brandName;
		private ImageView line;
	}
}
