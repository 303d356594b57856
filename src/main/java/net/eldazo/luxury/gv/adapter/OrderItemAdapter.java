/*
 * Lists the products of an order being placed and keeps the hosting OrderActivity's total price in
 * step with them. The context must be an OrderActivity, because getCount and notifyDataSetChanged
 * both cast it and push the total from getZongjia. That total is the sum of current price times
 * quantity over all products. Each row shows image, brand and name, price and quantity, and
 * reveals the kucun label when the quantity exceeds inventory.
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
import java.util.Iterator;

import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.OrderActivity;
import net.eldazo.luxury.entity.Product;

public class OrderItemAdapter extends BaseAdapter {
	private LayoutInflater Inflater;
	private ArrayList<Product> products;
	private Context context;

	public OrderItemAdapter(ArrayList<Product> products, Context context) {
		this.Inflater = LayoutInflater.from(context);
		this.products = products;
		this.context = context;
	}

	@Override
	public int getCount() {
		//显示下单页面总价格
		OrderActivity sba = (OrderActivity) context;
		sba.setZongjia(getZongjia());
		return products.size();
	}

	@Override
	public Product getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Product pro = products.get(position);
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = Inflater.inflate(R.layout.item_tianxiedingdan, null);
			viewholder = new ViewHolder();
			viewholder.img = (ImageView) convertView.findViewById(R.id.sp_img);
			viewholder.proName = (TextView) convertView
					.findViewById(R.id.sp_name);
			viewholder.currentPrice = (TextView) convertView
					.findViewById(R.id.sp_jiage);
			viewholder.quantity = (TextView) convertView
					.findViewById(R.id.sp_num);
			viewholder.kucun = (TextView) convertView
					.findViewById(R.id.sp_kucun);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		MyApplication myapp=(MyApplication)context.getApplicationContext();
		Uri uri=Uri.parse(myapp.httpurl);
		// The image URL is the host of httpurl plus the relative imgurl; scheme, port and path of
		// httpurl are dropped.
		ImageLoader.getInstance().displayImage("http://"+uri.getHost()+"/"+pro.getImgurl(),
				viewholder.img, options);
		viewholder.proName.setText(pro.getBrand() + " "
				+ pro.getProductName());
		viewholder.currentPrice.setText("¥" + pro.getCurrentPrice());
		viewholder.quantity.setText("x" + pro.getNum());
		// Example: num 3 with inventory 2 shows the label, while num 2 with inventory 2 hides it.
		if (pro.getNum() > pro.getInventory()) {
			viewholder.kucun.setVisibility(View.VISIBLE);
		} else {
			viewholder.kucun.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Sums in float, e.g. 99.5 × 2 plus 10 × 1 gives 209.0; with no products the total is 0.
	 */
	private float getZongjia() {
		float count = 0;
		Product pro;
		for (Iterator iterator = products.iterator(); iterator.hasNext();) {
			pro = (Product) iterator.next();
			count += pro.getCurrentPrice() * pro.getNum();
		}
		return count;
	}

	/**
	 * Pushes the total right after the change notice, so the price matches the new data even
	 * before the list calls getCount again.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		OrderActivity sba = (OrderActivity) context;
		sba.setZongjia(getZongjia());
	}

	private class ViewHolder {
		private TextView proName;
		private TextView currentPrice;
		private ImageView img;
		private TextView quantity;
		private TextView kucun;
	}
}
