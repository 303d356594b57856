/*
 * Registers a new account by phone number in two steps, a verification-code request and then a
 * registration request, both posted through a Volley queue as one JSON "data" form field. Tapping
 * the code button disables it and builds a 120-second MyCountDown, which starts only when the
 * server answers returnCode "2"; any other outcome re-enables the button. The register button
 * checks the fields locally before posting, and returnCode "18" stores the login flag, username
 * and session id in preferences, then moves to account management. The countdown re-enables the
 * button when it ends, and onDestroy stops the queue and cancels any timer.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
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

public class RegistActivity extends Activity{

	private TextView loginnow;
	private TextView zhucexieyi;
	private ImageView back;
	private TextView huoquyanzhengma;
	private EditText yanzhengma;
	private EditText shoujihao;
	private EditText mima1;
	private EditText mima2;
	private TextView regist;
	private MyApplication myapp;
	private RequestQueue requestQueue;
	/**
	 * Null until the first code request, and replaced on each later one; onDestroy checks it for
	 * that reason.
	 */
	private MyCountDown cd;
	
	private ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.regist);
		
		myapp = (MyApplication)getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setViews();
		// OR-ing adds the underline flag while keeping the paint's existing flags.
		zhucexieyi.getPaint().setFlags(zhucexieyi.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线。
		setListeners();

		
	}
	/**************
	 * 设置点击事件监听
	 */
	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		huoquyanzhengma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//获取验证码
				if("".equals(shoujihao.getText().toString()) || shoujihao.getText().toString().length()==0){
					Toast.makeText(RegistActivity.this, getResources().getString(R.string.sjhbnwk), Toast.LENGTH_SHORT).show();
				}else{
					// Disabled before the request so repeat taps cannot send more code requests
					// while one is pending or the countdown runs.
					huoquyanzhengma.setClickable(false); //防止多次点击
					huoquyanzhengma.setBackgroundResource(R.drawable.yanzhengshouji_checked);
					// 1000*120 = 120,000 ms in total, ticking every 1000 ms; the timer is only
					// built here and started after a successful reply.
					cd = new  MyCountDown(1000*120,1000); //验证码获取时间间隔
					
					//发送请求
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "getVerCode");
					map.put("type", "0");
					map.put("userphone", shoujihao.getText().toString());
					map.put("sitetype", ""+PreferenceUtils.getInt("sex", 2));
					map.put("lang", LanguageUtils.getLanguageCode());
					final JSONObject jo = new JSONObject(map);
					System.out.println(jo.toString());
					
					//发送请求
					StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
							new Response.Listener<String>()
							{
								@Override
								public void onResponse(String response)
								{
									JSONObject jo;
									try {
										jo = new JSONObject(response);
										// get().toString() makes a number 2 and a string "2"
										// compare the same way.
										if("2".equals(jo.get("returnCode").toString())){
											cd.start();
										}else{
											huoquyanzhengma.setClickable(true);
											huoquyanzhengma.setBackgroundResource(R.drawable.get_yanzhengma);
											
										}
										// The server's message is shown for both success and
										// failure codes.
										Toast.makeText(RegistActivity.this, jo.get("returnMsg").toString(), Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
										// A reply that is not valid JSON restores the button so
										// the user can ask again.
										Toast.makeText(RegistActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
										huoquyanzhengma.setClickable(true);
										huoquyanzhengma.setBackgroundResource(R.drawable.get_yanzhengma);
									}
									
								}
							},new Response.ErrorListener()
							{
								@Override
								public void onErrorResponse(VolleyError error){
									if (error != null && error.getMessage() != null) {
										Log.d("Error.Response", error.getMessage());
									}
									Toast.makeText(RegistActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
									// Network failures also restore the button, since no countdown
									// was started.
									huoquyanzhengma.setClickable(true);
									huoquyanzhengma.setBackgroundResource(R.drawable.get_yanzhengma);
								}

							}) {
						@Override
						protected Map<String, String> getParams()
						{

							Map<String, String> params = new HashMap<String, String>();

							params.put("data",jo.toString());

							return params;
						}
							};
							//请求添加到队列中

							requestQueue.add(postRequest);
				}
			}
		});

		regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: code, phone, both passwords non-empty, then whether the
				// passwords match; the first failing check shows its toast and nothing is sent.
				if("".equals(yanzhengma.getText().toString()) || yanzhengma.getText().toString().length()==0){
					Toast.makeText(RegistActivity.this, getResources().getString(R.string.yzmbnwk), Toast.LENGTH_SHORT).show();
				}else if("".equals(shoujihao.getText().toString()) || shoujihao.getText().toString().length()==0){
					Toast.makeText(RegistActivity.this, getResources().getString(R.string.sjhbnwk), Toast.LENGTH_SHORT).show();
				}else if("".equals(mima1.getText().toString()) || mima1.getText().toString().length()==0
						|| "".equals(mima2.getText().toString()) || mima2.getText().toString().length()==0){
					Toast.makeText(RegistActivity.this, getResources().getString(R.string.mmbnwk), Toast.LENGTH_SHORT).show();
				}else if(!mima1.getText().toString().equals(mima2.getText().toString())){
					Toast.makeText(RegistActivity.this, getResources().getString(R.string.mmbyz), Toast.LENGTH_SHORT).show();
				}else{
					
					progress.setVisibility(View.VISIBLE);
					//发送请求
					Map<String, String> map = new HashMap<String, String>();
					map.put("action", "reg");  //要做什么总变量
					map.put("varcode", yanzhengma.getText().toString()); //验证码
					map.put("userphone", shoujihao.getText().toString()); //手机号
					// Sending the second field is equivalent to the first, because the branch
					// above has already required them to be equal.
					map.put("userpass", mima2.getText().toString());  //密码
					map.put("sitetype", ""+PreferenceUtils.getInt("sex", 2)); //网站sitetype
					map.put("lang", LanguageUtils.getLanguageCode());   //当前语言编码
					final JSONObject jo = new JSONObject(map);
					
					StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
							new Response.Listener<String>()
							{
								@Override
								public void onResponse(String response)
								{
									JSONObject jo;
									try {
										// Hidden before parsing, so the bar clears even if the
										// reply cannot be parsed.
										progress.setVisibility(View.INVISIBLE);
										jo = new JSONObject(response);
										Log.d("returnCode-->", jo.get("returnCode").toString());
										// Registration success is returnCode "18", unlike the "2"
										// used by the code request.
										if("18".equals(jo.get("returnCode").toString())){
											JSONObject userinfo = new JSONObject(jo.get("userinfo").toString());
											PreferenceUtils.commitBoolean("islogin", true);
											PreferenceUtils.commitString("username", userinfo.get("username").toString());
											// Stored under "sessionId", the key
											// ReceiveAddressActivity reads for its requests.
											PreferenceUtils.commitString("sessionId", userinfo.get("sessionid").toString());
											Intent intent = new Intent(RegistActivity.this,AccountManagementActivity.class);
											startActivity(intent);
											// Finishing removes this screen from the back stack
											// once the account exists.
											finish();
										}
										// Shown after every parsed reply, including a successful
										// one that has already started the next screen.
										Toast.makeText(RegistActivity.this, jo.get("returnMsg").toString(), Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
							},new Response.ErrorListener()
							{
								@Override
								public void onErrorResponse(VolleyError error){
									progress.setVisibility(View.INVISIBLE);
									if (error != null && error.getMessage() != null) {
										Log.d("Error.Response", error.getMessage());
									}
									Toast.makeText(RegistActivity.this,getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
								}

							}) {
						@Override
						protected Map<String, String> getParams()
						{

							Map<String, String> params = new HashMap<String, String>();

							params.put("data",jo.toString());

							return params;
						}
							};
							//请求添加到队列中

							requestQueue.add(postRequest);
				}
			}
		});

		loginnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistActivity.this,LoginActivity.class);
				// This screen is not finished, so back returns to it from the login screen.
				startActivity(intent);
			}
		});

		zhucexieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//注册协议跳到About页面
				Intent intent = new Intent(RegistActivity.this,AboutUsActivity.class);
				// The "zhuce" type extra is passed to AboutUsActivity along with the intent.
				intent.putExtra("type","zhuce");
				startActivity(intent);
			}
		});

	}

	/****************
	 * 设置控件
	 */
	private void setViews() {
		back = (ImageView)findViewById(R.id.ic_title_back);
		huoquyanzhengma = (TextView)findViewById(R.id.get_yanzhengma);
		yanzhengma = (EditText)findViewById(R.id.text_yanzhengma);
		shoujihao = (EditText)findViewById(R.id.text_shoujihao);
		regist = (TextView)findViewById(R.id.btn_chuangjianzhanghu);
		mima1 = (EditText)findViewById(R.id.edit_mima);
		mima2 = (EditText)findViewById(R.id.repeat_mima);
		progress = (ProgressBar)findViewById(R.id.progressBar1);
		loginnow = (TextView)findViewById(R.id.btn_loginNow);
		zhucexieyi = (TextView)findViewById(R.id.text_zhucexieyi);
	}
	
	 /**
	  * Drives the code button's label and re-enables it at the end; it touches the activity's
	  * views, so it runs only while the activity lives.
	  */
	 private class MyCountDown extends CountDownTimer {  
		  
	        public MyCountDown(long millisInFuture, long countDownInterval) {  
	            super(millisInFuture, countDownInterval);  
	        }  
	  
	        @Override  
	        public void onFinish() {  
	            // Restores the button after the full 120 seconds, using the ic_huoqu_unchecked
	            // background.
	            huoquyanzhengma.setClickable(true);//重新获得点击  
	            huoquyanzhengma.setBackgroundResource(R.drawable.ic_huoqu_unchecked);//还原背景色  
	            huoquyanzhengma.setText(getResources().getString(R.string.huoquyanzhengma));  
	        }  
	  
	        @Override  
	        public void onTick(long millisUntilFinished) {  
	        	// Integer division truncates, so 119,400 ms left shows "(119s)".
	        	huoquyanzhengma.setText(getResources().getString(R.string.huoquyanzhengma)+"(" + millisUntilFinished / 1000 + "s)"); 
	        }  
	          
	    }

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		// The timer is cancelled so its callbacks do not update views after destruction; cd is
		// null if no code was ever requested.
		if (cd != null)
			cd.cancel();
		super.onDestroy();
	}
}
