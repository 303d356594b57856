/*
 * Submits a return request for an order typed in by a logged-in user. onCreate sends a user
 * without the "islogin" flag to LoginActivity, and otherwise shows the stored username. The submit
 * button checks that order number and name are filled, then initDatas posts an addBack request
 * built from the form and the stored session values. The response decides the next screen: success
 * opens ReturnActivity, code "20" clears the stored login state and reopens login, and any other
 * code shows the server message.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退货
 * 
 * 
 */
public class EditReturnActivity extends Activity {
	/**
	 * Created in onCreate for this screen alone and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;
	private MyApplication myapp;
	private ImageView back;
	private EditText dingdanhao;
	private EditText name;// 收货人姓名
	private EditText reason;
	private TextView phonenum;
	private TextView hyname;
	private TextView tijiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.edit_tuihuo);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setViews();
		// finish() does not end onCreate, so setListeners below still runs on the not-logged-in
		// path. setViews must come before this, because both branches and the listeners use the
		// views it finds.
		if (PreferenceUtils.getBoolean("islogin", false)) {
			hyname.setText(PreferenceUtils.getString("username", ""));
			phonenum.setText(PreferenceUtils.getString("username", ""));
		} else {
			Intent intent = new Intent(EditReturnActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
		setListeners();
	}

	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditReturnActivity.this.finish();
			}
		});
		tijiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only order number and name are required; an empty reason is sent as an empty
				// string.
				if (dingdanhao.getText().toString().length() == 0
						|| name.getText().toString().length() == 0) {
					Toast.makeText(EditReturnActivity.this, "信息不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					initDatas();
				}
			}
		});
	}

	private void initDatas() {
		// Form and session values go into one JSON object, which getParams sends as the form field
		// "data". tel comes from the stored username, not from an input field.
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "addBack");
		map.put("sessionid",
				PreferenceUtils.getString("sessionId", ""));
		map.put("nettype",
				InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype",
				PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());
		map.put("ordernum", dingdanhao.getText().toString());
		map.put("nickname", name.getText().toString());
		map.put("content", reason.getText().toString());
		map.put("tel", PreferenceUtils.getString("username", ""));
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject resp = new JSONObject(response);
							Log.d("Response-->", resp.toString());
							// Code "2" is success. Both this branch and the next compare the code
							// as text, so a numeric code in the JSON matches as well.
							if ("2".equals(resp.getString("returnCode"))) {
								Intent intent = new Intent(
										EditReturnActivity.this,
										ReturnActivity.class);
								startActivity(intent);
								finish();
							} else if ("20".equals(resp.get("returnCode")
									.toString())) {
								// Code "20" removes the stored login keys and the bag count, then
								// calls updateBag before login is shown.
								PreferenceUtils.removeKey("username");
								PreferenceUtils.removeKey("islogin");
								PreferenceUtils.removeKey("sessionId");
								PreferenceUtils.removeKey("needSetPwd");
								PreferenceUtils.removeKey("bag_num");
								ActivityManager.getInstance().updateBag();
								Intent intent = new Intent(
										EditReturnActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(EditReturnActivity.this,
										resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							// A body that is not JSON, or one with no returnCode or (on the else
							// path) no returnMsg, lands here and shows the generic error text.
							e.printStackTrace();
							Toast.makeText(EditReturnActivity.this,
									getResources().getString(R.string.onreserror),
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A VolleyError may carry no message, so logging is guarded; the toast is
						// shown either way.
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						Toast.makeText(
								EditReturnActivity.this,
								getResources().getString(R.string.onreserror),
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

	private void setViews() {
		back = (ImageView) findViewById(R.id.ic_title_back);
		dingdanhao = (EditText) findViewById(R.id.edit_dingdanhao);
		name = (EditText) findViewById(R.id.edit_name);
		reason = (EditText) findViewById(R.id.edit_reason);
		tijiao = (TextView) findViewById(R.id.tijiao);
		hyname = (TextView) findViewById(R.id.hyname);
		phonenum = (TextView) findViewById(R.id.phonenum);

	}

	@Override
	protected void onDestroy() {
		// Stops the queue this screen created so it no longer dispatches after the screen is
		// destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
