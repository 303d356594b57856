/*
 * Signs a user in against the server at myapp.httpurl, then sends the locally held cart to the
 * server before leaving the screen. Two text watchers keep the login button enabled only while
 * both fields hold text. The login click posts a JSON "login" action, and on returnCode "14" it
 * stores the session in preferences and hands the new session id to uploadShoppingbag. That method
 * posts a "cartUpdate" action; on returnCode "2" it clears the local product table, stores the
 * cart count and closes. The launching intent's "type" extra picks the cart source and decides
 * whether the screen returns a "login" result or opens AccountManagementActivity.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import net.eldazo.luxury.dal.ProductDao;
import net.eldazo.luxury.entity.Product;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Built in onCreate from the application context, shared by the login and cart requests, and
     * stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    private EditText zhanghao;
    private EditText mima;
    private TextView btn_denglu;
    private TextView btn_chuangjianzhanghu;
    private TextView quxiao;
    private MyApplication myapp;
    private ProgressBar progress;
    private TextView findpwd;
    /**
     * Assigned only inside uploadShoppingbag and read again in that request's response callback,
     * so it must be created before the request is queued.
     */
    private ProductDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the shared ActivityManager, the same object whose updateBag
        // is called after a successful cart upload.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.login);
        myapp = (MyApplication) getApplicationContext();
        requestQueue = Volley.newRequestQueue(myapp);
        // Must run before setListeners, because the listeners are attached to the views it looks
        // up; in the other order they would be null and throw NullPointerException.
        setViews();
        setListeners();
    }

    private void setListeners() {
        // Both watchers run the same check, so editing either field re-evaluates the button:
        // account "a" with an empty password disables it and turns it gray, while "a" and "b"
        // enable it and turn it green. Until the first edit, the button keeps whatever state the
        // layout gives it.
        zhanghao.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if (zhanghao.getText().toString().length() == 0
                        || mima.getText().toString().length() == 0) {
                    btn_denglu.setEnabled(false);
                    btn_denglu
                            .setBackgroundResource(R.drawable.gray_background);
                } else {
                    btn_denglu.setEnabled(true);
                    btn_denglu
                            .setBackgroundResource(R.drawable.green_background);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        // Mirror of the watcher above, so clearing the password disables the button just as
        // clearing the account does.
        mima.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                if (zhanghao.getText().toString().length() == 0
                        || mima.getText().toString().length() == 0) {
                    btn_denglu.setEnabled(false);
                    btn_denglu
                            .setBackgroundResource(R.drawable.gray_background);
                } else {
                    btn_denglu.setEnabled(true);
                    btn_denglu
                            .setBackgroundResource(R.drawable.green_background);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        btn_chuangjianzhanghu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        RegistActivity.class);
                startActivity(intent);
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the caller passed type "productdetail" or "shoppingbag", it receives
                // RESULT_OK with login "fail". The component named in the result intent does not
                // route it; the result goes to whichever activity started this screen for a
                // result. Any other type just finishes without setting data.
                if ("productdetail".equals(getIntent().getStringExtra("type"))) {
                    Intent intent = new Intent(LoginActivity.this,
                            ProductDetailActivity.class);
                    intent.putExtra("login", "fail");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if ("shoppingbag".equals(getIntent().getStringExtra("type"))) {
                    Intent intent = new Intent(LoginActivity.this,
                            ShoppingBagActivity.class);
                    intent.putExtra("login", "fail");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    finish();
                }
            }
        });

        btn_denglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown here and hidden on every failure branch; after a successful login it stays
                // visible until the cart upload answers.
                progress.setVisibility(View.VISIBLE);
                final String loginName = zhanghao.getText().toString();
                final String loginPwd = mima.getText().toString();
                Map<String, String> map = new HashMap<>();
                map.put("action", "login");
                map.put("username", loginName);
                map.put("userpass", loginPwd);
                // Site type comes from the int preference "sex", defaulting to 2 when unset, and
                // is sent as text, so 2 becomes "2".
                map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
                map.put("lang", LanguageUtils.getLanguageCode());

                // Final so the getParams override below can capture it; every value in it is a
                // String.
                final JSONObject jo = new JSONObject(map);

                StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            Log.d("returnCode-->", jo.get("returnCode")
                                    .toString());
                            // The code is compared as text; "14" means success, and any other code
                            // shows the server's own returnMsg.
                            if ("14".equals(jo.get("returnCode").toString())) {
                                JSONObject userinfo = new JSONObject(jo.get(
                                        "userinfo").toString());
                                // 保存用户信息
                                PreferenceUtils.commitBoolean(
                                        "islogin", true);
                                PreferenceUtils.commitString("username",
                                        userinfo.get("username").toString());
                                PreferenceUtils.commitString("sessionId",
                                        userinfo.get("sessionid").toString());

                                PreferenceUtils.commitString("loginName",
                                        loginName);

                                // The spinner is left visible here on purpose, since the cart
                                // upload continues the flow and hides it when its own response
                                // arrives.
                                uploadShoppingbag(userinfo.get("sessionid")
                                        .toString());
                            } else {
                                progress.setVisibility(View.INVISIBLE);
                                Toast.makeText(
                                        LoginActivity.this,
                                        jo.get("returnMsg")
                                                .toString(),
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Reached when the body is not JSON or lacks a key read with get, such
                            // as returnCode, userinfo, username or sessionid, because get throws
                            // JSONException for a missing key.
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.onreserror),
                                    Toast.LENGTH_LONG).show();
                            progress.setVisibility(View.INVISIBLE);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error or its message can be null, for example on a timeout, so
                        // logging is guarded while the toast and spinner reset always run.
                        if (null != error && null != error.getMessage()) {
                            Log.d("Error.Response", error.getMessage());
                        }
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.onreserror),
                                Toast.LENGTH_LONG).show();
                        progress.setVisibility(View.INVISIBLE);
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
        });

        findpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this,FindPwdActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setViews() {
        zhanghao = (EditText) findViewById(R.id.edit_zhanghao);
        mima = (EditText) findViewById(R.id.edit_mima);
        btn_denglu = (TextView) findViewById(R.id.btn_denglu);
        btn_chuangjianzhanghu = (TextView) findViewById(R.id.btn_chuangjianzhanghu);
        quxiao = (TextView) findViewById(R.id.ic_title_cancel);
        progress = (ProgressBar) findViewById(R.id.progressBar1);
        findpwd = (TextView) findViewById(R.id.btn_zhaohuimima);
    }

    /**
     * Pushes the cart to the server under the new session. With type "shoppingbag" it sends cart
     * type "2" and the application's unchecked products; otherwise it sends type "1" and every
     * product in the local table. An empty list still sends a request, with an empty cartinfo
     * array.
     */
    private void uploadShoppingbag(String sessionid) {
        dao = new ProductDao(this);
        final JSONArray pros_jsa = new JSONArray();
        // Object values are needed so cartinfo can hold a JSONArray rather than a string.
        final Map<String, Object> map = new HashMap<>();
        map.put("action", "cartUpdate");
        ArrayList<Product> pros;
        if ("shoppingbag".equals(getIntent().getStringExtra("type"))) {
            map.put("type", "2");
            pros = myapp.getUncheckedProducts();
        } else {
            map.put("type", "1");
            pros = dao.getProducts();
        }
        map.put("sessionid", sessionid);
        for (Product pro : pros) {
            JSONObject jo = new JSONObject();

            // Each product becomes one object with goodsid, colorid, sizeid and amount, so three
            // products give a three-element array. If a put fails, the error is logged and the
            // partly filled object is still appended.
            try {
                jo.put("goodsid", pro.getId());
                jo.put("colorid", pro.getColor_id());
                jo.put("sizeid", pro.getSize_id());
                jo.put("amount", pro.getNum());
            } catch (Exception e1) {
                Log.e("json", "json format error");
            }
            pros_jsa.put(jo);
        }
        map.put("cartinfo", pros_jsa);
        map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
        map.put("lang", LanguageUtils.getLanguageCode());

        // Captured by getParams below; the jo inside onResponse is a separate local that shadows
        // it.
        final JSONObject jo = new JSONObject(map);
        StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    Log.d("Response-->", jo.toString());
                    Log.d("returnCode-->", jo.get("returnCode").toString());
                    // Hidden before the code is checked, so it is hidden on both the success and
                    // the failure branch of this response.
                    progress.setVisibility(View.INVISIBLE);
                    if ("2".equals(jo.get("returnCode").toString())) {
                        // The local table is emptied before cartnum is read. If data or cartnum is
                        // missing, the table is already cleared when the catch branch runs.
                        dao.removeAll();
                        PreferenceUtils.commitInt("bag_num", jo.getJSONObject("data").getInt("cartnum"));
                        ActivityManager.getInstance().updateBag();

                        // Mirrors the cancel handler but reports "success" to a caller that asked
                        // for a result; with no matching type, it opens AccountManagementActivity
                        // and closes this screen.
                        if ("productdetail".equals(getIntent().getStringExtra("type"))) {
                            Intent intent = new Intent(LoginActivity.this,
                                    ProductDetailActivity.class);
                            intent.putExtra("login", "success");
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if ("shoppingbag".equals(getIntent().getStringExtra("type"))) {
                            Intent intent = new Intent(LoginActivity.this,
                                    ShoppingBagActivity.class);
                            intent.putExtra("login", "success");
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(LoginActivity.this,
                                    AccountManagementActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // By this point the login has already been written to preferences, yet the
                        // screen stays open and only shows the server's message.
                        Toast.makeText(LoginActivity.this, jo.get("returnMsg").toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.onreserror),
                            Toast.LENGTH_LONG).show();
                    progress.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != error && null != error.getMessage()) {
                    Log.d("Error.Response", error.getMessage());
                }
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.onreserror),
                        Toast.LENGTH_LONG).show();
                progress.setVisibility(View.INVISIBLE);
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

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so queued requests are not sent after the screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }
}
