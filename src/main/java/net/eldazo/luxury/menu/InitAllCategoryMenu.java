/*
 * Builds the category side menu shown over NewProductActivity. It first lists category names read
 * from two XML cache files, then posts a getCategoryList request with Volley. On success it
 * replaces the list with the server's categories and rewrites the cache. The constructor runs
 * setViews before initMenu because initMenu fills the categorys list. setListeners must be called
 * afterwards: it wires row selection, the close and confirm buttons, and a right swipe that closes
 * the menu.
 */
package net.eldazo.luxury.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.activity.NewProductActivity;
import net.eldazo.luxury.activity.NewProductFiltActivity;
import net.eldazo.luxury.entity.CategoryItem;
import net.eldazo.luxury.gv.adapter.CategoryMenuAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.utils.XmlParserSaveArray;

import org.jdom2.JDOMException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
public class InitAllCategoryMenu {

	/**
	 * Null until setListener runs at the end of setListeners; the touch listener reads this field
	 * only when a touch arrives.
	 */
	private GestureDetector detector;

	private TextView reset;
	private TextView queding;
	private ListView categorys;

	private Activity activity;
	private View view;
	private CategoryMenuAdapter adapter;
	private NewProductActivity newActivity;
	
	/**
	 * Index into items of the selected row, starting at 0; the confirm button uses it to read the
	 * chosen id and name.
	 */
	protected int checkposition = 0;
	/**
	 * Parallel to categoryNames: both are replaced together from the server data and saved to
	 * their own cache file.
	 */
	private String[] categoryImgUrls;
	private String[] categoryNames;
	
	/**
	 * Filled only from a successful server response; cached rows go into a separate list, so while
	 * only cached rows are shown this stays empty and confirm does nothing.
	 */
	private ArrayList<CategoryItem> items;

	public InitAllCategoryMenu(View view, Activity activity) {
		this.activity = activity;
		this.view = view;
		// Throws ClassCastException unless the host activity is a NewProductActivity, which every
		// close action relies on.
		newActivity = ((NewProductActivity)activity);
		
		setViews();
		initMenu();
	}

