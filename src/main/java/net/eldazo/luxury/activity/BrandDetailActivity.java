/*
 * Shows one brand's products in a grid and pages through them from a POST service as the user
 * scrolls. onCreate reads the brand id and name from the launching intent and asks for page 1 in
 * order "5". The three sort labels reset paging and ask for page 1 in their order, and the
 * bottom-scroll listener asks for the next page. The callbacks in initProducts drop answers for a
 * page or order no longer current, rebuild the lists and adapter on page 1, and append through
 * updateData on later pages. The fields orderid, cur_page and refreshable carry this paging state
 * between the clicks, the scroll listener and the callbacks.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 品牌内页
 * 
 */
public class BrandDetailActivity extends Activity {

	/**
	 * This screen's own Volley queue, made in onCreate and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;
	private ImageView back;
	private NoScrollGridView pinpai;
	private TextView pinpai_detail;
	private ImageView ic_jiage;
	private TextView mBrandTitle;
	private TextView bag_num;
	private TextView mMostNew;
	private TextView jiage;
	private TextView renqi;
	private ImageView gouwudai;
	private ScrollBottomScrollView scrollView;
	private View loading;

	/* data */
	private String orderid;
	/**
	 * Brand id from the "brand_id" extra, or -1 when the extra is missing; every request sends it
	 * as "brandid".
	 */
	private int brandId;
	/**
	 * Last page asked for in the current order; it starts at 1 because onCreate loads page 1.
	 */
	private int cur_page = 1;
	private MyApplication myapp;
	
	/**
	 * Parallel lists with products, proImgUrls and ids, where index i in each describes the same
	 * item; a page-1 answer replaces them and updateData appends to them.
	 */
	protected ArrayList<Product> products;
	protected ArrayList<String> proImgUrls;
	protected ArrayList<String> ids;
	/**
	 * Made on each page-1 answer; updateData only notifies it, so it must exist before any later
	 * page is applied.
	 */
	protected NewProductItemAdapter adapter;
	/**
	 * True when the bottom-scroll listener may start the next page request.
	 */
	protected boolean refreshable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		// Order codes used here: "5" is sent by mMostNew, "4" by renqi, and "1" and "2" alternate
		// on jiage.
		orderid = "5";
		// Paging waits for the first page to build the list.
		refreshable = false;
		
		setContentView(R.layout.pinpai_neiye);

		Intent intent = getIntent();
		brandId = intent.getIntExtra("brand_id", -1);

		mMostNew = (TextView) findViewById(R.id.most_new);
		setViews();
		// Bag count comes from the stored "bag_num" preference, or 0 if it was never stored.
		bag_num.setText("" + PreferenceUtils.getInt("bag_num", 0));

		String brandName = intent.getStringExtra("brand_name");
		mBrandTitle.setText(brandName);

