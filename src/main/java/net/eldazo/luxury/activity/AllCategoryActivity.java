/*
 * Shows a grid of product categories, filling it in two stages. First it builds the grid from two
 * cached XML files on external storage, one of image URLs and one of names. Then it fetches the
 * current list from the server, replaces the grid with it and writes the new arrays back to the
 * cache. The image and name arrays are shared by both stages, but `items` is filled only from the
 * server response, so grid taps work only after that response. Title icons open the bag, home and
 * search screens, and the menu icon toggles a pull-down popup.
 */
package net.eldazo.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.CategoryItem;
import net.eldazo.luxury.gv.adapter.CategoryItemAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.menu.InitMenuListeners;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.utils.XmlParserSaveArray;
import net.eldazo.luxury.view.PullDownMenu;

import org.jdom2.JDOMException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class AllCategoryActivity extends Activity {

	private ImageView gouwudai; //购物袋
	private GridView quanbufenlei;   //所有类型
	private ScrollView scrollView;
	private ImageView menuitem;      //菜单 按钮
	private ImageView backitem;      // 返回
	private EditText search;         //搜索 
	private TextView bag_num;        //购物车

	private PopupWindow popupwindow;   //弹出菜单窗口

	private String[] categoryImgUrls;
	private String[] categoryNames;
	private ArrayList<CategoryItem> items;
	private MyApplication myapp;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);

		setContentView(R.layout.quanbufenlei);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setViews();
		// The bag count is shown from preferences and defaults to 0.
		bag_num.setText(PreferenceUtils.getInt("bag_num", 0)+"");
		initCategory();
		setMenu();
		setListeners();
		initScroll();
	}
	private void setViews(){
		quanbufenlei=(GridView)findViewById(R.id.quanbufenlei);
		scrollView=(ScrollView)findViewById(R.id.fenlei_scrollView);
		menuitem=(ImageView)findViewById(R.id.ic_title_menu);
		backitem=(ImageView)findViewById(R.id.ic_title_back);
		search=(EditText)findViewById(R.id.searchEditText);
		gouwudai=(ImageView)findViewById(R.id.ic_title_gouwudai);
		bag_num=(TextView)findViewById(R.id.txt_gwc_num);
	}
	private void setListeners(){
		gouwudai.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllCategoryActivity.this,ShoppingBagActivity.class);
				startActivity(intent);
			}
		});
		backitem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllCategoryActivity.this,HomePageActivity.class);
				startActivity(intent);
			}
		});
		quanbufenlei.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The cached grid is built from a separate list, so `items` stays empty until the
				// server answers and taps before then do nothing. After that, arg2 indexes
				// `items`, which backs the adapter, so positions match.
				if (items.size()>0) {
						Intent intent = new Intent(AllCategoryActivity.this, AllCategoryFiltActivity.class);
						intent.putExtra("sortId",items.get(arg2).getId()+"");
						intent.putExtra("sortName",items.get(arg2).getCategoryName());
						startActivity(intent);
				}
				
			}
		});
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AllCategoryActivity.this, SearchResultActivity.class);
				startActivity(intent);
			}
		});
	}
	private void initScroll() {
		// Posting delays the scroll until the view has been laid out. It then scrolls down by the
		// title_height dimension, so that much of the top content starts out of view.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				Resources res = getBaseContext().getResources();
				scrollView.scrollTo(0,
						(int) res.getDimension(R.dimen.title_height));
			}
		});
	}

	private void initCategory() {
		items = new ArrayList<CategoryItem>();
		  // If a read throws, the error is only logged and that array stays null, which skips the
		  // cached grid below.
		  try {
			categoryImgUrls = XmlParserSaveArray.xml2Array(
			          "/mnt/sdcard/luxuryCache/category", myapp);
			categoryNames = XmlParserSaveArray.xml2Array(
			          "/mnt/sdcard/luxuryCache/categoryNames", myapp);
		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (categoryImgUrls != null && categoryNames != null) {
			ArrayList<CategoryItem> cacheitems = new ArrayList<CategoryItem>();
			// Cached entries get a name and empty details but no id. Images are paired with names
			// by index inside the adapter.
			for (int i = 0; i < categoryNames.length; i++) {
				CategoryItem item = new CategoryItem();
				item.setCategoryName(categoryNames[i]);
				item.setDetails("");
				cacheitems.add(item);
			}
			quanbufenlei.setAdapter(new CategoryItemAdapter( cacheitems,
					categoryImgUrls, this));
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getCategoryList");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());

		final JSONObject jo = new JSONObject(map);
		// Prints the request JSON to standard output.
		System.out.println(jo.toString());

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {
							JSONObject resp = new JSONObject(response);
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								Log.d("Response-->" , response);
								// Both arrays are reallocated to the response length, replacing
								// any cached values.
								categoryImgUrls = new String[array
										.length()];
								categoryNames = new String[array.length()];
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									Uri uri = Uri.parse(myapp.httpurl);
									categoryImgUrls[i] = "http://" + uri.getHost()
											+ "/" + jso.getString("pic");
									categoryNames[i] = jso.getString("sortName");
									CategoryItem item = new CategoryItem();
									item.setCategoryName(jso .getString("sortName"));
									item.setId(jso.getInt("id"));
									JSONArray secondarray;
									// sortItem is read as a string and parsed as a JSON array. If
									// it is missing or unparseable, the item gets empty details,
									// is still added, and the loop moves on.
									try
									{
									     secondarray=	new JSONArray(jso.getString("sortItem"));
									}catch (JSONException e){
											item.setDetails("");
											items.add(item);
											continue;
									}
									String details="";
							        // Each sub-category name is followed by a space. For example,
							        // names A and B give "A B ".
							        for(int j=0;j<secondarray.length();j++){
								    		JSONObject jso2 = (JSONObject) secondarray.get(j);
								    		details=details+jso2.getString("sortName")+" ";
							        }
								    item.setDetails(details);
									items.add(item);
							
								}
								quanbufenlei.setAdapter(new CategoryItemAdapter(
										items,
										categoryImgUrls, AllCategoryActivity.this));

								// Cache write failures are only logged. The next launch then reads
								// whatever cache was there before, or none.
								try {
									XmlParserSaveArray.array2Xml(
											categoryImgUrls,
											"/mnt/sdcard/luxuryCache/category");
									XmlParserSaveArray.array2Xml(
											categoryNames,
											"/mnt/sdcard/luxuryCache/categoryNames");

								} catch (FileNotFoundException e) {

									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

							} else {
								Toast.makeText(AllCategoryActivity.this,
										resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null)
							if (error.getMessage() != null)
								Log.d("Error.Response", error.getMessage());
						Toast.makeText(AllCategoryActivity.this,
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

	private void setMenu() {
		final PullDownMenu menu = new PullDownMenu(AllCategoryActivity.this);
		menuitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping again dismisses the popup and clears the field, so the next tap builds a
				// fresh window.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				} else {
					popupwindow = menu.initmPopupWindowView();
					InitMenuListeners im = new InitMenuListeners(
							popupwindow.getContentView(), AllCategoryActivity.this);
					// In the popup's content view, the entry with id quanbufenlei is coloured
					// green before the popup is shown under the title.
					TextView tv = (TextView) im.setListeners().findViewById(
							R.id.quanbufenlei);
					tv.setTextColor(getBaseContext().getResources().getColor(
							R.color.text_color_green));
					popupwindow.showAsDropDown(findViewById(R.id.title_quanbufenlei));
				}
			}
		});

	}

	@Override
	protected void onRestart() {
		// Closes a popup left open when the user comes back to this screen.
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			popupwindow = null;
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Stops this screen's queue so its pending requests are not processed after it is
		// destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
