/*
 * Runs a brand search as the user types and hands full searches on to the product results screen.
 * Each text change clears the list, then posts a "searchBrand" request for the current text. An
 * answer is shown only if the box still holds the text it was asked for. Tapping a match opens
 * BrandDetailActivity with its id and name. The search action or Enter opens SearchProductActivity
 * with the typed text as "searchKey".
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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
import java.util.Timer;
import java.util.TimerTask;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.gv.adapter.SearchListAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends Activity {

	private MyApplication myapp;
	private RequestQueue requestQueue;
	/**
	 * Replaced by each accepted answer; item clicks index into it by list position.
	 */
	protected ArrayList<Product> products;
	protected SearchListAdapter adapter;
	private TextView quxiao;
	private EditText edit_search;
	private ListView resultlist;
	/**
	 * Shown in place of the list while the box is empty or when a search finds no brands.
	 */
	private View result_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.sousuoyemian);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setViews();
		initSearchEdit();
		setListeners();
	}

	/**
	 * The keyboard is toggled 500 ms later on a Timer thread. toggleSoftInput shows it if hidden
	 * and hides it if shown, so this relies on it being hidden at that moment.
	 */
	private void initSearchEdit() {
		edit_search.requestFocus();
		final InputMethodManager m = (InputMethodManager) edit_search
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				m.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	private void setListeners() {
		quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean ret = false;
				// Accepts either the IME search action or a hardware Enter key, since some
				// keyboards send only the key event; of a key, only its press counts.
				if (((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| ((event != null)
								&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
						&& ((event == null) || (event.getAction() == KeyEvent.ACTION_DOWN))) {
					Intent intent = new Intent(SearchResultActivity.this,
							SearchProductActivity.class);
					// The raw text is passed on, even if empty; SearchProductActivity reads it
					// back as "searchKey".
					intent.putExtra("searchKey", edit_search.getText()
							.toString());
					startActivity(intent);
					ret = true;
				}
				return ret;
			}
		});
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A new empty adapter clears old matches at once, so the list stays blank until an
				// answer for the new text arrives.
				adapter = new SearchListAdapter(SearchResultActivity.this,
						new ArrayList<Product>());
				resultlist.setAdapter(adapter);
				if (s.length() == 0) {
					resultlist.setVisibility(View.INVISIBLE);
					result_lay.setVisibility(View.VISIBLE);
				} else {
					resultlist.setVisibility(View.VISIBLE);
					result_lay.setVisibility(View.INVISIBLE);
					// One request goes out per change; responses may arrive out of order, and only
					// the one for the text now in the box is shown.
					getGoodList(edit_search.getText().toString());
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
		resultlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchResultActivity.this,
						BrandDetailActivity.class);
				// Position maps into products because any list on screen with rows was built from
				// that same list; the empty adapter set on each keystroke has no rows to tap.
				intent.putExtra("brand_id", products.get(position).getId());
				intent.putExtra("brand_name", products.get(position).getBrand());
				startActivity(intent);
			}
		});
	}

	private void setViews() {
		edit_search = (EditText) findViewById(R.id.searchEditText);
		quxiao = (TextView) findViewById(R.id.txt_quxiao);
		result_lay = findViewById(R.id.result_lay);
		resultlist = (ListView) findViewById(R.id.search_result);
	}

	private void getGoodList(final String searchkey) {
		Map<String, String> map = new HashMap<String, String>();
		// The server is expected to answer with an id and a title for each matching brand.
		map.put("action", "searchBrand");
		map.put("searchkey", searchkey);
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Drops stale answers. For example, after typing "gu" then "guc", an
						// answer for "gu" that arrives later is ignored.
						if (!searchkey.equals(edit_search.getText().toString()))
							return;
						try {
							JSONObject resp = new JSONObject(response);
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								Log.d("newProduct", response);
								products = new ArrayList<Product>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									Product pro = new Product();
									pro.setId(jso.getInt("id"));
									// The title is stored as the brand name, shown in the list and
									// passed on as "brand_name".
									pro.setBrand(jso.getString("title"));
									products.add(pro);
								}
								adapter = new SearchListAdapter(
										SearchResultActivity.this, products);
								resultlist.setAdapter(adapter);
								// No matches shows result_lay again instead of an empty list.
								if (products.size() == 0) {
									resultlist.setVisibility(View.INVISIBLE);
									result_lay.setVisibility(View.VISIBLE);
								} else {
									resultlist.setVisibility(View.VISIBLE);
									result_lay.setVisibility(View.INVISIBLE);
								}
							} else {
								// A non-"2" returnCode shows the server's message; the list keeps
								// the empty adapter set when the text changed.
								Toast.makeText(SearchResultActivity.this,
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
						// Errors are not checked against the current text, so a failed request for
						// any earlier keystroke still shows a toast.
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						Toast.makeText(
								SearchResultActivity.this,
								getResources().getString(R.string.onreserror),
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The whole parameter map goes out as JSON in the single form field "data".
				params.put("data", jo.toString());
				return params;
			}
		};
		requestQueue.add(postRequest);
	}

	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}
}
