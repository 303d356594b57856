/*
 * Shows paged, sortable product results for the search key passed in the intent extra "searchKey".
 * onCreate binds the views and sets the default order "5", then asks for page 1. Each sort tab
 * resets cur_page to 1, changes order and asks again. Reaching the bottom of the scroll view asks
 * for the next page, gated by refreshable. Each answer is checked against the cur_page and order
 * it was sent with. A page-1 answer rebuilds the lists and the adapter; later pages append through
 * updateData; a failure steps cur_page back so the page is retried.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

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

public class SearchProductActivity extends Activity {

	private ImageView backitem, ic_jiage;
	private RequestQueue requestQueue;
	private ArrayList<Product> products;
	private MyApplication myapp;
	private TextView renqi, jiage, title, mShopCount;
	private TextView mMostNew;
	/**
	 * Gate for bottom-scroll paging: cleared while a request is out or after an empty later page,
	 * set again once an answer or error for the current state is handled.
	 */
	protected boolean refreshable;
	protected NewProductItemAdapter adapter;
	protected ArrayList<String> proImgUrls;
	protected ArrayList<String> ids;
	/**
	 * Sort code sent to the server: "5" for the most-new tab, "4" for the renqi tab, and "1" or
	 * "2" for the two price directions.
	 */
	private String order;
	private NoScrollGridView fenlei;
	private ScrollBottomScrollView scrollView;
	private PopupWindow rightwindow;
	private View loading;
	private ImageView mShopCar;
	/**
	 * One-based number of the page last asked for; requestProducts and both callbacks read it.
	 */
	private int cur_page = 1;
	private TextView tishi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		// Matches the most-new tab, which is the only one styled as selected by default here.
		order = "5";
		setContentView(R.layout.activity_sale_off);
		mMostNew = (TextView) findViewById(R.id.most_new);
		setViews();
		// Paging waits for the first page to build the list.
		refreshable = false;
		title.setText("搜索结果");
		requestProducts();
		setListeners();
		initScroll();
	}

	private void setListeners() {
		backitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMostNew.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each sort tab resets to page 1 and scrolls to the top so the new order replaces
				// the old list rather than appending to it; paging waits for that page.
				loading.setVisibility(View.GONE);
				refreshable = false;
				initScroll();
				cur_page = 1;
				renqi.setTextColor(getResources().getColor(R.color.text_color_gray));
				jiage.setTextColor(getResources().getColor(R.color.text_color_gray));
				mMostNew.setTextColor(getResources().getColor(R.color.text_color_green));
				order = "5";
				requestProducts();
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
				order = "4";
				requestProducts();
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
				// Toggle the price sort between "1" (up icon) and "2" (down icon)
				if ("1".equals(order)) {
					order = "2";
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else if ("2".equals(order)) {
					order = "1";
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				} else {
					order = "1";
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				}
				requestProducts();
			}
		});

		// The cart icon and count stay hidden on this screen, though onStart still fills in the
		// count text.
		mShopCar.setVisibility(View.INVISIBLE);
		mShopCount.setVisibility(View.INVISIBLE);

		scrollView.setScrollBottomListener(new ScrollBottomListener() {
			
			@Override
			public void scrollBottom() {
				// Cleared before the request so repeated bottom events don't fetch the same page
				// twice; the response and error handlers set it again.
				if (refreshable) {
					refreshable = false;
					loading.setVisibility(View.VISIBLE);
					// For example, after page 1 has loaded this asks for page 2.
					cur_page++;
					requestProducts();
				}
			}
		});
	}

	private void requestProducts() {
		// Captured at send time so the callbacks can tell a stale answer. For example, page 2 is
		// asked for with order "4", then the user taps price: cur_page becomes 1 and order "1", so
		// the page-2 answer is dropped.
		final int page = cur_page;
		final String pageOrder = order;
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getGoodsList");
		map.put("type", "7");
		map.put("spage", String.valueOf(cur_page));
		map.put("order", order);
		map.put("searchkey", getIntent().getStringExtra("searchKey"));
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		// Site type comes from the stored "sex" preference, which SexChangeActivity sets to 1 or
		// 2; it defaults to 2.
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		// The whole map is serialised once and posted as the single form field "data" in
		// getParams.
		JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An answer for a page or order no longer shown is dropped.
						if (page != cur_page || !pageOrder.equals(order)) {
							return;
						}
						boolean noMoreData = false;
						try {
							JSONObject resp = new JSONObject(response);
							// Only returnCode "2" is handled as success; any other code shows the
							// server's returnMsg.
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								// An empty page 1 swaps the grid for the tishi notice; an empty
								// later page just means the end of the list and is handled below.
								if (array.length() == 0 && cur_page == 1) {
									tishi.setVisibility(View.VISIBLE);
									scrollView.setVisibility(View.GONE);
								} else {
									tishi.setVisibility(View.GONE);
									scrollView.setVisibility(View.VISIBLE);
								}
								// Page 1 always builds new lists and a new adapter, so results
								// from an earlier sort order are discarded, not merged.
								if (cur_page == 1) {
									products = new ArrayList<Product>();
									proImgUrls = new ArrayList<String>();
									ids = new ArrayList<String>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject jso = (JSONObject) array
												.get(i);
										Uri uri = Uri.parse(myapp.httpurl);
										String imageUrl = "http://"
												+ uri.getHost() + "/"
												+ jso.getString("picture");
										proImgUrls.add(imageUrl);
										ids.add(jso.getString("id"));
										Product pro = new Product();
										pro.setCurrentPrice(Float
												.parseFloat(jso
														.getString("price")));
										// Only an inventory of exactly 0 marks the product out of
										// stock.
										if (jso.getInt("inventory") == 0) {
											pro.setOutOfStock(true);
										} else {
											pro.setOutOfStock(false);
										}
										// The field "price" becomes the current price and "price1"
										// the initial price.
										pro.setInitialPrice(Float
												.parseFloat(jso
														.getString("price1")));
										pro.setProductName(jso
												.getString("title"));
										pro.setBrand(jso.getString("brand"));
										products.add(pro);
									}
									adapter = new NewProductItemAdapter(
											products, proImgUrls, ids,
											SearchProductActivity.this);
									fenlei.setAdapter(adapter);
								} else {
									// A non-empty later page is appended to the lists the current
									// adapter already holds.
									if (array.length() != 0) {
										updateData(array);

									} else {
										loading.setVisibility(View.GONE);
										refreshable = false;
										// Makes the finally block leave refreshable false, so
										// further bottom scrolls send nothing.
										noMoreData = true;
										MyApplication.showToast(SearchProductActivity.this, "没有更多数据了", Toast.LENGTH_SHORT);
									}
								}
							} else {
								Toast.makeText(SearchProductActivity.this,
										resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();
								loading.setVisibility(View.GONE);
								refreshable = true;
								// The next scroll to the bottom asks for the failed page again.
								cur_page = page - 1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							loading.setVisibility(View.GONE);
							// Stop paging once the last page has been reached
							refreshable = !noMoreData;
						}
					}
				}, new Response.ErrorListener() {
					// On a network error the loading view is hidden and paging allowed again, so the
					// next scroll to the bottom asks for the failed page again.
					@Override
					public void onErrorResponse(VolleyError error) {
						if (page != cur_page || !pageOrder.equals(order)) {
							return;
						}
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						Toast.makeText(
								SearchProductActivity.this,
								getResources().getString(R.string.onreserror),
								Toast.LENGTH_LONG).show();
						loading.setVisibility(View.GONE);
						refreshable = true;
						// For example, if page 3 fails, cur_page returns to 2 and the next bottom
						// scroll asks for page 3 again.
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

	@Override
	protected void onStart() {
		super.onStart();
		// The cart count is read from the "bag_num" preference, defaulting to 0, each time the
		// screen becomes visible.
		int count = PreferenceUtils.getInt("bag_num", 0);
		mShopCount.setText(String.valueOf(count));
	}

	private void setViews() {
		fenlei = (NoScrollGridView) findViewById(R.id.fenlei);
		backitem = (ImageView) findViewById(R.id.ic_title_back);
		scrollView = (ScrollBottomScrollView) findViewById(R.id.scrollView);
		jiage = (TextView) findViewById(R.id.jiage);
		renqi = (TextView) findViewById(R.id.renqi);
		ic_jiage = (ImageView) findViewById(R.id.ic_jiage);
		title = (TextView) findViewById(R.id.title);
		loading = findViewById(R.id.loading);
		mShopCount = (TextView) findViewById(R.id.txt_gwc_num);
		mShopCar = (ImageView) findViewById(R.id.ic_title_gouwudai);
		tishi = (TextView) findViewById(R.id.tishi);
	}

	/**
	 * Appends one page with the same field mapping as the page-1 loop. It needs a page-1 answer to
	 * have created products, proImgUrls, ids and adapter first, since it adds to those lists and
	 * only notifies the adapter.
	 */
	private void updateData(JSONArray array) throws JSONException {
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
	protected void onRestart() {
		super.onRestart();
		closeCategoryMenu();
	}

	/**
	 * Dismisses the popup only while it is showing and drops the reference; onRestart calls it
	 * when the screen comes back.
	 */
	public void closeCategoryMenu() {
		if (rightwindow != null && rightwindow.isShowing()) {
			rightwindow.dismiss();
			rightwindow = null;
		}
	}
	/**
	 * Posted to the view's queue, so the jump to the top happens after pending layout rather than
	 * during the click.
	 */
	private void initScroll() {
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}

		});
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers before the activity is torn down.
		requestQueue.stop();
		super.onDestroy();
	}
}
