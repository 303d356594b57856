/*
 * Shows brands grouped under section titles, with a side index for jumping to a section and a
 * search box that swaps the grouped list for server search results. onCreate binds the views in
 * init, then getJson posts a getBrandList request through Volley. Its response fills lists, and an
 * empty Message to handler turns that into list_all and list_index, sets the adapters and wires
 * the item clicks. Each change in the search box posts a searchBrand request, and only the
 * response whose key matches the current text is shown. Tapping a brand row or a search result
 * opens BrandDetailActivity with that brand's id and name.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import java.util.List;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.Brand;
import net.eldazo.luxury.entity.BrandAllProduct;
import net.eldazo.luxury.entity.BrandDetail;
import net.eldazo.luxury.entity.BrandIndexBean;
import net.eldazo.luxury.gv.adapter.BrandListVeiwAdapter;
import net.eldazo.luxury.gv.adapter.BrandSearchAdapter;
import net.eldazo.luxury.gv.adapter.PinnedSectionAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.view.PinnedSectionListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinnedSectionMainActivity extends Activity{
	/**
	 * Grouped list backed by list_all; its positions are indexes into list_all.
	 */
	PinnedSectionListView pinnedSectionListView;
	
	/**
	 * Side index backed by list_index; a tap scrolls the grouped list to that section's header
	 * row.
	 */
	ListView indexListView;
	PinnedSectionAdapter adapter;
	BrandListVeiwAdapter listAdapter;
	
	private ImageView mShopCar;
	private TextView mShopCarNum;
	//品牌数据
	private List<Brand> lists;
	private MyApplication myapp;
	private RequestQueue requestQueue;
	private ProgressBar progress;
	
	/**
	 * Running row offset used while setAllListData fills list_index; reset to 0 at the end of each
	 * build.
	 */
	int indexNumber=0;
	/**
	 * Flat rows for the grouped list: for each section, one type 1 header row followed by one type
	 * 0 row per brand.
	 */
	private List<BrandAllProduct> list_all;
	List<BrandIndexBean> list_index;
	private ImageView back;

	private EditText searchedit;

	private ListView searchList;
	/**
	 * Results of the latest accepted search; search-list clicks index into it, so it must match
	 * what the result adapter shows.
	 */
	protected ArrayList<BrandDetail> brands;
	
	/**
	 * Built on the main thread, so handleMessage runs there; the message content is ignored and
	 * any message appends a full build from lists to list_all and list_index.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			setAllListData();
			setAdapter();
			indexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Example: section A has 3 brands and section B has 2, so their headers sit at
					// rows 0 and 4, and tapping index entry 1 selects row 4.
					pinnedSectionListView.setSelection(list_index.get(arg2).getIndexPosition());
					
				}
			});
			pinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Header rows (type 1) do nothing; only brand rows open the detail screen.
					if(list_all.get(arg2).getType() == 0){
						Intent intent = new Intent(PinnedSectionMainActivity.this, BrandDetailActivity.class);
						intent.putExtra("brand_id", list_all.get(arg2).getpId());
						intent.putExtra("brand_name", list_all.get(arg2).getpName());
						startActivity(intent);
					} 
				}
			});
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the app-wide activity list.
		net.eldazo.luxury.ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.pinned_main);
		myapp = (MyApplication) getApplicationContext();
		// A queue owned by this screen; onDestroy stops it.
		requestQueue = Volley.newRequestQueue(myapp);
		mShopCar=(ImageView)findViewById(R.id.ic_title_gouwudai);
		mShopCarNum=(TextView)findViewById(R.id.txt_gwc_num);
		// init must run before getJson and setListeners, which use progress, back, searchedit and
		// searchList.
		init();
		getJson();
		setListeners();

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Read on every start, so the bag count is current after returning from the shopping bag
		// screen.
		mShopCarNum.setText(""+PreferenceUtils.getInt("bag_num", 0));
	}
	
	private void setListeners() {
		mShopCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PinnedSectionMainActivity.this,ShoppingBagActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		searchedit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clears the old results at once, so they are not shown while the new request is
				// pending.
				BrandSearchAdapter adapter=new BrandSearchAdapter(PinnedSectionMainActivity.this, new ArrayList<BrandDetail>());
				searchList.setAdapter(adapter);
				// An empty box brings back the grouped list and the index.
				if(s.length()==0){
					pinnedSectionListView.setVisibility(View.VISIBLE);
					indexListView.setVisibility(View.VISIBLE);
					searchList.setVisibility(View.INVISIBLE);
				}else{
					// A request is sent for every change. Responses may arrive out of order; only
					// the one for the text now in the box is shown.
					getSearchList(searchedit.getText().toString());
					pinnedSectionListView.setVisibility(View.INVISIBLE);
					indexListView.setVisibility(View.INVISIBLE);
					searchList.setVisibility(View.VISIBLE);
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
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(PinnedSectionMainActivity.this, BrandDetailActivity.class);
					// arg2 is a position in brands, the list behind the current result adapter.
					intent.putExtra("brand_id", brands.get(arg2).getId());
					intent.putExtra("brand_name", brands.get(arg2).getName());
					startActivity(intent);
				
			}
		});
		
	}
	private void getJson() {
		// Stays visible until the response parses or the request fails; a JSONException leaves it
		// showing.
		progress.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action","getBrandList");
		map.put("type", "2");
		// Site type comes from the "sex" preference, defaulting to 2.
		map.put("sitetype", ""+PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		// getParams below sends this JSON as the single form field "data".
		JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							Brand brand;
							BrandDetail bandDetail;
							System.out.println(response);
							JSONObject jo1_object=new JSONObject(response);
							// Expected shape: data is an array of sections, each with a title and
							// a brand array of {id, title}; a missing key throws, and no message
							// is sent.
							JSONArray jo_array1=jo1_object.getJSONArray("data");
							for (int i = 0; i < jo_array1.length(); i++) {
								JSONObject jo2_object = (JSONObject) jo_array1.opt(i);
								brand= new Brand();
								brand.setProductIndex(jo2_object.getString("title"));
								JSONArray jo_array2=jo2_object.getJSONArray("brand");
								List<BrandDetail> listBandDetail=new ArrayList<BrandDetail>();
								for (int j = 0; j < jo_array2.length(); j++) {
									JSONObject jo2 = (JSONObject) jo_array2.opt(j);
									bandDetail =new BrandDetail();
									bandDetail.setId(jo2.getInt("id"));
									bandDetail.setName(jo2.getString("title"));
									listBandDetail.add(bandDetail);
								}
								brand.setDetail(listBandDetail);
								lists.add(brand);
							}
							for (int i = 0; i < lists.size(); i++) {
								System.out.println(lists.get(i).getProductIndex());
							}
							// Sent only after every section is parsed, so the handler builds from
							// a complete lists.
							Message msg = new Message();
							handler.sendMessage(msg);
							progress.setVisibility(View.INVISIBLE);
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
						// Any network or server error shows a generic message and hides the
						// spinner.
						Toast.makeText(PinnedSectionMainActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG)
								.show();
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
	
	private void setAdapter() {
		adapter = new PinnedSectionAdapter(this, list_all);
		listAdapter=new BrandListVeiwAdapter(list_index, this);
		pinnedSectionListView.setAdapter(adapter);
		// The side index handles navigation, so the scroll bar is turned off.
		pinnedSectionListView.setVerticalScrollBarEnabled(false);
		indexListView.setAdapter(listAdapter);
	}

	private void init(){
		lists = new ArrayList<Brand>();
		list_all = new ArrayList<BrandAllProduct>();
		list_index = new ArrayList<BrandIndexBean>();
		pinnedSectionListView = (PinnedSectionListView) findViewById(R.id.listview);
		indexListView = (ListView) findViewById(R.id.index_listview);
		back=(ImageView)findViewById(R.id.ic_title_back);
		progress=(ProgressBar)findViewById(R.id.progressBar1);
		searchedit = (EditText) findViewById(R.id.searchEditText);
		searchList = (ListView) findViewById(R.id.search_result);
	}
	private void setAllListData(){
		for (int i = 0; i < lists.size(); i++) {
			// The loop runs detail size + 1 times: j == 0 adds the header, and j - 1 indexes the
			// brands after it.
			for (int j = 0; j < (lists.get(i).getDetail().size())+1; j++) {
				if(j == 0){
					list_all.add(new BrandAllProduct(lists.get(i).getProductIndex(), 1, "", 0));
					BrandIndexBean indexBean=new BrandIndexBean(lists.get(i).getProductIndex(), indexNumber);
					list_index.add(indexBean);
					// Moves the offset past this header and its brands; with 3 brands the next
					// header goes at 0 + 3 + 1 = 4.
					indexNumber=indexNumber +lists.get(i).getDetail().size()+1;
				}else{
					// A brand row has type 0 and carries the brand's name and id for the detail
					// screen.
					list_all.add(new BrandAllProduct(lists.get(i).getProductIndex(), 0, lists.get(i).getDetail().get(j-1).getName(), lists.get(i).getDetail().get(j-1).getId()));
				}
			}
		}
		// Only the counter is reset; list_all and list_index keep their rows.
		indexNumber=0;
	}
	/**
	 * 获得数据
	 * 
	 * @param searchkey
	 */
	private void getSearchList(final String searchkey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "searchBrand");
		map.put("searchkey", searchkey);
		// Unlike the brand-list request, this one also sends the current network type.
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", ""+PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Drops a response whose key no longer matches the box, so a late reply to
						// older text can't replace newer results.
						if (!searchkey.equals(searchedit.getText().toString()))
							return;
						try {
							JSONObject resp=new JSONObject(response);
							// Only returnCode "2" is treated as success; any other code shows the
							// server's returnMsg.
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								Log.d("newProduct", response);
								brands = new ArrayList<BrandDetail>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									BrandDetail brand = new BrandDetail();
									brand.setId(jso.getInt("id"));
									brand.setName(jso.getString("title"));
									brands.add(brand);
								}
								BrandSearchAdapter adapter=new BrandSearchAdapter(PinnedSectionMainActivity.this, brands);
								searchList.setAdapter(adapter);
								// No matches brings back the grouped list even though the box
								// still holds text.
								if(brands.size()==0){
									pinnedSectionListView.setVisibility(View.VISIBLE);
									indexListView.setVisibility(View.VISIBLE);
									searchList.setVisibility(View.INVISIBLE);
								}else{
									pinnedSectionListView.setVisibility(View.INVISIBLE);
									indexListView.setVisibility(View.INVISIBLE);
									searchList.setVisibility(View.VISIBLE);
								}
							}else{
								Toast.makeText(PinnedSectionMainActivity.this, resp.getString("returnMsg"), Toast.LENGTH_LONG).show();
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
						// Unlike getJson, no spinner is involved here, so failure only shows the
						// message.
						Toast.makeText(PinnedSectionMainActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG)
						.show();
					}
				}) { 
			@Override
			protected Map<String, String> getParams() { 
				Map<String, String> params = new HashMap<String, String>(); 
				params.put("data", jo.toString()); 
				return params; 
			} 
		}; 

		// 将StringRequest对象添加到RequestQueue中
		requestQueue.add(postRequest);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers so queued requests are no longer processed after the
		// screen is gone.
		requestQueue.stop();
		super.onDestroy();
	}
}
