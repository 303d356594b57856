/*
 * Shows wish-list products as rows with image, name, current price, a price-drop amount and a
 * stock message. Tapping the image opens ProductDetailActivity with the product id as a string
 * extra. It only reads the list it is given and the resources of its context, and keeps no
 * selection or edit state.
 */
package net.eldazo.luxury.gv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.entity.Product;

public class WishListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Product> products;

	public WishListAdapter(Context context, ArrayList<Product> products) {
		this.products = products;
		this.inflater = LayoutInflater.from(context);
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product pro = products.get(position);
		ViewHolder viewholder;
		// A new row caches its child views in a ViewHolder tag; a recycled row reuses them and
		// every field is rebound below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_xinyuandan, null);
			viewholder = new ViewHolder();

			viewholder.img = (ImageView) convertView
					.findViewById(R.id.product_img);
			viewholder.productName = (TextView) convertView
					.findViewById(R.id.product_name);
			// The current price is written into the view whose id is initialPrice.
			viewholder.currentPrice = (TextView) convertView
					.findViewById(R.id.initialPrice);
			viewholder.jiangjia = (TextView) convertView
					.findViewById(R.id.jiangjia);
			viewholder.jiangjiabiaoti = (TextView) convertView
					.findViewById(R.id.fahuojiangjia);
			viewholder.shifouyouhuo = (TextView) convertView
					.findViewById(R.id.muqianyouhuo);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Image URLs use only the host of myapp.httpurl followed by the product's relative path.
		MyApplication myapp = (MyApplication) context.getApplicationContext();
		Uri uri = Uri.parse(myapp.httpurl);
		ImageLoader.getInstance().displayImage(
				"http://" + uri.getHost() + "/" + pro.getImgurl(),
				viewholder.img, options);

		viewholder.productName.setText(pro.getProductName());
		viewholder.currentPrice.setText("¥" + pro.getCurrentPrice());
		// An initial price of 500 and a current price of 400 show ¥ followed by 100, with its
		// title visible. An equal or higher current price hides both with INVISIBLE, which keeps
		// their space in the row.
		if (pro.getInitialPrice() - pro.getCurrentPrice() > 0) {
			viewholder.jiangjia.setText("¥"
					+ (pro.getInitialPrice() - pro.getCurrentPrice()));
			viewholder.jiangjia.setVisibility(View.VISIBLE);
			viewholder.jiangjiabiaoti.setVisibility(View.VISIBLE);

		} else {
			viewholder.jiangjia.setVisibility(View.INVISIBLE);
			viewholder.jiangjiabiaoti.setVisibility(View.INVISIBLE);
		}

		// Inventory above 0 shows xianzaiyouhuo in green, while 0 or any negative value shows
		// muqianwuhuo in red. The colour is set in both branches so a recycled row never keeps the
		// previous product's colour.
		if (pro.getInventory() > 0) {
			viewholder.shifouyouhuo.setText(context.getResources().getText(
					R.string.xianzaiyouhuo));
			viewholder.shifouyouhuo.setTextColor(context.getResources()
					.getColor(R.color.text_color_green));
		} else {
			viewholder.shifouyouhuo.setText(context.getResources().getText(
					R.string.muqianwuhuo));
			viewholder.shifouyouhuo.setTextColor(context.getResources()
					.getColor(R.color.red));
		}

		// Unlike the bag rows, the image opens details with no mode check.
		viewholder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent sent = new Intent(context, ProductDetailActivity.class);
				sent.putExtra("productId", "" + pro.getId());
				context.startActivity(sent);

			}
		});

		return convertView;
	}

	private class ViewHolder {
		private ImageView img;
		private TextView productName;
		private TextView currentPrice;
		private TextView jiangjia;
		private TextView jiangjiabiaoti;
		private TextView shifouyouhuo;
	}

}
