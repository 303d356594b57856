/*
 * Collects a new delivery address from a form and sends it to the server held in `myapp.httpurl`.
 * Fields are checked first, and only a form that passes every check is sent. The area field is
 * filled by `DialogActivity`, whose result returns through `onActivityResult`. The POST body is
 * one form parameter, `data`, which holds the fields as a JSON string. The progress bar stays
 * visible until the response, a parse failure or a network error hides it.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.area.DialogActivity;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity {

	private ImageView back;
	private Button save;
	private EditText name;
	private EditText phone;
	private EditText email;
	private EditText detail;
	private TextView area;

	private MyApplication myapp;
	private RequestQueue requestQueue;
	private ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);

		setContentView(R.layout.xinjianshouhuodizhi);
		myapp = (MyApplication) getApplicationContext();
		// The queue belongs to this screen and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(myapp);

		setViews();

		setListeners();
	}

	/**
	 * The number must be exactly 11 digits: a 1, then one of 3, 5, 7 or 8, then nine more digits.
	 * For example, 13812345678 passes, 12812345678 fails on the second digit, and 1381234567 fails
	 * on length.
	 */
	public boolean isMobilePhone(String mobile) {
		return mobile.matches("^[1][3578]\\d{9}$");
	}

	private void setListeners() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in this order: name, phone, detail, area. The first field
				// that fails gets focus and no request is sent. No message is shown, and email is
				// never checked.
				if (name.getText() != null && name.getText().length() != 0) {
					String p = phone.getText().toString().trim();
					if (!isMobilePhone(p)) {
						// Both focusable flags are set before requestFocus, because requestFocus
						// does nothing on a view that cannot take focus.
						phone.setFocusable(true);
						phone.setFocusableInTouchMode(true);
						phone.requestFocus();
					}else{
						if (detail.getText() != null&& detail.getText().length() != 0) {
							if (area.getText() != null&& area.getText().length() != 0) {
								saveAddress();
							} else {
								area.setFocusable(true);
								area.setFocusableInTouchMode(true);
								area.requestFocus();
							}
						} else {
							detail.setFocusable(true);
							detail.setFocusableInTouchMode(true);
							detail.requestFocus();
						}
					}
				} else {
					name.setFocusable(true);
					name.setFocusableInTouchMode(true);
					name.requestFocus();
				}
			}
		});
		area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Request code 0 is ignored when the result comes back; only the result code is
				// checked.
				Intent intent = new Intent(AddAddressActivity.this, DialogActivity.class);
				Bundle bundle = new Bundle();
				int id = 1;
				bundle.putInt("id", id);
				intent.putExtras(bundle);

				startActivityForResult(intent, 0);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 10 counts as a picked area. Any other code, such as a cancelled picker,
		// leaves the area text unchanged.
		if (10 == resultCode) {
            String str_xianjian = data.getExtras().getString("str_xinjian");
            area.setText(str_xianjian);
        }

        super.onActivityResult(requestCode, resultCode, data);
	}

	private void setViews() {
		back = (ImageView) findViewById(R.id.ic_title_back);
		save = (Button) findViewById(R.id.btn_saveuse);
		area = (TextView) findViewById(R.id.txt_xzqy);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		name = (EditText) findViewById(R.id.edit_shouhuore_name);
		phone = (EditText) findViewById(R.id.edit_shoujihaoma);
		email = (EditText) findViewById(R.id.edit_youxiang);
		detail = (EditText) findViewById(R.id.edit_xiangxiaddress);

	}

	private void saveAddress() {
		progressbar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "addAddress");
		// Without a stored session, an empty string is sent. sitetype comes from the "sex"
		// preference and defaults to 2.
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("name", name.getText().toString());
		map.put("mail", email.getText().toString());
		map.put("phone", phone.getText().toString());
		map.put("address", detail.getText().toString());
		map.put("area", area.getText().toString());
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());

		// Declared final so the anonymous getParams below can capture it and send it as the single
		// "data" parameter.
		final JSONObject jo = new JSONObject(map);

		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							Log.d("receive address", response);
							JSONObject jo = new JSONObject(response);
							// returnCode is compared as the string "2". Any other value, or a
							// missing key, counts as failure: the screen stays open, or the catch
							// handles the missing key.
							if ("2".equals(jo.getString("returnCode"))) {
								finish();
							} else {
								Toast.makeText(AddAddressActivity.this, jo.getString("returnMsg"), Toast.LENGTH_LONG)
										.show();
							}
							// If the response is not valid JSON, this line is skipped; the catch
							// hides the progress bar.
							progressbar.setVisibility(View.INVISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
							progressbar.setVisibility(View.INVISIBLE);
							Toast.makeText(AddAddressActivity.this, getResources().getString(R.string.onreserror),
									Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null)
							if (error.getMessage() != null)
								Log.d("Error.Response", error.getMessage());
						progressbar.setVisibility(View.INVISIBLE);
						Toast.makeText(AddAddressActivity.this, getResources().getString(R.string.onreserror),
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
		// Stopping the queue here means no further requests from it are processed after the screen
		// is gone.
		requestQueue.stop();
		super.onDestroy();
	}
}
