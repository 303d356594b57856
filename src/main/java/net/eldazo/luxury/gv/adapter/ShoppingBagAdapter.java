/*
 * Binds the shopping bag's products to rows and keeps the host ShoppingBagActivity in step. The
 * empty-state views, the stored bag count and the running total of checked items are refreshed
 * from the constructor, getCount and notifyDataSetChanged. Each row shows image, prices, quantity,
 * colour, size and a stock message, and its checkbox toggles the product's isCheck flag, which
 * getZongjia sums. An edit flag set from outside switches rows between browsing, where the image
 * opens product details, and editing, where quantity can be typed and a wish-list button appears.
 * The wish-list button first asks the server whether the product is already listed and only then
 * posts an add request.
 */
package net.eldazo.luxury.gv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.ProductDetailActivity;
import net.eldazo.luxury.activity.ShoppingBagActivity;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingBagAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Product> products;
	private boolean isEdit; // 是否可以点击数量

	public ArrayList<Product> getProducts() {
		return products;
	}

	private ProgressBar progressbar2;
	/**
	 * The constructor casts the context to ShoppingBagActivity, so the adapter only works inside
	 * that screen; its progress bar and request queue are borrowed from it.
	 */
	private ShoppingBagActivity activity;

	public ShoppingBagAdapter(Context context, ArrayList<Product> products) {
		// A null list is replaced by an empty one so later size and iteration calls work. The
		// visibility check below still looks at the raw argument, with the same result since both
		// cases are empty.
		this.products = products == null ? new ArrayList<Product>() : products;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		activity = (ShoppingBagActivity) context;

		if (products == null || products.size() == 0) {
			activity.kongkongde.setVisibility(View.VISIBLE);
			activity.qutiaoxuan.setVisibility(View.VISIBLE);
		} else {
			activity.kongkongde.setVisibility(View.INVISIBLE);
			activity.qutiaoxuan.setVisibility(View.INVISIBLE);
		}

		myapp = (MyApplication) context.getApplicationContext();
		requestQueue = activity.requestQueue;
		progressbar2 = activity.progress;
		// The bag size is saved under bag_num and ActivityManager is asked to update the bag, the
		// same pair of steps notifyDataSetChanged repeats after every change.
		PreferenceUtils.commitInt("bag_num", this.products.size());
		ActivityManager.getInstance().updateBag();
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Only stores the flag; rows pick up the new mode when getView next runs, such as after
	 * notifyDataSetChanged.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;

	}

	@Override
	public int getCount() {
		// Besides reporting the size, each call pushes the current total of checked items to the
		// host screen, so the total follows the list whenever it asks for its count.
		ShoppingBagActivity sba = (ShoppingBagActivity) context;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Product pro = products.get(position);
		ViewHolder viewholder;
		// A new row caches its child views in a ViewHolder tag; a recycled row reuses them and is
		// fully rebound below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gouwudai, null);
			viewholder = new ViewHolder();
			viewholder.img = (ImageView) convertView
					.findViewById(R.id.product_img);
			viewholder.productName = (TextView) convertView
					.findViewById(R.id.product_name);
			viewholder.initialPrice = (TextView) convertView
					.findViewById(R.id.initialPrice);
			viewholder.currentPrice = (TextView) convertView
					.findViewById(R.id.currentPrice);
			viewholder.quantity = (EditText) convertView
					.findViewById(R.id.shuliang);
			viewholder.jiaruxinyuandan = (TextView) convertView
					.findViewById(R.id.jiaruxinyuandan);
			viewholder.isDelete = (CheckBox) convertView
					.findViewById(R.id.check_box);
			viewholder.color = (TextView) convertView
					.findViewById(R.id.color);
			viewholder.size = (TextView) convertView
					.findViewById(R.id.size);
			viewholder.kucunxinxi = (TextView) convertView
					.findViewById(R.id.muqianyouhuo);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Placeholder and failure image are both the launcher icon; RGB_565 drops the alpha
		// channel to halve bitmap memory compared with ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		MyApplication myapp = (MyApplication) context.getApplicationContext();
		// Image URLs are rebuilt from only the host of myapp.httpurl plus the product's relative
		// path, so any port or path in httpurl is not carried over.
		Uri uri = Uri.parse(myapp.httpurl);
		ImageLoader.getInstance().displayImage(
				"http://" + uri.getHost() + "/" + pro.getImgurl(),
				viewholder.img, options);
		viewholder.productName.setText(pro.getProductName());
		// An initial price of 0 hides the original price; otherwise it is shown with the
		// strike-through flag added to the paint's existing flags.
		if (pro.getInitialPrice() == 0) {
			viewholder.initialPrice.setVisibility(View.GONE);
		} else {
			viewholder.initialPrice.setVisibility(View.VISIBLE);
			viewholder.initialPrice.setText("¥" + pro.getInitialPrice());
			// 中划线
			viewholder.initialPrice.getPaint().setFlags(
					viewholder.initialPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		viewholder.currentPrice.setText("¥" + pro.getCurrentPrice());
		// a recycled row still carries the watcher of its previous product
		if (viewholder.numWatcher != null) {
			viewholder.quantity.removeTextChangedListener(viewholder.numWatcher);
		}
		// The text is set while no watcher is attached, so the displayed count is not written
		// back; the new watcher is added only at the end of getView.
		viewholder.quantity.setText("" + pro.getNum());
		viewholder.color.setText(pro.getColor());
		viewholder.size.setText(pro.getSize());

		// With num 3 against inventory 2 the row shows kucunbuzu, and with num 2 against 2 it
		// shows muqianyouhuo. Inventory 0 is checked last and overrides either with muqianwuhuo.
		if(pro.getNum()>pro.getInventory()){
			viewholder.kucunxinxi.setText(R.string.kucunbuzu);
		}else{
			viewholder.kucunxinxi.setText(R.string.muqianyouhuo);
		}
		
		if(pro.getInventory()==0){
			viewholder.kucunxinxi.setText(R.string.muqianwuhuo);
		}
		
		
		viewholder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The image opens product details only outside edit mode; the id is sent as a
				// string extra.
				if (!isEdit) {
					Intent sent = new Intent(context,
							ProductDetailActivity.class);
					sent.putExtra("productId", "" + pro.getId());
					context.startActivity(sent);
				}

			}
		});

		if (!isEdit) { // 非编辑状态
			viewholder.jiaruxinyuandan.setVisibility(View.GONE);
			viewholder.quantity.setEnabled(false);
			// Outside edit mode the quantity box is disabled and has its background removed, so it
			// reads as plain text.
			viewholder.quantity.setBackground(null);

			
		} else { // 编辑状态
			viewholder.jiaruxinyuandan.setVisibility(View.VISIBLE);
			viewholder.quantity.setEnabled(true);

			ShoppingBagActivity sba = (ShoppingBagActivity) context;
			// Each row bound in edit mode resets the host total to 0, overriding any sum pushed by
			// getCount.
			sba.setZongjia(0);

			viewholder.quantity
					.setBackgroundResource(R.drawable.textview_border_duanhuo);
		}

		// The box is set from the product flag on each bind and clicks flip the flag itself, so
		// the selection survives row recycling.
		viewholder.isDelete.setChecked(pro.isCheck);
		viewholder.isDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pro.isCheck = !pro.isCheck;
				// In edit mode the total is not recomputed, so it stays at the 0 set during
				// binding while checks change.
				if(!isEdit){
					ShoppingBagActivity activity = (ShoppingBagActivity) context;
					activity.setZongjia(getZongjia());
				}
				
			}

		});

		viewholder.jiaruxinyuandan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否已经登录
				boolean islogin = PreferenceUtils.getBoolean("islogin", false);
				if (islogin) {
					// 已经登录的话，首先判断是否已经在心愿单中，如果已经在心愿单中的话，提示用户，
					// 否则直接提交到服务器处理，返回之后处理
					getProductStatusAndChange("" + pro.getId()); // 将商品id传入
				} else {
					Toast.makeText(context,
							context.getResources().getString(R.string.nswdl),
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		final EditText editnum = viewholder.quantity;

		// Writes typed quantities into the product as they change. Empty text and 0 are ignored,
		// so the product keeps its previous num, while typing 5 sets num to 5 at once.
		viewholder.numWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!"".equals(editnum.getText().toString())) {
					int num = Integer.parseInt(editnum.getText().toString());
					if (num != 0) {
						pro.setNum(num);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		editnum.addTextChangedListener(viewholder.numWatcher);

		return convertView;
	}

	/**
	 * Sums price times quantity over checked products only. Checked items at 100 x 2 and 50 x 1
	 * plus an unchecked one give 250; an empty or fully unchecked bag gives 0.
	 */
	private float getZongjia() {
		float count = 0;
		for (Product pro : products) {
			if (pro.isCheck) {
				count = count + pro.getCurrentPrice() * pro.getNum();
			}
		}
		return count;
	}

	@Override
	public void notifyDataSetChanged() {

		// After the base class notifies its observers, the host total, empty-state views, bag_num
		// preference and ActivityManager bag update are all refreshed from the current list, as in
		// the constructor.
		super.notifyDataSetChanged();
		ShoppingBagActivity sba = (ShoppingBagActivity) context;
		sba.setZongjia(getZongjia());
		if (products == null || products.size() == 0) {
			activity.kongkongde.setVisibility(View.VISIBLE);
			activity.qutiaoxuan.setVisibility(View.VISIBLE);
		} else {
			activity.kongkongde.setVisibility(View.INVISIBLE);
			activity.qutiaoxuan.setVisibility(View.INVISIBLE);
		}
		PreferenceUtils.commitInt("bag_num", products.size());
		ActivityManager.getInstance().updateBag();
	}

	/**
	 * 根据传入id判断该商品是否在心愿单中
	 * 
	 * @param proId
	 *            商品id
	 */
	private void getProductStatusAndChange(final String proId) {
		// The progress bar is hidden again in both the success and error listeners; when the
		// response chains into addToWishList, that request shows it again.
		progressbar2.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getWishState");
		map.put("goodsid", proId); // 商品编号
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		// sitetype falls back to 2 when no sex preference is stored; addToWishList sends the same
		// fields.
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("nettype",
				InternetUtil.getNetType(context.getApplicationContext()));
		// The fields reach the server as one JSON string in the form parameter data, added by
		// getParams below.
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							progressbar2.setVisibility(View.INVISIBLE);
							JSONObject resp = new JSONObject(response);
							// returnCode "2" marks success, and then data.state decides between
							// the already-listed toast and a call to addToWishList. Any other code
							// shows the server's returnMsg.
							if ("2".equals(resp.getString("returnCode"))) {
								int state = resp.getJSONObject("data").getInt(
										"state");
								// 1表示已经在，0表示没有
								if (state == 1) {
									Toast.makeText(
											context,
											context.getResources().getString(
													R.string.yjrxyd),
											Toast.LENGTH_LONG).show();
								} else {
									// 没有，则向服务器中加入商品
									addToWishList(proId);
								}

							} else {
								Toast.makeText(context,
										resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A malformed response is only logged; the progress bar was already
							// hidden at the top of the try block.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null)
							Log.d("Error.Response", error.getMessage());
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.onreserror), Toast.LENGTH_LONG)
								.show();
						progressbar2.setVisibility(View.INVISIBLE);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", jo.toString());
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				// The body is always decoded as UTF-8, whatever charset the response headers
				// declare, and its cache headers are parsed for Volley.
				Response<String> res;
				try {
					String data = new String(response.data, "utf-8");
					res = Response.success(data,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					res = Response.error(new ParseError(e));
				}
				return res;
			}
		};

		requestQueue.add(postRequest);
	}

	/**
	 * 将商品加入收藏夹 服务器端处理
	 * 
	 * @param proId
	 *            商品id
	 */
	private void addToWishList(final String proId) {

		// Same request shape as getProductStatusAndChange but with action addWish. The outcome is
		// reported only by toasts, and the bag list itself is not changed.
		progressbar2.setVisibility(View.VISIBLE);

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "addWish");
		map.put("goodsid", proId); // 商品编号
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("nettype",
				InternetUtil.getNetType(context.getApplicationContext()));
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							progressbar2.setVisibility(View.INVISIBLE);
							JSONObject resp = new JSONObject(response);
							// Any returnCode other than "2" shows the jrxydsb string rather than
							// the server's returnMsg.
							if ("2".equals(resp.getString("returnCode"))) {
								Toast.makeText(
										context,
										context.getResources().getString(
												R.string.jrxydcg),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										context,
										context.getResources().getString(
												R.string.jrxydsb),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null)
							Log.d("Error.Response", error.getMessage());
						Toast.makeText(
								context,
								context.getResources().getString(
										R.string.onreserror), Toast.LENGTH_LONG)
								.show();
						progressbar2.setVisibility(View.INVISIBLE);
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", jo.toString());
				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				Response<String> res;
				try {
					String data = new String(response.data, "utf-8");
					res = Response.success(data,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					res = Response.error(new ParseError(e));
				}
				return res;
			}
		};

		requestQueue.add(postRequest);
	}

	private class ViewHolder {
		private ImageView img;
		private TextView productName;
		private TextView initialPrice;
		private TextView currentPrice;
		private EditText quantity;
		private TextView jiaruxinyuandan;
		private CheckBox isDelete;
		private TextView color;
		private TextView size;
		private TextView kucunxinxi;
		/**
		 * Kept so getView can detach the watcher bound to the row's previous product before
		 * rebinding.
		 */
		private TextWatcher numWatcher;
	}

	/**
	 * Both are taken from the host activity and the application in the constructor and shared by
	 * both wish-list requests.
	 */
	private RequestQueue requestQueue;
	private MyApplication myapp;

}
