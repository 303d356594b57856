/*
 * Shows one product fetched from the server by the "productId" intent extra, fills the page from
 * the JSON reply, and lets the user pick a color and size, add the item to the shopping bag and
 * toggle it on the wish list. Every server call builds a JSON map, posts it as one form field
 * named "data" to myapp.httpurl through this activity's Volley queue, decodes the reply as UTF-8
 * and treats returnCode "2" as success. The shared product object collects the chosen id, color,
 * size and first image; color and size clicks update it and the bag button reads it.
 * current_color, sizeids, imgs, pageurls and hasvideo are filled only once the detail reply has
 * been handled, and the click and page listeners read them. Bag adds go to the server when logged
 * in and to the local ProductDao otherwise.
 */
package net.eldazo.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.dal.ProductDao;
import net.eldazo.luxury.entity.Color;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.gv.adapter.ProductDetailChimaAdapter;
import net.eldazo.luxury.gv.adapter.ProductDetailChimazhidaoAdapter;
import net.eldazo.luxury.gv.adapter.ProductDetailColorAdapter;
import net.eldazo.luxury.gv.adapter.ProductDetailPagerAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.view.HorizontalListView;
import net.eldazo.luxury.view.MyScrollView;
import net.eldazo.luxury.view.NoScrollListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends Activity {

	private ImageView back;
	private HorizontalListView chima;
	private HorizontalListView yanse;
	private NoScrollListView chimazhidao;
	private NoScrollListView chanpinxinxi;
	/**
	 * Non-empty strings from the reply's "sizeinfo" array, in reply order, shown by the
	 * chimazhidao list.
	 */
	private ArrayList<String> chimazhidaos;
	/**
	 * Non-empty strings from the reply's "appcontent" array, shown by the chanpinxinxi list.
	 */
	private ArrayList<String> chanpinxinxis;
	private ViewPager imgpager;
	private TextView proName;
	private TextView initialPrice;
	private TextView currentPrice;
	private TextView bianjibiji;
	private TextView procode;
	private View txt_procode;
	private TextView xinyuandan;
	private View gouwudai;
	private TextView brandName;
	private ProgressBar progressbar;
	private ProgressBar progressbar2;
	private ProductDetailChimaAdapter adapter;
	private ArrayList<Color> colors;
	private ProductDetailColorAdapter cadapter;
	private LinearLayout points;
	/**
	 * Insertion-ordered map from page keys "picture0" to "pictureN-1", then an optional "video"
	 * key, to absolute URLs. The pager pages and the indicator dots follow this order, so the
	 * video, when present, is the last page.
	 */
	private Map<String, String> pageurls;
	private ProductDetailPagerAdapter pageradapter;
	private LayoutInflater inflater;
	private ImageView gouwudai2;
	private MyScrollView scrollView;
	private View txt_chimazhidao;
	/**
	 * Current selection for the bag: id, prices, first image path, color and size. A size id of -1
	 * with a null size means no in-stock size is chosen.
	 */
	private Product product;
	/**
	 * Color whose sizes the chima list shows; size taps look up titles and out-of-stock entries in
	 * it by position.
	 */
	private Color current_color;
	private RequestQueue requestQueue;
	private MyApplication myapp;
	private TextView bag_num;
	/**
	 * True only after a detail reply with a non-empty videolink; getColorImg sets it back to false
	 * because its pages contain pictures only.
	 */
	private boolean hasvideo;
	private View txt_chanpinxinxi;
	/**
	 * Size ids of current_color, index-aligned with its getAllsizes() list, so one list position
	 * gives both the title and the id.
	 */
	private int[] sizeids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with ActivityManager, whose updateBag() is called here after the
		// bag count changes.
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.shangpinxiangqing);
		// Must run before any method below, since initData and setListeners use the views it looks
		// up.
		setViews();
		myapp = (MyApplication) getApplicationContext();
		// Each detail screen owns its own queue; onDestroy stops it.
		requestQueue = Volley.newRequestQueue(myapp);
		inflater=LayoutInflater.from(ProductDetailActivity.this);
		product = new Product();
		// Detail and wish state are requested in parallel; their replies may arrive in either
		// order and touch different views, apart from both hiding progressbar2.
		initData(getIntent().getStringExtra("productId"));
		initWishList(getIntent().getStringExtra("productId"));
		setListeners();
		// Shows the stored bag count, 0 when the key is unset; the bag button and the cart reply
		// rewrite this key.
		bag_num.setText(PreferenceUtils.getInt("bag_num", 0) + "");
	}

	/**
	 * Asks for the wish-list state only for a logged-in user; otherwise the wish label keeps its
	 * layout text until the user logs in from the wish button.
	 */
	private void initWishList(String productId) {
		if (PreferenceUtils.getBoolean("islogin", false)) {
			getProductStatus();
		}
	}

	/**
	 * Requests getGoodsInfo and, on returnCode "2", fills the page from "data" in a fixed order:
	 * header texts, product code, size notes, pictures and dots, colors and sizes, recommended
	 * items, product info, then hides the spinner and scrolls to the top. Any other code shows
	 * returnMsg and closes the screen. A JSONException stops the fill at the step that threw and
	 * leaves progressbar2 visible, because the hide is the last success step.
	 */
	private void initData(String productId) {
		progressbar2.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getGoodsInfo");
		map.put("goodsid", productId);
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		// sitetype is the stored "sex" preference, 2 when unset; every request in this class sends
		// it the same way.
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());
		// Final so getParams in the anonymous request can read it when Volley builds the body
		// later.
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							System.out.println(response);
							JSONObject resp = new JSONObject(response);
							if ("2".equals(resp.getString("returnCode"))) {
								JSONObject jo = resp.getJSONObject("data");
								// These values are copied into product now because both the local
								// and the server bag insert read them from there, not from the
								// views.
								product.setId(jo.getInt("id"));
								product.setProductName(jo.getString("title"));
								product.setInitialPrice((float) jo.getDouble("price1"));
								product.setCurrentPrice((float) jo.getDouble("price"));
								Log.d("Response--goodsInfo>", jo.toString());
								proName.setText(jo.getString("title"));
								// A price1 of exactly 0.0 means there is no original price, so its
								// view is removed from the layout instead of showing a struck-out
								// zero.
								if(jo.getDouble("price1") == 0.0){
									initialPrice.setVisibility(View.GONE);
								}else{
									// Prices are the server's strings after a yen sign,
									// unformatted: a price of "1280.00" shows as "¥1280.00".
									initialPrice.setText("\u00a5" + jo.getString("price1"));
									// Strike-through is added to the paint's flags, only when
									// price1 is nonzero.
									initialPrice.getPaint().setFlags(initialPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
								}
								brandName.setText(jo.getString("brand"));
								currentPrice.setText("\u00a5" + jo.getString("price"));
								bianjibiji.setText(jo.getString("content"));
								// An empty pronum collapses both the code label and its text to
								// 0x0 while keeping them anchored below the content text, so views
								// anchored below txt_proCode_neirong, like the size-notes header
								// set up below, still have a valid position.
								if("".equals(jo.getString("pronum"))){
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											0, 0);
									lp.addRule(RelativeLayout.BELOW, R.id.txt_bianji_neirong);
									procode.setLayoutParams(lp);
									txt_procode.setLayoutParams(lp);
								}else{
									procode.setText(jo.getString("pronum"));
								}

								// A fresh list on each reply, so entries are never appended to an
								// earlier product's notes.
								chimazhidaos = new ArrayList<String>();
								JSONArray chimazd = jo.getJSONArray("sizeinfo");
								ArrayList<String> chimazd_notnull = new ArrayList<String>();
								for (int i = 0; i < chimazd.length(); i++) {
									String zhidao = (String) chimazd.get(i);
									// Empty entries are dropped: ["a", "", "b"] yields two rows.
									if(!"".equals(zhidao)){
										chimazd_notnull.add(zhidao);
									}
								}
								// With no notes the header and list collapse to 0x0, chained below
								// the code text and the header, so the product-info section
								// anchored below chimazhidao_neirong keeps its place.
								if(chimazd_notnull.size()==0){
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											0, 0);
									lp.addRule(RelativeLayout.BELOW, R.id.txt_proCode_neirong);
									txt_chimazhidao.setLayoutParams(lp);
									
									RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
											0, 0);
									lp2.addRule(RelativeLayout.BELOW, R.id.txt_chimazhidao);
									chimazhidao.setLayoutParams(lp2);
								}
								for (int i = 0; i < chimazd_notnull.size(); i++) {
									chimazhidaos.add(chimazd_notnull.get(i));
								}
								chimazhidao
										.setAdapter(new ProductDetailChimazhidaoAdapter(
												chimazhidaos, ProductDetailActivity.this));

								Uri uri = Uri.parse(myapp.httpurl);

								JSONArray pics = jo.getJSONArray("pic");
								pageurls = new LinkedHashMap<String, String>();
								for (int i = 0; i < pics.length(); i++) {
									JSONObject pic = (JSONObject) pics.get(i);
									pageurls.put(
											"picture" + i,
											"http://"
													+ uri.getHost()
													+ "/"
													+ pic.getString("picture"));
									// The first picture's relative path, not the full URL, becomes
									// the product image stored with bag entries.
									if (i == 0) {
										product.setImgurl(pic
												.getString("picture"));
									}
								}
								// Added after every picture, so the video page is the last index;
								// onPageSelected relies on that when it treats the last page as
								// the video.
								if(jo.getString("videolink")!=null && jo.getString("videolink").length() != 0){
									pageurls.put(
											"video",
											"http://"
													+ uri.getHost()
													+ "/"
													+ jo.getString("videolink"));
													hasvideo = true;
								}
								// Dots are built from pageurls before the adapter is set, one per
								// page including the video.
								createPoints();
								pageradapter = new ProductDetailPagerAdapter(
										pageurls, progressbar,
										ProductDetailActivity.this);
								imgpager.setAdapter(pageradapter);

								JSONArray colorarray = jo
										.getJSONArray("colorids");
								// Each colorids entry becomes one Color holding three title lists
								// and a size-id array for its sizes.
								colors = new ArrayList<Color>();
								for (int i = 0; i < colorarray.length(); i++) {
									JSONObject color = colorarray
											.getJSONObject(i);
									Color col = new Color();
									ArrayList<String> sizes = new ArrayList<String>();
									ArrayList<String> no_sizes = new ArrayList<String>();
									ArrayList<String> all_sizes = new ArrayList<String>();
									// A color without a "title" ends the loop: it and every later
									// color are left out, while the colors before it are kept.
									try {
										col.setColor(color.getString("title"));
									} catch (JSONException e) {
										break;
									}
									col.setId(color.getInt("id"));
									JSONArray allsize = color
											.getJSONArray("sizeids");
									// This array belongs to the color being parsed; the field of
									// the same name is set later from current_color.
									int[] sizeids = new int[allsize.length()];
									for (int j = 0; j < allsize.length(); j++) {
										// A size missing a field stops at that field: titles
										// already added for it stay, its sizeids slot keeps 0 and
										// the loop moves to the next size.
										try {
											JSONObject onesize = allsize
													.getJSONObject(j);
											all_sizes
													.add(onesize
															.getString("title"));
											sizeids[j] = onesize.getInt("id");
											// Inventory above zero puts the title in sizes,
											// otherwise in no_sizes. Firstsize stores the index j
											// of the first in-stock size in allsizes and sizeids,
											// so inventories 0, 3, 5 give firstsize 1; a value of
											// -1 is read as not yet set.
											if (Integer.parseInt(onesize
													.getString("inventory")) > 0) {
												sizes.add(onesize
														.getString("title"));
												if (col.getFirstsize() == -1) {
													col.setFirstsize(j);
												}
											} else {
												no_sizes.add(onesize
														.getString("title"));
											}
										} catch (JSONException e) {
										}
									}
									col.setSizeids(sizeids);
									col.setSizes(sizes);
									col.setNo_sizes(no_sizes);
									col.setAllsizes(all_sizes);
									colors.add(col);
								}
								if (!(colors == null || colors.size() == 0)) {
									Color color = colors.get(0);

									if (color != null) {
										int colorId = color.getId();
										int[] sizeIds = color.getSizeids();
										// A first color with id 0 whose first size id is also 0,
										// or that has no sizes, hides the size chart link.
										if (colorId == 0 && (sizeIds.length == 0 || sizeIds[0] == 0)) {
											duizhaobiao.setVisibility(View.GONE);
										} else {
											duizhaobiao.setVisibility(View.VISIBLE);
										}
									}

								}

								// The first color is preselected: the color list marks position 0
								// and the size list gets all sizes, the out-of-stock titles and
								// the first in-stock index as its checked position.
								if (colors.size() != 0) {
									cadapter = new ProductDetailColorAdapter(
											colors, ProductDetailActivity.this, 0);
									yanse.setAdapter(cadapter);
									product.setColor(colors.get(0).getColor());
									product.setColor_id(colors.get(0).getId());

									adapter = new ProductDetailChimaAdapter(
											colors.get(0).getAllsizes(), colors
													.get(0).getNo_sizes(),
											ProductDetailActivity.this, colors
													.get(0).getFirstsize());
									chima.setAdapter(adapter);
									// With no in-stock size, size null and id -1 make the bag
									// button refuse until the user picks a color that has stock.
									if (colors.get(0).getFirstsize() != -1) {
										product.setSize(colors.get(0)
												.getAllsizes()
												.get(colors.get(0).getFirstsize()));
										product.setSize_id(colors.get(0)
												.getSizeids()[colors.get(0)
												.getFirstsize()]);
									} else {
										product.setSize(null);
										product.setSize_id(-1);
									}
									current_color = colors.get(0);
									// Lets size taps map a list position to the id of that size in
									// this color.
									sizeids = current_color.getSizeids();
								}

								JSONArray brandlist = jo
										.getJSONArray("brandlist");
								// An empty brandlist hides both the recommended strip and its
								// title.
								if(brandlist.length()==0){										
									tuijian.setVisibility(View.GONE);
									tuijian_txt.setVisibility(View.GONE);
								}
								for (int i = 0; i < brandlist.length(); i++) {
									final JSONObject brand = (JSONObject) brandlist.get(i);
									// Each recommended item is inflated without a parent and
									// appended to tuijianItems; its divider is hidden.
									RelativeLayout tuijianItem = (RelativeLayout) inflater.inflate(R.layout.item_tuijian, null);
									ImageView img = (ImageView) tuijianItem.findViewById(R.id.imageView1);
									TextView proName = (TextView) tuijianItem.findViewById(R.id.textView1);
									TextView price = (TextView) tuijianItem.findViewById(R.id.textView2);
									ImageView line = (ImageView) tuijianItem.findViewById(R.id.fengexian);
									price.setText("\u00a5"+brand.getString("price"));
									proName.setText(brand.getString("title"));
									line.setVisibility(View.GONE);
									// Loading and failure both show the launcher icon; images are
									// cached in memory and on disk and decoded as RGB_565.
									DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.ic_launcher) 
									.showImageOnFail(R.drawable.ic_launcher) 
									.cacheInMemory(true) 
									.cacheOnDisk(true) 
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();
									ImageLoader.getInstance().displayImage("http://"
														+ uri.getHost()
														+ "/"
														+ brand.getString("picture"), img, options);
									// Opens another detail screen for the tapped product on top of
									// this one; a missing "id" only logs the exception.
									tuijianItem.setOnClickListener(new View.OnClickListener() {
									 
										@Override
										public void onClick(View v) {

											Intent intent = new Intent(
													ProductDetailActivity.this,
													ProductDetailActivity.class);
											try {
												intent.putExtra("productId",
														brand.getString("id"));
												ProductDetailActivity.this
														.startActivity(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									});
									tuijianItems.addView(tuijianItem);
								}

								

								// chanpinxinxi

								JSONArray appcontents = jo
										.getJSONArray("appcontent");
								// Empty entries are dropped, as for the size notes.
								chanpinxinxis = new ArrayList<String>();
								for (int i = 0; i < appcontents.length(); i++) {
									if(!"".equals(appcontents.getString(i))){
										chanpinxinxis.add(appcontents.getString(i));
									}
								}
								// With no product info the header and list collapse to 0x0,
								// chained below the notes list and the header.
								if(chanpinxinxis.size()==0){
									RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
											0, 0);
									lp.addRule(RelativeLayout.BELOW, R.id.chimazhidao_neirong);
									txt_chanpinxinxi.setLayoutParams(lp);
									
									RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
											0, 0);
									lp2.addRule(RelativeLayout.BELOW, R.id.txt_chanpinxinxi);
									chanpinxinxi.setLayoutParams(lp2);
								}
								chanpinxinxi
										.setAdapter(new ProductDetailChimazhidaoAdapter(
												chanpinxinxis, ProductDetailActivity.this));
								
								progressbar2.setVisibility(View.INVISIBLE);
								// The reset is posted, not run now, so it happens after this
								// callback returns and the views filled above have been laid out.
								initScroll();
							} else {
								// Any code other than "2" shows the server's message and closes
								// the screen.
								Toast.makeText(ProductDetailActivity.this, resp.getString("returnMsg"), Toast.LENGTH_LONG).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

				// Network and HTTP failures log the message when there is one, show a generic
				// error and hide the spinner; the screen stays open with empty fields.
				@Override
				public void onErrorResponse(VolleyError error) {
					if (null != error && null != error.getMessage()) {
						Log.d("Error.Response", error.getMessage());
					}
					Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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
				Response<String> s;
				try {
					String str = null;
					str = new String(response.data, "utf-8");
					s = Response.success(str,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					s = Response.error(new ParseError(e));
				}
				return s;
			}
		};
		requestQueue.add(postRequest);
	}

	private void initScroll() {
		// Posted to the scroll view's queue so it runs after pending layout work instead of during
		// it.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Rebuilds the indicator: clears the old dots and inflates one per pageurls entry with the
	 * first green. imgs.length is the page count that onPageSelected uses.
	 */
	private void createPoints() {
		points.removeAllViews();
		imgs = new ImageView[pageurls.size()];
		for (int i = 0; i < imgs.length; i++) {
			imgs[i] = (ImageView) inflater.inflate(R.layout.item_shangpinxiangqing_point,null);
			if (i == 0) {
				imgs[i].setImageResource(R.drawable.point_green);
			} else {
				imgs[i].setImageResource(R.drawable.point_gray);
			}
			points.addView(imgs[i]);
		}
	}

	/**
	 * Wires every click and page listener once; the size, color and page handlers read state that
	 * only exists after the detail reply.
	 */
	private void setListeners() {
		gouwudai2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductDetailActivity.this,
						ShoppingBagActivity.class);
				ProductDetailActivity.this.startActivity(intent);
			}
		});
		// chima itemclick
		chima.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A tap on a size whose title matches any out-of-stock title is ignored; matching
				// is by title string, so two sizes with the same title are both blocked when one
				// is out of stock.
				for (String size : current_color.getNo_sizes()) {
					if (current_color.getAllsizes().get(arg2).equals(size)) {
						return;
					}
				}
				// The checked mark and the product's size and id all come from the same list
				// position; sizeids keeps id and title aligned.
				adapter.setCheckedposition(arg2);
				adapter.notifyDataSetChanged();
				product.setSize(current_color.getAllsizes().get(arg2));
				product.setSize_id(sizeids[arg2]);
			}
		});

		// Switching color rebuilds the size adapter for that color, moves current_color and
		// sizeids to it, preselects its first in-stock size or clears the size, then requests that
		// color's pictures.
		yanse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				cadapter.setCheckedcolor(arg2);
				cadapter.notifyDataSetChanged();
				adapter = new ProductDetailChimaAdapter(colors.get(arg2)
						.getAllsizes(), colors.get(arg2).getNo_sizes(),
						ProductDetailActivity.this, colors.get(arg2)
								.getFirstsize());
				chima.setAdapter(adapter);
				current_color = colors.get(arg2);
				sizeids = current_color.getSizeids();
				product.setColor(current_color.getColor());
				product.setColor_id(current_color.getId());
				if (current_color.getFirstsize() != -1) {
					product.setSize(current_color.getAllsizes().get(
							current_color.getFirstsize()));
					product.setSize_id(sizeids[current_color.getFirstsize()]);
				} else {
					product.setSize(null);
					product.setSize_id(-1);
				}
				getColorImg(current_color.getId() + "");
			}
		});

		imgpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int arg0) {
				// Exactly one dot, the selected page's, is green.
				for (int i = 0; i < imgs.length; i++) {
					if (i == arg0) {
						imgs[i].setImageResource(R.drawable.point_green);
					} else {
						imgs[i].setImageResource(R.drawable.point_gray);
					}
				}
				// When the second-to-last page is selected, the last page is destroyed and built
				// again if the pager has no child at index 2; with five pages, selecting index 3
				// rebuilds page 4.
				if (arg0 == imgs.length - 2) {
					pageradapter.destroyItem(imgpager, imgs.length - 1, null);
					if(imgpager.getChildAt(2)==null){
						pageradapter.instantiateItem(imgpager, imgs.length - 1);
					}
				}
				
				// The last page shows the progress bar and the video background only when hasvideo
				// is set; a last page without video leaves the bar as it was, and every other page
				// hides it.
				if (arg0 == imgs.length - 1) {
					if(hasvideo){						
						progressbar.setVisibility(View.VISIBLE);
						if (pageradapter != null) {
							pageradapter.setVideoBg();
						}
					}
				} else {
					progressbar.setVisibility(View.INVISIBLE);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gouwudai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both conditions hold only when no in-stock size is selected, so the user gets a
				// prompt and nothing is added.
				if (product.getSize_id() == -1 && product.getSize() == null) {
					Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.gcmmqwh), Toast.LENGTH_SHORT).show();
					return;
				}

				// A logged-in user's bag lives on the server; otherwise the item goes to the local
				// database.
				if (PreferenceUtils.getBoolean("islogin", false)) {
					uploadShoppingbag(PreferenceUtils.getString("sessionId", ""));
				} else {
					ProductDao dao = new ProductDao(myapp);
					// hasTheSameProduct returns -1 when no row has this product, color and size,
					// otherwise that row's count.
					int count = dao.hasTheSameProduct(product.getId(),
							product.getColor_id(), product.getSize_id());
					// An existing row is updated to count + 1, so a count of 2 becomes 3 and the
					// toast adds "+1"; a new row starts at 1.
					if (count != -1) {
						product.setNum(count + 1);
						Log.d("product", product.toString());
						if (dao.updateProductNum(product) != 0) {
							Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.tjgwdcg)+"+1", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.tjgwdsb), Toast.LENGTH_SHORT).show();
						}
					} else {
						product.setNum(1);
						if (dao.addProduct(product) != -1) {
							Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.tjgwdcg), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.tjgwdsb), Toast.LENGTH_SHORT).show();
						}
					}
					// The badge count stored here is the number of local rows, not the sum of
					// quantities.
					PreferenceUtils.commitInt("bag_num", dao.getProducts()
							.size());
					ActivityManager.getInstance().updateBag();
				}
			}
		});

		xinyuandan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user toggles the state on the server; otherwise login opens with
				// request code 0, and onActivityResult finishes the toggle on success.
				if (PreferenceUtils.getBoolean("islogin", false)) {
					getProductStatusAndChange();
				} else {
					// 跳到登陆界面
					Intent intent = new Intent(ProductDetailActivity.this,
							LoginActivity.class);
					intent.putExtra("type", "productdetail");
					startActivityForResult(intent, 0);
				}
			}
		});
		
		duizhaobiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductDetailActivity.this,
						WebViewActivity.class);
				// The size chart page depends on the "sex" preference: 2, also the default, gets
				// one page and any other value the other.
				if (2 == PreferenceUtils.getInt("sex", 2)) {
					// 女
					intent.putExtra("url",
							"http://www.sizechart.example/APP/html/woman.html");
				} else {
					// 男
					intent.putExtra("url",
							"http://www.sizechart.example/APP/html/men.html");
				}
				intent.putExtra("type", "size");
				startActivity(intent);
			}
		});
	}

	/**
	 * Reloads only the picture pages for the chosen color. The video page is not added back, so
	 * hasvideo is cleared with it.
	 */
	protected void getColorImg(String colorid) {
		// Sends the color id with the same product id and shared settings as the detail request.
		progressbar2.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getColorPic");
		map.put("goodsid", getIntent().getStringExtra("productId"));
		map.put("colorid", colorid);
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("-------------", response);
						try {
							// Hidden before parsing, so unlike initData the spinner goes away on
							// any reply.
							progressbar2.setVisibility(View.INVISIBLE);
							JSONObject resp = new JSONObject(response);
							// Non-"2" replies are ignored here: the pager keeps the previous
							// pictures and no message is shown.
							if ("2".equals(resp.getString("returnCode"))) {
								JSONObject jo = resp.getJSONObject("data");
								Uri uri = Uri.parse(myapp.httpurl);

								JSONArray pics = jo.getJSONArray("pic");
								pageurls = new LinkedHashMap<String, String>();
								// The product image is replaced by the chosen color's first
								// picture, so a later bag add stores that image.
								for (int i = 0; i < pics.length(); i++) {
									JSONObject pic = (JSONObject) pics.get(i);
									pageurls.put(
											"picture" + i,
											"http://"
													+ uri.getHost()
													+ "/"
													+ pic.getString("picture"));
									if (i == 0) {
										product.setImgurl(pic
												.getString("picture"));
									}
								}

								hasvideo = false;
								// Dots and adapter are rebuilt from the new pageurls, so the page
								// count can change with the color.
								createPoints();
								pageradapter = new ProductDetailPagerAdapter(
										pageurls, progressbar,
										ProductDetailActivity.this);
								imgpager.setAdapter(pageradapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (null != error && null != error.getMessage()) {
						Log.d("Error.Response", error.getMessage());
					}
					Toast.makeText(ProductDetailActivity.this,
							getResources().getString(R.string.onreserror),
							Toast.LENGTH_LONG).show();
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
				Response<String> s;
				try {
					String str = null;
					str = new String(response.data, "utf-8");
					s = Response.success(str,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					s = Response.error(new ParseError(e));
				}
				return s;
			}
		};
		requestQueue.add(postRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login started by the wish button, request code 0, with RESULT_OK is handled;
		// other "login" values do nothing.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			if ("success".equals(data.getStringExtra("login"))) {
				getProductStatusAndChange();
			} else if ("fail".equals(data.getStringExtra("login"))) {
				Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.jrxydsb),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Removes the product from the wish list; on success the label goes back to its not-in-list
	 * text in black, and any other code only shows a failure toast.
	 */
	private void removeFromWishList() {
		progressbar2.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "wishDel");
		map.put("goodsid", getIntent().getStringExtra("productId"));
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							progressbar2.setVisibility(View.INVISIBLE);
							JSONObject jo = new JSONObject(response);
							if ("2".equals(jo.getString("returnCode"))) {
								xinyuandan.setText(R.string.jrxyd);
								xinyuandan.setTextColor(getResources().getColor(
										R.color.text_color_black));
								Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.ycxydcg),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.ycxydsb),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (null != error && null != error.getMessage()) {
						Log.d("Error.Response", error.getMessage());
					}
					Toast.makeText(ProductDetailActivity.this,
							getResources().getString(R.string.onreserror),
							Toast.LENGTH_LONG).show();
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
				Response<String> s;
				try {
					String str = null;
					str = new String(response.data, "utf-8");
					s = Response.success(str,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					s = Response.error(new ParseError(e));
				}
				return s;
			}
		};
		requestQueue.add(postRequest);
	}

	/**
	 * Reads whether the product is on the wish list: state 1 shows the in-list text in green,
	 * other states the add text in black.
	 */
	private void getProductStatus() {
		progressbar2.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getWishState");
		map.put("goodsid", getIntent().getStringExtra("productId"));
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							progressbar2.setVisibility(View.INVISIBLE);
							JSONObject jo = new JSONObject(response);
							if ("2".equals(jo.getString("returnCode"))) {
								JSONObject data = jo.getJSONObject("data");
								int state = data.getInt("state");
								if (state == 1) {
									xinyuandan.setText(R.string.yjrxyd);
									xinyuandan.setTextColor(getResources().getColor(
											R.color.text_color_green));
								} else {
									xinyuandan.setText(R.string.jrxyd);
									xinyuandan.setTextColor(getResources().getColor(
											R.color.text_color_black));
								}
							} else if("20".equals(jo.get("returnCode").toString())){
								PreferenceUtils.removeKey("username");
								PreferenceUtils.removeKey("islogin");
								PreferenceUtils.removeKey("sessionId");
								PreferenceUtils.removeKey("needSetPwd");
								PreferenceUtils.removeKey("bag_num");
								ActivityManager.getInstance().updateBag();
							}else{
								Toast.makeText(ProductDetailActivity.this, jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (null != error && null != error.getMessage()) {
						Log.d("Error.Response", error.getMessage());
					}
					Toast.makeText(ProductDetailActivity.this,
							getResources().getString(R.string.onreserror),
							Toast.LENGTH_LONG).show();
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
				Response<String> s;
				try {
					String str = null;
					str = new String(response.data, "utf-8");
					s = Response.success(str,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					s = Response.error(new ParseError(e));
				}
				return s;
			}
		};
		requestQueue.add(postRequest);
	}

	/**
	 * Adds the product to the wish list; on success the label switches to the in-list text in
	 * green.
	 */
	private void addToWishList() {
		progressbar2.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "addWish");
		map.put("goodsid", getIntent().getStringExtra("productId"));
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							progressbar2.setVisibility(View.INVISIBLE);
							JSONObject jo = new JSONObject(response);
							if ("2".equals(jo.getString("returnCode"))) {
								xinyuandan.setText(R.string.yjrxyd);
								xinyuandan.setTextColor(getResources().getColor(
										R.color.text_color_green));
								Toast.makeText(ProductDetailActivity.this, getResources()
										.getString(R.string.jrxydcg), Toast.LENGTH_LONG)
										.show();
							} else {
								Toast.makeText(ProductDetailActivity.this, getResources()
										.getString(R.string.jrxydsb), Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (null != error && null != error.getMessage()) {
						Log.d("Error.Response", error.getMessage());
					}
					Toast.makeText(ProductDetailActivity.this,
							getResources().getString(R.string.onreserror),
							Toast.LENGTH_LONG).show();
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
				Response<String> s;
				try {
					String str = null;
					str = new String(response.data, "utf-8");
					s = Response.success(str,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					s = Response.error(new ParseError(e));
				}
				return s;
			}
		};
		requestQueue.add(postRequest);

	}

	/**
	 * A toggle takes two sequential requests: this state query, then removeFromWishList for state
	 * 1 or addToWishList for any other state. progressbar2 is hidden between them and shown again
	 * by the second request.
	 */
	private void getProductStatusAndChange() {
		progressbar2.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getWishState");
		map.put("goodsid", getIntent().getStringExtra("productId"));
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							progressbar2.setVisibility(View.INVISIBLE);
							JSONObject jo = new JSONObject(response);
							if ("2".equals(jo.getString("returnCode"))) {
								JSONObject data = jo.getJSONObject("data");
								int state = data.getInt("state");
								if (state == 1) {
									removeFromWishList();
								} else {
									addToWishList();
								}
							} else {
								Toast.makeText(ProductDetailActivity.this, jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (null != error && null != error.getMessage()) {
						Log.d("Error.Response", error.getMessage());
					}
					Toast.makeText(ProductDetailActivity.this,
							getResources().getString(R.string.onreserror),
							Toast.LENGTH_LONG).show();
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
				Response<String> s;
				try {
					String str = null;
					str = new String(response.data, "utf-8");
					s = Response.success(str,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					s = Response.error(new ParseError(e));
				}
				return s;
			}
		};
		requestQueue.add(postRequest);
	}

	/**
	 * Sends one cart line with amount 1 for the selected product, color and size under type "3".
	 * The map holds Objects so cartinfo is nested as a JSON array, not a string; unlike the other
	 * requests no nettype is sent.
	 */
	private void uploadShoppingbag(String sessionid) {
		progressbar2.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "cartUpdate");
		map.put("type", "3");
		map.put("sessionid", sessionid);
		JSONObject jo_pro = new JSONObject();
		try {
			jo_pro.put("goodsid", product.getId());
			jo_pro.put("colorid", product.getColor_id());
			jo_pro.put("sizeid", product.getSize_id());
			jo_pro.put("amount", 1);
		} catch (Exception e) {
			Log.e("json", "json format error");
		}
		JSONArray array = new JSONArray();
		array.put(jo_pro);
		map.put("cartinfo", array);
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							Log.d("Response-->", jo.toString());
							Log.d("returnCode-->", jo.get("returnCode").toString());
							progressbar2.setVisibility(View.INVISIBLE);
							// On success the badge count becomes the server's cartnum, replacing
							// whatever local count was stored.
							if ("2".equals(jo.get("returnCode").toString())) {
								Toast.makeText(ProductDetailActivity.this, getResources().getString(R.string.tjgwdcg),
										Toast.LENGTH_SHORT).show();
								PreferenceUtils.commitInt("bag_num", jo.getJSONObject("data").getInt("cartnum"));
								ActivityManager.getInstance().updateBag();
							} else {
								Toast.makeText(ProductDetailActivity.this, jo.get("returnMsg").toString(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (null != error && null != error.getMessage()) {
						Log.d("Error.Response", error.getMessage());
					}
					Toast.makeText(ProductDetailActivity.this,
							getResources().getString(R.string.onreserror),
							Toast.LENGTH_LONG).show();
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
				Response<String> s;
				try {
					String str = null;
					str = new String(response.data, "utf-8");
					s = Response.success(str,
							HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					s = Response.error(new ParseError(e));
				}
				return s;
			}
		};
		requestQueue.add(postRequest);
	}

	private void setDatas() {

	}

	/**
	 * One dot per pager page, rebuilt by createPoints each time pageurls is replaced.
	 */
	private ImageView[] imgs;
	/**
	 * Size chart link, hidden or shown after the first color is parsed.
	 */
	private View duizhaobiao;
	/**
	 * Recommended strip and its title, hidden when brandlist is empty.
	 */
	private View tuijian;
	private LinearLayout tuijianItems;
	private View tuijian_txt;

	/**
	 * Looks up every view this class uses, so it must run right after setContentView.
	 */
	private void setViews() {
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		chima = (HorizontalListView) findViewById(R.id.chima);
		yanse = (HorizontalListView) findViewById(R.id.yanse);
		txt_chimazhidao = findViewById(R.id.txt_chimazhidao);
		chimazhidao = (NoScrollListView) findViewById(R.id.chimazhidao_neirong);
		chanpinxinxi = (NoScrollListView) findViewById(R.id.chanpinxinxi_neirong);
		txt_chanpinxinxi=findViewById(R.id.txt_chanpinxinxi);
		tuijianItems=(LinearLayout)findViewById(R.id.items_tuijian);
		imgpager = (ViewPager) findViewById(R.id.pager);
		points = (LinearLayout) findViewById(R.id.points);
		back = (ImageView) findViewById(R.id.ic_title_back);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		progressbar2 = (ProgressBar) findViewById(R.id.progressBar2);
		proName = (TextView) findViewById(R.id.txt_proName);
		initialPrice = (TextView) findViewById(R.id.txt_initialPrice);
		currentPrice = (TextView) findViewById(R.id.txt_currentPrice);
		bianjibiji = (TextView) findViewById(R.id.txt_bianji_neirong);
		txt_procode=findViewById(R.id.txt_proCode);
		procode = (TextView) findViewById(R.id.txt_proCode_neirong);
		xinyuandan = (TextView) findViewById(R.id.jiaruxinyuandan);
		gouwudai = findViewById(R.id.jiarugouwudai);
		gouwudai2 = (ImageView) findViewById(R.id.ic_title_gouwudai);
		brandName = (TextView) findViewById(R.id.txt_brandName);
		tuijian = findViewById(R.id.horizontal_scroll_tuijian);
		tuijian_txt = findViewById(R.id.txt_tppgdtj);
		bag_num=(TextView)findViewById(R.id.txt_gwc_num);
		duizhaobiao=findViewById(R.id.duizhaobiao);
	}

	/**
	 * Converts dp to pixels, rounding half up for positive input: 3dp at density 1.5 is 4.5 + 0.5
	 * = 5.0, giving 5.
	 */
	public int Dp2Px(float dip) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		// Stops this activity's queue, so requests still waiting in it are not sent after the
		// screen is gone.
		requestQueue.stop();
		super.onDestroy();
	}
}
