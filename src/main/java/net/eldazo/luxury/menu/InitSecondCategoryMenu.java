/*
 * Loads the category tree for the current sort id from the server and shows it as a single-choice
 * list inside a side menu of AllCategoryFiltActivity. The constructor finds the views and sends
 * the request. The response callback fills items and attaches a CategoryMenuAdapter, so the list
 * stays empty until the answer arrives. The owner must then call setListeners, which wires row
 * selection, the two buttons and a right-fling close gesture, and returns the menu view.
 * checkposition is shared state: the row click handler sets it and the confirm button reads it.
 */
package net.eldazo.luxury.menu;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.AllCategoryFiltActivity;
import net.eldazo.luxury.entity.CategoryItem;
import net.eldazo.luxury.gv.adapter.CategoryMenuAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitSecondCategoryMenu {
	/**
	 * Index into items of the selected row; it stays 0 until a row is clicked.
	 */
	protected int checkposition=0;
	private Activity activity;
	private View view;
	private TextView reset;
	private TextView queding;
	private ListView categorys;
	private GestureDetector detector;
	private ArrayList<CategoryItem> items;
	private CategoryMenuAdapter adapter;
	private AllCategoryFiltActivity categoryFiltActivity;

	public InitSecondCategoryMenu(View view, Activity activity){
		this.activity = activity;
		this.view = view;
		// The activity passed in must be an AllCategoryFiltActivity, or this cast throws.
		categoryFiltActivity=(AllCategoryFiltActivity)activity;
		// Views are looked up before the request is sent because the response callback writes to
		// categorys.
		setViews();
		initMenu();
	}
	private void initMenu() {
		MyApplication myapp = (MyApplication) activity.getApplicationContext(); 		
		// A new Volley queue is created on every construction, for this one request, and stopped
		// when its answer or error arrives.
		final RequestQueue requestQueue = Volley.newRequestQueue(myapp);
		AllCategoryFiltActivity factivity=(AllCategoryFiltActivity)activity;
		items = new ArrayList<CategoryItem>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getCategoryTree");
		// All values go into one JSON object, which getParams below sends as the single form field
		// "data"; sitetype comes from the "sex" preference and is 2 when that is unset.
		map.put("sortid", factivity.getSortId());
		map.put("nettype", InternetUtil.getNetType(activity.getApplicationContext()));
		map.put("sitetype", ""+PreferenceUtils.getInt("sex", 2));//判断男女
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo=new JSONObject(map);
		System.out.println(jo.toString());
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						requestQueue.stop();
						try {
							JSONObject resp = new JSONObject(response);
							// Only returnCode "2" is treated as success; any other code shows the
							// server's returnMsg as a toast.
							if ("2".equals(resp.getString("returnCode"))) {
								JSONArray array = resp.getJSONArray("data");
								Log.d("Response-->", response);
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									CategoryItem item = new CategoryItem();
									item.setCategoryName(jso.getString("sortName"));
									item.setId(jso.getInt("id"));
									JSONArray secondarray;
									String details="";
									try {
										// sortItem is read as a string and parsed on its own; when
										// it cannot be parsed as an array, the category is still
										// listed, with empty details.
										secondarray = new JSONArray(jso.getString("sortItem"));
									} catch (JSONException e) {
										item.setDetails("");
										items.add(item);
										continue;
									}
									for(int j=0;j<secondarray.length();j++){
										JSONObject jso2 = (JSONObject) secondarray.get(j);
										// Each subcategory name is followed by a space, so entries
										// "A" and "B" give details "A B ".
										details=details+jso2.getString("sortName")+" ";
									}
									item.setDetails(details);
									items.add(item);
								}
								// The adapter is only created here, so before a successful answer
								// adapter is null and items is empty.
								adapter = new CategoryMenuAdapter(items, view.getContext(),0);
								categorys.setAdapter(adapter);
							} else {
								Toast.makeText(activity, resp.getString("returnMsg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						if (error != null && error.getMessage() != null) {
							Log.d("Error.Response", error.getMessage());
						}
						Toast.makeText(activity,
								activity.getResources().getString(R.string.onreserror),
								Toast.LENGTH_LONG).show();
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
	public View setListeners() {
		categorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter marks the clicked row, and the redraw shows the new check state.
				checkposition=position;
				adapter.setIschecked(position);
				adapter.notifyDataSetChanged();
			}
		});
		categorys.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the list go to detector, which setListener creates at the end of
				// setListeners, before any touch can arrive.
				return detector.onTouchEvent(event);
			}
		});
		reset.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only closes the menu; the selected row and checkposition are kept.
				categoryFiltActivity.closeCategoryMenu();
			}
		});
		// Confirm relaunches AllCategoryFiltActivity at the "second" level with the selected
		// category; checkposition starts at 0, so with no click the first item is used, and with
		// no category loaded it only closes the menu.
		queding.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				categoryFiltActivity.closeCategoryMenu();
				if (items.isEmpty())
					return;
				Intent intent=new Intent(activity,AllCategoryFiltActivity.class);
				intent.putExtra("sortId", ""+(items.get(checkposition).getId()));
				intent.putExtra("sortName",items.get(checkposition).getCategoryName());
				intent.putExtra("level", "second");
				activity.startActivity(intent);
			}
		});
		// Builds detector, which the touch listener above reads.
		setListener();
		return view;
	}
	private void setViews() {
		categorys = (ListView) view.findViewById(R.id.categorys);
		reset=(TextView)view.findViewById(R.id.reset);
		queding=(TextView)view.findViewById(R.id.queding);
	}
	private void setListener() {
		GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// A fling closes the menu only when it ends more than 100 pixels to the right of
				// where it began; from x=50 to x=200 gives 150 and closes, while leftward or
				// shorter flings leave it open.
				float distance = e2.getX() - e1.getX();
				if (distance > 100) {
					categoryFiltActivity.closeCategoryMenu();
				}
				// SimpleOnGestureListener returns false here, so onTouch reports the touch as not
				// consumed and the list still handles it itself.
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		};
		detector = new GestureDetector(activity, listener);
	}
}
