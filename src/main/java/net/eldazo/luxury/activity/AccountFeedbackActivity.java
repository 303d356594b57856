/*
 * Sends user feedback of one of two kinds, chosen with two tabs, to the server. The int type
 * records the selected tab (0 or 1). Each tab click restyles both tabs and swaps the input hint.
 * Only when the tab actually changes does it slide a marker image with moveImg and then update
 * type. The submit view rejects empty text; otherwise feedback posts a JSON payload with the
 * stored session id through a Volley queue and closes on returnCode "2".
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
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
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFeedbackActivity extends Activity {

	private ImageView back; 
	private View wentifankui, gongnengjianyi;
	private ImageView img_wentifankui, img_gongnengjianyi, img_xiaosanjiao;
	private TextView txt_wentifankui, txt_gongnengjianyi, txt_tijiao;
	/**
	 * 0 is the first tab and 1 the second; onCreate starts it at 0. moveImg reads the old value,
	 * so each click assigns type only after calling it.
	 */
	private int type;
	private EditText editarea;
	private MyApplication myapp;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		myapp=(MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setContentView(R.layout.yijianfankui);

		type = 0;
		setViews();
		setDatas();
		setListeners();

	}

	private void setListeners() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
		wentifankui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				img_wentifankui.setImageResource(R.drawable.ic_feedback_checked);
				txt_wentifankui.setTextColor(getResources().getColor(R.color.text_color_green));
				img_gongnengjianyi.setImageResource(R.drawable.ic_advice_unchecked);
				txt_gongnengjianyi.setTextColor(getResources().getColor(R.color.text_color_gray));
				editarea.setHint(R.string.yonghufankui);
				// Clicking the tab that is already selected only reapplies the styling, without
				// animating.
				if (type == 0) {
				} else {
					// moveImg must run before type changes, because it chooses its direction from
					// the previous tab.
					moveImg();
					type = 0;
				}

			}
		});
		gongnengjianyi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_wentifankui.setImageResource(R.drawable.ic_feedback_unchecked);
				txt_wentifankui.setTextColor(getResources().getColor(R.color.text_color_gray));
				img_gongnengjianyi.setImageResource(R.drawable.ic_advice_checked);
				txt_gongnengjianyi.setTextColor(getResources().getColor(R.color.text_color_green));
				editarea.setHint(R.string.yonghujianyi);
				if (type == 1) {
				} else {
					moveImg();
					type = 1;
				}
			}
		});
		txt_tijiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only zero length is rejected, so text made of spaces is still sent.
				if (editarea.getText().length()==0) {
					
					Toast.makeText(AccountFeedbackActivity.this, getResources().getString(R.string.fkxxbnwk),
							Toast.LENGTH_SHORT).show();
				}else {

					feedback();
				}
				
			}
		});

	}

	protected void feedback() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "feedbackAdd");
		map.put("type", "" + (type+1)); //跟后台的参数是1,2,健用类型0,1 所以加1
		map.put("content", editarea.getText().toString());
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("lang", LanguageUtils.getLanguageCode());
		// Declared final so getParams can read it when Volley builds the form body.
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							Log.d("returnCode-->",jo.get("returnCode").toString());
							// Return code "2" shows the server message and closes the activity.
							// Any other code shows the message and keeps the text for another try.
							if ("2".equals(jo.get("returnCode").toString())) {
								
								Toast.makeText(AccountFeedbackActivity.this, jo.get("returnMsg").toString(), 	
										Toast.LENGTH_SHORT).show();
								finish();
							}else {
								
								Toast.makeText(AccountFeedbackActivity.this, jo.get("returnMsg").toString(), 	
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// An unparsable response shows the generic network error string
							// instead of a server message.
							e.printStackTrace();
							Toast.makeText(AccountFeedbackActivity.this, getResources().getString(R.string.onreserror),
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.getMessage() != null) {
					Log.d("Error.Response", error.getMessage());
				}

				Toast.makeText(
						AccountFeedbackActivity.this,
						getResources()
								.getString(R.string.onreserror),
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

	private void setDatas() {
		
		
	}

	/**
	 * When type is 0, the marker slides 181 dp right; when it is 1, the marker slides back to its
	 * start. setFillAfter keeps the drawn position after the 500 ms run, and any other value does
	 * nothing.
	 */
	private void moveImg() {

		if (type == 0) {

			TranslateAnimation anim = new TranslateAnimation(0, dip2px(this, 181), 0, 0);
			anim.setDuration(500);
			anim.setFillAfter(true);
			img_xiaosanjiao.startAnimation(anim);

		} else if (type == 1) {

			TranslateAnimation anim = new TranslateAnimation(dip2px(this, 181), 0, 0, 0);
			anim.setDuration(500);
			anim.setFillAfter(true);
			img_xiaosanjiao.startAnimation(anim);

		}

	}

	private void setViews() {
		back = (ImageView) findViewById(R.id.ic_title_back);
		wentifankui = findViewById(R.id.wentifankui_lay);
		gongnengjianyi = findViewById(R.id.gongnengjianyi_lay);
		img_wentifankui = (ImageView) findViewById(R.id.img_wentifankui);
		img_gongnengjianyi = (ImageView) findViewById(R.id.img_gongnengjianyi);
		txt_wentifankui = (TextView) findViewById(R.id.txt_wentifankui);
		txt_gongnengjianyi = (TextView) findViewById(R.id.txt_gongnengjianyi);
		img_xiaosanjiao = (ImageView) findViewById(R.id.img_xiaosanjiao1);
		txt_tijiao = (TextView) findViewById(R.id.txt_tijiao);
		editarea = (EditText) findViewById(R.id.edit);

	}

	/**
	 * This multiplies by the display density and adds 0.5 without rounding. At density 2.0, 181 dp
	 * gives 362.5, returned as a float.
	 */
	public static float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers when the activity is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