		// Page 1 in order "5" matches orderid and cur_page as set above, so its answer passes the
		// staleness check in onResponse.
		initProducts("5", 1);
		setListeners();
	}

	/**
	 * 设置事件监听器
	 */
	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/* 按照最新排序 */
		mMostNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides a paging spinner that may be showing; any answer to that older request is
				// dropped anyway, because cur_page and orderid change below.
				loading.setVisibility(View.GONE);

				refreshable = false;
				initScroll();
				// Resetting cur_page makes the next bottom scroll request page 2 of the newly
				// chosen order, once its page 1 is in.
				cur_page = 1;
				orderid = "5";
				renqi.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				jiage.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				mMostNew.setTextColor(getResources().getColor(
						R.color.text_color_green));
				initProducts(orderid, 1);

				if ("2".equals(orderid)) {
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else {
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				}
			}
		});

		/* 按照热卖排序 */
		renqi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loading.setVisibility(View.GONE);

				refreshable = false;
				initScroll();
				cur_page = 1;
				orderid = "4";
				renqi.setTextColor(getResources().getColor(
						R.color.text_color_green));
				jiage.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				mMostNew.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				initProducts(orderid, 1);

				if ("2".equals(orderid)) {
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else {
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				}
			}
		});

		// jiage alternates between order "1" and "2": from "1" it asks for "2", from "2" for "1",
		// and from any other order it starts at "2". initProducts runs before orderid is changed,
		// which works because Volley delivers the answer on the main thread after this handler
		// returns, when orderid already matches.
		jiage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				loading.setVisibility(View.GONE);

				refreshable = false;
				initScroll();
				cur_page = 1;
				renqi.setTextColor(getResources().getColor(
						R.color.text_color_gray));
				jiage.setTextColor(getResources().getColor(
						R.color.text_color_green));
				mMostNew.setTextColor(getResources().getColor(
						R.color.text_color_gray));

				if (orderid.equals("1")) {
					initProducts("2", 1);
					orderid = "2";
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else if (orderid.equals("2")) {
					initProducts("1", 1);
					orderid = "1";
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				} else {
					initProducts("2", 1);
					orderid = "2";
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				}
			}
		});

		gouwudai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrandDetailActivity.this,
						ShoppingBagActivity.class);
				startActivity(intent);
			}
		});

		scrollView
				.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {

					@Override
					public void scrollBottom() {
						// refreshable acts as a one-request latch. It is cleared here and set
						// again only when the answer or a network error comes back, so repeated
						// bottom events while a request is in flight start no extra load.
						if (refreshable) {
							refreshable = false;

							loading.setVisibility(View.VISIBLE);
							// Pre-increment makes cur_page name the page being requested, so the
							// staleness check in onResponse matches it; after page 2, for example,
							// the next bottom scroll asks for page 3.
							initProducts(orderid, ++cur_page);
						}
					}
				});
	}

	/**
	 * 获取view
	 */
	private void setViews() {
		// Must run after setContentView; mMostNew is looked up separately in onCreate.
		back = (ImageView) findViewById(R.id.ic_title_back);
		pinpai = (NoScrollGridView) findViewById(R.id.pinpai);
		pinpai_detail = (TextView) findViewById(R.id.pinpai_detail);
		jiage = (TextView) findViewById(R.id.jiage);
		renqi = (TextView) findViewById(R.id.renqi);
		ic_jiage = (ImageView) findViewById(R.id.ic_jiage);
		scrollView = (ScrollBottomScrollView) findViewById(R.id.pinpai_scrollView);
		gouwudai = (ImageView) findViewById(R.id.ic_title_gouwudai);
		bag_num = (TextView) findViewById(R.id.txt_gwc_num);
		loading = findViewById(R.id.loading);
		mBrandTitle = (TextView) findViewById(R.id.brand_title);

	}

	/**
	 * @category 根据品牌初始化相关商品
	 */

	private void initProducts(String orderId, int page) {

		// Fixed action and type, the brand, the order and page asked for, plus the network type,
		// the "sex" preference (2 if unset) and the language code.
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getGoodsList");
		map.put("type", "6");
		map.put("brandid", brandId + "");
		map.put("order", orderId);
		map.put("spage", page + "");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());
		// The whole map goes to the server as one JSON string in the "data" form field; see
		// getParams below.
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
						// stops further paging once the last page came back empty
						boolean noMoreData = false;
						try {
							JSONObject resp = new JSONObject(response);
							// Any returnCode other than "2" counts as failure and shows returnMsg.
							// The finally block still runs after the return below, hiding the
							// spinner and leaving refreshable true.
							if (!"2".equals(resp.getString("returnCode"))) {
								Toast.makeText(BrandDetailActivity.this,
										resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();
								loading.setVisibility(View.GONE);
								refreshable = true;
								// The next scroll to the bottom asks for the failed page again.
								cur_page = page - 1;

								return;
							}
							JSONArray array = resp.getJSONArray("data");
							Log.d("newProduct", response);
							// Page 1 starts fresh lists and a new adapter, so changing the order
							// replaces the grid instead of appending to it; an empty page 1 gives
							// an empty grid and still allows paging.
							if (page == 1) {
								products = new ArrayList<Product>();
								proImgUrls = new ArrayList<String>();
								ids = new ArrayList<String>();

								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									// brandcontent is read only from the first item of the array.
									if (i == 0) {
										pinpai_detail.setText(jso
												.getString("brandcontent"));
									}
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
									// Only an inventory of exactly 0 marks the product out of
									// stock; any other number leaves it in stock.
									if (jso.getInt("inventory") == 0) {
										pro.setOutOfStock(true);
									} else {
										pro.setOutOfStock(false);
									}
									pro.setInitialPrice(Float.parseFloat(jso
											.getString("price1")));
									pro.setProductName(jso.getString("title"));
									pro.setBrand(jso.getString("brand"));
									products.add(pro);
								}
								adapter = new NewProductItemAdapter(products,
										proImgUrls, ids, BrandDetailActivity.this);
								pinpai.setAdapter(adapter);
								// Scrolls back to the top so a re-sorted grid is shown from its
								// start.
								initScroll();
							} else {
								// A later page with items is appended; an empty one turns paging
								// off until a sort label is clicked again.
								if (array.length() != 0) {
									updateData(array);
								} else {
									loading.setVisibility(View.GONE);
									refreshable = false;
									noMoreData = true;
									MyApplication.showToast(
											BrandDetailActivity.this, "没有更多数据了",
											Toast.LENGTH_SHORT);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							loading.setVisibility(View.GONE);
							// This runs on every path through the try (success, a failed
							// returnCode or a JSONException), so only an empty later page leaves
							// paging off.
							refreshable = !noMoreData;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Same staleness check as in onResponse, so an error for an abandoned
						// request leaves the new paging state alone.
						if (page != cur_page || !orderId.equals(orderid)) {
							return;
						}
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						Toast.makeText(
								BrandDetailActivity.this,
								getResources()
										.getString(R.string.onreserror),
								Toast.LENGTH_LONG).show();
						loading.setVisibility(View.GONE);
						refreshable = true;
						// The next scroll to the bottom asks for the failed page again.
						cur_page = page - 1;
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Volley posts these as a form body, so the server receives one field, data,
				// holding the JSON built above.
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", jo.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);
	}

	/**
	 * Appends a later page to the same three lists the adapter holds, using the same field mapping
	 * as the page-1 loop in initProducts, then notifies the adapter. A JSONException partway
	 * through keeps the items already appended and skips the notify.
	 */
	protected void updateData(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject jso = (JSONObject) array.get(i);
			if (i == 0) {
				pinpai_detail.setText(jso.getString("brandcontent"));
			}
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

	private void initScroll() {
		// Posted rather than run directly, so the scroll happens on a later turn of the main
		// thread, after the current click or response handler finishes.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops the queue this screen made in onCreate.
		requestQueue.stop();
		super.onDestroy();
	}
}
