/*
 * Reuses the parent's address form and changes only what the save button does. The fields are
 * checked in order, then sent as one addAddress request. On success the answered session is
 * stored, the order screen is started, and this form closes; on failure the form stays filled.
 */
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

import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速结算：填写收货地址
 * Guest checkout from the bag: the same form as a new address. A guest has no session, so the
 * address is sent with an empty one; the back end then makes a guest account whose default address
 * it is, and answers its session in data.sessionid. That session is stored as "sessionId" (the
 * guest stays logged out) and the order screen opens for the checked goods, as after a login from
 * the bag.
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
		// super.onCreate sets the parent's layout, so the lookups below find its views; the click
		// listener set afterwards replaces any listener the parent put on btn_saveuse.
		super.onCreate(savedInstanceState);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		name = (EditText) findViewById(R.id.edit_shouhuore_name);
		phone = (EditText) findViewById(R.id.edit_shoujihaoma);
		email = (EditText) findViewById(R.id.edit_youxiang);
		detail = (EditText) findViewById(R.id.edit_xiangxiaddress);
		area = (TextView) findViewById(R.id.txt_xzqy);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		// Same checks as the new-address form; a saved address goes on to the order screen
		((Button) findViewById(R.id.btn_saveuse)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks stop at the first failure, which receives focus; email is never
				// checked, so an empty one is sent as an empty string.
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
		// The focusable flags come first because requestFocus does nothing on a view that cannot
		// take focus, such as a plain TextView like area.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
	}

	private void saveGuestAddress() {
		progressbar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "addAddress");
		map.put("sessionid", "");
		map.put("name", name.getText().toString());
		map.put("mail", email.getText().toString());
		map.put("phone", phone.getText().toString());
		map.put("address", detail.getText().toString());
		map.put("area", area.getText().toString());
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());

		// Captured by getParams, as in the other requests, and sent as the single form field
		// "data".
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.d("guest address", response);
							progressbar.setVisibility(View.INVISIBLE);
							// This jo shadows the request's jo and holds only the answer.
							JSONObject jo = new JSONObject(response);
							if ("2".equals(jo.getString("returnCode"))) {
								// 游客的会话，订单页用它结算
								PreferenceUtils.commitString("sessionId",
										jo.getJSONObject("data").getString("sessionid"));
								// The new screen is started before this one finishes, so the form
								// is gone when the user comes back from it.
								Intent intent = new Intent(WriteAddressActivity.this, OrderActivity.class);
								intent.putExtra("type", "2");
								intent.putExtra("tag", "notlogin");
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(WriteAddressActivity.this, jo.getString("returnMsg"),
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
						// Hiding the spinner lets the user press save again after a network error.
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

	@Override
	protected void onDestroy() {
		// Stops this screen's own queue along with the screen.
		requestQueue.stop();
		super.onDestroy();
	}
}
