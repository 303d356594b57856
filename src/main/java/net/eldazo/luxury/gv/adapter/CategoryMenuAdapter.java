/*
 * Lists categories by name and marks the row whose position equals ischecked with a visible check
 * image and green text; every other row gets white text and a hidden image. Views are reused
 * through a ViewHolder in the view's tag. setIschecked only stores the new position, so rows show
 * it once the list rebinds them, for example after notifyDataSetChanged.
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
import net.eldazo.luxury.entity.CategoryItem;

/**
 * 分类数据
 */
public class CategoryMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CategoryItem> categorys;
	/**
	 * Position of the marked row; a value outside 0 to getCount() minus 1, such as -1, marks no
	 * row.
	 */
	private int ischecked;
	private Context context;

	public void setIschecked(int ischecked) {
		this.ischecked = ischecked;
	}

	public CategoryMenuAdapter(ArrayList<CategoryItem> categorys,
			Context context, int ischecked) {
		this.categorys = categorys;
		this.inflater = LayoutInflater.from(context);
		this.ischecked = ischecked;
		this.context = context;
	}

	@Override
	public int getCount() {
		return categorys.size();
	}

	@Override
	public CategoryItem getItem(int position) {
		return categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItem category = categorys.get(position);
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_allcategory_menu, null);
			viewholder = new ViewHolder();
			viewholder.categoryname = (TextView) convertView
					.findViewById(R.id.text);
			viewholder.checkedImg = (ImageView) convertView
					.findViewById(R.id.img);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.categoryname.setText(category.getCategoryName());
		// Both branches set visibility and color because a reused view keeps its last state; a
		// view that showed the marked row and is rebound for another row must be turned back to
		// white with a hidden image.
		if (ischecked == position) {
			viewholder.checkedImg.setVisibility(View.VISIBLE);
			viewholder.categoryname.setTextColor(context.getResources().getColor(R.color.text_color_green_menu));
		}else{
			viewholder.checkedImg.setVisibility(View.INVISIBLE);
			viewholder.categoryname.setTextColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView categoryname;
		private ImageView checkedImg;
	}
}
