/*
 * Runs a two-step password change: the first panel asks the server for a verification code for the
 * stored username, then checks the typed code against the one returned. The second panel takes the
 * new password twice and posts it. Both requests go through one Volley queue to myapp.httpurl as a
 * single form field "data" holding a JSON object. The field code is state shared between the
 * callbacks: it stays null until the code request returns "2", and the next button only enables
 * once it is set. A "type" extra equal to "shezhimima" changes the labels and the back target, and
 * on success it also removes the "needSetPwd" preference.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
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

/**
 * setViews must run before setListeners, because every listener dereferences the view fields it
 * fills.
 */
public class AccountChangePwdActivity extends Activity {

	private ImageView back;
	private TextView close;
	private Button next, yanzhengma, commit;

	private View yzsf, xgdlmm;
	private ImageView img_one, img_two;

	private TextView shoujihao;

	/**
	 * A new timer is created on each code request and stays null if none was made, which is why
	 * onDestroy checks it before cancelling.
	 */
	private MyCountDown cd;
	private ProgressBar progress;

	private EditText edit_yanzhengma;

	/**
	 * Holds the code returned by the server, compared as plain text with edit_yanzhengma; it is
	 * null until a returnCode "2" response arrives.
	 */
	private String code;

	private EditText shurumima, zaicishurumima;
	private View wc;
	private View lay_include;
	/**
	 * Read once in onCreate and sent unchanged by resetPwd.
	 */
	private String sessionid;
	private TextView txt1, txt2, txt3;
	/**
	 * onCreate masks this builder in place, so afterwards it holds the masked text, not the stored
	 * username.
	 */
	private StringBuilder userphone;