	private void initMenu() {
		
		final MyApplication myapp = (MyApplication)activity.getApplicationContext();
		// A new queue is made on each call and is stopped in both callbacks after the single
		// response.
		final RequestQueue requestQueue = Volley.newRequestQueue(myapp);
		
		
		items = new ArrayList<CategoryItem>();

		try {
			// Read errors are only printed; if the first read throws, the second is skipped and
			// the cached list is not shown.
			categoryImgUrls = XmlParserSaveArray.xml2Array("/mnt/sdcard/luxuryCache/category",myapp);
			categoryNames = XmlParserSaveArray.xml2Array("/mnt/sdcard/luxuryCache/categoryNames",myapp);
		} catch (JDOMException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if(categoryImgUrls != null && categoryNames != null){
			ArrayList<CategoryItem> cacheitems = new ArrayList<CategoryItem>();
			// Cached rows carry names only, with empty details and no id.
			for (int i = 0; i < categoryNames.length; i++) {
				CategoryItem item = new CategoryItem();
				item.setCategoryName(categoryNames[i]);
				item.setDetails("");
				cacheitems.add(item);
			}
			
			adapter = new CategoryMenuAdapter(cacheitems,
					view.getContext(),0);
			categorys.setAdapter(adapter);
		}

		// Request JSON, for example {"action":"getCategoryList","sitetype":"2","lang":"1",...};
		// sitetype comes from the "sex" preference with fallback 2.
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "getCategoryList");
		map.put("nettype",
				InternetUtil.getNetType(activity.getApplicationContext()));
		map.put("sitetype", "" + PreferenceUtils.getInt("sex", 2));
		map.put("lang", LanguageUtils.getLanguageCode());
		final JSONObject jo = new JSONObject(map);
		System.out.println(jo.toString());
		  
		StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String response) {
		            	requestQueue.stop();
		            	try {
							JSONObject resp = new JSONObject(response);
							
							// Only returnCode "2" counts as success; any other code shows the
							// server's returnMsg and keeps the current list.
							if("2".equals(resp.getString("returnCode"))){
								JSONArray array = resp.getJSONArray("data");
                                Log.d("Response-->",response);
								categoryImgUrls = new String[array.length()];
								categoryNames = new String[array.length()];
								
								for (int i = 0; i < array.length(); i++) {
									JSONObject jso = (JSONObject) array.get(i);
									Uri uri = Uri.parse(myapp.httpurl);
									categoryImgUrls[i] = "http://" + uri.getHost() + "/"
											+ jso.getString("pic");
									categoryNames[i] = jso.getString("sortName");
									
									CategoryItem item = new CategoryItem();
									item.setCategoryName(jso.getString("sortName"));
									item.setId(jso.getInt("id"));
									
									JSONArray secondarray;
									String details = "";
									// A missing sortItem, or one that isn't a JSON array string,
									// keeps the category with empty details and moves on to the
									// next one.
									try {
										secondarray = new JSONArray(jso.getString("sortItem"));
									} catch (JSONException e) {
										item.setDetails(details);
										items.add(item);
										continue;
									}
									// Subcategory names are joined with a space after each one,
									// for example "Bags Shoes ".
									for (int j = 0; j < secondarray.length(); j++) {
										JSONObject jso2 = (JSONObject) secondarray.get(j);
										details += jso2.getString("sortName")+" ";
                                    }
									item.setDetails(details);
									items.add(item);
								}
								// The adapter is swapped only after every entry parses; a
								// JSONException partway through leaves items partly filled while
								// the old list stays on screen.
								adapter = new CategoryMenuAdapter(items,
										view.getContext(),0);
								categorys.setAdapter(adapter);
								try {
									// Rewrites the cache files that the next construction reads;
									// write errors are only printed.
									XmlParserSaveArray.array2Xml(categoryImgUrls, "/mnt/sdcard/luxuryCache/category");
									XmlParserSaveArray.array2Xml(categoryNames, "/mnt/sdcard/luxuryCache/categoryNames");
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}else{
								Toast.makeText(activity, resp.getString("returnMsg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
		            }
		        }, 
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	requestQueue.stop();
		            	// The error is logged only when it has a message, but the toast is always
		            	// shown.
		            	if(error!=null&&error.getMessage()!=null)   
		                Log.d("Error.Response", error.getMessage());
		            	Toast.makeText(activity, activity.getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
		            }
		        }
		) {    
		    // Volley sends the JSON as a single form field named "data".
		    @Override
		    protected Map<String, String> getParams() 
		    {  
		        Map<String, String> params = new HashMap<String, String>();  
		        params.put( "data" , jo.toString());
		        return params;  
		    }
		    
		};
		  
		requestQueue.add(postRequest);
	}

	/**
	 * Returns the same view it was built with.
	 */
	public View setListeners() {
		categorys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				checkposition = position;
				// The adapter marks the touched row as checked, and the refresh redraws the
				// highlight.
				adapter.setIschecked(position);
				adapter.notifyDataSetChanged();
			}
		});

		categorys.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Passing touches to the detector lets a fling close the menu; the detector's
				// return value decides whether the event is consumed.
				return detector.onTouchEvent(event);
			}
		});
		
		reset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newActivity.closeCategoryMenu();

			}
		});
		
		queding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newActivity.closeCategoryMenu();
				// An empty list means the server data never arrived, so nothing is opened after
				// closing.
				if (items.isEmpty())
					return;
				
				Intent intent = new Intent(activity, NewProductFiltActivity.class);
				// The id is passed as a String, not as an int extra.
				intent.putExtra("categoryId", ""+items.get(checkposition).getId());
				intent.putExtra("categoryName", items.get(checkposition).getCategoryName());
				
				activity.startActivity(intent);
			}
		});
		
		// Creates the detector after the touch listener is set; no fling can be detected before
		// this runs.
		setListener();
		return view;
	}

	private void setViews() {
		categorys = (ListView) view.findViewById(R.id.categorys);
		reset = (TextView) view.findViewById(R.id.reset);
		queding = (TextView) view.findViewById(R.id.queding);
	}
	
	private void setListener() {
		GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener(){  
            //滑动手势事件  
            @Override  
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                    float velocityY) {  
            	// Only a horizontal move of more than 100 px to the right closes the menu: a start
            	// x of 40 and an end x of 200 gives 160.
            	if(e2.getX() - e1.getX()  > 100){
            		newActivity.closeCategoryMenu();//向右滑动
            	}
                return super.onFling(e1, e2, velocityX, velocityY);  
            }  
              
        };
        
        detector =  new GestureDetector(activity,listener);
	}
}
