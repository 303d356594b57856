/*
 * Shows the shopping bag list and lets the user delete items, change quantities and check out. The
 * list comes from a server cart when the "islogin" preference is true, and from a local ProductDao
 * store otherwise. onCreate binds the views, loads the list, wires the listeners and calls
 * change() to show or hide the footer. Every server call turns a map into a JSONObject and posts
 * it as the single form field "data" to myapp.httpurl through one Volley queue, so the callbacks
 * run on the main thread. When logged in, shoppingbagIds holds the server cart id of each products
 * entry at the same index, and every delete keeps both lists in step.
 */
package net.eldazo.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.dal.ProductDao;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.gv.adapter.ShoppingBagAdapter;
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

public class ShoppingBagActivity extends Activity {
	private SwipeMenuItem deleteItem;

	private TextView bianji;
	private TextView jiezhang;
	private TextView zongjia;
	public TextView qutiaoxuan;
	private ImageView backitem;
	private ImageView menuitem;
	private RelativeLayout mShopRecord;
	private ImageView mLine;
	private ImageView mLine2;
	private PopupWindow popupwindow;
	/**
	 * Starts true, while the adapter is not in edit mode; the bianji click flips it to false while
	 * the adapter is in edit mode, and jiezhang's click reads it to choose between deleting and
	 * checking out.
	 */
	private boolean isEdit;
	public TextView kongkongde;
	private SwipeMenuListView mListView;
	private ShoppingBagAdapter mAdapter;
	/**
	 * Stays null while the first server load is pending, which is why change() and the click
	 * handlers test for null or empty.
	 */
	private ArrayList<Product> products;
	private ProductDao dao;
	public ProgressBar progress;

	public SwipeMenuListView getmListView() {
		return mListView;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.gouwudai);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setViews();
		// Must be set before setListeners, because the first bianji click reads it to enter edit
		// mode.
		isEdit = true;
		dao = new ProductDao(myapp);
		// Logged in, the list arrives asynchronously and the adapter is set in the response;
		// otherwise the DAO list is shown at once.
		if (PreferenceUtils.getBoolean("islogin", false)) {
			getShoppingList();
		} else {
			products = dao.getProducts();
			mAdapter = new ShoppingBagAdapter(this, products);
			mAdapter.setEdit(false);
			mListView.setAdapter(mAdapter);
		}

