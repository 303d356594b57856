/*
 * Shows an order confirmation screen and submits the order. On creation it posts a "Balance"
 * request built from the cart ids held by the application object, then fills the product list, the
 * shipping address and the submit button's state from the reply. The user picks an address and a
 * payment method on other screens; the method returns through onActivityResult into paytype.
 * Submitting posts "addOrder" either from the server's cart lines or, when the intent tag is
 * "notlogin", from the application's checked products, then opens the payment screen matching
 * paytype. Every request goes through one Volley queue to myapp.httpurl, with its JSON sent as a
 * single "data" form field.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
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
import net.eldazo.luxury.alipay.PayDemoActivity;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.gv.adapter.OrderItemAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.uppay.APKActivity;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity {
	private ListView productsList;
	private Button back;
	private View shouhuodizhi;
	private View zhifufangshi;
	private MyApplication myapp;
	private RequestQueue requestQueue;
	private ProgressBar progress;

	// 用于提交订单的
	private ArrayList<String> shoppingbagIds;
	/**
	 * Filled in the same loop as shoppingbagIds, so index i in both lists refers to the same cart
	 * line; commitOrder relies on that pairing.
	 */
	private ArrayList<Product> products;
	/**
	 * Cart ids read from the application object and sent in the Balance request.
	 */
	private ArrayList<String> ids;
	/**
	 * Set from the "balancetype" or "type" extra and forwarded to the address and payment screens;
	 * stays empty if neither extra was given.
	 */
	private String balancetype="";
	/**
	 * Empty until a payment screen returns a result; both submit methods refuse anything other
	 * than "zhifubao" or "yinlian".
	 */
	private String paytype="";

	// 底部的一些控件
	private TextView yunfei;
	private TextView shifukuan;
	private TextView zonghe;
	private TextView shoujianren;
	private TextView dianhua;
	private TextView tjxshdz;
	private TextView user_address;
	private TextView user_name;
	private TextView user_phone;
	private Button commit;
	private TextView txt_pay;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the shared ActivityManager singleton.
		ActivityManager.getInstance().addActivity(this);
		myapp = (MyApplication) getApplicationContext();
		// Each instance gets its own queue, which onDestroy stops.
		requestQueue = Volley.newRequestQueue(myapp);

		setContentView(R.layout.tianxiedingdan);
		// Must run before txt_pay is used below and before initData, which touches the progress
		// bar.
		setViews();
		txt_pay.setText(R.string.pay_type);

		Intent intent = getIntent();

		String balancetype = intent.getStringExtra("balancetype");
		String type = intent.getStringExtra("type");

		// The "balancetype" extra wins over "type". If both are absent, no Balance request is
		// sent, so the list, the address and the product fields stay unset.
		if (balancetype != null) {
			initData(balancetype);
			this.balancetype = balancetype;
		} else {
			if (type != null) {
				initData(type);
				this.balancetype = type;
			}
		}
		setListeners();
	}

	/**
	 * Posts the "Balance" action for the given type and, on a "2" reply, rebuilds products and
	 * shoppingbagIds and updates the address area and commit button.
	 */
	private void initData(String type) {
		progress.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "Balance");
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("type", type);
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		// The site type is the stored "sex" int turned into text, defaulting to 2; a stored 1 is
		// sent as "1".
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		JSONArray jsonArray = new JSONArray();
		ids = myapp.getIds();
		// Each cart id becomes one object; ids ["7","9"] give [{"id":"7"},{"id":"9"}] under
		// "cartlist".
		for (String id : ids) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", id);
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		map.put("cartlist", jsonArray);

		// Final so the anonymous request's getParams can read it when Volley builds the body.
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Hidden before parsing, so a malformed reply still clears the
							// spinner.
							progress.setVisibility(View.INVISIBLE);
							JSONObject resp = new JSONObject(response);
							Log.d("Order", response);
							// "2" is the success code checked by every reply handler here; other
							// codes show the server's returnMsg.
							if ("2".equals(resp.getString("returnCode"))) {
								JSONObject jo = resp.getJSONObject("data");
								JSONArray array = jo.getJSONArray("cartlist");
								products = new ArrayList<Product>();
								shoppingbagIds = new ArrayList<String>();
								// Each cart line adds its id to shoppingbagIds and a Product built
								// from the line and its nested "goodsinfo" object to products.
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									Product pro = new Product();
									shoppingbagIds.add(jso.getString("id"));
									pro.setColor_id(jso.getInt("colorid"));
									pro.setSize_id(jso.getInt("sizeid"));
									pro.setNum(jso.getInt("amount"));
									pro.setInventory(jso.getInt("inventory"));
									JSONObject goodsinfo = jso
											.getJSONObject("goodsinfo");
									pro.setId(goodsinfo.getInt("id"));
									pro.setProductName(goodsinfo
											.getString("title"));
									pro.setInitialPrice((float) goodsinfo
											.getDouble("price1"));
									pro.setCurrentPrice((float) goodsinfo
											.getDouble("price"));
									pro.setImgurl(goodsinfo
											.getString("picture"));
									pro.setBrand(goodsinfo.getString("brand"));
									products.add(pro);
								}
								// In the "notlogin" case the list shows the application's checked
								// products rather than the server's lines, although products is
								// still filled.
								if ("notlogin".equals(getIntent()
										.getStringExtra("tag"))) {
									productsList
											.setAdapter(new OrderItemAdapter(
													myapp.getCheckedProducts(),
													OrderActivity.this));
								} else {
									productsList
											.setAdapter(new OrderItemAdapter(
													products, OrderActivity.this));
								}
								JSONArray address = jo.getJSONArray("address");
								// With no address, the name and phone labels are hidden, the
								// add-address prompt is shown, and commit is disabled on a gray
								// background; otherwise only the first address is used.
								if (address.length() == 0) {
									shoujianren
											.setVisibility(View.INVISIBLE);
									dianhua.setVisibility(View.INVISIBLE);
									tjxshdz.setVisibility(View.VISIBLE);
									commit.setEnabled(false);
									commit.setBackgroundResource(R.drawable.gray_background);
								} else {
									shoujianren.setVisibility(View.VISIBLE);
									dianhua.setVisibility(View.VISIBLE);
									tjxshdz.setVisibility(View.INVISIBLE);
									JSONObject joaddress = (JSONObject) address
											.get(0);
									user_name.setText(joaddress
											.getString("name"));

									user_phone.setText(joaddress
											.getString("phone"));

									// Area and street are joined with no separator.
									user_address.setText(joaddress
											.getString("area")
											+ joaddress.getString("address"));

									commit.setEnabled(true);
									commit.setBackgroundResource(R.drawable.green_background);
								}
							} else {
								Toast.makeText(
										OrderActivity.this,
										resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A missing key stops parsing at that point, leaving the views as they
							// were and the lists possibly part-filled.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error or its message may be null, so logging is guarded; the user
						// always gets the generic error toast.
						if (error != null && error.getMessage() != null)
							Log.d("Error.Response", error.getMessage());
						progress.setVisibility(View.INVISIBLE);
						Toast.makeText(
								OrderActivity.this,
								OrderActivity.this.getResources().getString(
										R.string.onreserror),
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

	private void setListeners() {
		
		// Back does not finish this activity. For "notlogin" it first uploads the checked products
		// to the cart and navigates only on success; otherwise it opens the shopping bag at once.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("notlogin".equals(getIntent().getStringExtra("tag"))) {
					uploadShoppingbag(PreferenceUtils.getString("sessionId", ""));
				} else {
					Intent intent = new Intent(OrderActivity.this,ShoppingBagActivity.class);
					startActivity(intent);
				}
			}
		});



		shouhuodizhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this,ReceiveAddressActivity.class);
				intent.putExtra("type","order");
				// Passed on so the address screen can come back to this order with the same
				// balance type and tag.
				intent.putExtra("balancetype",balancetype);
				intent.putExtra("tag",getIntent().getStringExtra("tag"));
				startActivity(intent);
			}
		});

		zhifufangshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderActivity.this,ModeOfPaymentActivity.class);
				intent.putExtra("balancetype",balancetype);
				// Request code 0; onActivityResult ignores the request code and checks only the
				// result code.
				startActivityForResult(intent,0);
			}
		});

		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The same intent tag that chose the list adapter picks which submit path runs.
				if(!"notlogin".equals(getIntent().getStringExtra("tag")))
					commitOrder();
				else
					notLoginCommitOrder();

			}
		});
	}

	//提交购物车item
	private void uploadShoppingbag(String sessionid) {

		// Sends a "cartUpdate" action of type "2" carrying each checked product's goods, color,
		// size and amount, and opens the shopping bag only when the reply code is "2".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "cartUpdate");
		map.put("type", "2");
		map.put("sessionid", sessionid);
		ArrayList<Product> pros = myapp.getCheckedProducts();

		JSONArray pros_jsa = new JSONArray();

		for (Product pro : pros) {

			JSONObject jo = new JSONObject();
			try {
				jo.put("goodsid", pro.getId());
				jo.put("colorid", pro.getColor_id());
				jo.put("sizeid", pro.getSize_id());
				jo.put("amount",pro.getNum());
			} catch (Exception e1) {
				Log.e("json", "json format error");
			}
			pros_jsa.put(jo);
		}

		map.put("cartinfo", pros_jsa);
		map.put("sitetype", ""+PreferenceUtils.getInt("sex",2));
		map.put("lang",LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					Log.d("Response-->", jo.toString());
					Log.d("returnCode-->", jo.get("returnCode").toString());
					// On any other return code nothing is shown and the user stays on this screen.
					if ("2".equals(jo.get("returnCode").toString())) {
						Intent intent = new Intent(OrderActivity.this,ShoppingBagActivity.class);
						startActivity(intent);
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
				Toast.makeText(OrderActivity.this, OrderActivity.this.getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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
	 * Submit path for the "notlogin" tag: the order is built from goods, color, size and amount
	 * instead of cart line ids.
	 */
	private void notLoginCommitOrder() {
		progress.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "addOrder");
		
		// Maps the chosen method to the server code: "zhifubao" to "1", "yinlian" to "2". With no
		// choice it shows the pay-type prompt, hides the spinner and returns without sending
		// anything.
		if("zhifubao".equals(paytype)){
			map.put("paytype", "1");
		}else if("yinlian".equals(paytype)){
			map.put("paytype", "2");
			
		}else{
			Toast.makeText(OrderActivity.this,R.string.pay_type,Toast.LENGTH_SHORT).show();
			progress.setVisibility(View.GONE);
			return;
		}
		map.put("sessionid",PreferenceUtils.getString("sessionId", ""));

		JSONArray pros_jsa = new JSONArray();
		// Reads the application's checked products, not the products field filled by initData.
		for(int i=0;i<myapp.getCheckedProducts().size();i++){
			Product pro = myapp.getCheckedProducts().get(i);
			JSONObject jo = new JSONObject();

			try {
				jo.put("goodsid", pro.getId());
				jo.put("colorid", pro.getColor_id());
				jo.put("sizeid", pro.getSize_id());
				jo.put("amount",pro.getNum());
			} catch (Exception e1) {

				Log.e("json", "json format error");
			}

			pros_jsa.put(jo);
		}

		map.put("goodslist", pros_jsa);

		map.put("sitetype", ""+PreferenceUtils.getInt("sex",2));
		map.put("lang",LanguageUtils.getLanguageCode());
		// The "state" field is sent only by this path.
		map.put("state","2");

		final JSONObject jo = new JSONObject(map);

		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					JSONObject jo = new JSONObject(response);
					Log.d("Response Order-->", jo.toString());
					Log.d("returnCode-->", jo.get("returnCode").toString());

					progress.setVisibility(View.INVISIBLE);
					if ("2".equals(jo.get("returnCode").toString())) {
						JSONObject jso = jo.getJSONObject("data");
						Intent intent = null;

						// paytype is read again when the reply arrives, so the screen opened is
						// for the current choice. "zhifubao" passes goodtits, allmoney and
						// ordernum plus a fixed detail text; "yinlian" passes only the "tn" value.
						if("zhifubao".equals(paytype)){
							intent = new Intent(OrderActivity.this,PayDemoActivity.class);
							intent.putExtra("pro_name", jso.getString("goodtits"));
							intent.putExtra("pro_detail", "无");
							intent.putExtra("pro_price",jso.getString("allmoney"));
							intent.putExtra("ordernum", jso.getString("ordernum"));
						}else if("yinlian".equals(paytype)){
							intent = new Intent(OrderActivity.this,APKActivity.class);
							intent.putExtra("tn", jso.getString("tn"));

						}

						startActivity(intent);
						// Finishing after launching payment takes this screen off the back stack.
						finish();
					} else{
						Toast.makeText(OrderActivity.this,jo.get("returnMsg").toString(),Toast.LENGTH_SHORT).show();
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
				Toast.makeText(OrderActivity.this, OrderActivity.this.getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
				progress.setVisibility(View.INVISIBLE);
			}
		})
		{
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
	 * Submit path for logged-in users: sends each cart line's id and amount, paired by index from
	 * the lists filled in initData.
	 */
	protected void commitOrder() {
		progress.setVisibility(View.VISIBLE);
		Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", "addOrder");
			
			if("zhifubao".equals(paytype)){
				map.put("paytype", "1");
			}else if("yinlian".equals(paytype)){
				map.put("paytype", "2");
				
			}else{
				Toast.makeText(OrderActivity.this,R.string.pay_type,Toast.LENGTH_SHORT).show();
				progress.setVisibility(View.GONE);
				return;
			}
			map.put("sessionid",PreferenceUtils.getString("sessionId", ""));

			JSONArray pros_jsa = new JSONArray();
			// Assumes initData has already filled products and shoppingbagIds with equal lengths;
			// the amount is sent as text, so a num of 3 becomes "3".
			for(int i=0;i<products.size();i++){
				Product pro = products.get(i);
				JSONObject jo = new JSONObject();

				try {
					jo.put("id",shoppingbagIds.get(i));
					jo.put("amount",""+pro.getNum());
				} catch (Exception e1) {

					Log.e("json", "json format error");
				}

				pros_jsa.put(jo);
			}

			map.put("goodslist", pros_jsa);

			map.put("sitetype", ""+PreferenceUtils.getInt("sex",2));
			map.put("lang",LanguageUtils.getLanguageCode());

			final JSONObject jo = new JSONObject(map);

		StringRequest postRequest = new StringRequest(Method.POST,
				myapp.httpurl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jo = new JSONObject(response);
							Log.d("Response Order-->", jo.toString());
							Log.d("returnCode-->", jo.get("returnCode").toString());

							progress.setVisibility(View.INVISIBLE);
							// The success handling matches notLoginCommitOrder: open the payment
							// screen for paytype, then finish.
							if ("2".equals(jo.get("returnCode").toString())) {
								JSONObject jso = jo.getJSONObject("data");
								Intent intent = null;

								if("zhifubao".equals(paytype)){
									intent = new Intent(OrderActivity.this,PayDemoActivity.class);
									intent.putExtra("pro_name", jso.getString("goodtits"));
									intent.putExtra("pro_detail", "无");
									intent.putExtra("pro_price",jso.getString("allmoney"));
									intent.putExtra("ordernum", jso.getString("ordernum"));
								}else if("yinlian".equals(paytype)){
									intent = new Intent(OrderActivity.this,APKActivity.class);
									intent.putExtra("tn", jso.getString("tn"));

								}

								startActivity(intent);
								finish();
							} else{
								Toast.makeText(OrderActivity.this,jo.get("returnMsg").toString(),Toast.LENGTH_SHORT).show();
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
						Toast.makeText(OrderActivity.this, OrderActivity.this.getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
						progress.setVisibility(View.INVISIBLE);
					}
				})
		{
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
	 * Shows the total in three labels with a fixed zero freight, so the amount paid equals the
	 * total; 128.5 gives "¥128.5", "¥0.0" and "¥128.5", and 100 gives "¥100.0".
	 */
	public void setZongjia(float count) {
		zonghe.setText("\u00A5" + count);
		yunfei.setText("\u00A5" + 0.0);
		shifukuan.setText("\u00A5" + count);
	}

	/**
	 * Binds every view field; the other methods assume these lookups found their views.
	 */
	private void setViews() {
		productsList = (ListView) findViewById(R.id.products);
		back = (Button) findViewById(R.id.btn_cancel);
		shouhuodizhi = findViewById(R.id.shouhuodizhi);
		zhifufangshi = findViewById(R.id.zhifu_lay);

		progress = (ProgressBar) findViewById(R.id.progressBar1);
		yunfei = (TextView) findViewById(R.id.yunfei);
		shifukuan = (TextView) findViewById(R.id.shifukuan);
		zonghe = (TextView) findViewById(R.id.zonge);

		shoujianren = (TextView) findViewById(R.id.shoujianren);
		dianhua = (TextView) findViewById(R.id.dianhua);
		tjxshdz = (TextView) findViewById(R.id.tjxshdz);
		user_address = (TextView) findViewById(R.id.user_address);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		commit = (Button) findViewById(R.id.btn_tijiaodingdan);
		txt_pay = (TextView)findViewById(R.id.ways_zhifu);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);

		// Only result code 200 is handled, and data is then expected to be non-null. A paytype
		// outside the two known values is still stored but leaves the label unchanged, and the
		// submit methods will reject it.
		if(resultCode == 200){
			paytype = data.getStringExtra("paytype");
			if("zhifubao".equals(paytype)){
				txt_pay.setText(R.string.zhifubao);
			}else if("yinlian".equals(paytype)){
				txt_pay.setText(R.string.yinlian);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue here keeps pending requests from being processed and their callbacks
		// from touching this activity's views after it is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
