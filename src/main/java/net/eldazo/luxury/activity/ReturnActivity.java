/*
 * Shows the signed-in user's return requests as a list. onCreate finds the views, then either
 * posts a getBackList request or, when the "islogin" preference is false, opens LoginActivity and
 * finishes. A successful response is turned into ReturnOrder objects for ReturnItemAdapter, and
 * the screen switches between its empty and non-empty panels. A returnCode of "20" clears the
 * stored login keys and sends the user to log in. Both entry buttons open EditReturnActivity, and
 * the activity's own Volley queue is stopped in onDestroy.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.entity.ReturnOrder;
import net.eldazo.luxury.gv.adapter.ReturnItemAdapter;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnActivity extends Activity{
    private ImageView  back;
    private ListView orderList;
    private TextView qutianxie;
    private TextView tijiaotuihuo;
    private RequestQueue requestQueue;
    private MyApplication myapp;
    /**
     * nolists and havelists are shown as a pair: after a successful response exactly one of them
     * is visible, chosen by whether the data array is empty.
     */
    private RelativeLayout nolists;
    private RelativeLayout havelists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.tuihuo);
        // The application context is cast to MyApplication because the request URL is read from
        // its httpurl field.
        myapp = (MyApplication) getApplicationContext();
        // A queue is built per activity and stopped in onDestroy, so it stops dispatching once
        // this screen is destroyed.
        requestQueue = Volley.newRequestQueue(myapp);
        // Views must be found before the request is sent, because the response callback writes to
        // nolists, havelists and orderList.
        setViews();
        // Without a stored login the list is never requested; the user is sent to LoginActivity
        // and this screen finishes, though setListeners still runs afterwards.
        if(PreferenceUtils.getBoolean("islogin",false)){
            initDatas();
        }else{
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
        setListeners();
    }

    private void setListeners() {
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qutianxie.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(ReturnActivity.this,EditReturnActivity.class);
                startActivity(intent);
            }
        });
        // Opens the same screen as qutianxie; this view is also handed to ReturnItemAdapter.
        tijiaotuihuo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(ReturnActivity.this,EditReturnActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the request fields, wraps them in one JSON object and posts it; the result arrives
     * later on the main thread through the listener or error listener below.
     */
    private void initDatas(){
        Map<String,String> map = new HashMap<>();
        map.put("action","getBackList");
        // Missing preferences fall back to defaults: an empty session id, and site type 2 when
        // "sex" is unset, turned into text by string concatenation.
        map.put("sessionid",PreferenceUtils.getString("sessionId",""));
        map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
        map.put("sitetype",PreferenceUtils.getInt("sex",2)+"");
        map.put("lang", LanguageUtils.getLanguageCode());

        // jo is final so that getParams in the anonymous request can read it when Volley builds
        // the body.
        final JSONObject jo = new JSONObject(map);
        StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            Log.d("Response-->", resp.toString());
                            // Only returnCode "2" is read as data; any other code goes to the else
                            // branch, which logs out for "20" and otherwise toasts returnMsg.
                            if("2".equals(resp.getString("returnCode"))){
                                //正确返回数据
                                JSONArray array = resp.getJSONArray("data");
                                if(array.length() == 0 ){
                                    nolists.setVisibility(View.VISIBLE);
                                    havelists.setVisibility(View.INVISIBLE);
                                }else{
                                    nolists.setVisibility(View.INVISIBLE);
                                    havelists.setVisibility(View.VISIBLE);
                                    ArrayList<ReturnOrder> orders = new ArrayList<ReturnOrder>();
                                    // One formatter serves the whole loop; it formats in the
                                    // device's default time zone.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    for(int i=0;i<array.length();i++){
                                        JSONObject jso = array.getJSONObject(i);
                                        ReturnOrder order = new ReturnOrder();
                                        order.setId(jso.getInt("id"));
                                        order.setOrderNum(jso.getString("ordernum"));
                                        order.setPhoneNum(jso.getString("tel"));
                                        order.setName(jso.getString("nickname"));
                                        // addTime is read as seconds and multiplied by 1000
                                        // because Date takes milliseconds, e.g. 90 becomes 90000
                                        // ms.
                                        order.setApply_date(sdf.format(new Date(jso.getLong("addTime") * 1000)));
                                        // Status letters map to display text: X to 申请中 (applying),
                                        // N to 受理中 (in progress), Y to 已完成 (completed); any other
                                        // letter leaves the state unset.
                                        switch (jso.getString("status")){
                                            case "X":
                                                order.setState("申请中");
                                                break;
                                            case "N":
                                                order.setState("受理中");
                                                break;
                                            case "Y":
                                                order.setState("已完成");
                                                break;
                                        }
                                        orders.add(order);
                                    }
                                    // A new adapter replaces any earlier one each time a non-empty
                                    // list arrives.
                                    orderList.setAdapter(new ReturnItemAdapter(orders,ReturnActivity.this,tijiaotuihuo));
                                }
                            }else{
                                // get(...).toString() matches "20" whether the server sent the
                                // code as a string or a number.
                                if("20".equals(resp.get("returnCode").toString())){
                                    // Removes each stored login key listed here and the bag count,
                                    // then calls ActivityManager.updateBag before opening
                                    // LoginActivity and closing this screen.
                                    PreferenceUtils.removeKey("username");
                                    PreferenceUtils.removeKey("islogin");
                                    PreferenceUtils.removeKey("sessionId");
                                    PreferenceUtils.removeKey("needSetPwd");
                                    PreferenceUtils.removeKey("bag_num");
                                    ActivityManager.getInstance().updateBag();
                                    Intent intent = new Intent(ReturnActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    Toast.makeText(ReturnActivity.this,resp.getString("returnMsg"),Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A VolleyError can carry a null message, so logging is skipped then; the
                        // toast is shown in either case.
                        if (error != null && error.getMessage() != null)
                            Log.d("Error.Response",error.getMessage());
                        Toast.makeText(ReturnActivity.this,getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Volley calls getParams to build the form-encoded POST body; the whole request
            // travels as one field named data holding the JSON text.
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

    private void setViews() {
        back = (ImageView) findViewById(R.id.ic_title_back);
        orderList = (ListView) findViewById(R.id.tuihuodans);
        nolists = (RelativeLayout) findViewById(R.id.no_lists);
        havelists = (RelativeLayout) findViewById(R.id.have_lists);
        qutianxie = (TextView) findViewById(R.id.qutianxie);
        tijiaotuihuo = (TextView) findViewById(R.id.tijiaotuihuo);
    }

    public void cancelReturn(){
        Toast.makeText(this,"CANCLE",Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Stops this activity's queue before the superclass teardown.
        requestQueue.stop();
        super.onDestroy();
    }
}
