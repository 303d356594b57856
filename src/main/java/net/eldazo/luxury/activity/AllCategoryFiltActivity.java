/*
 * Shows a paged grid of products for one category named in the launching intent, with three sort
 * tabs and more items loaded as the user scrolls to the bottom. Every fetch goes through
 * requestProducts, which posts the current page and sort code to the service URL and handles the
 * reply in Volley callbacks on the main thread. The tab handlers, the scroll listener and those
 * callbacks share cur_page, order and refreshable. A tab resets to page 1, the scroll listener
 * moves to the next page only while refreshable is true, and each callback turns it back on when
 * done. Page 1 replaces the grid's lists and adapter, and later pages are appended to them.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import net.eldazo.luxury.menu.InitSecondCategoryMenu;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.view.NoScrollGridView;
import net.eldazo.luxury.view.ScrollBottomScrollView;
import net.eldazo.luxury.view.SecondCategoryMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级分类界面
 */
public class AllCategoryFiltActivity extends Activity {
    private ImageView backitem;
    private TextView jiage;
    private TextView renqi;
    private TextView mMostNew;
    private TextView shaixuan;
    protected boolean refreshable;
    private NoScrollGridView fenlei;
    /**
     * ids, proImgUrls and products are filled in step, one entry each per item in the same loop,
     * so entry i of each describes the same grid cell.
     */
    protected ArrayList<String> ids;
    private ScrollBottomScrollView scrollView;
    protected NewProductItemAdapter adapter;
    protected ArrayList<String> proImgUrls;
    private ArrayList<Product> products;

    private TextView title;
    private ImageView mShopBar;
    private ImageView ic_jiage;
    /**
     * 购物袋商品数量
     */
    private TextView mNum;

    /**
     * order holds the sort code sent to the service: "5" for the newest tab, "4" for the
     * popularity tab, and "1" or "2" for the two directions of the price tab.
     */
    private String sortId;
    private String order;
    private MyApplication myapp;
    private RequestQueue requestQueue;
    /**
     * Holds the filter popup created on the last open and is cleared whenever this class dismisses
     * it; the isShowing checks also cover a popup that closed some other way.
     */
    private PopupWindow rightwindow;

    private View loading;
    /**
     * One-based page number: the scroll listener increments it before fetching, and a failed fetch
     * sets it back by one so the same page is asked for again.
     */
    private int cur_page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        myapp = (MyApplication) getApplicationContext();
        // Each activity instance gets its own queue, which onDestroy stops.
        requestQueue = Volley.newRequestQueue(myapp);

        sortId = getIntent().getStringExtra("sortId");
        // The list starts on the same sort code that the newest tab sends.
        order = "5";
        setContentView(R.layout.quanbufenlei_shaixuan);

        this.mMostNew = (TextView) findViewById(R.id.most_new);

        //获取购物车TextView对象，便于更新
        mNum = (TextView) findViewById(R.id.txt_gwc_num);
        mShopBar = (ImageView) findViewById(R.id.ic_title_gouwudai);


        setViews();

        // This stays false until the first page is in, or a scroll to the bottom would fetch page 2
        // before page 1 has built the list.
        this.refreshable = false;
        title.setText(getIntent().getStringExtra("sortName"));

