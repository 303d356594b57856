/*
 * Shows a list of subjects as images, first from an XML cache on external storage and then from a
 * server answer that replaces it. onCreate binds the views, shows the bag count saved in
 * preferences, starts loading, and wires the pull-down menu and title buttons. setViews must run
 * first because every later step uses the fields it fills. The three subject arrays are shared
 * between the cache load and the network callback, and each answer builds a new adapter over them.
 * The Volley queue belongs to this activity and is stopped in onDestroy.
 */
package net.eldazo.luxury.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.gv.adapter.SubjectImageAdapter;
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
public class SubjectActivity extends Activity {

	private ListView list;
	
	/**
	 * Parallel arrays where index i of each describes the same subject. The cache fills only the
	 * image URLs, so ids and titles stay null until the server answers.
	 */
	private String[] subjectImgUrls,subjectids,subjectTitles;
	
	private ImageView menuitem, backitem, gouwudai;
	private PopupWindow popupwindow;
	private TextView bag_num;
	
	private MyApplication myapp;

	/**
	 * Created for this activity in onCreate and stopped in onDestroy.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.zhuanti);
		myapp = (MyApplication) getApplicationContext();
		requestQueue = Volley.newRequestQueue(myapp);
		setViews();
		// The count comes from the "bag_num" preference, or 0 when it is unset.
		bag_num.setText(PreferenceUtils.getInt("bag_num",0)+"");
		initDatas();
		setMenu();
		setListeners();
	}
	
	/**
	 * Cache-first loading: a parse error or missing file only prints a stack trace and leaves
	 * subjectImgUrls unassigned, so on a first start the list stays empty until the network answer
	 * arrives.
	 */
	private void initDatas() {
		try {
			subjectImgUrls = XmlParserSaveArray.xml2Array("/mnt/sdcard/"
					+ "luxuryCache" + "/subject",myapp);
		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (subjectImgUrls != null) {
			// Cached entries carry no ids or titles, so the adapter gets null for both.
			list.setAdapter(new SubjectImageAdapter(subjectImgUrls, null, null, this));
		}
		
		// The POST body is a single form field, "data", holding these pairs as one JSON string
		// (see getParams). sitetype comes from the "sex" preference, or 2 when it is unset.
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getShowList");
		map.put("limit", ""+50);
		map.put("order", "id");
		map.put("type", "2");
		map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
		map.put("sitetype", PreferenceUtils.getInt("sex", 2)+"");
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST,
				myapp.httpurl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject resp = null;
						try {
							resp = new JSONObject(response);
							// Only returnCode "2" counts as success. Any other code shows the
							// server's returnMsg and closes the screen.
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								Log.d("Response-->", response);
								subjectImgUrls = new String[array.length()];
								subjectids = new String[array.length()];
								subjectTitles = new String[array.length()];
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									Uri uri = Uri.parse(myapp.httpurl);
									subjectImgUrls[i] = "http://"
											+ uri.getHost() + "/"
											+ jso.getString("imgurl");
									subjectids[i] = jso.getString("id");
									subjectTitles[i] = jso.getString("title");
								}
								// A new adapter replaces the cached one, now with ids and titles.
								list.setAdapter(new SubjectImageAdapter(
										subjectImgUrls, subjectids,
										subjectTitles,SubjectActivity.this));
							} else {
								Toast.makeText(SubjectActivity.this,
										resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure keeps any cached list on screen and only shows the
						// error toast.
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						Toast.makeText(SubjectActivity.this,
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
	
	private void setListeners() {
		backitem.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the home screen without finishing this one.
				Intent intent = new Intent(SubjectActivity.this,HomePageActivity.class);
				startActivity(intent);
			}});
		gouwudai.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubjectActivity.this,ShoppingBagActivity.class);
				startActivity(intent);
			}});
	}

	private void setViews() {
		list = (ListView) findViewById(R.id.zhuanti);
		menuitem = (ImageView) findViewById(R.id.ic_title_menu);
		backitem = (ImageView) findViewById(R.id.ic_title_back);
		gouwudai = (ImageView) findViewById(R.id.ic_title_gouwudai);
		bag_num = (TextView)findViewById(R.id.txt_gwc_num);
	}

	private void setMenu() {
		final PullDownMenu menu = new PullDownMenu(this);
		menuitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu button toggles. A second tap dismisses the window and drops it, so the
				// next tap builds a fresh one from PullDownMenu.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				} else {
					popupwindow = menu.initmPopupWindowView();
					InitMenuListeners im = new InitMenuListeners(popupwindow.getContentView(), SubjectActivity.this);
					// The menu entry for this screen is coloured green. It is looked up inside the
					// popup's view, not in this layout's list with the same id.
					TextView tv = (TextView) im.setListeners().findViewById(R.id.zhuanti);
					tv.setTextColor(SubjectActivity.this.getBaseContext().getResources().getColor(R.color.text_color_green));
					popupwindow.showAsDropDown(findViewById(R.id.title_zhuanti));
				}
			}
		});
	}
	
	
	
	@Override
	protected void onRestart() {
		// Closes a menu that was still open when the user left, so it is gone on return.
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			popupwindow = null;
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue that onCreate created for this activity.
		requestQueue.stop();
		super.onDestroy();
	}
}
