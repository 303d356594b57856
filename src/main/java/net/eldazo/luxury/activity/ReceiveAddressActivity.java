/*
 * Shows the signed-in user's saved delivery addresses in a swipe-to-delete list and keeps that
 * list in step with the server. onCreate binds the views, fetches the list, then attaches
 * listeners. initAddresses posts a getAddressList request through the activity's Volley queue and,
 * on returnCode "2", rebuilds the addresses field, the adapter and the swipe menu together. A
 * swipe-menu tap calls removeAddress, which posts an addressDel request for that row's id and, on
 * success, fetches the whole list again. The list is also refetched in onRestart, and the queue is
 * stopped in onDestroy.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.ReceiveAddress;
import net.eldazo.luxury.gv.adapter.ReceiveAddressAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.swipemenulistview.SwipeMenu;
import net.eldazo.luxury.swipemenulistview.SwipeMenuCreator;
import net.eldazo.luxury.swipemenulistview.SwipeMenuItem;
import net.eldazo.luxury.swipemenulistview.SwipeMenuListView;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddressActivity extends Activity{

	private ImageView back;
	private TextView xinjiashouhuodizhi;
	private ReceiveAddressAdapter adapter;
	private SwipeMenuListView shouhuodizhi;
	private SwipeMenuItem deleteItem;
	public ProgressBar progressbar;
	public MyApplication myapp;
	public RequestQueue requestQueue;
	/**
	 * Replaced wholesale on each successful fetch, together with the adapter; removeAddress picks
	 * the id to delete by list position, so this list must stay the one backing the adapter.
	 */
	private ArrayList<ReceiveAddress> addresses;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		// The layout must be inflated before setViews, because findViewById returns views only
		// from the content view.
		setContentView(R.layout.shouhuodizhi);
		//获取全局变量
		myapp = (MyApplication)getApplicationContext();
		//获取VolleyQueue
		requestQueue = Volley.newRequestQueue(myapp);
		// setViews has to run first: the response callbacks of initAddresses and all listeners use
		// the view fields it assigns.
		setViews();	
		initAddresses();
		setListeners();
	}


	/**********
	 * 初始化地址数据
	 */

	public void initAddresses() {
		// Every request here is a flat map of string parameters turned into one JSON object, which
		// getParams then posts as the single form field "data". The sitetype value is the stored
		// int under "sex" (default 2) made into a string, e.g. a stored 1 becomes "1".
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getAddressList");  //要做什么总变量
		map.put("sessionid",PreferenceUtils.getString("sessionId", "")); //登录的时候才有
		map.put("nettype", InternetUtil.getNetType(getApplicationContext())); //网络环境
		map.put("sitetype", ""+PreferenceUtils.getInt("sex", 2)); //网站
		map.put("lang", LanguageUtils.getLanguageCode());  //语言
		// Declared final so the anonymous getParams below can capture it; the response handler's
		// own jo is a separate variable for the reply.
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());

		//发送请求
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>()
				{
			@Override
			public void onResponse(String response)
			{
				try {
					// Hidden before parsing, so the bar is cleared even when the reply turns out
					// not to be valid JSON.
					progressbar.setVisibility(View.INVISIBLE);
					JSONObject jo = new JSONObject(response);
					// Only returnCode "2" counts as success; any other code shows the server's
					// returnMsg and leaves the current list and adapter as they were.
					if("2".equals(jo.getString("returnCode"))){
						JSONArray array = jo.getJSONArray("data");
						Log.d("receive address",response);
						addresses =  new ArrayList<ReceiveAddress>();
						for(int i=0;i<array.length();i++){
							JSONObject jso = array.getJSONObject(i);
							ReceiveAddress rec = new ReceiveAddress();
							// The id arrives as a string and goes through Integer.parseInt, so it
							// must be a decimal integer string such as "42".
							rec.setId(Integer.parseInt(jso.getString("id")));
							rec.setName(jso.getString("name"));
							rec.setPhoneNum(jso.getString("phone"));
							rec.setAddress(jso.getString("address"));
							rec.setEmail(jso.getString("mail"));
							rec.setArea(jso.getString("area"));
							int state = jso.getInt("state");
							// A state of 1 marks the address as checked; any other value, e.g. 0,
							// leaves it unchecked.
							rec.isCheck = state == 1? true:false;
							addresses.add(rec);
						}
						// A fresh adapter and menu creator are set on each fetch, so the rows
						// match the returned array exactly; an empty array yields an empty list.
						SwipeMenuCreator creator = createMenuCreator();
						adapter = new ReceiveAddressAdapter(addresses, ReceiveAddressActivity.this);
						shouhuodizhi.setAdapter(adapter);
						shouhuodizhi.setMenuCreator(creator);
					}else{
						Toast.makeText(ReceiveAddressActivity.this, jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				},new Response.ErrorListener()
				{
			@Override
			public void onErrorResponse(VolleyError error){
				// Either the error or its message can be null, so only the log line is guarded;
				// the toast and hiding the bar happen in every case.
				if (error != null && error.getMessage() != null) {
					Log.d("Error.Response", error.getMessage());
				}
				Toast.makeText(ReceiveAddressActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
				progressbar.setVisibility(View.INVISIBLE);
			}

				}) {
			@Override
			protected Map<String, String> getParams()
			{

				Map<String, String> params = new HashMap<String, String>();

				// Volley calls getParams when it builds the POST body, so the server receives the
				// JSON text form-encoded under "data".
				params.put("data",jo.toString());

				return params;
			}
				};
				//请求添加到队列中

				requestQueue.add(postRequest);


	}

	/**
	 * Navigates to the caller chosen by the "type" extra instead of finishing; balancetype and tag
	 * are forwarded so the order screen can restore its mode. A type other than "order" or "account"
	 * leaves intent null.
	 */
	@Override
	public void onBackPressed() {
		String type = getIntent().getStringExtra("type");
		Intent intent = null;
		if("order".equals(type)){
			intent = new Intent(ReceiveAddressActivity.this,OrderActivity.class);
			if(getIntent().getStringExtra("balancetype")!=null){
				intent.putExtra("balancetype", getIntent().getStringExtra("balancetype"));
			}
			intent.putExtra("tag", getIntent().getStringExtra("tag"));
		}else if("account".equals(type)){
			intent = new Intent(ReceiveAddressActivity.this,AccountManagementActivity.class);
		}
		startActivity(intent);
	}


	/********
	 * 设置控件点击事件监听
	 */
	private void setListeners() {
		// Same navigation as onBackPressed, chosen by the "type" extra.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String type = getIntent().getStringExtra("type");
				Intent intent = null;
				if("order".equals(type)){
					intent = new Intent(ReceiveAddressActivity.this,OrderActivity.class);
					if(getIntent().getStringExtra("balancetype")!=null){
						intent.putExtra("balancetype", getIntent().getStringExtra("balancetype"));
					}
					intent.putExtra("tag", getIntent().getStringExtra("tag"));
				}else if("account".equals(type)){
					intent = new Intent(ReceiveAddressActivity.this,AccountManagementActivity.class);
				}
				startActivity(intent);
			}
		});
		xinjiashouhuodizhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReceiveAddressActivity.this,AddAddressActivity.class);
				startActivity(intent);
			}
		});
		shouhuodizhi.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The menu built by createMenuCreator holds a single delete item, so index 0 is
				// the only case acted on.
				switch (index) {
				
				case 0:
					removeAddress(position);
					break;
				}
				return false;
			}
		});
		
		// Row taps are deliberately given an empty handler; only the swipe menu acts on a row.
		shouhuodizhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	protected void removeAddress(int position) {
		// The bar shown here is hidden again in both the success and error callbacks.
		progressbar.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "addressDel");  //要做什么总变量
		map.put("sessionid",PreferenceUtils.getString("sessionId", "")); //登录的时候才有
		// The position comes from the tapped row, so it indexes the same list the adapter
		// displays.
		map.put("id", addresses.get(position).getId()+""); //地址id
		map.put("sitetype", ""+PreferenceUtils.getInt("sex", 2)); //网站
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));    //网络环境
		map.put("lang", LanguageUtils.getLanguageCode());    //语言
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());

		//发送请求
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>()
				{
			@Override
			public void onResponse(String response)
			{
				try {
					Log.d("receive address",response);
					JSONObject jo = new JSONObject(response);
					if("2".equals(jo.getString("returnCode"))){
						// The list is refetched rather than the row dropped locally, so what is
						// shown matches the server after the delete.
						initAddresses();  //重新初始化地址列表
					}else{
						Toast.makeText(ReceiveAddressActivity.this, jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
					}
					progressbar.setVisibility(View.INVISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				},new Response.ErrorListener()
				{
			@Override
			public void onErrorResponse(VolleyError error){
				if (error != null && error.getMessage() != null) {
					Log.d("Error.Response", error.getMessage());
				}
				progressbar.setVisibility(View.INVISIBLE);
				Toast.makeText(ReceiveAddressActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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


	/***********
	 * 设置控件
	 */
	private void setViews() {

		back = (ImageView)findViewById(R.id.ic_title_back);
		xinjiashouhuodizhi = (TextView)findViewById(R.id.txt_xinjiandizhi);
		shouhuodizhi = (SwipeMenuListView)findViewById(R.id.shouhuodizhi);
		progressbar = (ProgressBar)findViewById(R.id.progressBar1);

	}

	/**
	 * 创建滑动删除
	 */
	private SwipeMenuCreator createMenuCreator(){
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
				// set item width
				deleteItem.setWidth(dip2px(getApplicationContext(), 50));
				// set a icon
				deleteItem.setIcon(R.drawable.lajixiang);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs each time the user comes back to this screen, e.g. from AddAddressActivity, so a
		// newly added address appears.
		initAddresses();
	}
	
	/**
	 * 将dip值换算为像素值
	 */
	public static int dip2px(Context context, float dipValue){
	    float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 50 dip
	    // at density 2.625 gives 131.25 + 0.5 = 131.75, which becomes 131.
	    return (int) (dipValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		// The queue is created per activity in onCreate, so it is stopped here before the activity
		// is torn down.
		requestQueue.stop();
		super.onDestroy();
	}
}
