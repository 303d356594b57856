/*
 * Shows one return request, identified by the int extra "id" in the launching Intent. onCreate
 * finds the views and, if the extra is present, posts a getBackInfo request whose data object
 * fills the order number, name, reason and phone fields; without the extra the screen finishes at
 * once. Responses are handled as on the list screen: returnCode "20" clears the login keys and
 * opens LoginActivity, and other codes toast returnMsg. Parse and network failures both toast the
 * generic error string.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.InternetUtil;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnDetailActivity extends Activity{
    private ImageView back;
    private TextView dingdanhao;
    private TextView name;
    private TextView hyname;
    private TextView reason;
    private TextView phonenum;
    private RequestQueue requestQueue;
    private MyApplication myapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.tuihuo_detail);
        myapp = (MyApplication) getApplicationContext();
        // Each screen builds its own Volley queue from the application context, and onDestroy
        // stops it again.
        requestQueue = Volley.newRequestQueue(myapp);
        setViews();
        // -1 is the default when the extra is missing, so an id of -1 passed explicitly is treated
        // the same as no id.
        if(getIntent().getIntExtra("id",-1) != -1){
            initDatas();
        }else{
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
    }

    /**
     * Posts the same common fields as the list request, plus the id read again from the Intent and
     * sent as text.
     */
    private void initDatas(){
        Map<String,String> map = new HashMap<>();
        map.put("action","getBackInfo");
        map.put("sessionid", PreferenceUtils.getString("sessionId",""));
        map.put("nettype", InternetUtil.getNetType(getApplicationContext()));
        map.put("sitetype",PreferenceUtils.getInt("sex",2)+"");
        map.put("lang", LanguageUtils.getLanguageCode());
        // The id is concatenated to a string because every value in the map is text before it
        // becomes the JSON data field.
        map.put("id",getIntent().getIntExtra("id",-1)+"");
        final JSONObject jo = new JSONObject(map);
        StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            Log.d("Response-->", resp.toString());
                            // Only returnCode "2" fills the views; any other code is handled in
                            // the else branch.
                            if("2".equals(resp.getString("returnCode"))){
                                //正确返回数据
                                JSONObject jso = resp.getJSONObject("data");
                                // hyname and phonenum both show the tel field.
                                hyname.setText(jso.getString("tel"));
                                dingdanhao.setText(jso.getString("ordernum"));
                                name.setText(jso.getString("nickname"));
                                // An empty content string leaves the reason view with the text the
                                // layout gives it; a missing content key throws and reaches the
                                // catch below.
                                if( jso.getString("content").length() != 0){
                                    reason.setText(jso.getString("content"));
                                }
                                phonenum.setText(jso.getString("tel"));
                            }else{
                                // Any code other than "2" or "20" shows the server's returnMsg.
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
                                    Intent intent = new Intent(ReturnDetailActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }else{
                                    Toast.makeText(ReturnDetailActivity.this,resp.getString("returnMsg"),Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure here shows the same generic error toast as a network
                            // failure.
                            Toast.makeText(ReturnDetailActivity.this,getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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
                        Toast.makeText(ReturnDetailActivity.this,getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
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

    private void setViews() {
        back = (ImageView) findViewById(R.id.ic_title_back);
        hyname = (TextView) findViewById(R.id.hyname);
        phonenum = (TextView) findViewById(R.id.phonenum);
        dingdanhao = (TextView) findViewById(R.id.edit_dingdanhao);
        name = (TextView) findViewById(R.id.edit_name);
        reason = (TextView) findViewById(R.id.reason);
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }
}