		setListeners();
		setMenu();
		// On the logged-in path products is still null here, so the footer stays hidden until the
		// response calls change() again.
		change();
	}

	@Override
	protected void onStart() {
		super.onStart();
		bianji.setText(getResources().getText(R.string.bianji));
		// Returning while still in edit mode replays the bianji click, which saves the edited
		// counts and leaves edit mode.
		if (!isEdit) {
			bianji.performClick();
		}
	}

	/**
	 * Created in onCreate on the application context and stopped in onDestroy; every request in
	 * this activity goes through it.
	 */
	public RequestQueue requestQueue;
	private MyApplication myapp;
	/**
	 * Filled only by a successful getShoppingList, so it is null on the local path; index i is the
	 * cart id of products.get(i).
	 */
	protected ArrayList<String> shoppingbagIds;

	/**
	 * Shows the progress bar, posts a getCartList request, and on success rebuilds products,
	 * shoppingbagIds and the adapter.
	 */
	private void getShoppingList() {
		progress.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getCartList");
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		// The int preference "sex", default 2, is sent as the string "sitetype", for example 2
		// becomes "2".
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		// Captured by getParams below, which Volley calls when it builds the POST body.
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST, myapp.httpurl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					progress.setVisibility(View.INVISIBLE);
					JSONObject jo = new JSONObject(response);
					if ("2".equals(jo.getString("returnCode"))) { // success
						JSONArray array = jo.getJSONArray("data");
						Log.d("newProduct", response);
						// Both lists are rebuilt fresh and filled in the same loop, so each
						// product and its cart id share one index.
						products = new ArrayList<Product>();
						shoppingbagIds = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jso = (JSONObject) array.get(i);
							Product pro = new Product();
							shoppingbagIds.add(jso.getString("id"));
							pro.setColor(jso.getString("color"));
							pro.setSize(jso.getString("size"));
							pro.setNum(jso.getInt("amount"));
							JSONObject goodsinfo = jso.getJSONObject("goodsinfo");
							pro.setId(goodsinfo.getInt("id"));
							pro.setProductName(goodsinfo.getString("title"));
							pro.setInitialPrice((float) goodsinfo.getDouble("price1"));
							pro.setCurrentPrice((float) goodsinfo.getDouble("price"));
							pro.setImgurl(goodsinfo.getString("picture"));
							pro.setInventory(goodsinfo.getInt("inventory"));
							products.add(pro);
						}
						mAdapter = new ShoppingBagAdapter(ShoppingBagActivity.this, products);
						mAdapter.setEdit(false);
						mListView.setAdapter(mAdapter);

					} else {
						// Code 20 clears the login keys, so the next load takes the DAO path, and
						// asks ActivityManager to update the bag.
						if ("20".equals(jo.get("returnCode").toString())) {
							PreferenceUtils.removeKey("username");
							PreferenceUtils.removeKey("islogin");
							PreferenceUtils.removeKey("sessionId");
							PreferenceUtils.removeKey("needSetPwd");
							PreferenceUtils.removeKey("bag_num");
							ActivityManager.getInstance().updateBag();
						} else {
							Toast.makeText(ShoppingBagActivity.this, jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
						}
						// Both failure branches return here, so change() below is skipped and the
						// footer keeps its last state.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a JSONException, with whatever products held at that point.
				change();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.getMessage() != null) {
					Log.d("Error.Response", error.getMessage());
				}
				progress.setVisibility(View.INVISIBLE);
				Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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
	 * Each swiped row gets one item, so the click listener sees index 0 for it.
	 */
	private SwipeMenuCreator createMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// 50 dip turned into pixels by dip2px, e.g. 100 px at density 2.0.
				deleteItem.setWidth(dip2px(getApplicationContext(), 50));
				deleteItem.setIcon(R.drawable.lajixiang);
				menu.addMenuItem(deleteItem);
			}
		};
		return creator;
	}

	/**
	 * Rounds to the nearest pixel for positive values: 50 dip at density 1.5 gives 50 * 1.5 + 0.5
	 * = 75.5, cast to 75.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	private void setListeners() {

		mListView.setMenuCreator(createMenuCreator());
		// Swipe menu item click listener
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// delete
					if (PreferenceUtils.getBoolean("islogin", false)) {
						progress.setVisibility(View.VISIBLE);
						removeShoppingbag(position);
					} else {
						if (dao.removeProduct(products.get(position)) == 1) { // 如果删除成功
							products.remove(position);
							mAdapter.notifyDataSetChanged();
							Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.sccg), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.scsb), Toast.LENGTH_SHORT).show();
						}
					}
					// On the server path this runs before the answer arrives, and
					// removeShoppingbag calls change() again on success.
					change();
					break;
				default:
					break;
				}

				return false;
			}
		});
		bianji.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				InputMethodManager imm = (InputMethodManager) ShoppingBagActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				// Entering edit mode puts the adapter into edit mode and unchecks every product,
				// so selections made for checkout are not deleted by accident.
				if (isEdit) {
					imm.hideSoftInputFromWindow(bianji.getWindowToken(), 0);
					textView.setText(getResources().getText(R.string.wancheng));

					if (mAdapter != null) {
						mAdapter.setEdit(isEdit);

						for (Product product : products) {
							product.isCheck = false;
						}

						mAdapter.notifyDataSetChanged();
					}
					isEdit = false;
					jiezhang.setText(R.string.shanchu);
				} else {
					imm.hideSoftInputFromWindow(bianji.getWindowToken(), 0);
					textView.setText(getResources().getText(R.string.bianji));

					if (mAdapter != null) {
						mAdapter.setEdit(isEdit);
						// Reads the list back from the adapter, since the counts were changed
						// there during editing.
						products = mAdapter.getProducts();
						ProductDao dao = new ProductDao(myapp);
						for (int i = 0; i < products.size(); i++) {
							Product pro = products.get(i);
							// Products whose count is 0 are neither saved nor unchecked.
							if (pro.getNum() != 0) {
								if (PreferenceUtils.getBoolean("islogin", false)) {
									// One cartNumUpdate request per product, in parallel; i is
									// used as the index into shoppingbagIds.
									updateProductNumOnServer(pro, i);
								} else {
									dao.updateProductNum(pro);
								}
								pro.isCheck = false;
							}
						}

						mAdapter.notifyDataSetChanged();

						// Leaving edit mode is only completed when an adapter exists; without one
						// isEdit stays false.
						isEdit = true;
						jiezhang.setText(R.string.jiezhang);
					}
				}
			}
		});

		backitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingBagActivity.this, HomePageActivity.class);
				startActivity(intent);
				finish();
			}
		});

		jiezhang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gathers the checked products; with none checked the toast shows in both modes.
				final ArrayList<Product> productDels = new ArrayList<Product>();
				for (Product product : products) {
					if (product.isCheck) {
						productDels.add(product);
						if (PreferenceUtils.getBoolean("islogin", false)) {
							dao.removeProduct(product);
						}
					}
				}

				if (productDels.size() == 0) {
					Toast.makeText(ShoppingBagActivity.this, R.string.none_pay, Toast.LENGTH_SHORT).show();
				} else {
					// isEdit false means edit mode, where jiezhang deletes; otherwise it checks
					// out.
					if (!isEdit) {
						if (!PreferenceUtils.getBoolean("islogin", false)) {
							for (Product product : products) {
								if (product.isCheck) {
									productDels.add(product);
									dao.removeProduct(product);
								}
							}

							products.removeAll(productDels);
							mAdapter.notifyDataSetChanged();
							change();
						} else {
							progress.setVisibility(View.VISIBLE);
							// The map holds Objects so the JSONArray below nests inside the
							// request as a real array, unlike the string used by
							// removeShoppingbag.
							Map<String, Object> map = new HashMap<String, Object>();

							map.put("action", "cartAllDel");
							map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
							JSONObject jsonObject;
							JSONArray jsonArray = new JSONArray();

							for (final Product product : products) {
								Log.i("Product", "" + product.isCheck);
								if (product.isCheck) {
									jsonObject = new JSONObject();
									try {
										productDels.add(product);

										// indexOf gives the product's position, which picks its
										// cart id from the parallel shoppingbagIds list.
										int index = products.indexOf(product);
										jsonObject.put("id", shoppingbagIds.get(index));

										jsonArray.put(jsonObject);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							map.put("cartlist", jsonArray);
							map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
							map.put("lang", LanguageUtils.getLanguageCode());
							final JSONObject jo = new JSONObject(map);
							StringRequest postRequest = new StringRequest(Method.POST, myapp.httpurl, new Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {

										Log.d("Response-->", response);
										JSONObject jo = new JSONObject(response);
										Log.d("returnCode-->", jo.get("returnCode").toString());

										if ("2".equals(jo.get("returnCode").toString())) {

											// Walks from the end so each removal leaves the lower
											// indexes valid: for products [A,B,C] with A and C
											// deleted, i=2 removes id2 and i=0 removes id0,
											// leaving [id1].
											for (int i = products.size() - 1; i >= 0; i--)
												if (productDels.contains(products.get(i)))
													shoppingbagIds.remove(i);
											// Run after the id loop, which still needs the old
											// positions of the deleted products.
											products.removeAll(productDels);
											mAdapter.notifyDataSetChanged();
											Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.sccg),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.scsb),
													Toast.LENGTH_SHORT).show();
										}
										progress.setVisibility(View.INVISIBLE);
										change();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (error != null && error.getMessage() != null) {
										Log.d("Error.Response", error.getMessage());
									}
									progress.setVisibility(View.INVISIBLE);
									Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.onreserror),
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
					} else if (products != null && products.size() != 0) {

						if (PreferenceUtils.getBoolean("islogin", false)) {

							Intent intent = new Intent(ShoppingBagActivity.this, OrderActivity.class);
							/**
							 * 购物袋的体现path data
							 */
							intent.putExtra("type", "4");
							ArrayList<String> ids = new ArrayList<String>();
							for (final Product product : products) {
								Log.i("Product", "" + product.isCheck);
								if (product.isCheck) { // 点击的为购物袋
									int index = products.indexOf(product);
									ids.add(shoppingbagIds.get(index));
								}
							}
							myapp.setIds(ids);
							ShoppingBagActivity.this.startActivity(intent);

						} else {
							ArrayList<Product> checkedProducts = new ArrayList<Product>();
							ArrayList<Product> uncheckedProducts = new ArrayList<Product>();
							for (Product product : products) {
								Log.i("Product", "" + product.isCheck);
								if (product.isCheck) { // 点击的为购物袋
									// Every checked product gets inventory 99 before it is passed
									// on to the next screen.
									product.setInventory(99);
									checkedProducts.add(product);
								} else {
									uncheckedProducts.add(product);
								}
							}
							// Both lists are stored on the application object for the screens
							// started from the dialog below.
							myapp.setCheckedProducts(checkedProducts);
							myapp.setUncheckedProducts(uncheckedProducts);
							// The dialog must be shown before its window content is set, or
							// findViewById would not find the buttons.
							final AlertDialog dlg = new AlertDialog.Builder(ShoppingBagActivity.this).create();
							dlg.show();
							Window window = dlg.getWindow();
							window.setContentView(R.layout.dialog_jiezhang_mode);
							Button ksjs = (Button) window.findViewById(R.id.ksjs);
							ksjs.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ShoppingBagActivity.this, WriteAddressActivity.class);
									ShoppingBagActivity.this.startActivity(intent);
									dlg.cancel();
								}
							});
							Button dlzc = (Button) window.findViewById(R.id.dlzc);
							dlzc.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ShoppingBagActivity.this, LoginActivity.class);
									intent.putExtra("type", "shoppingbag");
									// Request code 1 is the one onActivityResult checks for.
									startActivityForResult(intent, 1);
									dlg.cancel();
								}
							});
						}
					} else {
						Toast.makeText(ShoppingBagActivity.this, ShoppingBagActivity.this.getResources().getText(R.string.bagIsEmpty), Toast.LENGTH_SHORT)
								.show();

					}
				}
			}
		});

		// 去挑选
		qutiaoxuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShoppingBagActivity.this, HomePageActivity.class);
				startActivity(intent);
				ShoppingBagActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful login result leads to OrderActivity, with type "2" and tag "notlogin";
		// "fail" shows a toast and any other value does nothing.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if ("success".equals(data.getStringExtra("login"))) {
				Intent intent = new Intent(ShoppingBagActivity.this, OrderActivity.class);
				intent.putExtra("type", "2");
				intent.putExtra("tag", "notlogin");
				startActivity(intent);
			} else if ("fail".equals(data.getStringExtra("login"))) {
				Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.yhwdl), Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Sends the new count of one product; position must index shoppingbagIds, as the caller's loop
	 * index over products does.
	 */
	protected void updateProductNumOnServer(final Product pro, final int position) {
		progress.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();

		map.put("action", "cartNumUpdate");
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		map.put("cartid", shoppingbagIds.get(position));
		map.put("amount", "" + pro.getNum());
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST, myapp.httpurl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					// On success it restores the non-edit state and makes jiezhang clickable;
					// other codes only hide the progress bar.
					if ("2".equals(jo.get("returnCode").toString())) {
						mAdapter.notifyDataSetChanged();
						isEdit = true;
						jiezhang.setClickable(true);

					}
					progress.setVisibility(View.INVISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				change();

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.getMessage() != null) {
					Log.d("Error.Response", error.getMessage());
				}
				progress.setVisibility(View.INVISIBLE);
				Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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
	 * The single cart id is placed inside a JSON string literal, so cartlist is sent as text, not
	 * as a nested array. On success, the product and the cart id at that position when the request
	 * was sent are removed, so an answer to an earlier delete doesn't shift them.
	 */
	protected void removeShoppingbag(final int position) {
		final Product pro = products.get(position);
		final String id = shoppingbagIds.get(position);
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "cartDel");
		map.put("sessionid", PreferenceUtils.getString("sessionId", ""));
		// 需要删除的商品id
		map.put("cartlist", String.format("[{\"id\":\"%s\"}]", id));
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		StringRequest postRequest = new StringRequest(Method.POST, myapp.httpurl, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {

					JSONObject jo = new JSONObject(response);
					Log.d("Response-->", jo.toString());
					Log.d("returnCode-->", jo.get("returnCode").toString());
					if ("2".equals(jo.get("returnCode").toString())) {
						products.remove(pro);
						// Removes the first list entry equal to this cart id string.
						shoppingbagIds.remove(id);
						mAdapter.notifyDataSetChanged();
						Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.sccg), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.scsb), Toast.LENGTH_SHORT).show();
					}
					progress.setVisibility(View.INVISIBLE);
					change();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.getMessage() != null) {
					Log.d("Error.Response", error.getMessage());
				}
				progress.setVisibility(View.INVISIBLE);
				Toast.makeText(ShoppingBagActivity.this, getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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
	 * Must run first in onCreate, because every later method reads these views.
	 */
	private void setViews() {
		mListView = (SwipeMenuListView) findViewById(R.id.listView);
		bianji = (TextView) findViewById(R.id.ic_title_bianji);
		backitem = (ImageView) findViewById(R.id.ic_title_back);
		menuitem = (ImageView) findViewById(R.id.ic_title_menu);
		jiezhang = (TextView) findViewById(R.id.text_jiezhang);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		zongjia = (TextView) findViewById(R.id.xiaoji_jiage);
		kongkongde = (TextView) findViewById(R.id.txt_kongkongde);
		qutiaoxuan = (TextView) findViewById(R.id.qutiaoxuan);
		mShopRecord = (RelativeLayout) findViewById(R.id.xiaoji);
		mLine = (ImageView) findViewById(R.id.imageView3);
		mLine2 = (ImageView) findViewById(R.id.imageView2);
	}

	/**
	 * The float is appended as-is, so 12.5f shows as ¥12.5 and 12f as ¥12.0.
	 */
	public void setZongjia(float count) {
		zongjia.setText("¥" + count);
	};

	/**
	 * The menu button toggles the popup: a second tap dismisses it and clears the field so the
	 * next tap builds a fresh one.
	 */
	private void setMenu() {
		final PullDownMenu menu = new PullDownMenu(this);
		menuitem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				} else {
					popupwindow = menu.initmPopupWindowView();

					InitMenuListeners im = new InitMenuListeners(popupwindow.getContentView(), ShoppingBagActivity.this);
					// setListeners returns the popup's content view, in which the gouwudai entry
					// is highlighted.
					TextView tv = (TextView) im.setListeners().findViewById(R.id.gouwudai);
					tv.setTextColor(getBaseContext().getResources().getColor(R.color.text_color_green));
					popupwindow.showAsDropDown(findViewById(R.id.title_gouwudai));
				}
			}
		});
	}

	/**
	 * Dismisses any open popup, then reloads the list the same way as onCreate, so changes made on
	 * other screens appear on return.
	 */
	protected void onRestart() {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			popupwindow = null;
		}
		if (PreferenceUtils.getBoolean("islogin", false)) {
			getShoppingList();
		} else {
			products = dao.getProducts();
			mAdapter = new ShoppingBagAdapter(this, products);
			mAdapter.setEdit(false);
			mListView.setAdapter(mAdapter);
		}
		change();
		super.onRestart();
	}

	/**
	 * Stopping the queue after the activity ends keeps pending requests from calling back into a
	 * destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		requestQueue.stop();
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			popupwindow = null;
		}
	}

	/**
	 * Shows jiezhang, the summary row and both lines only when there is at least one product; a
	 * null or empty list hides them all.
	 */
	private void change() {
		if (products == null || products.size() == 0) {
			jiezhang.setVisibility(View.GONE);
			mShopRecord.setVisibility(View.GONE);
			mLine.setVisibility(View.GONE);
			mLine2.setVisibility(View.GONE);
		} else {
			jiezhang.setVisibility(View.VISIBLE);
			mShopRecord.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
			mLine2.setVisibility(View.VISIBLE);
		}
	}

}
