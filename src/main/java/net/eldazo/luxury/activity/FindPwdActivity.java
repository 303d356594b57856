/*
 * Runs a two-step password recovery against myapp.httpurl. First, huoquyanzhengma posts getVerCode
 * for the typed phone, starts a two-minute MyCountDown and stores the returned code and that
 * phone. next opens the second panel only when the typed code and phone match those stored values.
 * Then commit posts findPwd to get a sessionid, and resetPwd posts reSetPwd with the new password,
 * swapping lay_include for wc on success. All three requests share one Volley queue, send their
 * JSON as one form field named data and treat returnCode "2" as success.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends Activity {

	private ImageView back;
	private Button next;
	private TextView huoquyanzhengma;
	private EditText phonenum;
	private EditText yanzhengma;
	private View yzsf;
	private View xgdlmm;
	private ImageView img_one;
	private ImageView img_two;
	private EditText shurumima;
	private EditText zaicishurumima;
	private Button commit;
	private ProgressBar progress;
	private View wc;
	private View lay_include;
	/**
	 * Null until the first code request. Each request replaces it with a new timer, which is
	 * cancelled when next rejects a code or the activity is destroyed.
	 */
	private MyCountDown cd;
	/**
	 * Holds the code from the last getVerCode reply with returnCode "2". next compares the typed
	 * code against it.
	 */
	private String code;
	/**
	 * Holds the phone number as it was when the code was requested. findPwd and resetPwd send this
	 * value, not the current field text.
	 */
	private String phone_number;
	/**
	 * Set from the findPwd reply and passed straight to resetPwd.
	 */
	private String sessionid;
	private MyApplication myapp;
	/**
	 * Each activity has its own queue, built from the application context here and stopped in
	 * onDestroy.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		// Starts with no code, phone or session, so next cannot pass until a code request has
		// succeeded.
		code = null;
		phone_number = null;
		sessionid = null;
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setContentView(R.layout.xiugaidenglumima_logout);
		// setViews must run after setContentView and before setListeners, because the listeners
		// are attached to the views it looks up.
		setViews();
		setListeners();
	}

	private void setListeners() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phonenum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// next is enabled only while both the phone and code fields are non-empty. Both
				// fields' watchers run this same check, so an edit in either one keeps the button
				// state current.
				if (phonenum.getText().toString().length() != 0
						&& yanzhengma.getText().toString().length() != 0) {
					next.setEnabled(true);
					next.setBackgroundResource(R.drawable.green_background);
				} else {
					next.setEnabled(false);
					next.setBackgroundResource(R.drawable.gray_background);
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
		yanzhengma.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (phonenum.getText().toString().length() != 0
						&& yanzhengma.getText().toString().length() != 0) {
					next.setEnabled(true);
					next.setBackgroundResource(R.drawable.green_background);
				} else {
					next.setEnabled(false);
					next.setBackgroundResource(R.drawable.gray_background);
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
		huoquyanzhengma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// An empty phone field only shows a message: nothing is sent and no timer starts.
				if (phonenum.getText().toString().length() == 0) {
					Toast.makeText(FindPwdActivity.this,
							getResources().getString(R.string.sjhbnwk),
							Toast.LENGTH_SHORT).show();
				} else {

					// Disabling the view before sending blocks repeat requests until MyCountDown
					// finishes or next rejects the code.
					huoquyanzhengma.setClickable(false);
					huoquyanzhengma
							.setBackgroundResource(R.drawable.yanzhengshouji_checked);
					// 2 * 60 * 1000 = 120000 ms in total with a tick every 1000 ms, so the label
					// counts down from about 119s.
					cd = new MyCountDown(2 * 60 * 1000, 1000);
					cd.start();

					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "getVerCode");
					map.put("type", "1");
					map.put("userphone", phonenum.getText().toString());
					// sitetype is the int stored under "sex", or 2 when none is stored, sent as a
					// string.
					map.put("sitetype",
							PreferenceUtils.getInt("sex", 2) + "");
					map.put("lang", LanguageUtils.getLanguageCode());
					final JSONObject jo = new JSONObject(map);
					// Recorded when the request is sent, so editing the phone field afterwards
					// makes next fail even with the right code.
					phone_number = phonenum.getText().toString();
					System.out.println(jo.toString());
					StringRequest postRequest = new StringRequest(
							Request.Method.POST, myapp.httpurl,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										JSONObject jo = new JSONObject(response);
										Log.d("returnCode-->", jo.get("returnCode")
												.toString());
										// Only returnCode "2" stores a code, but every parsed
										// reply shows returnMsg. A reply missing these keys throws
										// JSONException, which is only printed and leaves code
										// unchanged.
										if (("2").equals(jo.get("returnCode")
												.toString())) {
											code = jo.getJSONObject("data")
													.getString("code");
										}
										Toast.makeText(FindPwdActivity.this,
												jo.get("returnMsg").toString(),
												Toast.LENGTH_SHORT).show();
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
									// A network error does not stop the countdown, so another
									// request is possible only after it ends.
									Toast.makeText(FindPwdActivity.this,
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
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both checks must hold: the code against the last reply and the phone against the
				// number it was sent for. String.equals(null) is false, so with no stored code
				// this always fails.
				if (yanzhengma.getText().toString().equals(code)
						&& phonenum.getText().toString().equals(phone_number)) {
					// Hides the first panel, shows the second, and moves the step indicator from
					// one to two.
					yzsf.setVisibility(View.INVISIBLE);
					xgdlmm.setVisibility(View.VISIBLE);
					img_one.setImageResource(R.drawable.ic_one_unchecked);
					img_two.setImageResource(R.drawable.ic_two_checked);
				} else {
					Toast.makeText(FindPwdActivity.this,
							getResources().getString(R.string.yzmcw),
							Toast.LENGTH_LONG).show();
					// On a mismatch the view is reset by hand, because CountDownTimer.cancel stops
					// the timer without calling onFinish.
					huoquyanzhengma.setClickable(true);
					huoquyanzhengma
							.setBackgroundResource(R.drawable.ic_huoqu_unchecked);
					huoquyanzhengma.setText(getResources().getString(
							R.string.huoquyanzhengma));
					if (cd != null) {
						cd.cancel();
					}
				}
			}
		});
		shurumima.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// commit follows the same rule as next: it is enabled while both password fields
				// are non-empty, checked from either field's watcher.
				if (shurumima.getText().toString().length() != 0
						&& zaicishurumima.getText().toString().length() != 0) {
					commit.setEnabled(true);
					commit.setBackgroundResource(R.drawable.green_background);
				} else {
					commit.setEnabled(false);
					commit.setBackgroundResource(R.drawable.gray_background);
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
		zaicishurumima.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (shurumima.getText().toString().length() != 0
						&& zaicishurumima.getText().toString().length() != 0) {
					commit.setEnabled(true);
					commit.setBackgroundResource(R.drawable.green_background);
				} else {
					commit.setEnabled(false);
					commit.setBackgroundResource(R.drawable.gray_background);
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
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks emptiness and then exact equality on click, so nothing is sent unless the
				// two passwords match.
				if (shurumima.getText().toString().length() == 0
						|| zaicishurumima.getText().toString().length() == 0) {
					Toast.makeText(FindPwdActivity.this,
							getResources().getString(R.string.mmbnwk),
							Toast.LENGTH_SHORT).show();
				} else if (!shurumima.getText().toString()
						.equals(zaicishurumima.getText().toString())) {
					Toast.makeText(FindPwdActivity.this,
							getResources().getString(R.string.mmbyz),
							Toast.LENGTH_SHORT).show();
				} else {
					// The progress bar stays visible until the success branch of resetPwd hides
					// it.
					progress.setVisibility(View.VISIBLE);
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "findPwd");
					// varcode is read from the field at click time, while userphone is the stored
					// phone_number from the code request.
					map.put("varcode", yanzhengma.getText().toString());
					map.put("type", "1");
					map.put("userphone", phone_number);
					map.put("sitetype",
							PreferenceUtils.getInt("sex", 2) + "");
					map.put("lang", LanguageUtils.getLanguageCode());
					final JSONObject jo = new JSONObject(map);
					StringRequest postRequest = new StringRequest(
							Request.Method.POST, myapp.httpurl,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										JSONObject resp = new JSONObject(response);
										if (("2").equals(resp
												.getString("returnCode"))) {
											JSONObject jo = resp
													.getJSONObject("data");
											// The reply's username must equal the stored phone
											// before its sessionid is used. On a mismatch, or on a
											// code other than "2", a message is shown and the
											// activity finishes.
											if (jo.getString("username")
													.equals(phone_number)) {
												sessionid = jo.getString("sessionid");
												// The confirmation field is used as the new
												// password; the click handler has already ensured it
												// equals shurumima.
												resetPwd(sessionid,
														zaicishurumima.getText()
																.toString(),
														phone_number);
											} else {
												Toast.makeText(
														FindPwdActivity.this,
														getResources()
																.getString(
																		R.string.mmxgsb),
														Toast.LENGTH_LONG).show();
												finish();
											}
										} else {
											Toast.makeText(FindPwdActivity.this,
													resp.getString("returnMsg"),
													Toast.LENGTH_LONG).show();
											finish();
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
									Toast.makeText(FindPwdActivity.this,
											getResources().getString(R.string.onreserror),
											Toast.LENGTH_LONG).show();
									finish();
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
		});
	}

	/**
	 * Final step: posts reSetPwd with the session, new password and phone. On returnCode "2" it
	 * hides lay_include and the progress bar and shows wc. Any other code, or a network error,
	 * shows a message and finishes the activity.
	 */
	private void resetPwd(String sessionid, String pwd, String phone_number) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "reSetPwd");
		map.put("sessionid", sessionid);
		map.put("userpass", pwd);
		map.put("username", phone_number);
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (("2").equals(jo.getString("returnCode"))) {
								lay_include.setVisibility(View.INVISIBLE);
								wc.setVisibility(View.VISIBLE);
								progress.setVisibility(View.INVISIBLE);
							} else {
								Toast.makeText(FindPwdActivity.this,
										getResources().getString(R.string.mmxgsb),
										Toast.LENGTH_SHORT).show();
								finish();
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
						Toast.makeText(FindPwdActivity.this,
								getResources().getString(R.string.onreserror),
								Toast.LENGTH_LONG).show();
						finish();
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
		next = (Button) findViewById(R.id.btn_xiayibu2);
		huoquyanzhengma = (TextView) findViewById(R.id.huoqu);
		phonenum = (EditText) findViewById(R.id.edit_phone_num);
		yanzhengma = (EditText) findViewById(R.id.edit_yanzhengma);
		yzsf = findViewById(R.id.include_yzsf);
		xgdlmm = findViewById(R.id.include_xgdlmm);
		img_one = (ImageView) findViewById(R.id.img_one);
		img_two = (ImageView) findViewById(R.id.img_two);
		shurumima = (EditText) findViewById(R.id.shurumima);
		zaicishurumima = (EditText) findViewById(R.id.zaicishurumima);
		commit = (Button) findViewById(R.id.btn_next);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		wc = findViewById(R.id.wc);
		lay_include= findViewById(R.id.rel_include);
	}

	/**
	 * Drives the label and clickability of huoquyanzhengma while a code request is cooling down.
	 */
	private class MyCountDown extends CountDownTimer {

		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Once the full period has elapsed, the view becomes clickable again and shows its
			// plain label.
			huoquyanzhengma.setClickable(true);
			huoquyanzhengma
					.setBackgroundResource(R.drawable.ic_huoqu_unchecked);
			huoquyanzhengma.setText(getResources().getString(
					R.string.huoquyanzhengma));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so 119999 ms shows as 119s.
			huoquyanzhengma.setText(getResources().getString(
					R.string.huoquyanzhengma)
					+ "(" + millisUntilFinished / 1000 + "s)");
		}

	}

	@Override
	protected void onDestroy() {
		// Stops this activity's queue from dispatching further requests, and cancels the timer so
		// it no longer updates huoquyanzhengma.
		requestQueue.stop();
		if (cd != null)
			cd.cancel();
		super.onDestroy();
	}
}
