/*
 * Builds the home screen and keeps it filled from both a local cache and the server. onCreate
 * binds the views, sets up the side menu and the tap listeners, then fills three sections:
 * recommended goods, a subject list and a looping banner. Each section first renders XML arrays
 * cached under /mnt/sdcard/luxuryCache, then sends a POST to myapp.httpurl; a reply whose
 * returnCode is "2" rebuilds the section and rewrites its cache. The "sex" preference (default 2)
 * picks the cache files and the sitetype sent. mHandler advances the banner every sleepTime ms
 * from onResume until onPause, and a row of dots follows the current banner page.
 */
package net.eldazo.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.banner.InfiniteLoopViewPager;
import net.eldazo.luxury.banner.InfiniteLoopViewPagerAdapter;
import net.eldazo.luxury.banner.MyPagerAdapter;
import net.eldazo.luxury.banner.MyViewPager;
import net.eldazo.luxury.entity.Bannar;
import net.eldazo.luxury.entity.CategoryItem;
import net.eldazo.luxury.gv.adapter.CategoryItemAdapter;
import net.eldazo.luxury.gv.adapter.ImageAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.menu.InitMenuListeners;
import net.eldazo.luxury.utils.GetSlideMenu;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.utils.XmlParserSaveArray;
import net.eldazo.luxury.view.NoScrollListView;
import net.eldazo.luxury.view.PullDownMenu;

import org.jdom2.JDOMException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */

@SuppressLint({ "SdCardPath", "HandlerLeak" })
public class HomePageActivity extends Activity {

	// View fields are all bound in setViews, so any method that uses them must run after it.
	private ImageView menuitem;
	private TextView category, pinpailiebiao, bag_num;
	private ImageView gouwudai;
	private PopupWindow popupwindow;
	private EditText sousuokuang;
	private RequestQueue requestQueue;
	private LayoutInflater inflater;
	private LinearLayout tuijianItems;
	private InfiniteLoopViewPager viewPager;
	private View viewPager_hide, viewPager_area;
	private GridView quanbufenlei;
	private MyApplication myapp;
	// Image URL arrays and name arrays are index-aligned: entry i of a names array labels entry i
	// of the matching URL array. imageViews holds the URL strings of the banners currently shown,
	// whichever cache or reply they came from.
	private String[] categoryImgUrls, categoryNames, recommendImgUrls,
			recommendNames, recommendNamesFemale, recommendImgUrlsFemale,
			imageViews, subjectImgUrls, subjectImgUrlsFemale, imageViewsFemale;
	// Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	// the first press always shows the toast.
	private long lastTime;
	// Category rows built from the category reply; initCategory replaces the list on each call.
	private ArrayList<CategoryItem> items;
	private InfiniteLoopViewPagerAdapter pagerAdapter;
	private LinearLayout points;
	// One dot view per banner, rebuilt by createPoints; cur_point indexes into it.
	private ImageView[] imgs;
	// Delay in milliseconds between automatic banner advances, so 15 seconds per page.
	private int sleepTime = 15000;
	// cur_position starts at the loop adapter's start page, a large middle index, so the banner
	// can page backwards without reaching index 0. cur_point is the dot index and must stay below
	// imgs.length.
	private int cur_position = InfiniteLoopViewPagerAdapter.START_POSITION, cur_point = 0;
	private SlidingMenu slideMenu;
	private NoScrollListView zhanting;
	private Handler mHandler;

