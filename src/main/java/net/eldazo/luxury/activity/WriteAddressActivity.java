package net.eldazo.luxury.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import net.eldazo.luxury.dal.ProductDao;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速结算：填写收货地址
 * Guest checkout from the bag. The same form as a new address; saving it sends "guestAddress",
 * which gives the guest an account on the phone number (no password yet) with this address. The
 * guest is then logged in like LoginActivity does for the bag, and goes on to OrderActivity with
 * the checked goods.
 */
public class WriteAddressActivity extends AddAddressActivity {
	private EditText name;
	private EditText phone;
	private EditText email;
	private EditText detail;
	private TextView area;
	private ProgressBar progressbar;
	private MyApplication myapp;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		name = (EditText) findViewById(R.id.edit_shouhuore_name);
		phone = (EditText) findViewById(R.id.edit_shoujihaoma);
		email = (EditText) findViewById(R.id.edit_youxiang);
		detail = (EditText) findViewById(R.id.edit_xiangxiaddress);
		area = (TextView) findViewById(R.id.txt_xzqy);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		// Same checks as the new-address form, but the address goes with the guest request
		((Button) findViewById(R.id.btn_saveuse)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (name.getText().length() == 0) {
					focus(name);
				} else if (!isMobilePhone(phone.getText().toString().trim())) {
					focus(phone);
				} else if (detail.getText().length() == 0) {
					focus(detail);
				} else if (area.getText().length() == 0) {
					focus(area);
				} else {
					saveGuestAddress();
				}
			}
		});
	}

	private void focus(View v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
	}

	private void saveGuestAddress() {
		progressbar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "guestAddress");
		map.put("name", name.getText().toString());
		map.put("mail", email.getText().toString());
		map.put("phone", phone.getText().toString().trim());
		map.put("address", detail.getText().toString());
		map.put("area", area.getText().toString());
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());

		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.d("guest address", response);
							JSONObject jo = new JSONObject(response);
							if ("2".equals(jo.get("returnCode").toString())) {
								JSONObject userinfo = new JSONObject(jo.get("userinfo").toString());
								// 保存用户信息；账号还没有密码
								PreferenceUtils.commitBoolean("islogin", true);
								PreferenceUtils.commitString("username", userinfo.get("username").toString());
								PreferenceUtils.commitString("sessionId", userinfo.get("sessionid").toString());
								PreferenceUtils.commitBoolean("needSetPwd", true);
								uploadShoppingbag(userinfo.get("sessionid").toString());
							} else {
								progressbar.setVisibility(View.INVISIBLE);
								Toast.makeText(WriteAddressActivity.this, jo.get("returnMsg").toString(),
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
						progressbar.setVisibility(View.INVISIBLE);
						Toast.makeText(WriteAddressActivity.this, getResources().getString(R.string.onreserror),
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

	/**
	 * As LoginActivity does for the bag: the goods not being ordered go to the account's bag, the
	 * local bag is emptied, and the order screen opens for the checked goods.
	 */
	private void uploadShoppingbag(String sessionid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", "cartUpdate");
		map.put("type", "2");
		map.put("sessionid", sessionid);
		JSONArray pros_jsa = new JSONArray();
		ArrayList<Product> pros = myapp.getUncheckedProducts();
		for (Product pro : pros) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("goodsid", pro.getId());
				jo.put("colorid", pro.getColor_id());
				jo.put("sizeid", pro.getSize_id());
				jo.put("amount", pro.getNum());
			} catch (Exception e1) {
				Log.e("json", "json format error");
			}
			pros_jsa.put(jo);
		}
		map.put("cartinfo", pros_jsa);
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());

		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							Log.d("Response-->", jo.toString());
							progressbar.setVisibility(View.INVISIBLE);
							if ("2".equals(jo.get("returnCode").toString())) {
								new ProductDao(WriteAddressActivity.this).removeAll();
								PreferenceUtils.commitInt("bag_num", jo.getJSONObject("data").getInt("cartnum"));
								ActivityManager.getInstance().updateBag();
								Intent intent = new Intent(WriteAddressActivity.this, OrderActivity.class);
								intent.putExtra("type", "2");
								intent.putExtra("tag", "notlogin");
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(WriteAddressActivity.this, jo.get("returnMsg").toString(),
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
						progressbar.setVisibility(View.INVISIBLE);
						Toast.makeText(WriteAddressActivity.this, getResources().getString(R.string.onreserror),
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
}
