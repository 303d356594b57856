/*
 * Shows a paged grid of discounted products (request type "9") that the user can re-sort and
 * extend by scrolling to the bottom. cur_page, order and refreshable are shared by the sort
 * buttons, the bottom-scroll callback and the response handlers. A sort tap resets to page 1 and
 * requests again, while a bottom scroll advances cur_page only when refreshable is true. Each
 * response first checks that its page and order still match before touching the list. Page 1
 * builds new lists and a new NewProductItemAdapter, later pages are appended through updateData,
 * and onStart refreshes the bag count from preferences.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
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

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.gv.adapter.NewProductItemAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.view.NoScrollGridView;
import net.eldazo.luxury.view.ScrollBottomScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleOffActivity extends Activity {
    private TextView mMostNew;
    private TextView jiage;
    private TextView renqi;
    private TextView title;
    private ScrollBottomScrollView scrollView;
    private PopupWindow rightwindow;
    private NoScrollGridView fenlei;
    private ArrayList<Product> products;
    /**
     * Sort code sent as "order": "5" from the newest button, "4" from the popularity button, and
     * "1" or "2" toggled by the price button.
     */
    private String order;
    /**
     * Page number sent as spage, starting at 1; it moves forward on a bottom scroll and back after
     * a failed request.
     */
    private int cur_page = 1;
    private RequestQueue requestQueue;
    private ImageView ic_jiage;
    private ImageView backitem;
    private TextView mShopCount;
    private ImageView mShopCar;
    /**
     * ids and proImgUrls run parallel to products: index i in each list describes the same item,
     * because the loops append to all three together.
     */
    protected ArrayList<String> ids;
    protected ArrayList<String> proImgUrls;
    private MyApplication myapp;
    protected NewProductItemAdapter adapter;
    private View loading;
    /**
     * Gate for bottom-scroll paging: false while a request is pending and after an empty later
     * page, and set true again by any other response for the current page and order.
     */
    protected boolean refreshable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        myapp = (MyApplication) getApplicationContext();
        requestQueue = Volley.newRequestQueue(myapp);
        // Starts with the same sort code that the newest button sets.
        order = "5";
        setContentView(R.layout.activity_sale_off);
        mMostNew = (TextView)findViewById(R.id.most_new);
        setViews();
        // Paging waits for the first page to build the list.
        refreshable =false;
        title.setText(R.string.off_sale);
        // The first request runs with cur_page 1, so its response builds the adapter that later
        // pages append to.
        requestProducts();
        setListeners();
        // Every reload from page 1 also scrolls back to the top.
        initScroll();
    }

    private void setListeners() {
        backitem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 按照新品排序,并获取
         */
        mMostNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the sort jumps back to the top and reloads from page 1 with the new
                // order; paging waits for that page.
                loading.setVisibility(View.GONE);
                refreshable =false;
                initScroll();
                cur_page = 1;
                renqi.setTextColor(getResources().getColor(R.color.text_color_gray));
                jiage.setTextColor(getResources().getColor(R.color.text_color_gray));
                mMostNew.setTextColor(getResources().getColor(R.color.text_color_green));
                order = "5";
                requestProducts();
            }
        });
        /**
         * 按照人气排序,并获取
         */
        renqi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.GONE);
                // Same reset as the newest button, with order "4".
                refreshable =false;
                initScroll();
                cur_page = 1;
                renqi.setTextColor(getResources().getColor(R.color.text_color_green));
                jiage.setTextColor(getResources().getColor(R.color.text_color_gray));
                mMostNew.setTextColor(getResources().getColor(R.color.text_color_gray));
                order = "4";
                requestProducts();
            }
        });
        /**
         * 按照价格排序,并获取
         */
        jiage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.setVisibility(View.GONE);
                refreshable =false;
                initScroll();
                cur_page = 1;
                renqi.setTextColor(getResources().getColor(R.color.text_color_gray));
                jiage.setTextColor(getResources().getColor(R.color.text_color_green));
                mMostNew.setTextColor(getResources().getColor(R.color.text_color_gray));
                // The price button toggles between "1" (up icon) and "2" (down icon); coming from
                // another sort it starts at "1", e.g. "5" becomes "1", and a second tap gives "2".
                if("1".equals(order)){
                    order = "2";
                    ic_jiage.setImageResource(R.drawable.ic_paixu_down);
                }else if("2".equals(order)){
                    order = "1";
                    ic_jiage.setImageResource(R.drawable.ic_paixu_up);
                }else{
                    order = "1";
                    ic_jiage.setImageResource(R.drawable.ic_paixu_up);
                }
                requestProducts();
            }
        });
        /**
         * 点击购物车,进入购物袋
         */
        mShopCar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SaleOffActivity.this,ShoppingBagActivity.class);
                startActivity(intent);
            }
        });
        scrollView.setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
            @Override
            public void scrollBottom() {
                // Clearing refreshable before the request stops repeated bottom events from
                // sending another page while this one is pending.
                if(refreshable){
                    refreshable = false;
                    loading.setVisibility(View.VISIBLE);
                    // The page is advanced before the request and rolled back when the request
                    // fails.
                    cur_page ++;
                    requestProducts();
                }
            }
        });
    }


    /**
     * 网络获取折扣商品列表
     */
    private void requestProducts() {
        // page and pageOrder capture what this request asked for, so both callbacks can compare
        // them with the current cur_page and order.
        final int page = cur_page;
        final String pageOrder = order;
        Map<String,String> map = new HashMap<>();
        map.put("action","getGoodsList");
        map.put("type","9");
        map.put("spage", String.valueOf(cur_page));
        map.put("order",order);
        map.put("nettype",InternetUtil.getNetType(getApplicationContext()));
        map.put("sitetype",PreferenceUtils.getInt("sex",2)+"");
        map.put("lang", LanguageUtils.getLanguageCode());

        final JSONObject jo = new JSONObject(map);
        System.out.println(jo.toString());
        StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // An answer for a page or order no longer shown is dropped.
                        if (page != cur_page || !pageOrder.equals(order)) {
                            // e.g. page 3 is pending when the price button resets cur_page to 1:
                            // the page-3 answer finds 3 != 1 and returns without changing the
                            // list, the spinner or refreshable.
                            return;
                        }
                        // hasMore sets refreshable in the finally block; it becomes false only for
                        // an empty later page.
                        boolean hasMore = true;
                        try {
                            JSONObject resp = new JSONObject(response);
                            // On a server error cur_page steps back, e.g. a failed page 4 leaves
                            // cur_page at 3, so the next bottom scroll asks for page 4 again.
                            if(!"2".equals(resp.getString("returnCode"))){
                                Toast.makeText(SaleOffActivity.this,resp.getString("returnMsg"),Toast.LENGTH_LONG).show();
                                loading.setVisibility(View.GONE);
                                refreshable = true;
                                // The next scroll to the bottom asks for the failed page again.
                                cur_page = page - 1;
                            }else{
                                //请求数据成功了
                                JSONArray array = resp.getJSONArray("data");
                                // Page 1 replaces all three lists and the adapter, which is how a
                                // sort change discards the items of the old order.
                                if(cur_page == 1) {
                                    products = new ArrayList<>();
                                    proImgUrls = new ArrayList<>();
                                    ids = new ArrayList<>(); //商品编号的集合，将需要放入新建。
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jso = (JSONObject) array.get(i);
                                        Uri uri = Uri.parse(myapp.httpurl);
                                        String imageUrl = "http://" + uri.getHost() + "/" + jso.getString("picture");
                                        proImgUrls.add(imageUrl);
                                        ids.add(jso.getString("id"));
                                        Product pro = new Product();
                                        // price and price1 arrive as strings and are parsed to
                                        // float; price becomes the current price and price1 the
                                        // initial one.
                                        pro.setCurrentPrice(Float.parseFloat(jso.getString("price")));
                                        // Only an inventory of exactly 0 marks the item out of
                                        // stock.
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
                                    adapter = new NewProductItemAdapter(products,proImgUrls,ids,SaleOffActivity.this);
                                    fenlei.setAdapter(adapter);
                                }else{
                                    //分页
                                    if(array.length() != 0){
                                        updateData(array);
                                    }else{
                                        loading.setVisibility(View.GONE);
                                        refreshable =false;
                                        hasMore = false;
                                        MyApplication.showToast(SaleOffActivity.this, "没有更多数据了", Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }finally {
                            // Runs after every path, including the error branch and a
                            // JSONException, so the spinner is hidden and paging reopened unless
                            // the page was empty.
                            loading.setVisibility(View.GONE);
                            refreshable = hasMore;
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // On a network failure paging is allowed again, and the next scroll to the
                    // bottom asks for the failed page again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The same staleness check as the success path, so a failure for a
                        // superseded page or order leaves the current state untouched.
                        if (page != cur_page || !pageOrder.equals(order))
                            return;
                        if (error != null && error.getMessage() != null)
                            Log.d("Error.Response",error.getMessage());
                        Toast.makeText(SaleOffActivity.this,getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
                        loading.setVisibility(View.GONE);
                        refreshable = true;
                        // Steps back one page so that the next bottom scroll requests the failed
                        // page again.
                        cur_page = page - 1;
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("data", jo.toString());

                return params;
            }
        };

        requestQueue.add(postRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on each start, so the badge shows the stored bag count after returning from another
        // screen, or 0 when none is stored.
        int count = PreferenceUtils.getInt("bag_num",0);
        mShopCount.setText(String.valueOf(count));
    }

    /**
     * 初始化各个view
     */
    private void setViews() {
        fenlei = (NoScrollGridView)findViewById(R.id.fenlei);
        backitem = (ImageView)findViewById(R.id.ic_title_back);
        scrollView = (ScrollBottomScrollView)findViewById(R.id.scrollView);
        jiage = (TextView)findViewById(R.id.jiage);
        renqi = (TextView) findViewById(R.id.renqi);
        ic_jiage = (ImageView) findViewById(R.id.ic_jiage);
        title = (TextView) findViewById(R.id.title);
        loading = findViewById(R.id.loading);
        mShopCount = (TextView) findViewById(R.id.txt_gwc_num);
        mShopCar = (ImageView) findViewById(R.id.ic_title_gouwudai);
    }
    /**
     * Appends one later page with the same field mapping as page 1 and notifies the existing
     * adapter instead of replacing it; it needs the lists and adapter built by a page-1 response.
     */
    private void updateData(JSONArray array) throws JSONException{
        for(int i=0;i<array.length();i++){
            JSONObject jso = (JSONObject) array.get(i);
            Uri uri = Uri.parse(myapp.httpurl);
            String imageUrl = "http://"+uri.getHost()+"/"+jso.getString("picture");
            proImgUrls.add(imageUrl);
            ids.add(jso.getString("id"));
            Product pro = new Product();
            pro.setCurrentPrice(Float.parseFloat(jso.getString("price")));
            if(jso.getInt("inventory")==0){
                pro.setOutOfStock(true);
            }else{
                pro.setOutOfStock(false);
            }
            pro.setInitialPrice(Float.parseFloat(jso.getString("price1")));
            pro.setProductName(jso.getString("title"));
            pro.setBrand(jso.getString("brand"));
            products.add(pro);
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Any open popup is closed when the screen comes back from being stopped.
        closeCategoryMenu();
    }
    /**
     * Dismisses and clears the popup only if one exists and is showing, so it does nothing when
     * rightwindow is null.
     */
    public void closeCategoryMenu(){
        if(rightwindow != null && rightwindow.isShowing()){
            rightwindow.dismiss();
            rightwindow = null;
        }
    }
    private void initScroll() {
        // Posting runs the scroll on a later pass of the UI thread's queue rather than
        // immediately.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops this activity's queue before the superclass teardown.
        requestQueue.stop();
        super.onDestroy();
    }
}