        // A category opened at level "second" hides the filter button; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if ("second".equals(getIntent().getStringExtra("level"))){
            shaixuan.setVisibility(View.INVISIBLE);
        }else{
            shaixuan.setVisibility(View.VISIBLE);
        }

        // This first fetch uses page 1 and order "5". The reply is delivered later on the main
        // thread, so the listeners set up below are in place before it is handled.
        requestProducts();
        setListeners();
        setMenu();
        initScroll();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible again, for example on return from the
        // shopping bag, and reads the stored count, which is 0 if none was saved.
        mNum.setText(""+ PreferenceUtils.getInt("bag_num",0));
    }

    /**
     * Returns the category id from the launching intent, which is null if the intent had no
     * "sortId" extra.
     */
    public String getSortId(){
        return sortId;
    }

    private void setListeners() {

        mShopBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllCategoryFiltActivity.this, ShoppingBagActivity.class);
                AllCategoryFiltActivity.this.startActivity(intent);
            }
        });
        backitem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AllCategoryFiltActivity.this.finish();
            }
        });
        // Each sort tab resets paging to page 1 and holds off loading more until the response has
        // rebuilt the list. The scroll reset is posted and runs after this click returns.
        mMostNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loading.setVisibility(View.GONE);
                refreshable = false;
                initScroll();
                cur_page = 1;
                renqi.setTextColor(AllCategoryFiltActivity.this.getResources().getColor(R.color.text_color_gray));
                jiage.setTextColor(AllCategoryFiltActivity.this.getResources().getColor(R.color.text_color_gray));
                mMostNew.setTextColor(AllCategoryFiltActivity.this.getResources().getColor(R.color.text_color_green));
                order = "5";
                requestProducts();
            }
        });
        renqi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loading.setVisibility(View.GONE);
                refreshable = false;
                initScroll();
                cur_page = 1;
                renqi.setTextColor(AllCategoryFiltActivity.this.getResources().getColor(R.color.text_color_green));
                jiage.setTextColor(AllCategoryFiltActivity.this.getResources().getColor(R.color.text_color_gray));
                mMostNew.setTextColor(AllCategoryFiltActivity.this.getResources().getColor(R.color.text_color_gray));
                order = "4";
                requestProducts();
            }
        });
        // The price tab toggles between "1" with the up arrow and "2" with the down arrow; from
        // any other sort it starts at "1". Example: from newest ("5"), one tap gives "1", a second
        // tap "2", a third "1".
        jiage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loading.setVisibility(View.GONE);
                refreshable = false;
                initScroll();
                cur_page = 1;
                renqi.setTextColor(AllCategoryFiltActivity.this.getResources().getColor(R.color.text_color_gray));
                jiage.setTextColor(AllCategoryFiltActivity.this.getResources().getColor(R.color.text_color_green));
                mMostNew.setTextColor(AllCategoryFiltActivity.this.getResources().getColor(R.color.text_color_gray));
                if("1".equals(order)){
                    order = "2";
                    ic_jiage.setImageResource(R.drawable.ic_paixu_down);
                }
                else if("2".equals(order)){
                    order = "1";
                    ic_jiage.setImageResource(R.drawable.ic_paixu_up);
                }
                else{
                    order = "1";
                    ic_jiage.setImageResource(R.drawable.ic_paixu_up);
                }
                requestProducts();
            }
        });
        // Each bottom hit loads at most one page, because refreshable is cleared before the
        // request and further bottom events do nothing until a callback sets it again.
        this.scrollView
                .setScrollBottomListener(new ScrollBottomScrollView.ScrollBottomListener() {
                    public void scrollBottom() {
                        if (refreshable) {
                            refreshable = false;
                            loading.setVisibility(View.VISIBLE);
                            // For example, with pages 1 and 2 shown, this asks for page 3.
                            cur_page++;
                            requestProducts();
                        }
                    }
                });

    }

    private void requestProducts() {
        // The page and sort are captured at send time so the callbacks can tell whether the user
        // has since changed tab or paged on.
        final int page = cur_page;
        final String pageOrder = order;

        Map<String,String> map = new HashMap<String,String>();
        map.put("action","getGoodsList");
        map.put("type","5");
        map.put("spage", String.valueOf(cur_page));
        map.put("sortid", sortId);
        map.put("order", order);
        map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
        // sitetype falls back to 2 when the "sex" preference was never stored.
        map.put("sitetype",""+PreferenceUtils.getInt("sex",2));
        map.put("lang", LanguageUtils.getLanguageCode());

        // The whole parameter map becomes one JSON string, which getParams below sends as the
        // single form field "data".
        final JSONObject jo = new JSONObject(map);
        System.out.println(jo.toString());

        StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An answer for a page or order no longer shown is dropped.
                        if (page != cur_page || !pageOrder.equals(order)) {
                            return;
                        }
                        boolean hasMore = true;
                        try {
                            JSONObject resp = new JSONObject(response);
                            // returnCode "2" counts as success; any other code shows the server's
                            // returnMsg and rolls the page back.
                            if("2".equals(resp.getString("returnCode"))){
                                JSONArray array = resp.getJSONArray("data");
                                // Page 1 rebuilds all three lists and a new adapter, dropping
                                // whatever the previous sort or pages showed.
                                if (cur_page == 1){
                                    products = new ArrayList<Product>();
                                    proImgUrls = new ArrayList<String>();
                                    ids = new ArrayList<String>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jso = (JSONObject) array.get(i);
                                        Uri uri = Uri.parse(myapp.httpurl);
                                        // Only the host of the service URL is kept, so any port or
                                        // path in httpurl is dropped and the scheme is always
                                        // http.
                                        String imageUrl = "http://" + uri.getHost() + "/" + jso.getString("picture");
                                        proImgUrls.add(imageUrl);
                                        ids.add(jso.getString("id"));
                                        Product pro = new Product();
                                        pro.setCurrentPrice(Float.parseFloat(jso.getString("price")));
                                        if (jso.getInt("inventory") == 0) {  //判断库存是否为0，若是0就设置为已售罄
                                            pro.setOutOfStock(true);
                                        } else pro.setOutOfStock(false);
                                        pro.setInitialPrice(Float.parseFloat(jso.getString("price1")));
                                        pro.setProductName(jso.getString("title"));
                                        pro.setBrand(jso.getString("brand"));
                                        products.add(pro);
                                    }
                                    adapter = new NewProductItemAdapter(products, proImgUrls,ids,AllCategoryFiltActivity.this);
                                    fenlei.setAdapter(adapter);
                                }else{
                                    // An empty later page marks the end of the list: hasMore turns
                                    // paging off until a tab click starts again from page 1.
                                    if (array.length() != 0) {
                                        updateData(array);
                                    }else{
                                        loading.setVisibility(View.GONE);
                                        refreshable = false;
                                        hasMore = false;
                                        MyApplication.showToast(AllCategoryFiltActivity.this,"没有更多数据了",Toast.LENGTH_SHORT);
                                    }
                                }
                            }else {
                                Toast.makeText(AllCategoryFiltActivity.this,resp.getString("returnMsg"), Toast.LENGTH_LONG).show();
                                loading.setVisibility(View.GONE);
                                refreshable = true;
                                // The next scroll to the bottom asks for the failed page again.
                                cur_page = page - 1;
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves cur_page where it is; the finally block
                            // still hides the spinner and turns paging back on.
                            e.printStackTrace();
                        }finally {
                            // This block sets the final state for every path above. After a
                            // non-success code hasMore is still true, so paging stays on.
                            loading.setVisibility(View.GONE);
                            // 没有更多数据时停止继续加载
                            refreshable = hasMore;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This is the same staleness test as in onResponse, so a late failure for
                        // an old page or sort cannot roll back the page of a newer list.
                        if (page != cur_page || !pageOrder.equals(order)) {
                            return;
                        }
                        if ( error!=null && error.getMessage()!=null )
                        {
                            Log.d("Error.Response", error.getMessage());
                        }
                        Toast.makeText(AllCategoryFiltActivity.this,getResources().getString(R.string.onreserror),Toast.LENGTH_LONG).show();
                        loading.setVisibility(View.GONE);
                        refreshable = true;
                        // The next scroll to the bottom asks for the failed page again.
                        cur_page = page - 1;
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("data", jo.toString());
                return params;
            }
        };
        requestQueue.add(postRequest);
    }


    /**
     * Must run after setContentView and before any of these fields are used; onCreate calls it
     * before the listeners, the menu and initScroll.
     */
    private void setViews() {
        fenlei = (NoScrollGridView) findViewById(R.id.fenlei);
        backitem = (ImageView) findViewById(R.id.ic_title_back);
        scrollView = (ScrollBottomScrollView) findViewById(R.id.scrollView);
        shaixuan = (TextView) findViewById(R.id.ic_title_shaixuan);
        jiage = (TextView) findViewById(R.id.jiage);
        renqi = (TextView) findViewById(R.id.renqi);
        ic_jiage = (ImageView) findViewById(R.id.ic_jiage);
        title = (TextView) findViewById(R.id.title);
        loading = findViewById(R.id.loading);
    }

    /**
     * Appends one later page using the same field mapping as the page-1 loop, then tells the
     * adapter to redraw. It needs the lists and adapter from a page-1 reply; onResponse calls it
     * only when cur_page is above 1 and the array is not empty.
     */
    private void updateData(JSONArray array) throws JSONException {

        for (int i = 0; i < array.length(); i++) {
            JSONObject jso = (JSONObject) array.get(i);
            Uri uri = Uri.parse(myapp.httpurl);
            String imageUrl = "http://" + uri.getHost() + "/" + jso.getString("picture");
            proImgUrls.add(imageUrl);
            ids.add(jso.getString("id"));
            Product pro = new Product();
            pro.setCurrentPrice(Float.parseFloat(jso.getString("price")));
            if (jso.getInt("inventory") == 0) {  //判断库存是否为0，若是0就设置为已售罄
                pro.setOutOfStock(true);
            } else pro.setOutOfStock(false);
            pro.setInitialPrice(Float.parseFloat(jso.getString("price1")));
            pro.setProductName(jso.getString("title"));
            pro.setBrand(jso.getString("brand"));
            products.add(pro);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The filter button toggles the popup: a tap while it is showing closes it; otherwise a new
     * popup is built from the menu, its listeners are wired through InitSecondCategoryMenu, and it
     * is shown.
     */
    private void setMenu() {
        final SecondCategoryMenu menuleibie = new SecondCategoryMenu(this);
        shaixuan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (rightwindow != null && rightwindow.isShowing()) {
                    rightwindow.dismiss();
                    rightwindow = null;
                } else {
                    rightwindow = menuleibie.initmPopupWindowView();
                    InitSecondCategoryMenu im = new InitSecondCategoryMenu(rightwindow.getContentView(),AllCategoryFiltActivity.this);
                    im.setListeners();
                    View v0 = AllCategoryFiltActivity.this.findViewById(R.id.title_fenlei);
                    int[] location = new int[2];
                    v0.getLocationOnScreen(location);
                    // With gravity 0, x is the left edge of title_fenlei on screen and y is that
                    // view's top minus the popup's height.
                    rightwindow.showAtLocation(v0, 0, location[0], location[1] - rightwindow.getHeight());
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Closes any open filter popup when the user comes back from another activity.
        closeCategoryMenu();
    }

    /**
     * 关闭分类界面菜单
     */
    public void closeCategoryMenu() {
        // Does nothing when no popup was created or it has already closed; otherwise it dismisses
        // the popup and clears the reference so the next button tap builds a new one.
        if (rightwindow != null && rightwindow.isShowing()) {
            rightwindow.dismiss();
            rightwindow = null;
        }
    }

    private void initScroll() {
        // Posted to the view's message queue, so the scroll to the top runs after the calling
        // method returns, not inside it.
        this.scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops this activity's queue before the activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }
}
