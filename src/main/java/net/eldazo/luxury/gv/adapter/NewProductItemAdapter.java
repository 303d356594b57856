/*
 * Shows new products with image, name, brand, current price, an optional struck-through original
 * price and an out-of-stock label. Product fields come from products, while the image URL and the
 * id sent to the detail screen come from imgurls and ids at the same position. All three lists
 * must therefore share one order, and the two string lists need at least as many entries as
 * products. Tapping the image starts ProductDetailActivity with that row's id.
 */
package net.eldazo.luxury.gv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.entity.Product;

/**
 * 新品数据
 */
public class NewProductItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Product> products;
	/**
	 * Read by position alongside products; a shorter list makes getView throw
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<String> imgurls;
	/**
	 * Product ids as strings, sent as the productId extra; also read by the same position as
	 * products.
	 */
	private ArrayList<String> ids;
	private Context context;

	public NewProductItemAdapter(ArrayList<Product> products,
			ArrayList<String> imgurls, ArrayList<String> ids, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.products = products;
		this.imgurls = imgurls;
		this.ids = ids;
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
		return getItem(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_xinpin, null);
			viewholder = new ViewHolder();
			viewholder.img = (ImageView) convertView
					.findViewById(R.id.imageView1);
			viewholder.productName = (TextView) convertView
					.findViewById(R.id.textView1);
			viewholder.initialPrice = (TextView) convertView
					.findViewById(R.id.yuanjia);
			viewholder.currentPrice = (TextView) convertView
					.findViewById(R.id.xianjia);
			viewholder.outOfStack = (TextView) convertView
					.findViewById(R.id.textView2);
			viewholder.brandName = (TextView) convertView
					.findViewById(R.id.brand_name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final Product pro = products.get(position);
		// Images show ic_launcher while loading and on failure, are cached on disk and decoded as
		// RGB_565, two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(imgurls.get(position),
				viewholder.img, options);
		// The pattern always gives two decimals and drops a zero integer part, e.g. 1999.5 becomes
		// "1999.50" and 0.5 becomes ".50".
		DecimalFormat decimalFormat = new DecimalFormat(".00");
		String p1 = decimalFormat.format(pro.getCurrentPrice());
		viewholder.productName.setText(pro.getProductName());
		viewholder.currentPrice.setText("¥" + p1);
		viewholder.brandName.setText(pro.getBrand());
		// An initial price of exactly 0 means no original price, so the view is removed from the
		// layout with GONE.
		if (pro.getInitialPrice() == 0) {
			viewholder.initialPrice.setVisibility(View.GONE);
		} else {
			String p2 = decimalFormat.format(pro.getInitialPrice());
			viewholder.initialPrice.setVisibility(View.VISIBLE);
			viewholder.initialPrice.setText("¥" + p2);
			// Strike-through is added to the paint's flags, which keep anti-aliasing.
			viewholder.initialPrice.getPaint().setFlags(
					viewholder.initialPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		if (pro.isOutOfStock()) {
			viewholder.outOfStack.setVisibility(View.VISIBLE);
		} else {
			viewholder.outOfStack.setVisibility(View.INVISIBLE);
		}
		// 点击图片进入商品详情，传入该位置的商品id
		viewholder.img.setOnClickListener(new View.OnClickListener() {
			// The listener is set again on every bind and captures this call's position, so a
			// reused view opens the product it now shows.
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ProductDetailActivity.class);
				intent.putExtra("productId", ids.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView productName;
		private TextView brandName;
		private TextView initialPrice;
		private TextView currentPrice;
		private ImageView img;
		private TextView outOfStack;
	}
}
