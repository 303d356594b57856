/*
 * Shows one subject's header image and a paged grid of its products, which the user can sort with
 * three tabs. The intent supplies subjectid, subjectTitle and imgurl. initProducts posts one page
 * request, and its callback either rebuilds the lists for page 1 or appends to them through
 * updateData for later pages. cur_page, orderid and refreshable are shared between the click
 * handlers, the bottom-scroll listener and the callbacks. A sort tap resets them to page 1, a
 * scroll to the bottom advances cur_page, and a callback ignores any answer whose page or order no
 * longer matches.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.gv.adapter.NewProductItemAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.view.NoScrollGridView;
import net.eldazo.luxury.view.ScrollBottomScrollView;
import net.eldazo.luxury.view.ScrollBottomScrollView.ScrollBottomListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectDetailActivity extends Activity {

	private NoScrollGridView zhuanti;
	private ScrollBottomScrollView scrollView;
	private TextView jiage;
	private TextView renqi;

	/**
	 * orderid is the sort code last requested: "5" for the mMostNew tab, "4" for renqi, and "1" or
	 * "2" for the two jiage directions. A response whose sent code differs from it is dropped.
	 */
	private String subjectid,orderid;
	/**
	 * proImgUrls, ids and products are parallel lists where index i describes the same product.
	 * Both builders add to all three in step, so the adapter's positions stay aligned.
	 */
	protected ArrayList<String> proImgUrls,ids;
	private ArrayList<Product> products;

	private ImageView img,ic_jiage;
	private ImageView backitem,gouwudai;
	private TextView bag_num;
	protected NewProductItemAdapter adapter;
	private View loading;
	private MyApplication myapp;

	private RequestQueue requestQueue;
	/**
	 * The 1-based page requested last. It steps back by one when a page request fails.
	 */
	private int cur_page = 1;
	private TextView mTitleName;
	protected boolean refreshable;
	private String subjectTitle;
	private TextView mMostNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.zhuanti_neiye);
		// The default sort matches the first request made below.
		orderid = "5";
		subjectid = getIntent().getStringExtra("subjectid");
		subjectTitle = getIntent().getStringExtra("subjectTitle");
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		// refreshable guards paging so that only one next-page request is in flight at a time.
		// Paging waits for the first page to build the list.
		refreshable = false;
		setViews();
		bag_num.setText(PreferenceUtils.getInt("bag_num",0)+"");
		// The launcher icon shows while the header image loads and when it fails. Memory and disk
		// caching are on, and RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
		initSubjectImg(getIntent().getStringExtra("imgurl"));
		mMostNew = (TextView) findViewById(R.id.most_new);
		initProducts("5", subjectid, 1);
		setListeners();
		initScroll();
	}

	private void initSubjectImg(String imgurl) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(imgurl, img, options);
	}

	private void setListeners() {
		backitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SubjectDetailActivity.this.finish();
			}
		});
		mMostNew.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each sort tab first blocks paging and scrolls to the top, so a bottom scroll
				// during the reload cannot ask for the next page of the old order. Resetting
				// cur_page to 1 also makes any page still in flight stale.
				loading.setVisibility(View.GONE);
				refreshable = false;
				initScroll();
				cur_page = 1;
				renqi.setTextColor(getResources().getColor(R.color.text_color_gray));
				jiage.setTextColor(getResources().getColor(R.color.text_color_gray));
				mMostNew.setTextColor(getResources().getColor(
						R.color.text_color_green));
				orderid = "5";
				initProducts("5", subjectid, 1);
			}
		});
		renqi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.setVisibility(View.GONE);
				refreshable = false;
				initScroll();
				cur_page = 1;
				renqi.setTextColor(getResources().getColor(R.color.text_color_green));
				jiage.setTextColor(getResources().getColor(R.color.text_color_gray));
				mMostNew.setTextColor(getResources().getColor(R.color.text_color_gray));
				orderid = "4";
				initProducts("4", subjectid, 1);
			}
		});

		jiage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.setVisibility(View.GONE);
				refreshable = false;
				initScroll();
				cur_page = 1;
				renqi.setTextColor(getResources().getColor(R.color.text_color_gray));
				jiage.setTextColor(getResources().getColor(R.color.text_color_green));
				mMostNew.setTextColor(getResources().getColor(R.color.text_color_gray));
				// Price toggles between directions. From "1" it sends "2" with the down arrow,
				// from "2" it sends "1" with the up arrow, and from any other sort it starts at
				// "2". orderid is set before the click handler returns, so it is already updated
				// when Volley delivers the answer on the main thread and the staleness check
				// passes.
				if (orderid.equals("1")) {
					initProducts("2", subjectid, 1);
					orderid = "2";
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else if (orderid.equals("2")) {
					initProducts("1", subjectid, 1);
					orderid = "1";
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				} else {
					initProducts("2", subjectid, 1);
					orderid = "2";
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				}
			}
		});
		gouwudai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubjectDetailActivity.this,
						ShoppingBagActivity.class);
				startActivity(intent);
			}
		});
		scrollView.setScrollBottomListener(new ScrollBottomListener() {

			@Override
			public void scrollBottom() {
				// Example: with cur_page 1 and refreshable true, reaching the bottom sets
				// refreshable false, shows the spinner and asks for page 2. Further bottom events
				// are ignored until a callback sets refreshable again.
				if (refreshable) {
					refreshable = false;
					loading.setVisibility(View.VISIBLE);
					initProducts(orderid, subjectid, ++cur_page);
				}
			}
		});
	}

	private void setViews() {
		zhuanti = (NoScrollGridView) findViewById(R.id.zhuanti);
		scrollView = (ScrollBottomScrollView) findViewById(R.id.zhuanti_scrollView);
		backitem = (ImageView) findViewById(R.id.ic_title_back);
		img = (ImageView) findViewById(R.id.img_zhuanti);
		jiage = (TextView) findViewById(R.id.jiage);
		renqi = (TextView) findViewById(R.id.renqi);
		ic_jiage = (ImageView) findViewById(R.id.ic_jiage);
		gouwudai = (ImageView) findViewById(R.id.ic_title_gouwudai);
		bag_num = (TextView)findViewById(R.id.txt_gwc_num);
		loading = findViewById(R.id.loading);
		mTitleName = (TextView)findViewById(R.id.title_name);
		mTitleName.setText(subjectTitle);
	}

	private void initScroll() {
		// Posted instead of called directly, so the scroll runs on a later pass of the UI loop,
		// after the current setup or click has finished.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	
	/**
	 * roomid carries the subject id. page is final so the callbacks can compare it with cur_page
	 * when the answer arrives.
	 */
	private void initProducts(final String orderId, String roomid,final int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getGoodsList");
		map.put("type", "4");
		map.put("spage", page+"");
		map.put("roomid",roomid);
		map.put("order", orderId);
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2)+"");
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An answer for a page or order no longer shown is dropped.
						if (page != cur_page || !orderId.equals(orderid)) {
							return;
						}
						boolean hasMore = true;
						JSONObject resp = null;
						try {
							resp = new JSONObject(response);
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								Log.d("newProduct", response);
								if (page == 1) {
									products = new ArrayList<Product>();
									proImgUrls = new ArrayList<String>();
									ids = new ArrayList<String>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject jso = (JSONObject) array.get(i);
										// Only httpurl's host is kept. The scheme is forced to
										// http, and the port and path are dropped before "/" and
										// the picture path are added.
										Uri uri = Uri.parse(myapp.httpurl);
										String imageUrl = "http://"
												+ uri.getHost()
												+ "/"
												+ jso.getString("picture");
										proImgUrls.add(imageUrl);
										ids.add(jso.getString("id"));
										Product pro = new Product();
										pro.setCurrentPrice(Float.parseFloat(jso
												.getString("price")));
										// An inventory of exactly 0 marks the item out of stock.
										// Any other value counts as in stock.
										if (jso.getInt("inventory") == 0) {
											pro.setOutOfStock(true);
										} else {
											pro.setOutOfStock(false);
										}
										pro.setInitialPrice(Float.parseFloat(jso.getString("price1")));
										pro.setProductName(jso.getString("title"));
										pro.setBrand(jso.getString("brand"));
										products.add(pro);
									}
									// A fresh adapter replaces the old one. updateData later adds
									// to these same lists and notifies this adapter, so appending
									// relies on page 1 having loaded first.
									adapter = new NewProductItemAdapter(products,
											proImgUrls, ids, SubjectDetailActivity.this);
									zhuanti.setAdapter(adapter);
								} else {
									// An empty later page marks the end of the list. Paging stays
									// off until a sort tab resets it.
									if (array.length() != 0) {
										updateData(array);
									} else {
										loading.setVisibility(View.GONE);
										refreshable = false;
										hasMore = false;
										MyApplication.showToast(SubjectDetailActivity.this, "没有更多数据了",
												Toast.LENGTH_SHORT);
									}
									
								}
							} else {
								// For a failed page 1 this sets cur_page to 0, so the next bottom
								// scroll asks for page 1 again and rebuilds the grid.
								loading.setVisibility(View.GONE);
								refreshable = true;
								// The next scroll to the bottom asks for the failed page again.
								cur_page = page - 1;
							}
						} catch (JSONException e) {
							// A parse error keeps cur_page at the page that was asked for, and the
							// finally block turns paging back on, so the next bottom scroll asks
							// for the page after it.
							e.printStackTrace();
						} finally {
							// This finally block runs after every branch; only an empty later page
							// leaves refreshable false, so paging stops at the end of the list.
							loading.setVisibility(View.GONE);
							refreshable = hasMore;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The same staleness check used for a successful answer, so a failure of
						// an abandoned request cannot move cur_page.
						if (page != cur_page || !orderId.equals(orderid)) {
							return;
						}
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						Toast.makeText(SubjectDetailActivity.this,
								getResources().getString(R.string.onreserror),
								Toast.LENGTH_LONG).show();
						loading.setVisibility(View.GONE);
						refreshable = true;
						// Stepping back lets the retry reuse the same page number, because the
						// scroll listener's ++cur_page adds it again.
						cur_page = page - 1;
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", jo.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);

	}

	/**
	 * Appends a later page to the three lists, field by field as page 1 builds them, then notifies
	 * the existing adapter. A missing key throws JSONException, which the caller's catch handles.
	 */
	protected void updateData(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject jso = (JSONObject) array.get(i);
			Uri uri = Uri.parse(myapp.httpurl);
			String imageUrl = "http://" + uri.getHost() + "/"
					+ jso.getString("picture");
			proImgUrls.add(imageUrl);
			ids.add(jso.getString("id"));
			Product pro = new Product();
			pro.setCurrentPrice(Float.parseFloat(jso.getString("price")));
			if (jso.getInt("inventory") == 0) {
				pro.setOutOfStock(true);
			} else {
				pro.setOutOfStock(false);
			}
			pro.setInitialPrice(Float.parseFloat(jso.getString("price1")));
			pro.setProductName(jso.getString("title"));
			pro.setBrand(jso.getString("brand"));
			products.add(pro);
		}
		adapter.notifyDataSetChanged();
	}
	

	@Override
	protected void onDestroy() {
		// Stops the queue that onCreate created for this activity.
		requestQueue.stop();
		super.onDestroy();
	}
}
