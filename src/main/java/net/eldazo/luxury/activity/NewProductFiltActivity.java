/*
 * Shows a paged grid of products for one category, fetched with POST requests to myapp.httpurl
 * through a Volley queue. onCreate binds the views and requests page 1 with order "5". It also
 * wires click handlers that switch the order value and reload from page 1, and a scroll-bottom
 * listener that asks for the next page. Each response is checked against the shared cur_page and
 * orderid fields. Page 1 rebuilds the three parallel lists and a new adapter, while later pages
 * append through updateData; the refreshable flag lets only one next-page request start at a time.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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

public class NewProductFiltActivity extends Activity {

	private MyApplication myapp;

	private ScrollBottomScrollView scrollView;

	private RequestQueue requestQueue;

	private NoScrollGridView xinpin;

	private ArrayList<Product> products;// 存储商品原始信息集合的list
	private ArrayList<String> proImgUrls;// 存储商品图片链接集合的list
	protected NewProductItemAdapter adapter;
	private View loading;
	protected boolean refreshable;// 限制在网络请求的过程中不能再次发送请求

	private ImageView backitem;

	/**
	 * Page last requested for the current order. It starts at 1, is raised by the scroll listener
	 * and is set back to page - 1 when that page fails.
	 */
	private int cur_page = 1;

	private TextView jiage, renqi,title,mMostNew;

	private ImageView ic_jiage;

	/**
	 * Sent as the "order" parameter. Responses compare their own order with this field when they
	 * arrive, so any answer whose order no longer matches is ignored.
	 */
	private String orderid;
	/**
	 * Product ids, kept index-aligned with products and proImgUrls; all three lists are handed to
	 * the adapter together.
	 */
	protected ArrayList<String> ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(NewProductFiltActivity.this);
		setContentView(R.layout.xinpin_shaixuan);
		myapp=(MyApplication) getApplicationContext();
		// A queue owned by this activity; it is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(myapp);
		mMostNew = (TextView) findViewById(R.id.most_new);
		orderid = "5";
		// Paging waits for the first page to build the list.
		refreshable = false;
		setViews();
		
		title.setText(getResources().getString(R.string.xinpintitle)+getIntent().getStringExtra("categoryName"));
		// The category comes from the launching Intent; page 1 creates the lists and adapter that
		// updateData later appends to.
		initProducts(orderid, getIntent().getStringExtra("categoryId"),1);
		setListeners();

		initScroll();
	}

	private void setListeners() {
		backitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent =new Intent(NewProductFiltActivity.this, NewProductActivity.class);
				startActivity(intent);
			}
		});

		renqi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the request so its page-1 answer passes the order check in the
				// listeners.
				orderid = "4";
				loading.setVisibility(View.GONE);
				refreshable = false;
				initScroll();
				// Resetting to 1 makes any request still in flight for a later page fail the page
				// check, so its answer is dropped.
				cur_page = 1;
				renqi.setTextColor(getResources().getColor(R.color.text_color_green));
				jiage.setTextColor(getResources().getColor(R.color.text_color_gray));
				mMostNew.setTextColor(getResources().getColor(R.color.text_color_gray));
				initProducts(orderid,getIntent().getStringExtra("categoryId"), cur_page);
				if ("2".equals(orderid)) {
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else {
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				}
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
				// Toggles between "1" and "2" on each tap, and any other current value leads to
				// "1". Example: from "5" the first tap requests "1" with ic_paixu_up, and a second
				// tap requests "2" with ic_paixu_down.
				if (orderid.equals("1")) {
					initProducts("2",getIntent().getStringExtra("categoryId"), 1);
					// Assigned after the request is queued; the listeners read it only when the
					// answer is delivered later, so the order check still matches.
					orderid = "2";
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else {
					initProducts("1", getIntent().getStringExtra("categoryId"),1);
					orderid = "1";
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				}
			}
		});
		
		
		mMostNew.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				orderid = "5";
				loading.setVisibility(View.GONE);
				refreshable = false;
				initScroll();
				cur_page = 1;
				renqi.setTextColor(getResources().getColor(R.color.text_color_gray));
				jiage.setTextColor(getResources().getColor(R.color.text_color_gray));
				mMostNew.setTextColor(getResources().getColor(R.color.text_color_green));
				initProducts(orderid, getIntent().getStringExtra("categoryId"), cur_page);
				if ("2".equals(orderid)) {
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else {
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				}
			}
		});

		scrollView.setScrollBottomListener(new ScrollBottomListener() {

			@Override
			public void scrollBottom() {
				// refreshable is false before page 1 loads, while a request is pending and after
				// the last page, so repeated bottom events start no duplicate request.
				if (refreshable) {
					refreshable = false;
					loading.setVisibility(View.VISIBLE);
					// The page number is raised before the request and taken back if the request
					// fails, so the next scroll asks for the same page again.
					initProducts(orderid, getIntent().getStringExtra("categoryId"), ++cur_page);// 获取下一页数据
				}
			}
		});
	}

	/**
	 * Collects the query values into a JSON object and posts its text as the single form field
	 * "data". page is final because both listeners compare it with cur_page. Example: if page 3
	 * fails, cur_page drops to 2, and the next scroll raises it to 3 again.
	 */
	private void initProducts(String orderId, String categoryId,
			final int page) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getGoodsList");
		map.put("type", "8");
		map.put("spage", page + "");
		map.put("sortid", categoryId);
		map.put("order", orderId);
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		// The "sex" preference is sent as sitetype, defaulting to 2 when unset.
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl, 
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// An answer for a page or order no longer shown is dropped.
					if (page != cur_page || !orderId.equals(orderid)) {
						return;
					}
					// 已无更多数据时保持不可加载状态
					boolean noMoreData = false;
					try {
						JSONObject jo = new JSONObject(response);
						String returnCode = jo.getString("returnCode");
						// Any returnCode other than "2" shows returnMsg in a toast. The finally
						// block still runs after this return.
						if (!"2".equals(returnCode)) {
							Toast.makeText(NewProductFiltActivity.this,jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
							loading.setVisibility(View.GONE);
							refreshable = true;
							// The next scroll to the bottom asks for the failed page again.
							cur_page = page - 1;
							return;
						}
						JSONArray array = jo.getJSONArray("data");
						Log.d("newProduct", response);
						// Page 1 replaces the lists and the adapter, so a sort change discards
						// rows appended for the previous order.
						if (page == 1) {
							products = new ArrayList<Product>();
							proImgUrls = new ArrayList<String>();
							ids = new ArrayList<String>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jso = (JSONObject) array.get(i);
								Uri uri = Uri.parse(myapp.httpurl);
								String imageUrl = "http://" + uri.getHost()
										+ "/" + jso.getString("picture");
								proImgUrls.add(imageUrl);
								ids.add(jso.getString("id"));
								Product pro = new Product();
								pro.setCurrentPrice(Float.parseFloat(jso.getString("price")));
								// Only an inventory of exactly 0 marks the product out of stock.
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
							adapter = new NewProductItemAdapter(products, proImgUrls, ids, NewProductFiltActivity.this);
							xinpin.setAdapter(adapter);
						} else {
							// An empty array on a later page ends paging. noMoreData stops the
							// finally block from re-enabling it, and only a sort tap resets
							// paging.
							if (array.length() != 0) {
								updateData(array);
							} else {
								loading.setVisibility(View.GONE);
								refreshable = false;
								noMoreData = true;
								MyApplication.showToast(NewProductFiltActivity.this, "没有更多数据了", Toast.LENGTH_SHORT);
							}
						}
					} catch (JSONException e) {
						// A malformed response or missing key is only printed; the finally block
						// still hides the spinner and re-enables paging.
						e.printStackTrace();
					} finally {
						// Runs on every path, including the early return for an error code.
						loading.setVisibility(View.GONE);
						if (!noMoreData) {
							refreshable = true;
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The same stale-answer check as the success path, so a failed old request
					// cannot roll back the current cur_page.
					if (page != cur_page || !orderId.equals(orderid)) {
						return;
					}
					// A failed request hides the spinner and re-enables paging; the next scroll to
					// the bottom asks for the failed page again.
					if (error != null) {
						if (error.getMessage() != null)
							Log.d("Error.Response", error.getMessage());
					}
					Toast.makeText(NewProductFiltActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
					loading.setVisibility(View.GONE);
					refreshable = true;
					cur_page = page - 1;
				}
			}
		) {
			// Volley form-encodes this map as the POST body, so the server receives the JSON built
			// above as one field.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", jo.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);
	}

	/**
	 * Appends a later page's rows to the lists the adapter already holds, then notifies it. It
	 * needs page 1 to have created the lists and adapter. A JSONException part way leaves the
	 * earlier rows appended without a notify and propagates to onResponse's catch.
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

	private void setViews() {
		xinpin = (NoScrollGridView) findViewById(R.id.xinpin);
		backitem = (ImageView) findViewById(R.id.ic_title_back);
	    scrollView = (ScrollBottomScrollView) findViewById(R.id.scrollView);
		jiage = (TextView) findViewById(R.id.jiage);
		renqi = (TextView) findViewById(R.id.renqi);
		ic_jiage = (ImageView) findViewById(R.id.ic_jiage);
		title = (TextView) findViewById(R.id.title);
		loading = findViewById(R.id.loading);
	}

	/**
	 * 设置ScrollView滑动到最顶部
	 */
	private void initScroll() {
		// Posted to the view's message queue so the scroll runs after work already queued, such as
		// layout for new content.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the dispatcher threads of the queue created in onCreate.
		requestQueue.stop();
		super.onDestroy();
	}
}
