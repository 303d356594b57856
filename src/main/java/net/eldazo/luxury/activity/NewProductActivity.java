/*
 * Shows a paged grid of new products fetched from the server with Volley POST requests, sortable
 * by three tabs, plus a banner image and two title popup menus. onCreate finds the views, wires
 * listeners, then requests product page 1 and the banner list. Product answers rebuild or extend
 * three parallel lists (products, image URLs, ids) that feed NewProductItemAdapter. Reaching the
 * bottom of the scroll view asks for the next page, gated by refreshable, while cur_page and
 * orderid together decide which answer is still accepted. Opening either popup dismisses the
 * other, and lifecycle methods refresh the bag count, close menus and set the application's isRun
 * flag.
 */
package net.eldazo.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.banner.InfiniteLoopViewPagerAdapter;
import net.eldazo.luxury.banner.MyPagerAdapter;
import net.eldazo.luxury.banner.MyViewPager;
import net.eldazo.luxury.entity.Bannar;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.gv.adapter.NewProductItemAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.menu.InitAllCategoryMenu;
import net.eldazo.luxury.menu.InitMenuListeners;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.view.AllCategoryMenu;
import net.eldazo.luxury.view.NoScrollGridView;
import net.eldazo.luxury.view.PullDownMenu;
import net.eldazo.luxury.view.ScrollBottomScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新品界面类
 * 
 */
@SuppressLint("HandlerLeak")
public class NewProductActivity extends Activity {

	private int sleepTime = 15000;
	private TextView mShopCarNum, jiage, renqi, leibie, mMostNew;
	private ImageView mShopCar, menuitem, backitem, ic_jiage;
	private NoScrollGridView xinpin;
	// 判断能否刷新数据
	protected boolean refreshable;
	/**
	 * Created anew on every page-1 answer; later pages append to its lists through updateData and
	 * then notify it.
	 */
	protected NewProductItemAdapter adapter;
	private RequestQueue requestQueue;
	private MyApplication myapp;
	// 判断排序类型
	private String orderid;
	// 存放商品的链表
	private ArrayList<Product> products;
	// 滑动多出的view的引用
	private View loading;
	/******************************** loop viewpager ********************************************/
	private ImageView viewPager;
	private InfiniteLoopViewPagerAdapter pagerAdapter;
	private String[] imageViews;
	private Bannar[] bannarList;
	/**
	 * Last page index the banner pager reported; onPageSelected compares each new index against it
	 * only to learn the swipe direction.
	 */
	public int cur_position = 200000;
	/**
	 * Index of the green dot in imgs; starts at 0 to match createPoints, which colours dot 0
	 * green.
	 */
	public int cur_point = 0;
	private ImageView[] imgs;
	private LinearLayout points;
	private View viewpager_area, viewpager_hide;
	/************************************* popup window **************************************/
	private PopupWindow popupwindow, rightwindow;
	private ScrollBottomScrollView scrollView;

	private Handler mHandler;
	// 记录下当前页
	private int cur_page = 1;
	// 记录商品的图片地址
	private ArrayList<String> proImgUrls;
	// 记录商品的id
	protected ArrayList<String> ids;