	// The order of the calls below matters. setViews must come before anything that touches a view
	// field. createViewPagerHandler must come before initBannerView, which hands mHandler to the
	// pager; if the order were swapped, the pager would get null.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		myapp = (MyApplication) getApplicationContext();
		// One request queue serves every POST on this screen and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(myapp);
		setContentView(R.layout.shouye);
		inflater = LayoutInflater.from(this);
		setViews();
		// Shows the bag count saved in preferences, or 0 when none is stored.
		bag_num.setText("" + PreferenceUtils.getInt("bag_num", 0));
		// Must follow setViews, because initSlidingMenu registers viewPager with the menu.
		initSlidingMenu();
		setListeners();
		initRecommend();
		initSubject();
		createViewPagerHandler();
		initBannerView();
	}

	// A first back press shows a toast and records the time. A second press within 2000 ms calls
	// ActivityManager.exit. Returning true for back stops the default back handling from finishing
	// only this activity.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=5000 after one at t=4000 gives a gap of 1000, which is not
			// above 2000, so the app exits. A press at t=7000 after t=4000 gives a gap of 3000,
			// which only shows the toast again.
			if (System.currentTimeMillis() - lastTime > 2000) {
				lastTime = System.currentTimeMillis();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.sjtc), Toast.LENGTH_SHORT)
						.show();
			} else {
				ActivityManager.getInstance().exit();
			}
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	// Renders the recommended goods from cache at once, then asks the server for up to 50 goods
	// and rebuilds the list from the reply. Cached items show only an image and a name. Items from
	// the server also show price and brand, and open the product detail page when tapped.
	private void initRecommend() {
		// An exception here leaves any array not yet read at its previous value, which is null on
		// first use, so the null checks below skip that cache.
		try {
			recommendImgUrls = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/recommendMale", myapp);
			recommendNames = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/recommendNamesMale", myapp);
			recommendImgUrlsFemale = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/recommendFemale", myapp);
			recommendNamesFemale = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/recommendNamesFemale", myapp);
		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Sex 1 shows the male cache and sex 2 the female cache. Any other value shows no cached
		// items.
		if (recommendImgUrls != null && recommendNames != null
				&& PreferenceUtils.getInt("sex", 2) == 1) {
			tuijianItems.removeAllViews();
			// The loop reads recommendNames[i] for every URL index, so the names array must be at
			// least as long as the URL array.
			for (int i = 0; i < recommendImgUrls.length; i++) {
				RelativeLayout tuijianItem = (RelativeLayout) inflater.inflate(
						R.layout.item_tuijian, null);
				ImageView img = (ImageView) tuijianItem
						.findViewById(R.id.imageView1);
				TextView proName = (TextView) tuijianItem
						.findViewById(R.id.textView1);
				proName.setText(recommendNames[i]);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(recommendImgUrls[i],
						img, options);
				tuijianItems.addView(tuijianItem);
			}
		} else if (recommendImgUrlsFemale != null
				&& recommendNamesFemale != null
				&& PreferenceUtils.getInt("sex", 2) == 2) {
			tuijianItems.removeAllViews();
			for (int i = 0; i < recommendImgUrlsFemale.length; i++) {
				RelativeLayout tuijianItem = (RelativeLayout) inflater.inflate(
						R.layout.item_tuijian, null);
				ImageView img = (ImageView) tuijianItem
						.findViewById(R.id.imageView1);
				TextView proName = (TextView) tuijianItem
						.findViewById(R.id.textView1);
				proName.setText(recommendNamesFemale[i]);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(
						recommendImgUrlsFemale[i], img, options);
				tuijianItems.addView(tuijianItem);
			}
		}
		// Every request on this screen is built the same way. A map of string parameters is turned
		// into a JSONObject, and getParams sends its text as the single form field "data".
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getGoodsList");
		map.put("limit", "50");
		map.put("type", "2");
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject resp = new JSONObject(response);
							// Only returnCode "2" counts as success. Any other code shows the
							// server's returnMsg and leaves the cached items on screen.
							if ("2".equals(resp.getString("returnCode"))) {
								final JSONArray array = resp
										.getJSONArray("data");
								recommendImgUrls = new String[array.length()];
								recommendNames = new String[array.length()];
								// Cleared before the loop so the cached items are replaced rather
								// than added to.
								tuijianItems.removeAllViews();
								for (int i = 0; i < array.length(); i++) {
									final JSONObject jso = (JSONObject) array
											.get(i);
									Uri uri = Uri.parse(myapp.httpurl);
									recommendImgUrls[i] = "http://"
											+ uri.getHost() + "/"
											+ jso.getString("picture");
									recommendNames[i] = jso.getString("title");

									RelativeLayout tuijianItem = (RelativeLayout) inflater
											.inflate(R.layout.item_tuijian,
													null);
									ImageView img = (ImageView) tuijianItem
											.findViewById(R.id.imageView1);
									TextView proName = (TextView) tuijianItem
											.findViewById(R.id.textView1);
									TextView price = (TextView) tuijianItem
											.findViewById(R.id.textView2);
									TextView brandName = (TextView) tuijianItem
											.findViewById(R.id.brand_name);
									proName.setText(recommendNames[i]);
									// A reply item without price or brand throws JSONException.
									// That stops the whole loop and leaves only the items built so
									// far.
									price.setText("¥"
											+ jso.getString("price"));
									brandName.setText(jso.getString("brand"));
									DisplayImageOptions options = new DisplayImageOptions.Builder()
											.showImageOnLoading(
													R.drawable.ic_launcher)
											.showImageOnFail(
													R.drawable.ic_launcher)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.bitmapConfig(
													Bitmap.Config.RGB_565)
											.build();
									ImageLoader.getInstance().displayImage(
											recommendImgUrls[i], img, options);
									// The listener captures this item's JSON. If "id" is missing,
									// the exception is only printed and the detail page opens
									// without a productId.
									tuijianItem
											.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															HomePageActivity.this,
															ProductDetailActivity.class);
													try {
														intent.putExtra(
																"productId",
																""
																		+ jso
																				.getInt("id"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
													startActivity(intent);
												}
											});
									tuijianItems.addView(tuijianItem);
								}
								// Writes the new arrays back to the cache read at the next launch.
								// Sex 2 writes the female files and any other value writes the
								// male files.
								try {
									if (PreferenceUtils.getInt("sex", 2) == 2) {
										XmlParserSaveArray
												.array2Xml(recommendImgUrls,
														"/mnt/sdcard/luxuryCache/recommendFemale");
										XmlParserSaveArray
												.array2Xml(recommendNames,
														"/mnt/sdcard/luxuryCache/recommendNamesFemale");
									} else {
										XmlParserSaveArray
												.array2Xml(recommendImgUrls,
														"/mnt/sdcard/luxuryCache/recommendMale");
										XmlParserSaveArray
												.array2Xml(recommendNames,
														"/mnt/sdcard/luxuryCache/recommendNamesMale");
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(HomePageActivity.this,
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
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}

					}
				}) {
			// The JSON text is sent as a form parameter named "data", not as a raw request body.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", jo.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);
	}

	// Reads URLs and names from sex-neutral cache files and renders them the same way as the
	// cached branch of initRecommend. It sends no request.
	@SuppressWarnings("unused")
	private void getRecommendCache() {
		try {
			recommendImgUrls = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/recommend", myapp);
			recommendNames = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/recommendNames", myapp);
		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (recommendImgUrls != null && recommendNames != null) {
			tuijianItems.removeAllViews();
			for (int i = 0; i < recommendImgUrls.length; i++) {
				RelativeLayout tuijianItem = (RelativeLayout) inflater.inflate(
						R.layout.item_tuijian, null);
				ImageView img = (ImageView) tuijianItem
						.findViewById(R.id.imageView1);
				TextView proName = (TextView) tuijianItem
						.findViewById(R.id.textView1);
				proName.setText(recommendNames[i]);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(recommendImgUrls[i],
						img, options);
				tuijianItems.addView(tuijianItem);
			}
		}
	}

	// Message 0 moves the banner one page forward with animation and schedules the next 0 after
	// sleepTime. Message 1 only schedules the next 0. Both reschedule only while myapp.isRun is
	// true and myapp.isDown is false.
	private void createViewPagerHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// With no banners or exactly one, nothing is advanced or rescheduled, so the loop
				// stops until a later message arrives.
				if (imageViews == null || imageViews.length == 1)
					return;
				switch (msg.what) {
				case 0:
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,
							true);
					if (myapp.isRun && !myapp.isDown)
						sendEmptyMessageDelayed(0, sleepTime);
					break;
				case 1:
					if (myapp.isRun && !myapp.isDown)
						sendEmptyMessageDelayed(0, sleepTime);
					break;
				}
			}
		};
	}

	// Shows cached category names and images in the grid, then loads the category list from the
	// server. Each category's sub-category names are joined into its details text.
	@SuppressWarnings("unused")
	private void initCategory() {
		items = new ArrayList<CategoryItem>();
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
			// Cached rows carry only a name and empty details; no id is stored for them.
			for (int i = 0; i < categoryNames.length; i++) {
				CategoryItem item = new CategoryItem();
				item.setCategoryName(categoryNames[i]);
				item.setDetails("");
				cacheitems.add(item);
			}
			quanbufenlei.setAdapter(new CategoryItemAdapter(cacheitems,
					categoryImgUrls, HomePageActivity.this));
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getCategoryList");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject resp = new JSONObject(response);
							// A reply without "2" shows returnMsg and leaves any cached grid in
							// place.
							if ("2".equals(resp.getString("returnCode"))) {
								final JSONArray array = resp
										.getJSONArray("data");
								Log.d("Response-->", response);
								categoryImgUrls = new String[array.length()];
								categoryNames = new String[array.length()];

								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									Uri uri = Uri.parse(myapp.httpurl);
									categoryImgUrls[i] = "http://"
											+ uri.getHost() + "/"
											+ jso.getString("pic");
									categoryNames[i] = jso
											.getString("sortName");
									CategoryItem item = new CategoryItem();
									item.setCategoryName(jso
											.getString("sortName"));
									item.setId(jso.getInt("id"));
									JSONArray secondarray;
									// "sortItem" is parsed from a string. A missing or unparsable
									// value gives the row empty details and moves on to the next
									// category.
									try {
										secondarray = new JSONArray(
												jso.getString("sortItem"));
									} catch (JSONException e) {
										item.setDetails("");
										items.add(item);
										continue;
									}
									// Sub-category names are joined with a trailing space each.
									// For example, sub-items "Bags" and "Shoes" give "Bags Shoes
									// ".
									String details = "";
									for (int j = 0; j < secondarray.length(); j++) {
										JSONObject jso2 = (JSONObject) secondarray
												.get(j);
										details += jso2
												.getString("sortName")
												+ " ";
									}
									item.setDetails(details);
									items.add(item);
								}
								// The grid adapter gets the rows and the image URLs as parallel
								// lists, so row i uses categoryImgUrls[i].
								quanbufenlei.setAdapter(new CategoryItemAdapter(
										items, categoryImgUrls,
										HomePageActivity.this));
								try {
									XmlParserSaveArray
											.array2Xml(
													categoryImgUrls,
													"/mnt/sdcard/luxuryCache/category");
									XmlParserSaveArray
											.array2Xml(
													categoryNames,
													"/mnt/sdcard/luxuryCache/categoryNames");
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(HomePageActivity.this,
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
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}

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

	// Shows cached subject images in the list, then loads up to 50 subjects ordered by id. It then
	// rebuilds the adapter with images and subject ids and caches the URLs.
	private void initSubject() {
		try {
			subjectImgUrls = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/subjectMale", myapp);
			subjectImgUrlsFemale = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/subjectFemale", myapp);
		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Cached subjects are shown with null ids, because the cache stores only image URLs.
		if (subjectImgUrls != null
				&& PreferenceUtils.getInt("sex", 2) == 1) {
			zhanting.setAdapter(new ImageAdapter(subjectImgUrls, null, this));
		} else if (subjectImgUrlsFemale != null
				&& PreferenceUtils.getInt("sex", 2) == 2) {
			zhanting.setAdapter(new ImageAdapter(subjectImgUrlsFemale, null,
					this));
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getShowList");
		map.put("limit", "50");
		map.put("order", "id");
		map.put("type", "1");
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println("subject" + jo.toString());

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					// Subject ids from the reply, index-aligned with subjectImgUrls and handed to
					// the adapter together with them.
					private String subjectids[];

					@Override
					public void onResponse(String response) {
						try {
							JSONObject resp = new JSONObject(response);
							if ("2".equals(resp.getString("returnCode"))) {
								final JSONArray array = resp
										.getJSONArray("data");
								Log.d("Response-->", response);
								subjectids = new String[array.length()];
								subjectImgUrls = new String[array.length()];
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									Uri uri = Uri.parse(myapp.httpurl);
									subjectImgUrls[i] = "http://"
											+ uri.getHost() + "/"
											+ jso.getString("imgurl");
									subjectids[i] = jso.getString("id");
								}
								zhanting.setAdapter(new ImageAdapter(
										subjectImgUrls, subjectids,
										HomePageActivity.this));
								try {
									// Only sex 1 or 2 writes a cache file; any other value skips
									// caching.
									if (PreferenceUtils.getInt("sex", 2) == 1) {
										XmlParserSaveArray
												.array2Xml(
														subjectImgUrls,
														"/mnt/sdcard/luxuryCache/subjectMale");
									} else if (PreferenceUtils.getInt("sex", 2) == 2) {
										XmlParserSaveArray
												.array2Xml(
														subjectImgUrls,
														"/mnt/sdcard/luxuryCache/subjectFemale");
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(HomePageActivity.this,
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
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}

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

	// Sets what happens when each header control is tapped: the menu button opens the sliding
	// menu, and the other controls open the category, brand list, bag and search screens.
	private void setListeners() {
		menuitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// slideMenu is null only if initSlidingMenu has not run, and showMenu is skipped
				// when the menu is already open.
				if (slideMenu != null && !slideMenu.isMenuShowing())
					slideMenu.showMenu();
			}
		});

		category.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						AllCategoryActivity.class);
				startActivity(intent);
			}
		});

		pinpailiebiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						PinnedSectionMainActivity.class);
				startActivity(intent);
			}
		});

		gouwudai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						ShoppingBagActivity.class);
				startActivity(intent);
			}
		});

		sousuokuang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,
						SearchResultActivity.class);
				startActivity(intent);
			}
		});
	}

	// Makes the menu button toggle a drop-down popup instead of the sliding menu. Calling it
	// replaces the listener set in setListeners.
	@SuppressWarnings("unused")
	private void setMenu() {
		final PullDownMenu menu = new PullDownMenu(this);
		menuitem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap dismisses the popup and clears the field, so the next tap builds a
				// new one.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				} else {
					popupwindow = menu.initmPopupWindowView();
					InitMenuListeners im = new InitMenuListeners(popupwindow
							.getContentView(), HomePageActivity.this);
					View custMenuView = im.setListeners();
					TextView tv = (TextView) custMenuView
							.findViewById(R.id.shouye);
					// Colours the home entry of the popup green to mark the current screen.
					tv.setTextColor(HomePageActivity.this.getBaseContext()
							.getResources().getColor(R.color.text_color_green));
					popupwindow
							.showAsDropDown(findViewById(R.id.title_shouye));
				}
			}
		});

	}

	// Must run after setContentView(R.layout.shouye), because every lookup below searches that
	// layout.
	private void setViews() {
		quanbufenlei = (GridView) findViewById(R.id.quanbufenlei);
		menuitem = (ImageView) findViewById(R.id.ic_title_menu);
		tuijianItems = (LinearLayout) findViewById(R.id.items_tuijian);
		viewPager = (InfiniteLoopViewPager) findViewById(R.id.viewpager);
		viewPager_hide = findViewById(R.id.guanggaolunbo_hide);
		viewPager_area = findViewById(R.id.guanggaolunbo);
		pinpailiebiao = (TextView) findViewById(R.id.az);
		gouwudai = (ImageView) findViewById(R.id.ic_title_gouwudai);
		sousuokuang = (EditText) findViewById(R.id.searchEditText);
		points = (LinearLayout) findViewById(R.id.points);
		bag_num = (TextView) findViewById(R.id.txt_gwc_num);
		category = (TextView) findViewById(R.id.category);
		zhanting = (NoScrollListView) findViewById(R.id.zhuanti);
	}

	// Dismisses a popup left open when the user came back to this screen, so it is not shown again
	// on return.
	@Override
	protected void onRestart() {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			popupwindow = null;
		}
		super.onRestart();
	}

	// Shows cached banners first, then loads the banner list from the server. Cached banners have
	// no link data, so tapping them does nothing until the reply fills bannarList.
	private void initBannerView() {
		try {
			imageViews = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/banner", myapp);
			imageViewsFemale = XmlParserSaveArray.xml2Array(
					"/mnt/sdcard/luxuryCache/bannerFemale", myapp);
		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Showing a banner swaps the placeholder view for the pager area and rebuilds the dots for
		// the banner count.
		if (imageViews != null
				&& PreferenceUtils.getInt("sex", 2) == 1) {
			pagerAdapter = new InfiniteLoopViewPagerAdapter(
					new MyLoopViewPagerAdatper());
			viewPager.setInfinateAdapter(mHandler, pagerAdapter);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			viewPager_area.setVisibility(View.VISIBLE);
			viewPager_hide.setVisibility(View.INVISIBLE);
			points.removeAllViews();
			createPoints(imageViews.length);
		} else if (imageViewsFemale != null
				&& PreferenceUtils.getInt("sex", 2) == 2) {
			// The adapter reads only imageViews, so the female URLs are copied into it before the
			// adapter is attached.
			imageViews = imageViewsFemale;
			pagerAdapter = new InfiniteLoopViewPagerAdapter(
					new MyLoopViewPagerAdatper());
			viewPager.setInfinateAdapter(mHandler, pagerAdapter);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			viewPager_area.setVisibility(View.VISIBLE);
			viewPager_hide.setVisibility(View.INVISIBLE);
			points.removeAllViews();
			createPoints(imageViewsFemale.length);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getBannarList");
		map.put("type", "1");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject resp = new JSONObject(response);
							if ("2".equals(resp.getString("returnCode"))) {
								final JSONArray array = resp
										.getJSONArray("data");
								// imageViews and bannarList are replaced with arrays sized to the
								// reply. The new adapter reads imageViews each time it builds a
								// page, and the loop below fills in the entries.
								imageViews = new String[array.length()];
								bannarList = new Bannar[array.length()];
								// Dots are removed before createPoints adds new ones; otherwise
								// the old and new dots would both show.
								points.removeAllViews();
								createPoints(array.length());
								pagerAdapter = new InfiniteLoopViewPagerAdapter(
										new MyLoopViewPagerAdatper());
								viewPager.setInfinateAdapter(mHandler,
										pagerAdapter);
								viewPager
										.setOnPageChangeListener(new MyOnPageChangeListener());
								viewPager_area.setVisibility(View.VISIBLE);
								viewPager_hide.setVisibility(View.INVISIBLE);
								// Entry i of bannarList gives the link type and link id for banner
								// page i.
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									Uri uri = Uri.parse(myapp.httpurl);
									String imageUrl = "http://" + uri.getHost()
											+ "/" + jso.getString("imgurl");
									imageViews[i] = imageUrl;
									Bannar bannar = new Bannar();
									bannar.setBannarType(jso
											.getString("linktype"));
									bannar.setLinkId(jso.getString("linkid"));
									bannarList[i] = bannar;
								}
								// Sex 1 writes the male banner file. Any other value writes the
								// female file, which initBannerView reads only when sex is 2.
								try {
									if (PreferenceUtils.getInt("sex", 2) == 1) {
										XmlParserSaveArray
												.array2Xml(imageViews,
														"/mnt/sdcard/luxuryCache/banner");
									} else {
										XmlParserSaveArray
												.array2Xml(imageViews,
														"/mnt/sdcard/luxuryCache/bannerFemale");
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(HomePageActivity.this,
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
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						// Only the banner request shows the user a toast on network failure; the
						// other requests just log it.
						Toast.makeText(HomePageActivity.this,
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

	// Rebuilds the dot row with the dot of the page the pager stays on selected. A size of 0
	// leaves imgs empty. A single banner hides the row; more show it again.
	private void createPoints(int size) {
		imgs = new ImageView[size];
		// The selected dot follows how far the pager has moved from its start page. For example,
		// cur_position = START_POSITION + 7 with 3 banners gives 7 % 3 = 1. START_POSITION - 1
		// gives (-1 % 3 + 3) % 3 = 2.
		cur_point = size == 0 ? 0
				: ((cur_position - InfiniteLoopViewPagerAdapter.START_POSITION) % size + size) % size;
		for (int i = 0; i < imgs.length; i++) {
			imgs[i] = (ImageView) inflater.inflate(
					R.layout.item_shangpinxiangqing_point, null);
			if (i == cur_point) {
				imgs[i].setImageResource(R.drawable.point_green);
			} else
				imgs[i].setImageResource(R.drawable.point_gray);
			points.addView(imgs[i]);
		}
		points.setVisibility(size == 1 ? View.GONE : View.VISIBLE);
	}

	// Stops auto-advance while the screen is hidden. isRun turns false, and every pending handler
	// message is dropped so no delayed advance fires later.
	@Override
	protected void onPause() {
		super.onPause();
		myapp.isRun = false;
		mHandler.removeCallbacksAndMessages(null);
		MobclickAgent.onPause(this);
	}

	// Restarts the banner loop with its first advance one full sleepTime after the screen returns.
	@Override
	protected void onResume() {
		super.onResume();
		myapp.isRun = true;
		mHandler.sendEmptyMessageDelayed(0, sleepTime);
		MobclickAgent.onResume(this);
	}

	// Link data for each banner page, index-aligned with imageViews. It stays null until a
	// successful banner reply.
	private Bannar bannarList[];

	private class MyOnPageChangeListener implements
			MyViewPager.OnPageChangeListener {
		/**
		 * These constants only label the cases below. No case does any work, so scroll state
		 * changes have no effect.
		 */
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_DRAGGING = 1;
		public static final int SCROLL_STATE_SETTLING = 2;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case SCROLL_STATE_IDLE:
				break;
			case SCROLL_STATE_DRAGGING:
				break;
			case SCROLL_STATE_SETTLING:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Moves the green dot one step in the direction of the page change, wrapping at either
		 * end. For example, with 3 dots and cur_point 2, a forward change gives 0. A jump of
		 * several pages still moves the dot only one step.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position > cur_position) {
				if (cur_point == imgs.length - 1)
					cur_point = 0;
				else
					cur_point++;
			} else if (position < cur_position) {
				if (cur_point == 0)
					cur_point = (imgs.length - 1);
				else
					cur_point--;
			}
			// Saved so the next selection can be compared with this position, and so createPoints
			// can work out the dot from it.
			cur_position = position;
			for (int i = 0; i < imgs.length; i++) {
				if (i == cur_point)
					imgs[i].setImageResource(R.drawable.point_green);
				else
					imgs[i].setImageResource(R.drawable.point_gray);
			}
		}
	}

	// The banner pager is ignored by the menu's touch handling, so swiping it pages the banner.
	// TOUCHMODE_NONE stops swipes from opening the menu, which then opens only from the menu
	// button.
	private void initSlidingMenu() {
		GetSlideMenu gsm = new GetSlideMenu(this);
		slideMenu = gsm.getSlideMenu();
		slideMenu.addIgnoredView(viewPager);
		slideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	// Supplies the real banner pages that InfiniteLoopViewPagerAdapter wraps. Its positions index
	// imageViews and bannarList directly.
	private class MyLoopViewPagerAdatper extends MyPagerAdapter {
		@Override
		public int getCount() {
			// Reads the current imageViews array each time, so replacing the field changes the
			// page count the next time the adapter is asked.
			return imageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Builds an image page for the banner URL at this position and adds it to the container. A
		 * null URL adds nothing and returns null.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView view = null;
			if (imageViews[position] != null) {
				view = new ImageView(HomePageActivity.this);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ic_launcher)
						.showImageOnFail(R.drawable.ic_launcher)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(imageViews[position],
						view, options);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type "1" opens a product detail page and type "2" opens a subject detail
						// page, passing the link id and this banner's URL. Any other type does
						// nothing.
						if (bannarList != null) {
							if ("1".equals(bannarList[position].getBannarType())) {
								Intent intent = new Intent(
										HomePageActivity.this,
										ProductDetailActivity.class);
								intent.putExtra("productId",
										bannarList[position].getLinkId());
								startActivity(intent);
							} else if ("2".equals(bannarList[position]
									.getBannarType())) {
								Intent intent = new Intent(
										HomePageActivity.this,
										SubjectDetailActivity.class);
								intent.putExtra("subjectid",
										bannarList[position].getLinkId());
								intent.putExtra("imgurl", imageViews[position]);
								startActivity(intent);
							}
						}
					}
				});
				container.addView(view);
			}
			return view;
		}
	}

	// Stops the shared request queue so Volley processes no more queued requests once the activity
	// is gone.
	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}
}
