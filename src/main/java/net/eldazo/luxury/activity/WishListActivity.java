/*
 * Shows the signed-in user's wish list and lets them delete items by swiping a row. onCreate first
 * checks the stored login flag: without it the screen hands over to LoginActivity, and otherwise
 * initDatas posts a getWishList request and, on success, fills products, sets the adapter and then
 * the swipe menu. A swipe's delete button calls removeFromWishList, which drops the product only
 * once the server answers with a success code. A returnCode of 20 clears the stored login keys and
 * sends the user back to log in. The title bar also opens a pull-down menu, the shopping bag and
 * the home page.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.gv.adapter.WishListAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.menu.InitMenuListeners;
import net.eldazo.luxury.swipemenulistview.SwipeMenu;
import net.eldazo.luxury.swipemenulistview.SwipeMenuCreator;
import net.eldazo.luxury.swipemenulistview.SwipeMenuItem;
import net.eldazo.luxury.swipemenulistview.SwipeMenuListView;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.view.PullDownMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishListActivity extends Activity {
	
	private SwipeMenuListView listView;
	private ImageView back;
	private ImageView menuitem;
	private ProgressBar progress;
	private RequestQueue requestQueue;
	private MyApplication myapp;
	private ImageView gouwudai;
	private TextView bag_num;
	/**
	 * Null until a load succeeds; each successful load replaces it with a new list, and
	 * removeFromWishList reads from it and removes from it.
	 */
	private ArrayList<Product> products;
	private WishListAdapter myadapter;
	private SwipeMenuItem deleteItem;
	/**
	 * Non-null only while the pull-down menu is open; the menu button and onRestart set it back to
	 * null after dismissing it.
	 */
	private PopupWindow popupwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setContentView(R.layout.xinyuandan);
		
		setViews();
		// The bag count is read from preferences, 0 when none is stored.
		bag_num.setText(PreferenceUtils.getInt("bag_num", 0)+"");
		
		
		
		// finish() does not end onCreate, so the listeners and menu below are still attached on
		// the not-logged-in path.
		if (PreferenceUtils.getBoolean("islogin", false)) {
			initDatas();
		}else {
			Intent intent = new Intent(WishListActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
		
		setListeners();
		setMenu();
		
	}
	
	private void initDatas() {
		progress.setVisibility(View.VISIBLE);
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "getWishList");
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2)+"");
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, myapp.httpurl, 
		        new Response.Listener<String>() {

		            @Override
		            public void onResponse(String response) {
		            	try {
		            		// Hidden before parsing, so a malformed response still clears the
		            		// spinner.
		            		progress.setVisibility(View.INVISIBLE);
		            		JSONObject jo = new JSONObject(response);
			            	if ("2".equals(jo.getString("returnCode"))) {
			            		JSONArray array = jo.getJSONArray("data");
			            		Log.d("newProduct", response);
			            		
			            		// A new list on each load, so reloading replaces the items rather
			            		// than appending to them.
			            		products = new ArrayList<Product>();
			            		
			            		for(int i=0;i<array.length();i++){   
			            			// Each element must be an object whose goodsinfo holds id,
			            			// title, price1, price, picture and inventory; a missing key
			            			// throws JSONException, the catch only logs it, and no adapter
			            			// is set.
			            			JSONObject jso = (JSONObject) array.get(i);
			            			Product pro = new Product();
			            			JSONObject goodsinfo = jso.getJSONObject("goodsinfo");
			            			pro.setId(goodsinfo.getInt("id"));
			            			pro.setProductName(goodsinfo.getString("title"));
			            			// price1 becomes the initial price and price the current one,
			            			// each narrowed from double to float.
			            			pro.setInitialPrice((float)goodsinfo.getDouble("price1"));
			            			pro.setCurrentPrice((float)goodsinfo.getDouble("price"));
			            			pro.setImgurl(goodsinfo.getString("picture"));
			            			pro.setInventory(goodsinfo.getInt("inventory"));
			            			
			            			products.add(pro);
			            		}  
			            		
			            		myadapter = new WishListAdapter(WishListActivity.this, products);
			            		listView.setAdapter(myadapter);
			            		
			            		// The swipe menu is attached only after the adapter, so rows can
			            		// be swiped only once a load has succeeded.
			            		SwipeMenuCreator creator = createMenuCreator();
			            		listView.setMenuCreator(creator);
							}else if ("20".equals(jo.get("returnCode").toString())) {
								PreferenceUtils.removeKey("username");
								PreferenceUtils.removeKey("islogin");
								PreferenceUtils.removeKey("sessionId");
								PreferenceUtils.removeKey("needSetPwd");
								PreferenceUtils.removeKey("bag_num");
								ActivityManager.getInstance().updateBag();
								Intent intent = new Intent(WishListActivity.this, LoginActivity.class);
								startActivity(intent);
								finish();
							}else {
								Toast.makeText(WishListActivity.this, jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	if (error!=null&&error.getMessage()!=null) {
		            		Log.d("Error.Response",error.getMessage());
						} 
		                progress.setVisibility(View.INVISIBLE);
		                Toast.makeText(WishListActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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

	private void setListeners() {
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item createMenuCreator adds, the delete button.
				switch (index) {
				case 0:
					removeFromWishList(position);
					break;
				}
				return false;
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the home page instead of finishing, so this screen stays beneath it.
				Intent intent = new Intent(WishListActivity.this, HomePageActivity.class);
				startActivity(intent);
			}
		});
		
		gouwudai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WishListActivity.this, ShoppingBagActivity.class);
				startActivity(intent);
			}
		});
		
		
	}

	private void setViews() {
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		back = (ImageView) findViewById(R.id.ic_title_back);
		menuitem = (ImageView) findViewById(R.id.ic_title_menu);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		gouwudai = (ImageView) findViewById(R.id.ic_title_gouwudai);
		bag_num = (TextView) findViewById(R.id.txt_gwc_num);
	}

	/**
	 * create runs for each menu the list builds and makes a fresh grey delete item every time;
	 * deleteItem keeps only the last one made.
	 */
	private SwipeMenuCreator createMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(
						0x9E, 0x9E, 0x9E)));
				// set item width
				deleteItem.setWidth(dip2px(getApplicationContext(), 50));
				// set a icon
				deleteItem.setIcon(R.drawable.lajixiang_white);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}
	
	private void setMenu() {
		final PullDownMenu menu = new PullDownMenu(this);
		menuitem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap toggles the menu: an open popup is dismissed and dropped, and otherwise
				// a new popup is built, its R.id.xinyuandan entry is coloured green and it is
				// shown under the title.
				if(popupwindow!=null&&popupwindow.isShowing()){  
					popupwindow.dismiss();  
					popupwindow = null;
				}else{
					popupwindow = menu.initmPopupWindowView();
					InitMenuListeners im = new InitMenuListeners(popupwindow.getContentView(), WishListActivity.this);
					View contentview = im.setListeners();
					TextView tv = (TextView) contentview.findViewById(R.id.xinyuandan);
					tv.setTextColor(getBaseContext().getResources().getColor(R.color.text_color_green));
					popupwindow.showAsDropDown(findViewById(R.id.title_xinyuandan));
				}
			}
		});
	}
	
	/**
	 * Closing the popup here means it is not still open when the user comes back from another
	 * screen.
	 */
	protected void onRestart() {
		if(popupwindow!=null&&popupwindow.isShowing()){
			popupwindow.dismiss();
			popupwindow = null;
		}
		super.onRestart();
	}
	
	private void removeFromWishList(final int position) {
		progress.setVisibility(View.VISIBLE);
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "wishDel");
		// The item to remove is taken by position in products when the request is sent; the
		// answer removes that item, wherever an earlier delete's answer has moved it.
		final Product pro = products.get(position);
		// The server is told the product's id, not its position in the list.
		map.put("goodsid", pro.getId()+"");
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2)+"");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST, myapp.httpurl, 
		        new Response.Listener<String>() {

		            @Override
		            public void onResponse(String response) {
		            	try {
		            		// Hidden first, so every parsed answer clears the spinner, success or
		            		// not.
		            		progress.setVisibility(View.INVISIBLE);
		            		JSONObject jo = new JSONObject(response);
		            		if ("2".equals(jo.getString("returnCode"))) {
		            			// The local row is removed only after the server confirms.
		            			products.remove(pro);
		            			myadapter.notifyDataSetChanged();
		            			Toast.makeText(WishListActivity.this, getResources().getString(R.string.ycxydcg), Toast.LENGTH_LONG).show();
							}else {
								// Any other code leaves the row in place and shows a failure
								// message.
								Toast.makeText(WishListActivity.this, getResources().getString(R.string.ycxydsb), Toast.LENGTH_LONG).show();
							}
		            		
		            	} catch (JSONException e) {
		            		e.printStackTrace();
		            	}
		            }
		        }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	if (error!=null&&error.getMessage()!=null) {
		            		Log.d("Error.Response",error.getMessage());
						}
		            	Toast.makeText(WishListActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
		            	progress.setVisibility(View.INVISIBLE);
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

	/**
	 * Converts density-independent pixels to pixels, rounded to the nearest whole pixel: at
	 * density 1.5, 33dp gives 33*1.5+0.5 = 50.0, which is cast to 50.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	

	@Override
	protected void onDestroy() {
		// Stops this screen's queue when it is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
