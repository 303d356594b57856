/*
 * Shows each product of one order as a row with the order date, product data, a shipping status
 * and two tap targets: the image opens ProductDetailActivity and the tracking label opens
 * WebViewActivity on a tracking page. The status is chosen in order of precedence: a closed order
 * first, then an unpaid order on its first row only, then shipped when the express has both a name
 * and an order number, and awaiting shipment otherwise. Image URLs are built from the host of the
 * application's httpurl plus the product's relative imgurl.
 */
package net.eldazo.luxury.gv.adapter;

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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.activity.WebViewActivity;
import net.eldazo.luxury.entity.Order;
import net.eldazo.luxury.entity.Product;

/**
 * 订单详情中商品数据
 */
public class OrderDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Order order;
	private Context context;

	public OrderDetailAdapter(Context context, Order order) {
		this.order = order;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count is read from the order's product list on every call, so it follows that
		// list as it is now.
		return order.getProducts().size();
	}

	@Override
	public Product getItem(int position) {
		return order.getProducts().get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ArrayList<Product> products = order.getProducts();
		final Product pro = products.get(position);
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_dingdanxiangqing, null);
			//加载控件
			viewholder = new ViewHolder();
			viewholder.order_date=(TextView)convertView.findViewById(R.id.txt_xiadanshijian);
			
			viewholder.product_img = (ImageView) convertView.findViewById(R.id.img);
			viewholder.product_name = (TextView) convertView
					.findViewById(R.id.shangpin_name);
			
			viewholder.product_currentPrice = (TextView) convertView
					.findViewById(R.id.txt_price);
			
			viewholder.pro_num = (TextView) convertView
					.findViewById(R.id.txt_amount);
			
			viewholder.pro_express_name = (TextView) convertView
					.findViewById(R.id.jiaofufangshi);
			
			viewholder.fahuozhuangtai = (TextView) convertView
					.findViewById(R.id.txt_daifuahuo);
			
			viewholder.pro_color = (TextView) convertView
					.findViewById(R.id.shangpin_color);
			viewholder.pro_size = (TextView) convertView
					.findViewById(R.id.shangpin_size);
			viewholder.wuliu = (TextView) convertView
					.findViewById(R.id.txt_genzongfahuo);
			viewholder.countdowntime = (TextView) convertView
					.findViewById(R.id.countdowntime);
			
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		//填充数据
		viewholder.order_date.setText(order.getOrder_date());
		viewholder.product_name.setText(pro.getProductName());
		// The float is concatenated as is, e.g. 12.5f shows as ¥12.5 and 100f as ¥100.0.
		viewholder.product_currentPrice.setText("¥"+pro.getCurrentPrice()+"");
		viewholder.pro_num.setText("x"+pro.getNum());
		// A product not shipped yet may have no express object: no carrier is shown.
		viewholder.pro_express_name.setText(pro.getExpress() == null ? "" : pro.getExpress().getName());
		// A color of "无" shows as empty text; any other value is passed to setText unchanged.
		viewholder
				.pro_color.setText("无".equals(pro.getColor()) ? "" : pro.getColor());
		viewholder
				.pro_size.setText("无".equals(pro.getSize()) ? "" : pro.getSize());
		// Example: isClose "Y" shows yishixiao on every row whatever isPay holds; isClose "N" with
		// isPay "N" shows the unpaid text on row 0 and the shipping status on the other rows.
		if("Y".equals(order.getIsClose())){
			viewholder.fahuozhuangtai.setText(R.string.yishixiao);
		}else if("N".equals(order.getIsPay())&&position==0){
			String payLater=context.getResources().getString(R.string.weizhifu)+" ("+context.getResources().getString(R.string.detail_tips)+")";
			viewholder.fahuozhuangtai.setText(payLater);
		}else{
			// Shipped needs an express with both a non-empty name and a non-empty order number;
			// otherwise the row reads daifahuo.
			if(pro.getExpress() !=null && pro.getExpress().getName().length()!=0&&pro.getExpress().getOrderNum().length()!=0){
				viewholder.fahuozhuangtai.setText(context.getResources().getString(R.string.yifahuo));
			}else{
				viewholder.fahuozhuangtai.setText(context.getResources().getString(R.string.daifahuo));
			}
		}
		//加载图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		MyApplication myapp=(MyApplication)context.getApplicationContext();
		Uri uri=Uri.parse(myapp.httpurl);
		ImageLoader.getInstance().displayImage("http://"+uri.getHost()+"/"+pro.getImgurl(),
				viewholder.product_img, options);
		viewholder.product_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ProductDetailActivity.class);
				// The id goes as a string extra, the same form NewProductItemAdapter uses for
				// productId.
				intent.putExtra("productId",""+pro.getId());
				context.startActivity(intent);
			}
		});
		
		// Listeners are set again on every bind and capture this row's product, so a reused view
		// acts on the product it now shows.
		viewholder.wuliu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No express object or an empty express id gets a toast instead of opening the
				// tracking page.
				if(pro.getExpress() == null || "".equals(pro.getExpress().getExpressid())){
					Toast.makeText(context, context.getResources().getString(R.string.gnwsz), Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(context,WebViewActivity.class);
					// Express id and number are appended as query parameters exactly as the
					// express object returns them, and type is set so the web screen gets both
					// extras.
					intent.putExtra("url","http://www.store.example/APP/wuliu.php?expressid="+pro.getExpress().getExpressid()+"&expressnum="+pro.getExpress().getExpressnum());
					intent.putExtra("type", "wuliu");
					context.startActivity(intent);
				}
			}
		} );
		return convertView;
	}

	private class ViewHolder {
		private TextView order_date;
		private ImageView product_img;
		private TextView product_name;
		private TextView pro_color;
		private TextView product_currentPrice;
		private TextView pro_size;
		private TextView pro_num;
		private TextView pro_express_name;
		private TextView fahuozhuangtai;
		private TextView wuliu;
		private TextView countdowntime;
		
	}
}