	/**
	 * setViews must run before setListeners and initScroll, because both dereference the views it
	 * looks up. The first product request uses order "5", the same value just stored in orderid,
	 * so its answer passes the staleness check in initProducts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.xinpin);
		// 取得全局应用实例
		myapp = (MyApplication) getApplicationContext();
		// 获取Volley请求队列
		requestQueue = Volley.newRequestQueue(myapp);
		// 排序类型
		orderid = "5";
		// Paging waits for the first page to build the list.
		refreshable = false;
		mShopCar = (ImageView) findViewById(R.id.ic_title_gouwudai);
		mShopCarNum = (TextView) findViewById(R.id.txt_gwc_num);
		mMostNew = (TextView) findViewById(R.id.most_new);
		// 初始化控构建
		setViews();
		setListeners();
		// 初始化新品
		initProducts("5", 1);
		// 初始化广告Banner
		initBannerView();
		// 设置菜单
		setMenu();
		initScroll();
	}

	/**
	 * Runs on every return to the screen, so a bag count changed on another page shows up here; an
	 * unset "bag_num" shows as 0.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		mShopCarNum.setText(PreferenceUtils.getInt("bag_num", 0) + "");
	}

	// 向服务端取得的新品列表
	private void initProducts(final String orderid, final int page) {
		// 创建一个post 请求
		Map<String, String> map = new HashMap<String, String>();
		// The request body is one form field, "data", holding this map as a JSON string; spage is
		// the 1-based page, order is the sort code, and sitetype falls back to 2 when the "sex"
		// preference is unset.
		map.put("action", "getGoodsList");
		map.put("type", "3");
		map.put("spage", page + "");
		map.put("order", orderid);
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		// Volley delivers both listeners on the main thread after the caller returns, so the
		// orderid and cur_page checks below see values that click handlers set after calling this
		// method.
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An answer for a page or order no longer shown is dropped.
						if (page != cur_page || !orderid.equals(NewProductActivity.this.orderid)) {
							return;
						}
						// 是否还有更多数据可加载
						boolean hasMore = true;
						// hasMore stays true unless a later page comes back empty; the finally
						// block copies it into refreshable, so an empty page stops further paging
						// until a sort tab resets it.
						try {
							JSONObject resp = new JSONObject(response);
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								Log.d("newProduct", response);
								// Page 1 replaces all three lists and the adapter, which is how a
								// sort change discards the old order's items; index i of products,
								// proImgUrls and ids always describes the same item.
								if (page == 1) {
									products = new ArrayList<Product>();
									proImgUrls = new ArrayList<String>();
									ids = new ArrayList<String>();
									for (int i = 0; i < array.length(); i++) {
										JSONObject jso = (JSONObject) array.get(i);
										Uri uri = Uri.parse(myapp.httpurl);
										String imageUrl = "http://" + uri.getHost() + "/" + jso.getString("picture");
										// 将商品的图片地址加入链表
										proImgUrls.add(imageUrl);
										// 将商品的id加入链表
										ids.add(jso.getString("id"));
										Product pro = new Product();
										pro.setCurrentPrice(Float.parseFloat(jso.getString("price")));
										// An inventory of exactly 0 marks the item out of stock;
										// any other value, negative included, counts as in stock.
										if (jso.getInt("inventory") == 0) {
											pro.setOutOfStock(true);
										} else {
											pro.setOutOfStock(false);
										}
										pro.setInitialPrice(Float.parseFloat(jso.getString("price1")));
										pro.setProductName(jso.getString("title"));
										pro.setBrand(jso.getString("brand"));
										products.add(pro);
									}
									adapter = new NewProductItemAdapter(products, proImgUrls, ids,
											NewProductActivity.this);
									xinpin.setAdapter(adapter);
								} else {
									// A non-empty later page is appended in place; an empty one
									// hides the spinner and tells the user there is no more data.
									if (array.length() != 0) {
										updateData(array);
									} else {
										// 隐藏loading
										loading.setVisibility(View.GONE);
										refreshable = false;
										hasMore = false;
										MyApplication.showToast(NewProductActivity.this, "没有更多数据了",
												Toast.LENGTH_SHORT);
									}
								}
							} else {
								// A returnCode other than "2" shows the server's returnMsg. On
								// page 1 cur_page drops to 0, so the next bottom scroll asks for
								// page 1 again and rebuilds the list.
								Toast.makeText(NewProductActivity.this, resp.getString("returnMsg"), Toast.LENGTH_LONG)
										.show();
								// 隐藏loading
								loading.setVisibility(View.GONE);
								refreshable = true;
								// The next scroll to the bottom asks for the failed page again.
								cur_page = page - 1;
							}
						} catch (JSONException e) {
							// On a parse error the finally block still hides the spinner and
							// re-enables paging, but cur_page keeps the number of the page that
							// failed.
							e.printStackTrace();
						} finally {
							// 隐藏loading
							loading.setVisibility(View.GONE);
							// Runs on every outcome that gets past the staleness check, including
							// the early returnCode branch, whose refreshable = true is then
							// rewritten with hasMore (still true there).
							refreshable = hasMore;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors for a superseded page or order are ignored, for the same reason
						// as in onResponse, so they cannot undo the newer request's state.
						if (page != cur_page || !orderid.equals(NewProductActivity.this.orderid)) {
							return;
						}
						if (null != error && null != error.getMessage()) {
							Log.d("Error.Response", error.getMessage());
						}
						Toast.makeText(NewProductActivity.this, getResources().getString(R.string.onreserror),
								Toast.LENGTH_LONG).show();
						loading.setVisibility(View.GONE);
						// Re-enables paging and steps cur_page back, so that a network failure on
						// page 3 makes the next bottom scroll request page 3 again.
						refreshable = true;
						cur_page = page - 1;
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// Sends the JSON built above as the "data" form parameter; jo is fixed when the
				// request is created, so later field changes do not alter it.
				params.put("data", jo.toString());
				return params;
			}
		};
		// 将请求加入全局队列中
		requestQueue.add(postRequest);
	}

	/**
	 * Needs the lists and adapter made by a page-1 answer; items parse exactly as on page 1 and go
	 * to the end of all three lists in the same order.
	 */
	protected void updateData(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject jso = (JSONObject) array.get(i);
			Uri uri = Uri.parse(myapp.httpurl);
			String imageUrl = "http://" + uri.getHost() + "/" + jso.getString("picture");
			// 将商品的图片地址加入链表
			proImgUrls.add(imageUrl);
			// 将商品的id加入链表
			ids.add(jso.getString("id"));
			Product pro = new Product();
			pro.setCurrentPrice(Float.parseFloat(jso.getString("price")));
			if (jso.getInt("inventory") == 0) {
				pro.setOutOfStock(true);
			} else {
				pro.setOutOfStock(false);
			}
			pro.setInitialPrice(Float.parseFloat(jso.getString("price1")));
			pro.setProductName(jso.getString("title"));
			pro.setBrand(jso.getString("brand"));
			products.add(pro);
		}
		// 更新GridView
		adapter.notifyDataSetChanged();
	}

	/**
	 * Every sort tab follows one sequence: hide the spinner, block paging, scroll to the top,
	 * reset cur_page to 1, recolour the tabs, and request page 1 with the new order.
	 */
	private void setListeners() {
		mShopCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动购物车页面
				Intent intent = new Intent(NewProductActivity.this, ShoppingBagActivity.class);
				startActivity(intent);
			}
		});
		backitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动主页
				Intent intent = new Intent(NewProductActivity.this, HomePageActivity.class);
				startActivity(intent);
			}
		});
		// The popularity tab always sends order "4"; paging stays off until its page-1 answer runs
		// the finally block.
		renqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderid = "4";
				// 隐藏loading
				loading.setVisibility(View.GONE);
				refreshable = false;
				initScroll();
				// 重置当前页数
				cur_page = 1;
				// 取得排序列表
				renqi.setTextColor(getResources().getColor(R.color.text_color_green));
				jiage.setTextColor(getResources().getColor(R.color.text_color_gray));
				mMostNew.setTextColor(getResources().getColor(R.color.text_color_gray));
				initProducts(orderid, 1);
				if ("2".equals(orderid)) {
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else {
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				}
			}
		});
		// The price tab toggles between two orders. From "1" it sends "2" with the down icon; from
		// any other order ("2", "4" or "5") it sends "1" with the up icon.
		jiage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏loading
				loading.setVisibility(View.GONE);
				refreshable = false;
				initScroll();
				// 重置当前页数
				cur_page = 1;
				// 取得排序列表
				renqi.setTextColor(getResources().getColor(R.color.text_color_gray));
				jiage.setTextColor(getResources().getColor(R.color.text_color_green));
				mMostNew.setTextColor(getResources().getColor(R.color.text_color_gray));
				if (orderid.equals("1")) {
					initProducts("2", 1);
					// orderid is stored after the request is queued, which still works because the
					// answer is delivered later on the main thread, by which time this assignment
					// has run.
					orderid = "2";
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else {
					initProducts("1", 1);
					orderid = "1";
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				}
			}
		});
		// The newest tab restores order "5", the same order the screen starts with in onCreate.
		mMostNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				orderid = "5";
				// 隐藏loading
				loading.setVisibility(View.GONE);
				refreshable = false;
				initScroll();
				// 重置当前页数
				cur_page = 1;
				// 取得排序列表
				renqi.setTextColor(getResources().getColor(R.color.text_color_gray));
				jiage.setTextColor(getResources().getColor(R.color.text_color_gray));
				mMostNew.setTextColor(getResources().getColor(R.color.text_color_green));
				initProducts(orderid, 1);
				if ("2".equals(orderid)) {
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
				} else {
					ic_jiage.setImageResource(R.drawable.ic_paixu_down);
					ic_jiage.setImageResource(R.drawable.ic_paixu_up);
				}
			}
		});
		scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
			public void scrollBottom() {
				// refreshable is cleared before the request goes out, so repeated bottom events
				// cannot fetch the same page twice. It is set again when the answer or a network
				// error comes back.
				if (refreshable) {
					refreshable = false;
					// 显示提示loading
					loading.setVisibility(View.VISIBLE);
					// 转到下一页
					cur_page++;
					// The page sent is the incremented cur_page, the exact value the response
					// check compares with, so only this newest page's answer is applied.
					initProducts(orderid, cur_page);
				}
			}
		});
	}

	/**
	 * Looks up every view that setListeners, setMenu, initScroll and the response handlers use, so
	 * it has to run before any of them.
	 */
	private void setViews() {
		xinpin = (NoScrollGridView) findViewById(R.id.xinpin);
		scrollView = (ScrollBottomScrollView) findViewById(R.id.xinpin_scrollView);
		menuitem = (ImageView) findViewById(R.id.ic_title_menu);
		backitem = (ImageView) findViewById(R.id.ic_title_back);
		leibie = (TextView) findViewById(R.id.ic_title_leibie);
		viewPager = (ImageView) findViewById(R.id.viewpager);
		jiage = (TextView) findViewById(R.id.jiage);
		renqi = (TextView) findViewById(R.id.renqi);
		ic_jiage = (ImageView) findViewById(R.id.ic_jiage);
		viewpager_area = findViewById(R.id.guanggaolunbo);
		viewpager_hide = findViewById(R.id.guanggaolunbo_hide);
		points = (LinearLayout) findViewById(R.id.points);
		loading = findViewById(R.id.loading);
	}

	/**
	 * Posting the scroll defers it until after the current UI message, so it still takes effect
	 * when the grid is about to be replaced by a new sort.
	 */
	private void initScroll() {
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	// 设置菜单
	private void setMenu() {
		// 下拉菜单
		final PullDownMenu menu = new PullDownMenu(this);
		// Tapping the menu icon toggles the pull-down menu and first closes the category popup, so
		// at most one of the two popups is open.
		menuitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightwindow != null && rightwindow.isShowing()) {
					rightwindow.dismiss();// 关闭
					rightwindow = null;
				}
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// 关闭
					popupwindow = null;
				} else {
					// A fresh popup and fresh listeners are built on every open; the reference is
					// cleared on close so the next tap builds it again.
					popupwindow = menu.initmPopupWindowView();
					// 初始化相应事件
					InitMenuListeners im = new InitMenuListeners(popupwindow.getContentView(), NewProductActivity.this);
					View ll_popup = im.setListeners();
					// 需要将指定的TextView字体改为绿色
					TextView tv = (TextView) ll_popup.findViewById(R.id.xinpin);
					tv.setTextColor(getBaseContext().getResources().getColor(R.color.text_color_green));
					// 下拉显示
					popupwindow.showAsDropDown(findViewById(R.id.title_xinpin));
				}
			}
		});
		// 全部分类菜单
		final AllCategoryMenu menuleibie = new AllCategoryMenu(this);
		// Mirrors the menu-icon handler: closes the pull-down menu, then toggles the category
		// popup.
		leibie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// 关闭
					popupwindow = null;
				}
				if (rightwindow != null && rightwindow.isShowing()) {
					rightwindow.dismiss();
					rightwindow = null;
				} else {
					rightwindow = menuleibie.initmPopupWindowView();
					InitAllCategoryMenu im = new InitAllCategoryMenu(rightwindow.getContentView(), NewProductActivity.this);
					im.setListeners();
					View titleView = findViewById(R.id.title_xinpin);
					int[] location = new int[2];
					titleView.getLocationOnScreen(location);
					// The popup goes to the title's x position, with y set to the title's top
					// minus the height getHeight reports, so its bottom edge meets the title's top
					// edge.
					rightwindow.showAtLocation(titleView, 0, location[0], location[1] - rightwindow.getHeight());
				}
			}
		});
	}

	/**
	 * 窗口回到此activity是关闭一些菜单
	 */
	@Override
	protected void onRestart() {
		// Closes both popups when the user comes back to this screen, so a menu opened before
		// leaving is not left on screen.
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();// 关闭
			popupwindow = null;
		}
		closeCategoryMenu();
		super.onRestart();
	}

	/**
	 * Requests the banner list with type "2"; the body is built the same way as in initProducts,
	 * as a "data" form field.
	 */
	private void initBannerView() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getBannarList");
		map.put("type", "2");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject resp = new JSONObject(response);
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								// Both arrays are sized to the answer, and their slot i holds the
								// image URL and link target of banner i.
								imageViews = new String[array.length()];
								bannarList = new Bannar[array.length()];
								// 创建圆点
								NewProductActivity.this.createPoints(array.length());
								pagerAdapter = new InfiniteLoopViewPagerAdapter(new MyLoopViewPagerAdatper());
								// Universal-Image-Loader的配置
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
										.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
								// Reveals the banner area only once a successful answer arrives;
								// until then the placeholder view stays visible.
								viewpager_area.setVisibility(View.VISIBLE);
								viewpager_hide.setVisibility(View.INVISIBLE);
								// 创建第一屏显示
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									Uri uri = Uri.parse(myapp.httpurl);
									// Built the same way as product image URLs, from httpurl's
									// host and the item's "imgurl" path.
									String imageUrl = "http://" + uri.getHost() + "/" + jso.getString("imgurl");
									imageViews[i] = imageUrl;
									Bannar bannar = new Bannar();
									bannar.setBannarType(jso.getString("linktype"));
									bannar.setLinkId(jso.getString("linkid"));
									bannarList[i] = bannar;
									// The banner view here is a single ImageView, so it shows only
									// the first image; the loop adapter reads the remaining URLs
									// from imageViews.
									if (i == 0) {
										ImageLoader.getInstance().displayImage(imageUrl, viewPager, options);
									}
								}
							} else {
								// A non-"2" returnCode leaves the banner area hidden and shows the
								// server message.
								Toast.makeText(NewProductActivity.this, resp.getString("returnMsg"), Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != error && null != error.getMessage()) {
							Log.d("Error.Response", error.getMessage());
						}
						// Unlike a product request, a failed banner request changes no state, so
						// it is not retried.
						Toast.makeText(NewProductActivity.this, getResources().getString(R.string.onreserror),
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

	/**
	 * Clears the flag on the shared application object whenever this screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// 页面不在运行状态，故关闭此标识
		myapp.isRun = false;
	}

	/**
	 * Sets the flag again each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 页面在运行状态，故开始此标识
		myapp.isRun = true;
	}

	/**
	 * 关闭分类目录
	 */
	public void closeCategoryMenu() {
		// Public, so code holding this activity can close the category popup; onRestart uses it as
		// well.
		if (rightwindow != null && rightwindow.isShowing()) {
			rightwindow.dismiss();// 关闭
			rightwindow = null;
		}
	}

	/**
	 * 根据给定的数量动态创建显示在底部的圆点
	 * 
	 * @param size
	 */
	private void createPoints(int size) {
		// Called once per banner answer, and each call appends its dots to the points layout.
		imgs = new ImageView[size];
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < imgs.length; i++) {
			imgs[i] = (ImageView) inflater.inflate(R.layout.item_shangpinxiangqing_point, null);
			if (i == 0) {
				imgs[i].setImageResource(R.drawable.point_green);
			} else {
				imgs[i].setImageResource(R.drawable.point_gray);
			}
			points.addView(imgs[i]);
		}

	}

	/******************************** loop viewpager 相关类 ********************************************/

	// 循环适配器
	private class MyLoopViewPagerAdatper extends MyPagerAdapter {

		/**
		 * Pages are built from imageViews and bannarList, so those arrays must be filled before
		 * any page is instantiated.
		 */
		@Override
		public int getCount() {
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

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView view = null;
			// A slot left null, for example after a parse error partway through the banner list,
			// gets no view, and null is returned.
			if (imageViews[position] != null) {
				view = new ImageView(NewProductActivity.this);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				// 启动ImageLoader取得网络图片显示在View
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
						.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(imageViews[position], view, options);
				// 为图片加上监听,根据banner的类型启动相应的页面
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Banner type "1" opens product details with linkid as productId; type "2"
						// opens a subject page with linkid and its image URL; any other type does
						// nothing.
						if (bannarList != null) {
							if ("1".equals(bannarList[position].getBannarType())) {
								// 启动商品详情页面
								Intent intent = new Intent(NewProductActivity.this, ProductDetailActivity.class);
								intent.putExtra("productId", bannarList[position].getLinkId());
								startActivity(intent);
							} else if ("2".equals(bannarList[position].getBannarType())) {
								// 启动专题页面
								Intent intent = new Intent(NewProductActivity.this, SubjectDetailActivity.class);
								intent.putExtra("subjectid", bannarList[position].getLinkId());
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

	/*
	 * ViewPage滑动监听器
	 */
	private class MyOnPageChangeListener implements MyViewPager.OnPageChangeListener {
		/**
		 * Scroll-state codes that onPageScrollStateChanged switches on; every branch currently
		 * does nothing.
		 */
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_DRAGGING = 1;
		public static final int SCROLL_STATE_SETTLING = 2;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Moves the green dot by one step in the swipe direction and wraps at both ends. With 3
		 * dots, cur_point 2 and a move from 200000 to 200001, the dot wraps to 0; with cur_point 0
		 * and a move to 199999, it wraps to 2.
		 */
		@Override
		public void onPageSelected(int position) {
			// 更新当前点
			if (position > cur_position) {
				if (cur_point == imgs.length - 1) {
					cur_point = 0;
				} else {
					cur_point++;
				}
			} else if (position < cur_position) {
				if (cur_point == 0) {
					cur_point = imgs.length - 1;
				} else {
					cur_point--;
				}
			}
			// Records the new index so the next call can tell a forward swipe from a backward one;
			// an equal index leaves the dot unchanged.
			cur_position = position;
			for (int i = 0; i < imgs.length; i++) {
				// 当前点为绿色，其余为灰色
				if (i == cur_point) {
					imgs[i].setImageResource(R.drawable.point_green);
				} else {
					imgs[i].setImageResource(R.drawable.point_gray);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case SCROLL_STATE_DRAGGING:
				break;
			case SCROLL_STATE_SETTLING:
				break;
			case SCROLL_STATE_IDLE:
				break;
			}
		}

	}

	/**
	 * Stops the queue created for this activity in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}
}