	private RequestQueue requestQueue;
	private MyApplication myapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.xiugaidenglumima);

		code = null;
		sessionid = PreferenceUtils.getString("sessionId", "");

		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);

		setViews();
		// 做另外的label及click设置,如果是新手设密码
		if ("shezhimima".equals(getIntent().getStringExtra("type"))) {
			txt1.setText(R.string.shezhidenglumima2);
			txt2.setText(R.string.shezhidenglumima2);
			txt3.setText(R.string.mmszcg);

		}

		userphone = new StringBuilder(PreferenceUtils.getString("username", ""));
		// StringBuilder.replace swaps characters 3 to 6 for four asterisks, so 12345678901 shows
		// as 123****8901. An end index past the length is clamped, but a username shorter than
		// three characters throws.
		shoujihao.setText(userphone.replace(3, 7, "****").toString());

		setListeners();

	}

	private void setListeners() {

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// In the "shezhimima" mode back returns to account management; otherwise it
				// returns to account safety. Both paths finish this activity.
				if ("shezhimima".equals(getIntent().getStringExtra("type"))) {

					Intent intent = new Intent(AccountChangePwdActivity.this,
							AccountManagementActivity.class);
					startActivity(intent);
					finish();
				} else {

					Intent intent = new Intent(AccountChangePwdActivity.this,
							AccountSafeActivity.class);
					startActivity(intent);
					finish();

				}
			}
		});
		// Opens account management without calling finish, so this activity stays on the back
		// stack.
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountChangePwdActivity.this,
						AccountManagementActivity.class);
				startActivity(intent);
			}
		});
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				yzsf.setVisibility(View.INVISIBLE);
				xgdlmm.setVisibility(View.VISIBLE);
				img_one.setImageResource(R.drawable.ic_one_unchecked);
				img_two.setImageResource(R.drawable.ic_two_checked);

			}
		});

		yanzhengma.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays unclickable until MyCountDown.onFinish or a wrong-code reset
				// re-enables it.
				yanzhengma.setClickable(false);
				yanzhengma.setBackgroundResource(R.drawable.ic_huoqu_checked);
				// Counts 120000 ms in 1000 ms steps, so onTick relabels the button about once a
				// second for two minutes.
				cd = new MyCountDown(120000, 1000);
				cd.start();

				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "getVerCode");
				map.put("type", "2");
				map.put("userphone",
						PreferenceUtils.getString("username", ""));
				// The int preference "sex" (default 2) is sent as a string, for example "2".
				map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
				map.put("lang", LanguageUtils.getLanguageCode());
				// Declared final so the anonymous getParams below can read it when Volley builds
				// the body.
				final JSONObject jo = new JSONObject(map);
				System.out.println(jo.toString());

				StringRequest postRequest = new StringRequest(Request.Method.POST,
						myapp.httpurl,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									JSONObject jo = new JSONObject(response);
									Log.d("returnCode-->", jo.get("returnCode")
											.toString());
									// Only returnCode "2" stores the code; every other answer
									// still shows returnMsg, and next stays disabled because code
									// remains null.
									if ("2"
											.equals(jo.get("returnCode").toString())) {

										code = jo.getJSONObject("data").getString(
												"code");
									}
									Toast.makeText(
											AccountChangePwdActivity.this,
											jo.get("returnMsg").toString(),
											Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									// On a JSONException no toast appears and code keeps its
									// previous value.
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}

						Toast.makeText(
								AccountChangePwdActivity.this,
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
		});

		edit_yanzhengma.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Both conditions are checked on every keystroke. Typing before a code has arrived
				// therefore keeps next disabled, even with text present.
				if (edit_yanzhengma.getText().toString().length() == 0
						|| code == null) {
					next.setEnabled(false);
					next.setBackgroundResource(R.drawable.gray_background);
				} else {
					next.setEnabled(true);
					next.setBackgroundResource(R.drawable.green_background);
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

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// String.equals returns false for a null argument, so a missing code always takes
				// the error branch.
				if (edit_yanzhengma.getText().toString().equals(code)) {
					yzsf.setVisibility(View.INVISIBLE);
					xgdlmm.setVisibility(View.VISIBLE);
					img_one.setImageResource(R.drawable.ic_one_unchecked);
					img_two.setImageResource(R.drawable.ic_two_checked);
				} else {
					Toast.makeText(AccountChangePwdActivity.this,
							getResources().getString(R.string.yzmcw),
							Toast.LENGTH_LONG).show();
					// This restores the request button and disables next, so the user has to fetch
					// a new code.
					yanzhengma.setClickable(true);
					yanzhengma.setBackgroundResource(R.drawable.ic_huoqu_unchecked);
					yanzhengma.setText(getResources().getString(R.string.huoquyanzhengma));
					next.setEnabled(false);
					next.setBackgroundResource(R.drawable.gray_background);
					// The cancel stops further onTick calls from overwriting the reset label. cd
					// here comes from the code request that produced code.
					cd.cancel();
				}

			}
		});

		shurumima.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The same test sits in both watchers, so whichever field changes last decides
				// whether commit is enabled.
				if (shurumima.getText().toString().length() == 0
						|| zaicishurumima.getText().toString().length() == 0) {
					commit.setEnabled(false);
					commit.setBackgroundResource(R.drawable.gray_background);
				} else {
					commit.setEnabled(true);
					commit.setBackgroundResource(R.drawable.green_background);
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
				if (shurumima.getText().toString().length() == 0
						|| zaicishurumima.getText().toString().length() == 0) {
					commit.setEnabled(false);
					commit.setBackgroundResource(R.drawable.gray_background);
				} else {
					commit.setEnabled(true);
					commit.setBackgroundResource(R.drawable.green_background);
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
				// This repeats the empty check at click time, since commit's initial enabled state
				// comes from the layout.
				if (shurumima.getText().toString().length() == 0
						|| zaicishurumima.getText().toString().length() == 0) {
					Toast.makeText(
							AccountChangePwdActivity.this,
							getResources().getString(R.string.mmbnwk),
							Toast.LENGTH_SHORT).show();

				} else {

					// The two entries are compared exactly, with no trimming, so a trailing space
					// makes them differ.
					if (!shurumima.getText().toString()
							.equals(zaicishurumima.getText().toString())) {

						Toast.makeText(
								AccountChangePwdActivity.this,
								getResources().getString(R.string.mmbyz),
								Toast.LENGTH_SHORT).show();
					} else {
						// The progress bar shows before the request and is hidden only in the
						// success branch.
						progress.setVisibility(View.VISIBLE);
						// At this point both fields are equal, so sending the second one sends the
						// confirmed password.
						resetPwd(sessionid,
								zaicishurumima.getText().toString());
					}
				}
			}
		});

	}

	private void setViews() {

		back = (ImageView) findViewById(R.id.ic_title_back);
		close = (TextView) findViewById(R.id.txt_tijiao);
		next = (Button) findViewById(R.id.btn_xiayibu);

		yzsf = findViewById(R.id.include_yzsf);
		xgdlmm = findViewById(R.id.include_xgdlmm);

		img_one = (ImageView) findViewById(R.id.img_one);
		img_two = (ImageView) findViewById(R.id.img_two);

		yanzhengma = (Button) findViewById(R.id.btn_huoquyanzhengma);

		shoujihao = (TextView) findViewById(R.id.yonghu_dianhua);

		edit_yanzhengma = (EditText) findViewById(R.id.edit);

		shurumima = (EditText) findViewById(R.id.shurumima);
		zaicishurumima = (EditText) findViewById(R.id.zaicishurumima);
		commit = (Button) findViewById(R.id.btn_next);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		wc = findViewById(R.id.wc);

		lay_include = findViewById(R.id.rel_include);

		txt1 = (TextView) findViewById(R.id.txt_title_xgdlmm);
		txt2 = (TextView) findViewById(R.id.txt_xiugaidenglumima);
		txt3 = (TextView) findViewById(R.id.txt_wc_xgmm);

	}

	/**
	 * Posts the new password with the session id. Success swaps the form for the completion view,
	 * while a server error or network error shows a toast and closes the activity.
	 */
	private void resetPwd(String sessionid, String pwd) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "changeUserpass");
		map.put("sessionid", sessionid);
		map.put("userpass", pwd);
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);

		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if ("2".equals(jo.getString("returnCode"))) {
								if ("shezhimima".equals(getIntent().getStringExtra("type"))) {

									// Only the "shezhimima" mode clears "needSetPwd" after a
									// successful change.
									PreferenceUtils.removeKey("needSetPwd");
								}

								// This hides the whole form include and reveals wc, the completion
								// panel, then blanks its textView1.
								lay_include.setVisibility(View.INVISIBLE);
								wc.setVisibility(View.VISIBLE);

								((TextView) wc.findViewById(R.id.textView1)).setText("");
								progress.setVisibility(View.INVISIBLE);

							} else {
								// Any return code other than "2" shows the failure string and
								// closes the activity.
								Toast.makeText(
										AccountChangePwdActivity.this,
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

				Toast.makeText(AccountChangePwdActivity.this, getResources().getString(R.string.onreserror),
						Toast.LENGTH_LONG).show();
				// A network failure also finishes the activity after the toast.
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

	/**
	 * This inner class updates the enclosing activity's yanzhengma button directly.
	 */
	private class MyCountDown extends CountDownTimer {
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			yanzhengma.setClickable(true);
			yanzhengma.setBackgroundResource(R.drawable.ic_huoqu_unchecked);
			// The finish label differs from the one set by the wrong-code reset, which uses
			// huoquyanzhengma.
			yanzhengma.setText(getResources().getString(R.string.huoqushoujiyanzhengma));
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division truncates, so 119500 ms left shows as "(119s)".
			yanzhengma.setText(getResources().getString(R.string.huoqushoujiyanzhengma)
					+ "(" + millisUntilFinished / 1000 + "s)");
		}
	}

	@Override
	protected void onDestroy() {
		// The stop halts the queue's dispatchers before the activity is gone, and the timer is
		// cancelled so it no longer touches the button.
		requestQueue.stop();
		if (cd != null)
			cd.cancel();
		super.onDestroy();
	}
}
