/*
 * Sends a feedback message with a contact phone number to myapp.httpurl. Text watchers on both
 * fields make button clickable and green only when the phone field holds exactly 11 characters and
 * the content is non-empty. A click calls feedback, which posts a feedbackAdd request carrying the
 * stored sessionId as one form field named data. A returnCode of "2" shows the server message and
 * closes the screen; other codes show the message and keep the input for another try.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForYouWantActivity extends Activity {

	private ImageView back;
	private EditText edit_shoujihao;
	private EditText content;
	private Button button;

	private MyApplication myapp;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.nxydsp);
		setViews();
		setListeners();
		// setOnClickListener in setListeners makes the view clickable, so it is disabled here
		// afterwards; it stays inert until the watchers see valid input.
		button.setClickable(false);
	}

	private void setListeners() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		edit_shoujihao.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Exactly 11 characters are required, so 10 or 12 keep the button disabled. Both
				// watchers run this same check, so an edit in either field updates the button.
				if (edit_shoujihao.getText().length() == 11
						&& content.getText().length() != 0) {
					button.setBackgroundResource(R.drawable.green_background);
					button.setClickable(true);
				} else {
					button.setBackgroundResource(R.drawable.gray_background);
					button.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (edit_shoujihao.getText().length() == 11
						&& content.getText().length() != 0) {
					button.setBackgroundResource(R.drawable.green_background);
					button.setClickable(true);
				} else {
					button.setBackgroundResource(R.drawable.gray_background);
					button.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedback();
			}

		});

	}

	protected void feedback() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "feedbackAdd");
		map.put("content", content.getText().toString());
		map.put("type", "3");
		// Falls back to an empty string when no session is stored.
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("telephone", edit_shoujihao.getText().toString());
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							Log.d("returnCode-->", jo.get("returnCode")
									.toString());
							// Both branches show returnMsg, but only "2" closes the activity. A
							// reply that is not valid JSON is only printed.
							if (("2").equals(jo.get("returnCode").toString())) {
								Toast.makeText(ForYouWantActivity.this,
										jo.get("returnMsg").toString(),
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(ForYouWantActivity.this,
										jo.get("returnMsg").toString(),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						// The screen stays open with its input, so the user can send again.
						Toast.makeText(ForYouWantActivity.this,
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
		edit_shoujihao = (EditText) findViewById(R.id.edit_shoujihao);
		button = (Button) findViewById(R.id.btn);
		content = (EditText) findViewById(R.id.shuru);
	}

	@Override
	protected void onDestroy() {
		// Stops this activity's own queue so it dispatches nothing more after destroy.
		requestQueue.stop();
		super.onDestroy();
	}
}
