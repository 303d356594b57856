/*
 * Loads the user's orders with one POST "getOrderList" request and parses them into Order and
 * Product objects, plus a list of totals kept in step with them. The same screen switches between
 * the order list and one order's detail by toggling visibility, and the title follows the switch.
 * The fields order and allmoney are set by showDetail and read by the pay button. The list is
 * reloaded on every restart. An expired session clears the login keys and hands over to the login
 * screen.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import net.eldazo.luxury.entity.Express;
import net.eldazo.luxury.entity.Order;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.gv.adapter.OrderDetailAdapter;
import net.eldazo.luxury.gv.adapter.OrderListItemAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 * The logged-in user's orders. Tapping an order shows its goods in the same screen; an unpaid
 * order is paid through ConfirmPayActivity.
 */
public class OrderListActivity extends Activity {
	private ImageView back;
	private TextView title;
	private ProgressBar progress;
	private TextView empty;
	private ListView orderList;
	/**
	 * Holds the goods list, the total and the pay button; while it is VISIBLE, back returns to the
	 * list instead of closing the screen.
	 */
	private View detail;
	private ListView goodsList;
	private TextView money;
	private TextView pay;

	private MyApplication myapp;
	private RequestQueue requestQueue;
	/**
	 * Replaced on each successful load, not appended to, and null until the first answer arrives.
	 */
	private ArrayList<Order> orders;
	// allmoney of each order, in the same order as orders
	private ArrayList<String> allmoneys;
	/**
	 * The order and total shown in the detail, set together by showDetail.
	 */
	private Order order;
	private String allmoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.dingdanliebiao);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setViews();
		setListeners();
		// Without a login no request is sent, and the login screen replaces this one.
		if (PreferenceUtils.getBoolean("islogin", false)) {
			initDatas();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from paying: the pay state may have changed
		showList();
		// The detail is already hidden here, so the pay button cannot be tapped for the old order
		// object while the list is replaced.
		initDatas();
	}

	@Override
	public void onBackPressed() {
		if (detail.getVisibility() == View.VISIBLE) {
			showList();
		} else {
			super.onBackPressed();
		}
	}

	private void setViews() {
		back = (ImageView) findViewById(R.id.ic_title_back);
		title = (TextView) findViewById(R.id.sc_title);
		progress = (ProgressBar) findViewById(R.id.sc_progress);
		empty = (TextView) findViewById(R.id.sc_empty);
		orderList = (ListView) findViewById(R.id.sc_orders);
		detail = findViewById(R.id.sc_detail);
		goodsList = (ListView) findViewById(R.id.sc_goods);
		money = (TextView) findViewById(R.id.sc_money);
		pay = (TextView) findViewById(R.id.sc_pay);
	}

	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed, so the title icon and the back key behave the same
				// way: from the detail they return to the list, and from the list they close the
				// screen.
				onBackPressed();
			}
		});
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the product names with commas and no leading separator; goods A and B give
				// "A,B".
				String names = "";
				for (Product pro : order.getProducts()) {
					names += names.length() == 0 ? pro.getProductName() : "," + pro.getProductName();
				}
				// ConfirmPayActivity gets the joined names, allmoney as the price, and the order
				// number and id, the id as a string; paytype is "2" when the stored method is
				// "yinlian", and "1" otherwise, including when nothing is stored.
				Intent intent = new Intent(OrderListActivity.this, ConfirmPayActivity.class);
				intent.putExtra("pro_name", names);
				intent.putExtra("pro_detail", "无");
				intent.putExtra("pro_price", allmoney);
				intent.putExtra("ordernum", order.getOrderNum());
				// Preselects the method stored last time, so the chooser shows what it will use
				intent.putExtra("paytype", "yinlian".equals(PreferenceUtils.getString("paytype", "zhifubao")) ? "2" : "1");
				intent.putExtra("orderid", "" + order.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Leaves order and allmoney as they were; they keep the last detail until showDetail replaces
	 * them.
	 */
	private void showList() {
		detail.setVisibility(View.GONE);
		orderList.setVisibility(View.VISIBLE);
		title.setText(R.string.sc_wodedingdan);
	}

	private void showDetail(int position) {
		// One position indexes both orders and allmoneys, which are filled side by side, so the
		// order and its total always match.
		order = orders.get(position);
		allmoney = allmoneys.get(position);
		goodsList.setAdapter(new OrderDetailAdapter(this, order));
		// A total of "120.00" shows the sc_dingdanjine text followed by ¥120.00.
		money.setText(getResources().getString(R.string.sc_dingdanjine) + "¥" + allmoney);
		// Only an unpaid order that is still open can be paid
		if ("N".equals(order.getIsPay()) && !"Y".equals(order.getIsClose())) {
			pay.setVisibility(View.VISIBLE);
		} else {
			pay.setVisibility(View.GONE);
		}
		// The title shows the order number while the detail is open, and showList puts the list
		// title back.
		title.setText(order.getOrderNum());
		orderList.setVisibility(View.GONE);
		detail.setVisibility(View.VISIBLE);
	}

	/**
	 * Every request sends its fields as one JSON object in the single form field "data" (see
	 * getParams).
	 */
	private void initDatas() {
		progress.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getOrderList");
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		// sitetype falls back to 2 when "sex" was never stored.
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());

		// Built once here and captured by getParams, so the body holds the values read at call
		// time.
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// The spinner is hidden before parsing, so it also goes away when the
							// answer cannot be parsed.
							progress.setVisibility(View.INVISIBLE);
							JSONObject resp = new JSONObject(response);
							Log.d("Response-->", resp.toString());
							// returnCode "2" is handled as success and "20" as an expired session;
							// any other code shows returnMsg.
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								// Both lists are rebuilt from scratch with one entry per order, so
								// index i in each belongs to the same order.
								orders = new ArrayList<Order>();
								allmoneys = new ArrayList<String>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = array.getJSONObject(i);
									Order order = new Order();
									order.setId(jso.getInt("id"));
									order.setOrderNum(jso.getString("ordernum"));
									order.setOrder_date(jso.getString("order_date"));
									order.setIsPay(jso.getString("ispay"));
									order.setLosetime(jso.getInt("losetime"));
									order.setIsClose(jso.getString("isclose"));
									JSONArray goods = jso.getJSONArray("goodslist");
									ArrayList<Product> products = new ArrayList<Product>();
									for (int j = 0; j < goods.length(); j++) {
										JSONObject good = goods.getJSONObject(j);
										Product pro = new Product();
										pro.setId(good.getInt("id"));
										pro.setProductName(good.getString("title"));
										pro.setImgurl(good.getString("picture"));
										pro.setCurrentPrice(Float.parseFloat(good.getString("price")));
										pro.setNum(good.getInt("num"));
										pro.setColor(good.getString("color"));
										pro.setSize(good.getString("size"));
										Express express = new Express();
										express.setName(good.getString("expressname"));
										express.setOrderNum(good.getString("expressnum"));
										express.setExpressid(good.getString("expressid"));
										express.setExpressnum(good.getString("expressnum"));
										pro.setExpress(express);
										products.add(pro);
									}
									order.setProducts(products);
									orders.add(order);
									// The total is kept as the server's string and shown as it is.
									allmoneys.add(jso.getString("allmoney"));
								}
								// An empty data array shows the empty text above an empty list.
								empty.setVisibility(orders.size() == 0 ? View.VISIBLE : View.GONE);
								orderList.setAdapter(new OrderListItemAdapter(OrderListActivity.this, orders) {
									@Override
									public View getView(final int position, View convertView, ViewGroup parent) {
										// The base adapter builds the row, and only click handling
										// is added here; position is final, so each listener opens
										// its own order.
										View row = super.getView(position, convertView, parent);
										// A row holds the list of its goods, which takes the taps
										// on them: the row and its goods both open the order
										row.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												showDetail(position);
											}
										});
										((ListView) row.findViewById(R.id.products))
												.setOnItemClickListener(new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
														// The tapped goods index i is ignored, and any item
														// opens the whole order.
														showDetail(position);
													}
												});
										return row;
									}
								});
							} else if ("20".equals(resp.getString("returnCode"))) {
								// 会话失效，重新登录
								PreferenceUtils.removeKey("username");
								PreferenceUtils.removeKey("islogin");
								PreferenceUtils.removeKey("sessionId");
								PreferenceUtils.removeKey("needSetPwd");
								PreferenceUtils.removeKey("bag_num");
								// bag_num was just removed, so updateBag reads the default 0 and
								// every open screen's badge shows 0.
								ActivityManager.getInstance().updateBag();
								Intent intent = new Intent(OrderListActivity.this, LoginActivity.class);
								startActivity(intent);
								// This screen closes, so it is not on the stack when the user
								// comes back from the login screen.
								finish();
							} else {
								Toast.makeText(OrderListActivity.this, resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A parse error is only logged; the spinner is already hidden and
							// nothing else changes.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley errors can carry a null message, so it is checked before logging.
						if (error != null && error.getMessage() != null)
							Log.d("Error.Response", error.getMessage());
						progress.setVisibility(View.INVISIBLE);
						Toast.makeText(OrderListActivity.this, getResources().getString(R.string.onreserror),
								Toast.LENGTH_LONG).show();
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
	protected void onDestroy() {
		// Stops the queue this screen created in onCreate, together with the screen.
		requestQueue.stop();
		super.onDestroy();
	}
}
