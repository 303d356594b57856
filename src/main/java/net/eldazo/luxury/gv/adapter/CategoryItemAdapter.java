/*
 * Feeds a grid with one cell per CategoryItem, filling the name and sub-category text from the
 * item and loading the picture through the Universal Image Loader singleton. imgUrls must have at
 * least as many entries as items, because getView indexes it by the same position. Cells are
 * reused, with their views kept in a ViewHolder stored as the cell's tag.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.CategoryItem;

/**
 * Category grid: picture, name and sub-category names of each category. The picture URL of an
 * item is at the same index in imgUrls. Clicks are handled by the screen.
 */
public class CategoryItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CategoryItem> items;
	private String[] imgUrls;

	public CategoryItemAdapter(ArrayList<CategoryItem> items, String[] imgUrls,
			Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.imgUrls = imgUrls;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CategoryItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the category, not from the position, so an item click listener on the grid
		// receives the category id.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// The holder is made once per inflated cell and stored as its tag, so reused cells skip
		// the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category_grid, null);
			viewholder = new ViewHolder();
			viewholder.img = (ImageView) convertView.findViewById(R.id.category_img);
			viewholder.name = (TextView) convertView.findViewById(R.id.category_name);
			viewholder.details = (TextView) convertView
					.findViewById(R.id.category_details);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		CategoryItem item = items.get(position);
		viewholder.name.setText(item.getCategoryName());
		viewholder.details.setText(item.getDetails());
		// Options are rebuilt on every call. The launcher icon shows while loading and on failure,
		// images are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
		// four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(imgUrls[position], viewholder.img,
				options);
		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView name;
		private TextView details;
	}
}
