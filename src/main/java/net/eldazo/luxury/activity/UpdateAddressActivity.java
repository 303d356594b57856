/*
 * Edits an existing delivery address passed in through the launching intent and sends the changes
 * to the server. onCreate binds the views, reads the ReceiveAddress, fills the fields and attaches
 * listeners, in that order, because each step uses fields set by the one before. When the save
 * button's checks pass, updateAddress posts the fields as one JSON string through this screen's
 * own Volley queue, and a success code closes the screen. The area is not typed in but chosen in
 * DialogActivity, whose answer arrives in onActivityResult.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import net.eldazo.luxury.entity.ReceiveAddress;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAddressActivity extends Activity {
	
	private ImageView back;
	private Button save;
	private TextView edit_suozaiarea;
	/**
	 * Address being edited; its id goes into the update request to name the record that changes.
	 */
	private ReceiveAddress address;
	private EditText name;
	private EditText phone;
	private EditText email;
	private EditText detail;
	private ProgressBar progressbar;
	private RequestQueue requestQueue;
	private MyApplication myapp;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.xiugaishouhuodizhi);
		myapp = (MyApplication) getApplicationContext();
		// Each screen builds its own queue from the application context, and onDestroy stops it.
		requestQueue = Volley.newRequestQueue(myapp);
		
		setViews();
		// The launcher must put a Bundle extra named "address" that holds a serializable
		// ReceiveAddress under the same key; without it this line throws and the screen cannot
		// open.
		address = (ReceiveAddress) getIntent().getBundleExtra("address").getSerializable("address");
		
		initView();
		setListeners();
	}
	
	/**
	 * Needs setViews to have bound the fields and address to be loaded, which is why onCreate
	 * calls it after both.
	 */
	private void initView() {
		name.setText(address.getName());
		phone.setText(address.getPhoneNum());
		email.setText(address.getEmail());
		edit_suozaiarea.setText(address.getArea());
		detail.setText(address.getAddress());
	}

	private void setListeners() {
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank name stops here with focus on the name field; updateAddress runs only
				// when every nested check below passes.
				if (name.getText()==null || name.getText().length()==0) {
					// Making the view focusable in touch mode first lets requestFocus take effect
					// while the user is touching the screen; otherwise the call can do nothing.
					name.setFocusable(true);
					name.setFocusableInTouchMode(true);
					name.requestFocus();
				}else {
					// The phone must be exactly 11 characters, so a 10-character entry such as
					// 0123456789 fails here and moves focus to the phone field.
					if (phone.getText().length()!=11) {
						phone.setFocusable(true);
						phone.setFocusableInTouchMode(true);
						phone.requestFocus();
					}else {
						if (email.getText()==null || email.getText().length()==0) {
							email.setFocusable(true);
							email.setFocusableInTouchMode(true);
							email.requestFocus();
						}
						if (detail.getText()==null || detail.getText().length()==0) {
							detail.setFocusable(true);
							detail.setFocusableInTouchMode(true);
							detail.requestFocus();
						}else {
							if (edit_suozaiarea.getText()==null || edit_suozaiarea.getText().length()==0) {
								edit_suozaiarea.setFocusable(true);
								edit_suozaiarea.setFocusableInTouchMode(true);
								edit_suozaiarea.requestFocus();
							}else {
								updateAddress();
							}
						}
					}
				}
			}
		});
		
		edit_suozaiarea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The area picker is told id 2, and its answer is read in onActivityResult, which
				// does not check request code 0.
				Intent intent = new Intent(UpdateAddressActivity.this, DialogActivity.class);
				Bundle bundle = new Bundle(); 
				bundle.putInt("id",2);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
		
	}

	protected void updateAddress() {
		progressbar.setVisibility(View.VISIBLE);
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "addressUpdate");
		// A missing session id is sent as an empty string.
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("name", name.getText().toString());
		map.put("mail", email.getText().toString());
		map.put("phone", phone.getText().toString());
		map.put("address", detail.getText().toString());
		map.put("area", edit_suozaiarea.getText().toString());
		// The id is turned into a string by concatenating it with an empty string.
		map.put("id", "" + address.getId());
		// sitetype comes from the stored "sex" value, or 2 when none is saved.
		map.put("sitetype", PreferenceUtils.getInt("sex", 2)+"");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());
		// The whole map becomes one JSON object, which getParams below sends as the single form
		// field "data".
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, myapp.httpurl, 
		        new Response.Listener<String>() {

		            @Override
		            public void onResponse(String response) {
		            	try {
		            		Log.d("receive address", response);
			            	JSONObject jo = new JSONObject(response);
			            	// Only returnCode "2" counts as success and closes the screen; any
			            	// other code shows returnMsg and keeps the edits on screen for another
			            	// try.
			            	if ("2".equals(jo.getString("returnCode"))) {
			            		
			            		finish();
							}else {
								//返回码不为2 失败
								Toast.makeText(UpdateAddressActivity.this, jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
							}
		            		// On a JSONException this line is skipped; the catch hides the
		            		// progress bar.
		            		progressbar.setVisibility(View.INVISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
							progressbar.setVisibility(View.INVISIBLE);
							Toast.makeText(UpdateAddressActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
						}
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	// The message is logged only when present, since Log.d needs a non-null
		            	// message.
		            	if (error!=null&&error.getMessage()!=null) {
		            		Log.d("Error.Response",error.getMessage());
						} 
		                progressbar.setVisibility(View.INVISIBLE);
		                Toast.makeText(UpdateAddressActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
		            }
		        }
		) {
		    @Override
		    protected Map<String, String> getParams() { 
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("data", jo.toString());
		        return params;
		    }
		};
		requestQueue.add(postRequest);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 20 carries a chosen area, in the "str_xiugai" extra; any other result
		// leaves the field unchanged.
		if (20 == resultCode) {
			String str_xiugai = data.getExtras().getString("str_xiugai");
			edit_suozaiarea.setText(str_xiugai);
		}
	}


	/**
	 * Must run before initView and setListeners, which read these fields.
	 */
	private void setViews() {
		back = (ImageView) findViewById(R.id.ic_title_back);
		save = (Button) findViewById(R.id.btn_saveuse);
		edit_suozaiarea = (TextView) findViewById(R.id.edit_suozaiarea);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		name = (EditText) findViewById(R.id.edit_shouhuore_name);
		phone = (EditText) findViewById(R.id.edit_shoujihaoma);
		email = (EditText) findViewById(R.id.edit_youxiang);
		detail = (EditText) findViewById(R.id.edit_xiangxiaddress);
		
	}

	@Override
	protected void onDestroy() {
		// Stops the queue created in onCreate so its dispatcher threads end with the screen.
		requestQueue.stop();
		super.onDestroy();
	}
}
