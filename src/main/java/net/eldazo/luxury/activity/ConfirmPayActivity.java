/*
 * Lets the user pick one of two payment channels for an order passed in the launching Intent, then
 * starts that channel's flow. onCreate reads the order extras, marks the preselected channel from
 * the "paytype" extra and stores the choice in the "paytype" preference. The two option rows
 * rewrite that preference, and the pay button reads it back to pick the route. The "zhifubao"
 * route forwards name, detail, price and order number to PayDemoActivity. The "yinlian" route
 * first posts a getOrderTn request and opens APKActivity with the returned tn; either route
 * finishes this screen once the next one starts.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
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

import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.alipay.PayDemoActivity;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.uppay.APKActivity;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式
 * 
 */
public class ConfirmPayActivity extends Activity {

	/**
	 * Owned by this screen: created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;
	private MyApplication myapp;
	private ImageView back;
	private View zhifubao;
	private ImageView img_zhifubao;
	private View yinlian;
	private ImageView img_yinlian;
	private TextView zhifu;

	/**
	 * Order values copied from the launching Intent by setDatas; any extra that was not supplied
	 * stays null.
	 */
	private String pro_name;
	private String pro_detail;
	private String pro_price;
	private String ordernum;
	/**
	 * Only "1" (first channel) and "2" (second channel) are acted on in onCreate.
	 */
	private String paytype;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.zhifufangshi2);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setDatas();
		setViews();
		// setDatas must run before this check, and setViews before the image calls, because both
		// read fields those methods fill. For any other paytype, including null, nothing is
		// written, so the preference keeps whatever an earlier screen or click stored and the
		// icons keep their layout state.
		if ("1".equals(paytype)) {
			PreferenceUtils.commitString("paytype", "zhifubao");
			img_zhifubao.setImageResource(R.drawable.zf_checked);
			img_yinlian.setImageResource(R.drawable.zf_unchecked);
		} else if ("2".equals(paytype)) {
			PreferenceUtils.commitString("paytype", "yinlian");
			img_zhifubao.setImageResource(R.drawable.zf_unchecked);
			img_yinlian.setImageResource(R.drawable.zf_checked);
		}

		// Listeners are attached last because they dereference the views found by setViews.
		setListeners();
	}

	private void setDatas() {
		pro_name = getIntent().getStringExtra("pro_name");
		pro_detail = getIntent().getStringExtra("pro_detail");
		pro_price = getIntent().getStringExtra("pro_price");
		ordernum = getIntent().getStringExtra("ordernum");
		paytype = getIntent().getStringExtra("paytype");
		orderid = getIntent().getStringExtra("orderid");
	}

	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each option row writes the preference at once, so the pay button reads the choice from
		// storage rather than from a field.
		zhifubao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceUtils.commitString("paytype", "zhifubao");
				img_zhifubao.setImageResource(R.drawable.zf_checked);
				img_yinlian.setImageResource(R.drawable.zf_unchecked);
			}
		});
		yinlian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceUtils.commitString("paytype", "yinlian");
				img_zhifubao.setImageResource(R.drawable.zf_unchecked);
				img_yinlian.setImageResource(R.drawable.zf_checked);
			}
		});
		zhifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The default "zhifubao" sends a never-set preference down the first route; a
				// stored value other than the two names does nothing.
				if ("zhifubao".equals(PreferenceUtils.getString("paytype",
						"zhifubao"))) {
					// 跳转到支付宝
					Intent intent = new Intent(ConfirmPayActivity.this,
							PayDemoActivity.class);
					intent.putExtra("pro_name", pro_name);
					intent.putExtra("pro_detail", pro_detail);
					intent.putExtra("pro_price", pro_price);
					intent.putExtra("ordernum", ordernum);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so returning from payment
					// does not land here again.
					finish();

				} else if ("yinlian".equals(PreferenceUtils.getString(
						"paytype", "zhifubao"))) {
					// getTn is asynchronous; this screen stays open until the server answers.
					getTn();
				}
			}
		});
	}

	/**
	 * 请求tn
	 */
	protected void getTn() {
		// The request fields go into one JSON object, which getParams sends as the single form
		// field "data". sitetype is the stored "sex" int as text, defaulting to "2".
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getOrderTn");
		map.put("orderid", orderid);
		map.put("sessionid",
				PreferenceUtils.getString("sessionId", ""));
		map.put("nettype",
				InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype",
				PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());

		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject resp = new JSONObject(response);

							// returnCode "2" is treated as success. Any other code shows the
							// server's returnMsg, and a body that is not JSON or lacks these keys
							// lands in the catch.
							if ("2".equals(resp.getString("returnCode"))) {
								JSONObject jo = resp.getJSONObject("data");
								// 跳转
								Intent intent = new Intent(
										ConfirmPayActivity.this,
										APKActivity.class);
								// getString throws if "data" or "tn" is missing, which the catch
								// below reports as a failed request.
								intent.putExtra("tn", jo.getString("tn"));
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(ConfirmPayActivity.this,
										resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ConfirmPayActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						Toast.makeText(
								ConfirmPayActivity.this,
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
		// The queue runs the request off the main thread and delivers both listeners on the main
		// thread.
		requestQueue.add(postRequest);
	}

	private void setViews() {
		back = (ImageView) findViewById(R.id.ic_title_back);
		zhifubao = findViewById(R.id.zfb_lay);
		img_zhifubao = (ImageView) findViewById(R.id.img_zhifubao);
		yinlian = findViewById(R.id.wsyh_lay);
		img_yinlian = (ImageView) findViewById(R.id.img_yinlian);
		zhifu = (TextView) findViewById(R.id.btn_zhifu);
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue before super.onDestroy ends its dispatching once the screen is gone.
		requestQueue.stop();
		super.onDestroy();
	}
}
