/*
 * Runs a two-step phone number change on one screen: the user first confirms a code sent to the
 * stored number, then confirms a code sent to the new number. Each get-code tap locks its button
 * behind a 120-second countdown and posts a getVerCode request. The code in the reply is kept in
 * code or code2, and typed input is compared against it before anything else is sent. A match in
 * step one posts updatePhoneRequest and, on returnCode "2", swaps the yzsf panel for the xgyyzsj
 * panel; a match in step two posts updatePhone and, on "2", shows wc and clears the login
 * preferences. Every request goes through one Volley queue as a POST whose only form field, data,
 * holds the JSON body, and onDestroy stops that queue and both timers.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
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

public class AccountChangePhoneActivity extends Activity {
	private ImageView back;
	private TextView close;
	private TextView huoquyanzhengma1;
	private TextView current_num;
	private View xgyyzsj;
	private View rel;
	private View wc;
	private EditText phone_num;
	private EditText yanzhengma2;
	private EditText yanzhengma1;
	private TextView huoquyanzhengma2;
	private ImageView img_1;
	private ImageView img_2;
	private TextView txt_1;
	private TextView txt_2;
	private Button next;
	private Button next2;
	private View yzsf;
	/**
	 * Code from the type "3" getVerCode reply. It stays null until a reply with returnCode "2"
	 * arrives, and while it is null the yanzhengma1 watcher keeps next disabled. Each such reply
	 * overwrites it.
	 */
	private String code;
	/**
	 * Plays the same role as code for the new number (the type "4" request) and gates next2.
	 */
	private String code2;
	/**
	 * Single queue for every request on this screen; created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;
	private MyApplication myapp;
	/**
	 * Countdown for huoquyanzhengma1. A new timer is created on each tap, and the field is null
	 * until the first one, which is why onDestroy checks it before cancelling.
	 */
	protected MyCountDown cd;
	/**
	 * Countdown for huoquyanzhengma2; it follows the same lifecycle as cd.
	 */
	private MyCountDown2 cd2;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		myapp = (MyApplication) getApplicationContext();
		// The queue is built on the application context, so it is not tied to this activity
		// instance.
		requestQueue = Volley.newRequestQueue(myapp);
		
		setContentView(R.layout.xiugaiyanzhengshouji);
		setViews();
		// mask the middle digits of the current phone number
		StringBuilder sb = new StringBuilder(PreferenceUtils.getString("username", ""));
		// replace(3, 7) puts four asterisks in place of characters 3 to 6, so 13812345678 becomes
		// 138****5678. A stored value shorter than three characters makes replace throw, and one
		// of 3 to 6 characters has its whole tail replaced.
		current_num.setText(sb.replace(3, 7, "****").toString());

		setDatas();
		// Must run after setViews, because every listener dereferences the widget fields it fills.
		setListeners();

	}

	private void setListeners() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens AccountSafeActivity without finishing this activity.
				Intent i = new Intent(AccountChangePhoneActivity.this, AccountSafeActivity.class);
				startActivity(i);
			}
		});
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Opens AccountManagementActivity, again without finishing this activity.
				Intent i = new Intent(AccountChangePhoneActivity.this, AccountManagementActivity.class);
				startActivity(i);
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the spinner before the check so it covers the network call; the mismatch
				// branch hides it again at once.
				progress.setVisibility(View.VISIBLE);
				// The typed code is compared locally with the code from the reply, and only a
				// match reaches the server. On a mismatch the get-code button is unlocked and
				// relabelled, next is disabled and the countdown is cancelled, so the user can
				// request a fresh code immediately.
				if (yanzhengma1.getText().toString().equals(code)) {
					updatePhoneRequest();
				} else {
					progress.setVisibility(View.INVISIBLE);
					Toast.makeText(AccountChangePhoneActivity.this, getResources().getString(R.string.yzmcw), Toast.LENGTH_LONG).show();
					huoquyanzhengma1.setClickable(true);
					huoquyanzhengma1.setBackgroundResource(R.drawable.ic_huoqu_unchecked);
					huoquyanzhengma1.setText(getResources().getString(R.string.huoquyanzhengma));
					next.setEnabled(false);
					next.setBackgroundResource(R.drawable.gray_background);
					cd.cancel();
				}

			}
		});
		next2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap does nothing unless phone_num and the huoquyanzhengma2 label both
				// contain text.
				if (phone_num.getText().toString().length() != 0 && huoquyanzhengma2.getText().toString().length() != 0) {
					// Performs the same local comparison as step one, this time against code2.
					if (yanzhengma2.getText().toString().equals(code2)) {
						progress.setVisibility(View.VISIBLE);
						
						// The new number goes out as username, together with the code typed in
						// yanzhengma2. sitetype is the int preference sex, default 2, turned into
						// a string.
						Map<String, String> map = new HashMap<String, String>();
						map.put("action", "updatePhone");
						map.put("varcode", yanzhengma2.getText().toString());
						map.put("username", phone_num.getText().toString());
						map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
						map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
						map.put("lang", LanguageUtils.getLanguageCode());

						// Built once here and read later by getParams on the request, which is why
						// it is declared final.
						final JSONObject jo = new JSONObject(map);

						StringRequest postRequest = new StringRequest(
								Request.Method.POST,
								myapp.httpurl,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										try {
											final JSONObject jo = new JSONObject(response);
											

											// On "2" the form panel rel is hidden and wc is shown.
											// The username, islogin and sessionId preferences are
											// removed, so those keys no longer hold the old number
											// and session.
											if ("2".equals(jo.getString("returnCode"))) {

												rel.setVisibility(View.INVISIBLE);
												wc.setVisibility(View.VISIBLE);
												progress.setVisibility(View.INVISIBLE);
												PreferenceUtils.removeKey("username");
												PreferenceUtils.removeKey("islogin");
												PreferenceUtils.removeKey("sessionId");

											} else {
												// Any other returnCode shows returnMsg and closes
												// the screen. A reply that is not JSON, or that
												// lacks the expected keys, lands in the catch, which
												// only logs it.
												Toast.makeText(AccountChangePhoneActivity.this, jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
												finish();
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										if (error != null && error.getMessage() != null) {
											Log.d("Error.Response", error.getMessage());
										}
										// A network failure here also closes the screen after the
										// toast, while failures of the code requests leave it
										// open.
										Toast.makeText(AccountChangePhoneActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
										finish();
									}
								}) {
							// Volley form-encodes this map into the POST body, so the server
							// receives a single field, data, holding the JSON text. Every other
							// request on this screen uses the same pattern.
							@Override
							protected Map<String, String> getParams() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("data", jo.toString());
								return params;
							}
						};
						requestQueue.add(postRequest);
					} else {
						huoquyanzhengma2.setClickable(true);
						huoquyanzhengma2.setBackgroundResource(R.drawable.ic_huoqu_unchecked);
						huoquyanzhengma2.setText(getResources().getString(R.string.huoquyanzhengma));
						next2.setEnabled(false);
						next2.setBackgroundResource(R.drawable.gray_background);
						cd2.cancel();
						Toast.makeText(AccountChangePhoneActivity.this, getResources().getString(R.string.yzmcw), Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		huoquyanzhengma1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is locked before sending so repeated taps cannot start overlapping
				// timers and requests. Only the timer's onFinish or a mismatch on next unlocks it.
				huoquyanzhengma1.setClickable(false);
				huoquyanzhengma1.setBackgroundResource(R.drawable.ic_huoqu_checked);
				// 120000 ms counted down in 1000 ms steps gives a two-minute lockout with one
				// label update per second.
				cd = new MyCountDown(120000, 1000);
				cd.start();

				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getVerCode");
				// Asks with type "3" for the stored number as userphone; the step-two request uses
				// "4" with the new number.
				map.put("type", "3");
				map.put("userphone", PreferenceUtils.getString("username", ""));
				map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
				map.put("lang", LanguageUtils.getLanguageCode());

				final JSONObject jo = new JSONObject(map);
				System.out.println(jo.toString());

				StringRequest postRequest = new StringRequest(
						Request.Method.POST,
						myapp.httpurl,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									final JSONObject jo = new JSONObject(response);
									Log.d("returnCode-->", jo.get("returnCode").toString());
									// code is kept only on returnCode "2", while returnMsg is
									// shown either way. If data.code is missing, a JSONException
									// skips the toast and leaves code unchanged.
									if ("2".equals(jo.get("returnCode").toString())) {
										code = jo.getJSONObject("data").getString("code");
									}

									Toast.makeText(AccountChangePhoneActivity.this, jo.get("returnMsg").toString(), Toast.LENGTH_SHORT).show();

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
								// A failure only shows a toast; the button stays locked until the
								// countdown ends.
								Toast.makeText(AccountChangePhoneActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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
		});
		huoquyanzhengma2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty number is refused before any lock, timer or request is started.
				if (phone_num.getText().toString().length() == 0) {
					Toast.makeText(AccountChangePhoneActivity.this, getResources().getString(R.string.sjhbnwk), Toast.LENGTH_SHORT).show();
				} else {
					huoquyanzhengma2.setClickable(false);
					huoquyanzhengma2.setBackgroundResource(R.drawable.ic_huoqu_checked);
					cd2 = new MyCountDown2(120000, 1000);
					cd2.start();

					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "getVerCode");
					map.put("type", "4");
					map.put("userphone", phone_num.getText().toString());
					map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
					map.put("lang", LanguageUtils.getLanguageCode());

					final JSONObject jo = new JSONObject(map);
					System.out.println(jo.toString());

					StringRequest postRequest = new StringRequest(
							Request.Method.POST,
							myapp.httpurl,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										final JSONObject jo = new JSONObject(response);
										Log.d("returnCode-->", jo.get("returnCode").toString());
										if ("2".equals(jo.get("returnCode").toString())) {
											// Stores the reply code in code2, exactly as step one
											// stores it in code.
											code2 = jo.getJSONObject("data").getString("code");
										}

										Toast.makeText(AccountChangePhoneActivity.this, jo.get("returnMsg").toString(), Toast.LENGTH_SHORT).show();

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
									Toast.makeText(AccountChangePhoneActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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

		yanzhengma1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// next is enabled only when the entry is non-empty and a code has already been
				// received. The check runs only on text changes, so a reply arriving after the
				// user has typed enables nothing until the text changes again.
				if (yanzhengma1.getText().toString().length() == 0 || code == null) {
					next.setEnabled(false);
					next.setBackgroundResource(R.drawable.gray_background);
				} else {
					next.setEnabled(true);
					next.setBackgroundResource(R.drawable.green_background);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		phone_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// next2 needs phone_num and yanzhengma2 both non-empty and code2 received. The
				// rule is repeated in both watchers so editing either field re-evaluates it.
				if (phone_num.getText().toString().length() == 0 || yanzhengma2.getText().toString().length() == 0 || code2 == null) {
					next2.setEnabled(false);
					next2.setBackgroundResource(R.drawable.gray_background);
				} else {
					next2.setEnabled(true);
					next2.setBackgroundResource(R.drawable.green_background);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		yanzhengma2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (phone_num.getText().toString().length() == 0 || yanzhengma2.getText().toString().length() == 0 || code2 == null) {
					next2.setEnabled(false);
					next2.setBackgroundResource(R.drawable.gray_background);
				} else {
					next2.setEnabled(true);
					next2.setBackgroundResource(R.drawable.green_background);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Sends step one to the server: the stored username and sessionId with the typed code under
	 * action updatePhoneRequest. On returnCode "2" it moves the screen to step two. Both the
	 * response path and the error path hide the progress bar.
	 */
	protected void updatePhoneRequest() {
		final Map<String, String> map = new HashMap<String, String>();
		map.put("action", "updatePhoneRequest");
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("varcode", yanzhengma1.getText().toString());
		map.put("username", PreferenceUtils.getString("username", ""));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());

		final JSONObject jo = new JSONObject(map);

		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					final JSONObject jo = new JSONObject(response);
					Log.d("returnCode-->", jo.get("returnCode").toString());
					if ("2".equals(jo.get("returnCode").toString())) {

						// Swaps yzsf for xgyyzsj and restyles the step indicator: img_1 and txt_1
						// get the unchecked image and gray text, img_2 and txt_2 the checked image
						// and black text.
						yzsf.setVisibility(View.INVISIBLE);
						xgyyzsj.setVisibility(View.VISIBLE);
						img_1.setImageResource(R.drawable.ic_yanzhengshouji_1_unchecked);
						// The new params copy the current width and height from getLayoutParams,
						// then get margins converted from dp to pixels. For example, at density
						// 2.0, 44 dp becomes 88 px.
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(img_1.getLayoutParams());
						params.setMargins(dip2px(AccountChangePhoneActivity.this, 44), dip2px(AccountChangePhoneActivity.this, 38), 0, 0);
						img_1.setLayoutParams(params);
						img_2.setImageResource(R.drawable.ic_yanzhengshouji_2_checked);
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(img_2.getLayoutParams());
						params2.setMargins(dip2px(AccountChangePhoneActivity.this, 168), dip2px(AccountChangePhoneActivity.this, 35), 0, 0);
						img_2.setLayoutParams(params2);
						txt_1.setTextColor(getResources().getColor(R.color.text_color_gray));
						// getDimension returns pixels, while one-argument setTextSize reads sp, so
						// the pixel value is divided by density through px2dip first.
						txt_1.setTextSize(px2dip(AccountChangePhoneActivity.this, getResources().getDimension(R.dimen.textSize_4)));
						txt_2.setTextColor(getResources().getColor(R.color.text_color_black));
						txt_2.setTextSize(px2dip(AccountChangePhoneActivity.this, getResources().getDimension(R.dimen.textSize_5)));
						RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(txt_2.getLayoutParams());
						params3.setMargins(dip2px(AccountChangePhoneActivity.this, 128), dip2px(AccountChangePhoneActivity.this, 78), 0, 0);
						txt_2.setLayoutParams(params3);

					} else {
						Toast.makeText(AccountChangePhoneActivity.this, jo.getString("returnMsg"), Toast.LENGTH_SHORT).show();
					}
					// Runs for every returnCode, so the spinner also disappears after a rejection
					// message.
					progress.setVisibility(View.INVISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
					progress.setVisibility(View.INVISIBLE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.getMessage() != null) {
					Log.d("Error.Response", error.getMessage());
				}
				Toast.makeText(AccountChangePhoneActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
				progress.setVisibility(View.INVISIBLE);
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
	 * Looks up every widget from the layout set in onCreate. It must run after setContentView, or
	 * findViewById finds nothing.
	 */
	private void setViews() {
		next = (Button) findViewById(R.id.btn_xiayibu);
		next2 = (Button) findViewById(R.id.btn_xiayibu2);
		back = (ImageView) findViewById(R.id.ic_title_back);
		close = (TextView) findViewById(R.id.txt_guanbi);
		img_1 = (ImageView) findViewById(R.id.img_1);
		img_2 = (ImageView) findViewById(R.id.img_2);
		txt_1 = (TextView) findViewById(R.id.yzsf);
		txt_2 = (TextView) findViewById(R.id.xgyyzsj);
		yzsf = findViewById(R.id.item_xgyzsj_yzsf);
		xgyyzsj = findViewById(R.id.item_xgyzsj_xgyyzsj);
		rel = findViewById(R.id.rel_lay);
		wc = findViewById(R.id.wc);
		current_num = (TextView) findViewById(R.id.current_phone_num);
		huoquyanzhengma1 = (TextView) findViewById(R.id.huoqu);
		yanzhengma1 = (EditText) findViewById(R.id.edit_yanzhengma);
		phone_num = (EditText) findViewById(R.id.edit_phone_num);
		yanzhengma2 = (EditText) findViewById(R.id.edit_yanzhengma2);
		huoquyanzhengma2 = (TextView) findViewById(R.id.huoqu2);
		progress = (ProgressBar) findViewById(R.id.progressBar1);

	}

	/**
	 * Multiplies by display density and adds 0.5 before truncating, which rounds positive values
	 * to the nearest pixel. For example, 35 dp at density 1.5 is 52.5, plus 0.5 gives 53.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inverse of dip2px with the same rounding: 31 px at density 1.5 is 20.67, plus 0.5 gives
	 * 21.17, truncated to 21.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Drives huoquyanzhengma2's label during the lockout and unlocks the button when time runs
	 * out. Its callbacks run on the thread that created it, here the main thread inside onClick.
	 */
	private class MyCountDown2 extends CountDownTimer {
		public MyCountDown2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			huoquyanzhengma2.setClickable(true);
			huoquyanzhengma2.setBackgroundResource(R.drawable.ic_huoqu_unchecked);
			huoquyanzhengma2.setText(getResources().getString(R.string.huoqushoujiyanzhengma));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so 119999 ms shows 119s.
			huoquyanzhengma2.setText(getResources().getString(R.string.huoqushoujiyanzhengma) + "(" + millisUntilFinished / 1000 + "s)");
		}

	}

	/**
	 * Does for huoquyanzhengma1 what MyCountDown2 does for huoquyanzhengma2.
	 */
	private class MyCountDown extends CountDownTimer {
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			huoquyanzhengma1.setClickable(true);
			huoquyanzhengma1.setBackgroundResource(R.drawable.ic_huoqu_unchecked);
			huoquyanzhengma1.setText(getResources().getString(R.string.huoqushoujiyanzhengma));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			huoquyanzhengma1.setText(getResources().getString(R.string.huoqushoujiyanzhengma) + "(" + millisUntilFinished / 1000 + "s)");
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers and cancels any started timer so no further ticks update
		// this activity's views. cd and cd2 are null if their button was never tapped.
		requestQueue.stop();
		if (cd != null)
			cd.cancel();
		if (cd2 != null)
			cd2.cancel();
		super.onDestroy();
	}
}
