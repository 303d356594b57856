/*
 * Builds the account-settings screen and routes each row to its screen or server call. onCreate
 * inflates the layout, fills the view fields in setViews, then wires listeners, the pull-down
 * menu, the login-dependent visibility and the saved network-type checkmark; that order matters
 * because the later steps dereference fields that setViews assigns. State is shared through
 * PreferenceUtils keys such as "islogin", "needSetPwd", "username", "nettype" and "bag_num", which
 * both the click handlers and setIsLogin read. Logout, the version check and the customer-service
 * call each post a JSON string to myapp.httpurl through one Volley queue owned by this activity.
 */
package net.eldazo.luxury.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import net.eldazo.luxury.ActivityManager;
import net.eldazo.luxury.MyApplication;
import net.eldazo.luxury.R;
import net.eldazo.luxury.language.LanguageUtils;
import net.eldazo.luxury.menu.InitMenuListeners;
import net.eldazo.luxury.service.UpdateService;
import net.eldazo.luxury.utils.PreferenceUtils;
import net.eldazo.luxury.view.PullDownMenu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理界面
 */
public class AccountManagementActivity extends Activity {

    private ImageView	 back;
    private ImageView	 menuitem;
    private View		 zhaq;
    private View		 yjfk;
    private ImageView	 img_zhineng;
    private ImageView	 img_high;
    private ImageView	 img_low;
    /**
     * Holds the menu popup built by setMenu, or null once dismissed through this class. The menu
     * click and onRestart both test isShowing, so a popup closed some other way is simply replaced
     * by a new one on the next tap.
     */
    private PopupWindow	 popupwindow;
    private View		 zhineng;
    private View		 high;
    private View		 low;
    private View		 youwant;
    private View		 dizhiguanli;
    private View		 guanyuwomen;
    /**
     * Shown only while the logout request is pending; every path through both logout callbacks
     * hides it again.
     */
    private ProgressBar	 progressbar;
    private Button		 zhidian;
    private TextView	 shezhimima;
    private ImageView	 tishi_bg;
    private TextView	 tishi_txt;
    private TextView	 logout;
    private Button		 yinsi;
    private View		 banben;
    private TextView	 username;
    private ImageView	 login_touxiang;
    private View		 logorreg;
    private TextView	 huanying;
    /**
     * The application object, cast once in onCreate; its httpurl field is the single endpoint that
     * all three requests in this class post to.
     */
    private MyApplication	 myapp;
    private TextView	 bag_num;
    private ImageView	 gouwudai;
    /**
     * One queue per activity instance, created in onCreate and stopped in onDestroy; the logout,
     * version and phone requests all go through it.
     */
    private RequestQueue requestQueue;
    private View		 huancun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance with the app-wide ActivityManager singleton, the same object
        // whose updateBag the logout handler calls.
        ActivityManager.getInstance().addActivity(this);
        myapp = ((MyApplication) getApplicationContext());
        // The queue is built on the application context, not the activity.
        requestQueue = Volley.newRequestQueue(myapp);
        setContentView(R.layout.zhanghushezhi);
        // 初始化各个控件
        setViews();
        // The bag count comes from preferences only here, before any listener exists. With no
        // stored key it shows 0, which is also what a fresh onCreate shows after logout has
        // removed "bag_num". Appending "" turns the int into text, e.g. 3 becomes "3".
        bag_num.setText(PreferenceUtils.getInt("bag_num", 0) + "");
        // 给各个控件填充数据
        setDatas();
        // 给各个控件设置监听器
        setListeners();
        // 初始化菜单
        setMenu();
        // 设置是否登录的
        setIsLogin();
        // 初始化网络状态
        initNetStatus();
    }

    // 初始化网络状态
    private void initNetStatus() {
        // With no saved value, "nettype" defaults to "3", so the zhineng checkmark is shown. Only
        // the one matching image is made visible here. A stored value other than "1", "2" or "3"
        // leaves all three untouched.
        if ("3".equals(PreferenceUtils.getString("nettype", "3"))) {
            img_zhineng.setVisibility(View.VISIBLE);
        } else if ("2".equals(PreferenceUtils.getString("nettype", "3"))) {
            img_high.setVisibility(View.VISIBLE);
        } else if ("1".equals(PreferenceUtils.getString("nettype", "3"))) {
            img_low.setVisibility(View.VISIBLE);
        }
    }

    /* 给各个控件设置监听器 */
    private void setListeners() {
        // 点击跳转到对应activity
        // 购物袋
        gouwudai.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementActivity.this, ShoppingBagActivity.class);
                startActivity(intent);
            }
        });
        // 图片的返回键
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementActivity.this, HomePageActivity.class);
                startActivity(intent);
            }
        });
        // 账号安全
        zhaq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Account security needs a login. A logged-in user whose "needSetPwd" flag is set
                // gets the qxszmm toast and stays on this screen; otherwise AccountSafeActivity
                // opens. Without a login the user goes to LoginActivity instead.
                if (PreferenceUtils.getBoolean("islogin", false)) {
                    if (PreferenceUtils.getBoolean("needSetPwd", false)) {
                        Toast.makeText(AccountManagementActivity.this,
                            getResources().getString(R.string.qxszmm), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent = new Intent(AccountManagementActivity.this, AccountSafeActivity.class);
                } else {
                    intent = new Intent(AccountManagementActivity.this, LoginActivity.class);
                }
                startActivity(intent);
            }
        });
        // 意见反馈
        yjfk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementActivity.this, AccountFeedbackActivity.class);
                startActivity(intent);
            }
        });
        // 登录或注册
        logorreg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        // 登出
        logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is made visible before the request is queued, so it covers the whole
                // round trip until one of the callbacks hides it.
                progressbar.setVisibility(View.VISIBLE);
                Map<String, String> map = new HashMap<>();
                map.put("action", "loginOut");
                // If no session is stored, the default null is what goes into the map.
                map.put("sessionid", PreferenceUtils.getString("sessionId", null));
                // The stored "sex" int, default 2, is sent as text under "sitetype", e.g. 1
                // becomes "1".
                map.put("sitetype", PreferenceUtils.getInt("sex", 2) + "");
                map.put("lang", LanguageUtils.getLanguageCode());
                // Declared final so the anonymous getParams below can read it when Volley builds
                // the body.
                final JSONObject jo = new JSONObject(map);
                System.out.println(jo.toString());
                // 请求网络
                StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jo = new JSONObject(response);
                                    Log.d("Response-->", jo.toString());
                                    // jo.get throws JSONException if "returnCode" is absent. The
                                    // catch below then hides the progress bar and reports a failed
                                    // request, as it does for a non-JSON body.
                                    Log.d("returnCode-->", jo.get("returnCode").toString());
                                    // Hidden as soon as a returnCode has been read, before the
                                    // branch, so both a success and a server-reported failure
                                    // clear the bar.
                                    progressbar.setVisibility(View.INVISIBLE);
                                    // Two codes count as success here, "2" and "20". Because both
                                    // sides go through toString, a numeric 2 and a string "2" in
                                    // the JSON match alike.
                                    if ("2".equals(jo.get("returnCode").toString()) || "20".equals(jo.get("returnCode").toString())) {
                                        // Removes all seven login-related keys, including the
                                        // stored loginName and loginPwd. Later reads then fall
                                        // back to their defaults: islogin false, needSetPwd false,
                                        // bag_num 0 and username null.
                                        PreferenceUtils.removeKey("username");
                                        PreferenceUtils.removeKey("islogin");
                                        PreferenceUtils.removeKey("sessionId");
                                        PreferenceUtils.removeKey("needSetPwd");
                                        PreferenceUtils.removeKey("bag_num");
                                        PreferenceUtils.removeKey("loginName");
                                        PreferenceUtils.removeKey("loginPwd");
                                        // Runs only after the removals, so whatever it refreshes
                                        // already sees the logged-out preferences.
                                        ActivityManager.getInstance().updateBag();
                                        // 刷新登录状态
                                        onRestart();
                                    } else {
                                        // Any other code shows the server's returnMsg. If that key
                                        // is absent, getString throws and the catch below shows
                                        // onreserror instead.
                                        Toast.makeText(AccountManagementActivity.this,
                                                jo.getString("returnMsg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(AccountManagementActivity.this,
                                            getResources().getString(R.string.onreserror), Toast.LENGTH_LONG)
                                            .show();
                                    progressbar.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Log.d is skipped when the error carries no message text. The toast and
                        // the hiding of the bar still happen in every case.
                        if (error != null && error.getMessage() != null) {
                            Log.d("Error.Response", error.getMessage());
                        }
                        Toast.makeText(AccountManagementActivity.this,
                                getResources().getString(R.string.onreserror), Toast.LENGTH_LONG)
                                .show();
                        progressbar.setVisibility(View.INVISIBLE);
                    }
                }) {
                    // Volley calls getParams when it builds the POST body. The body is therefore
                    // form-encoded with a single field, "data", whose value is the whole JSON
                    // text, e.g. data={"action":"loginOut","lang":...}.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("data", jo.toString());
                        return params;
                    }
                };
                // Queued asynchronously. Both callbacks run later on the main thread, so they may
                // touch the views directly.
                requestQueue.add(postRequest);
            }
        });
        // 智能
        zhineng.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                img_zhineng.setVisibility(View.VISIBLE);
                img_high.setVisibility(View.INVISIBLE);
                img_low.setVisibility(View.INVISIBLE);
                // Each quality row shows its own checkmark, hides the other two and commits its
                // code. These are the same "3", "2" and "1" that initNetStatus reads on the next
                // onCreate.
                PreferenceUtils.commitString("nettype", "3");
            }
        });
        // 高质量
        high.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                img_zhineng.setVisibility(View.INVISIBLE);
                img_high.setVisibility(View.VISIBLE);
                img_low.setVisibility(View.INVISIBLE);
                // Same pattern as the zhineng row; only the visible image and the committed code
                // "2" differ.
                PreferenceUtils.commitString("nettype", "2");
            }
        });
        // 普通
        low.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                img_zhineng.setVisibility(View.INVISIBLE);
                img_high.setVisibility(View.INVISIBLE);
                img_low.setVisibility(View.VISIBLE);
                // Same pattern again, committing "1" to match the low checkmark.
                PreferenceUtils.commitString("nettype", "1");
            }
        });
        // 你想要的
        youwant.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementActivity.this, ForYouWantActivity.class);
                startActivity(intent);
            }
        });
        // 地址管理
        dizhiguanli.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Address management also needs a login. Its intent carries type "account" so the
                // target screen can tell it was opened from here.
                if (PreferenceUtils.getBoolean("islogin", false)) {
                    intent = new Intent(AccountManagementActivity.this, ReceiveAddressActivity.class);
                    intent.putExtra("type", "account");
                } else {
                    intent = new Intent(AccountManagementActivity.this, LoginActivity.class);
                }
                startActivity(intent);

            }
        });
        // 致电客服
        zhidian.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is fetched from the server on every tap; this class never stores it.
                initPhone();
            }
        });
        // 隐私协议
        yinsi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementActivity.this, AboutUsActivity.class);
                // AboutUsActivity is also opened by guanyuwomen, but without an extra; the "yinsi"
                // type extra is what tells the two entries apart.
                intent.putExtra("type", "yinsi");
                startActivity(intent);
            }
        });
        // 设置密码
        shezhimima.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementActivity.this, AccountChangePwdActivity.class);
                // Passes type "shezhimima" to the password screen; this row is visible only while
                // "needSetPwd" is set (see setIsLogin).
                intent.putExtra("type", "shezhimima");
                startActivity(intent);
            }
        });
        // 关于我们
        guanyuwomen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountManagementActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        // 版本更新
        banben.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initAbout();
            }
        });
        //清除缓存
        huancun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the disk and the memory cache of the ImageLoader singleton. The
                // success toast follows straight after both calls return, with no result check.
                ImageLoader.getInstance().clearDiskCache();// 清除硬盘上的缓存
                ImageLoader.getInstance().clearMemoryCache();// 清除运行内存上的缓存
                Toast.makeText(AccountManagementActivity.this, getResources().getString(R.string.qingchuhuancuncg), Toast.LENGTH_LONG).show();
            }
        });
    }

    /* 给各个控件填充数据 */
    private void setDatas() {
    }

    /* 检查版本 */
    private void initAbout() {
        // Uses the same "getAPPConfig" action as initPhone; the two differ only in which field of
        // the returned "data" object they use.
        Map<String, String> map = new HashMap<>();
        map.put("action", "getAPPConfig");
        map.put("lang", LanguageUtils.getLanguageCode());
        final JSONObject jo = new JSONObject(map);
        System.out.println(jo.toString());
        // 请求网络
        StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            Log.d("Response-->", resp.toString());
                            // Unlike logout, only "2" counts as success here. A body without
                            // "returnCode" throws and is only printed, so the user sees no toast.
                            if ("2".equals(resp.getString("returnCode"))) {
                                JSONObject jso = resp.getJSONObject("data");
                                String pkName = getPackageName();
                                // getPackageInfo can throw NameNotFoundException; that lands in
                                // the generic catch below and is only printed.
                                String versionName = getPackageManager().getPackageInfo(
                                        pkName, 0).versionName;
                                // The installed and server versions are compared as exact strings.
                                // For example, a local "1.2" against a server "1.3" differs, so
                                // the update dialog opens with appname "<app_name>_1.3". Equal
                                // strings show the zuixinbanben toast followed by the version.
                                if (versionName.equals(jso.getString("androidversion"))) {
                                    Toast.makeText(AccountManagementActivity.this,
                                            getResources().getString(R.string.zuixinbanben) + jso.getString("androidversion"),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The name handed to UpdateService is built as the app_name
                                    // resource, an underscore and the server's androidversion.
                                    toUpdate(getResources().getString(R.string.app_name) + "_"
                                            + jso.getString("androidversion"));
                                }
                            } else {
                                Toast.makeText(AccountManagementActivity.this,
                                        resp.getString("returnMsg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed, with no toast; only the error
                            // listener below reports failures to the user.
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    Log.d("Error.Response", error.getMessage());
                }
                // Network failures, unlike parse failures, show onreserror. No progress bar is
                // involved in this request.
                Toast.makeText(AccountManagementActivity.this,
                        getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("data", jo.toString());
                return params;
            }
        };
        requestQueue.add(postRequest);
    }

    /* 获取客服电话并拨打 */
    private void initPhone() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "getAPPConfig");
        map.put("lang", LanguageUtils.getLanguageCode());
        final JSONObject jo = new JSONObject(map);
        System.out.println(jo.toString());
        // 请求网络
        StringRequest postRequest = new StringRequest(Request.Method.POST, myapp.httpurl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resp = new JSONObject(response);
                            Log.d("Response-->", resp.toString());
                            if ("2".equals(resp.getString("returnCode"))) {
                                JSONObject jso = resp.getJSONObject("data");
                                // ACTION_CALL places the call directly rather than opening the
                                // dialer. That needs the CALL_PHONE permission; a
                                // SecurityException from startActivity falls into the generic
                                // catch and is only printed.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                // The server's "telephone" value becomes the tel: URI, e.g.
                                // "12345" gives "tel:12345".
                                intent.setData(Uri.parse("tel:" + jso.getString("telephone")));
                                startActivity(intent);
                            } else {
                                Toast.makeText(AccountManagementActivity.this,
                                        resp.getString("returnMsg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    Log.d("Error.Response", error.getMessage());
                }
                Toast.makeText(AccountManagementActivity.this,
                        getResources().getString(R.string.onreserror), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("data", jo.toString());
                return params;
            }
        };
        // Queued like initAbout's request; nothing here prevents several taps from queuing several
        // identical requests.
        requestQueue.add(postRequest);
    }

    /* 更新版本 */
    protected void toUpdate(final String appname) {
        // 先实例化Dialog
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() comes first because AlertDialog installs its own layout when it is first shown.
        // Setting the window content only after that replaces the default layout with
        // dialog_jiezhang_mode.
        dlg.show();
        // 将布局设置给Dialog
        Window window = dlg.getWindow();
        // Reuses dialog_jiezhang_mode, overwriting its title, message and both button labels with
        // update-specific text.
        window.setContentView(R.layout.dialog_jiezhang_mode);
        TextView title = (TextView) window.findViewById(R.id.textView1);
        title.setText("版本更新");
        TextView content = (TextView) window.findViewById(R.id.textView2);
        content.setText("发现新版本,建议立即更新使用.");
        Button ksjs = (Button) window.findViewById(R.id.ksjs);
        ksjs.setText("立即更新");
        ksjs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent updateIntent = new Intent(AccountManagementActivity.this,
                        UpdateService.class);
                updateIntent.putExtra("app_name", appname);
                // The service receives the computed appname under "app_name". The dialog is
                // dismissed right after the service is started.
                startService(updateIntent);
                dlg.dismiss();
            }
        });
        Button dlzc = (Button) window.findViewById(R.id.dlzc);
        dlzc.setText("以后再说");
        dlzc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; nothing is stored, so the next version check prompts
                // again.
                dlg.dismiss();
            }
        });
    }

    /* 初始化Views */
    private void setViews() {
        // 图片的返回键
        back = (ImageView) findViewById(R.id.ic_title_back);
        // 图片的菜单
        menuitem = (ImageView) findViewById(R.id.ic_title_menu);
        // 账号安全
        zhaq = findViewById(R.id.zhaq_lay);
        // 意见反馈
        yjfk = findViewById(R.id.yjfk_lay);
        // 登录或注册
        logorreg = findViewById(R.id.logorreg);
        // 欢迎
        huanying = (TextView) findViewById(R.id.txt_huanying);
        // 头像
        login_touxiang = (ImageView) findViewById(R.id.login_touxiang);
        // 名字
        username = (TextView) findViewById(R.id.username);
        // 登出
        logout = (TextView) findViewById(R.id.logout);
        // 进度条
        progressbar = (ProgressBar) findViewById(R.id.progressBar1);
        // 智能
        zhineng = findViewById(R.id.znhj_lay);
        // 高质量
        high = findViewById(R.id.gzl_lay);
        // 普通
        low = findViewById(R.id.pt_lay);
        // 智能图标
        img_zhineng = (ImageView) findViewById(R.id.zhineng);
        // 高质量图标
        img_high = (ImageView) findViewById(R.id.high);
        // 普通图标
        img_low = (ImageView) findViewById(R.id.low);
        // 你想要的
        youwant = findViewById(R.id.nxydsp_lay);
        // 地址管理
        dizhiguanli = findViewById(R.id.dzgl_lay);
        // 致电客服
        zhidian = (Button) findViewById(R.id.btn_zhidianmeika);
        // 设置密码
        shezhimima = (TextView) findViewById(R.id.shezhimima);
        // 设置密码提示的背景
        tishi_bg = (ImageView) findViewById(R.id.img_tishi_bg);
        // 设置密码提示的文字
        tishi_txt = (TextView) findViewById(R.id.txt_tishi);
        // 关于我们
        guanyuwomen = findViewById(R.id.gywm_lay);
        // 版本更新
        banben = findViewById(R.id.bbgx_lay);
        // 清除缓存
        huancun = findViewById(R.id.gmkpf_lay);
        // 购物袋
        gouwudai = (ImageView) findViewById(R.id.ic_title_gouwudai);
        // 购物袋数量
        bag_num = (TextView) findViewById(R.id.txt_gwc_num);
        // 隐私协议
        yinsi = (Button) findViewById(R.id.btn_bangzhu);
    }

    /* 设置下拉菜单 */
    private void setMenu() {
        // One PullDownMenu serves the activity's lifetime, but each opening asks it for a fresh
        // PopupWindow.
        final PullDownMenu menu = new PullDownMenu(this);
        menuitem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: a second tap while the popup is showing dismisses it and
                // clears the field.
                if (popupwindow != null && popupwindow.isShowing()) {
                    /* 消失 */
                    popupwindow.dismiss();
                    popupwindow = null;
                } else {
                    /* 显示 */
                    popupwindow = menu.initmPopupWindowView();
                    // InitMenuListeners wires the items inside the popup's content view; the view
                    // it returns is searched for the zhanghushezhi item.
                    InitMenuListeners im = new InitMenuListeners(
                            popupwindow.getContentView(), AccountManagementActivity.this);
                    // 监听
                    View view = im.setListeners();
                    TextView tv = (TextView) view.findViewById(R.id.zhanghushezhi);
                    // The entry for this screen is tinted text_color_green to mark it as the
                    // current page.
                    tv.setTextColor(getBaseContext().getResources().getColor(
                            R.color.text_color_green));
                    // 显示在标题栏下方
                    popupwindow.showAsDropDown(findViewById(R.id.title_zhanghsz));
                }
            }
        });

    }

    /* 验证是否登录 */
    private void setIsLogin() {
        // Chooses between the logged-in and logged-out sets of views from "islogin", default
        // false. It is called from onCreate and onRestart, so changes made to the preferences
        // while another screen was in front show up on return.
        if (PreferenceUtils.getBoolean("islogin", false)) {
            // 已登录
            logorreg.setVisibility(View.INVISIBLE);
            huanying.setVisibility(View.INVISIBLE);
            login_touxiang.setVisibility(View.VISIBLE);
            // The name view is shown only when a username is stored; if none is, it keeps whatever
            // visibility it already had.
            if (PreferenceUtils.getString("username", null) != null) {
                username.setText(PreferenceUtils.getString("username", null));
                username.setVisibility(View.VISIBLE);
            }
            logout.setVisibility(View.VISIBLE);
        } else {
            // 未登录
            logorreg.setVisibility(View.VISIBLE);
            huanying.setVisibility(View.VISIBLE);
            login_touxiang.setVisibility(View.INVISIBLE);
            username.setVisibility(View.INVISIBLE);
            logout.setVisibility(View.INVISIBLE);
        }
        // 是否需要提示设置密码
        if (PreferenceUtils.getBoolean("needSetPwd", false)) {
            // The set-password row and its hint depend only on "needSetPwd", independent of
            // whether "islogin" is set.
            shezhimima.setVisibility(View.VISIBLE);
            tishi_bg.setVisibility(View.VISIBLE);
            tishi_txt.setVisibility(View.VISIBLE);
        } else {
            shezhimima.setVisibility(View.INVISIBLE);
            tishi_bg.setVisibility(View.INVISIBLE);
            tishi_txt.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        // A popup left open when another screen was launched is closed on return. This also runs
        // when the logout handler calls onRestart directly.
        if (popupwindow != null && popupwindow.isShowing()) {
            /* 消失 */
            popupwindow.dismiss();
            popupwindow = null;
        }

        // Re-reads the login and password-hint state. "bag_num" is not re-read here; only onCreate
        // sets that text.
        setIsLogin();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue before the activity is torn down, ending its dispatchers for requests
        // still queued.
        requestQueue.stop();
        super.onDestroy();
    }
}
