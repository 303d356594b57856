/*
 * Supplies rows for the products of one order, used as the nested list inside each order row.
 * getView inflates item_dingdan_shangpin only when no recycled view is given and keeps the
 * looked-up child views in a ViewHolder tag. Each bind loads the product image through the shared
 * ImageLoader singleton, using a URL built from the host of the application's httpurl and the
 * product's image path, and fills in the name, quantity, color and size.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.Product;

/**
 * 商品列表（订单列表）
 */
public class OrderListItemProductAdapter extends BaseAdapter {
	private LayoutInflater Inflater;
	private ArrayList<Product> products;
	private Context context;

	public OrderListItemProductAdapter(ArrayList<Product> products, Context context) {
		this.Inflater = LayoutInflater.from(context);
		this.products = products;
		this.context = context;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Product pro = products.get(position);
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = Inflater.inflate(R.layout.item_dingdan_shangpin, null);
			viewholder = new ViewHolder();
			viewholder.img = (ImageView) convertView.findViewById(R.id.sp_img);
			viewholder.proName = (TextView) convertView.findViewById(R.id.sp_name);
			viewholder.proNum = (TextView) convertView.findViewById(R.id.sp_num);
			viewholder.proColor = (TextView) convertView.findViewById(R.id.sp_color);
			viewholder.proSize = (TextView) convertView.findViewById(R.id.sp_size);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Options are rebuilt on every bind; images are cached in memory and on disk, RGB_565 uses
		// two bytes per pixel instead of the four of ARGB_8888, and the launcher icon is shown
		// while loading and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The cast requires the application object to be MyApplication. Only the host of httpurl
		// is kept, so its scheme, port and path are dropped and the image URL always uses plain
		// http.
		MyApplication myapp=(MyApplication)context.getApplicationContext();
		Uri uri= Uri.parse(myapp.httpurl);
		// getImgurl is appended after a slash exactly as given, so an image path that already
		// starts with a slash yields a double slash.
		ImageLoader.getInstance().displayImage("http://"+uri.getHost()+"/"+pro.getImgurl(), viewholder.img, options);
		viewholder.proName.setText(pro.getProductName());
		// The quantity gets an x prefix, so 3 is shown as x3.
		viewholder.proNum.setText("x" + pro.getNum());
		// A color or size equal to the literal 无 is shown as blank; any other value is shown
		// unchanged.
		viewholder.proColor.setText("无".equals(pro.getColor()) ? "" : pro.getColor());
		viewholder.proSize.setText("无".equals(pro.getSize()) ? "" : pro.getSize());

		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView proName;
		private TextView proNum;
		private TextView proColor;
		private TextView proSize;
	}
}
