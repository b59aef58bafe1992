/*
 * Hosts the app's main screen: a bottom radio-group tab bar that swaps four fragments into one
 * container, plus a dismissable overlay. Tabs other than the first are gated by checkLoginStatus,
 * which demands a stored WeChat open id and shows a binding dialog otherwise. On launch it
 * compares the stored app version with the running one; on a mismatch it shows the guide and
 * derives and stores a device user id, else it reloads that id. Device identifiers, the push
 * registration id and the open id are posted to a server through the app's Volley queue, and the
 * reply goes to NetUtil.parseConfig. Pressing back sends the user to the home launcher instead of
 * finishing.
 */
package com.evralix.qianghongbao.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener, but onClick has an empty body; the overlay buttons reach
 * closeChaping and openChaping, and goToAccount takes a View, as layout click handlers.
 */
public class StartActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "[LM-"+StartActivity.class.getSimpleName()+"]";

    /**
     * Overlay container that closeChaping and openChaping hide; nothing here makes it visible
     * again.
     */
    private View layoutChaping;
    private TextView imgChaping;

    private RadioButton tabSeckill;
    private RadioButton tabOnemall;
    private RadioButton tabUserPost;
    private RadioButton tabAccount;

    /**
     * Built once in onCreate and reused on every tab switch, so each replace reattaches the same
     * fragment instance.
     */
    private Fragment fragSeckill;
    private Fragment fragOnemall;
    private Fragment fragUserPost;
    private Fragment fragAccount;

    private SimpleDateFormat sdf = new SimpleDateFormat("dd");
    /**
     * Both come from the app-wide preferences in onCreate and are shared by every read and write
     * in this activity.
     */
    SharedPreferences.Editor lmEditor;
    SharedPreferences lmPreference;
    /**
     * Filled in onCreate and read later by registerUserDevice, so onCreate must run before any
     * registration request.
     */
    private String strUserId;
    private String strImei;
    private String strImsi;

    private BindWeixinDialog bindWeixinDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_start);

        imgChaping = (TextView) findViewById(R.id.img_chaping);
        layoutChaping = findViewById(R.id.layout_chaping);
        fragSeckill = new MiaoshaHomeFragment();
        fragOnemall = new YyscMainFragment();
        fragUserPost = new UserPostFragment();
        fragAccount = new NiuNiuAccountFragment();
        // Shows the seckill fragment at start, matching the tab that needs no login.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragSeckill).commit();


        RadioGroup rgTabs = (RadioGroup) findViewById(R.id.rg_tab_menu);
        tabSeckill = (RadioButton) findViewById(R.id.rb_seckill);
        tabOnemall = (RadioButton) findViewById(R.id.rb_onemall);
        tabUserPost = (RadioButton) findViewById(R.id.rb_post);
        tabAccount = (RadioButton)findViewById(R.id.rb_account);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_seckill:
                        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragSeckill).commit();
                        break;

                    case R.id.rb_onemall:
                        // When login fails, checkLoginStatus checks the seckill tab, which fires
                        // this listener again and swaps the seckill fragment back in.
                        if(checkLoginStatus()) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragOnemall).commit();
                        }
                        break;

                    case R.id.rb_post:
                        if(checkLoginStatus()) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragUserPost).commit();
                        }
                        break;

                    case R.id.rb_account:
                        if(checkLoginStatus()) {
                            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragAccount).commit();
                        }
                        break;

                }
            }
        });

        // Starts the Umeng update check, with its update config set to true first.
        UmengUpdateAgent.setUpdateCheckConfig(true);
    UmengUpdateAgent.update(this);

        lmPreference = QianghongbaoApp.getInstance().getSharedPreferences();
        lmEditor = lmPreference.edit();

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // True only when the stored version string equals the running version name, so a fresh
        // install (stored "" by default) or an upgrade makes it false.
        boolean isCurrentVersionFirstTime =
                lmPreference.getString("lucky_money_current_version", "").equals(AndroidUtil.getVersionName(StartActivity.this));
        // First run of this version: show the guide, then compute the user id and store it with
        // the version so later launches take the else branch.
        if(!isCurrentVersionFirstTime) {
            Intent intentGuide = new Intent(StartActivity.this, GuideActivity.class);
            startActivity(intentGuide);
            StringBuilder tmp = new StringBuilder();
            strImei = AndroidUtil.getImei(this);
            strImsi = AndroidUtil.getImsi(this);
            String mac = "";
            WifiManager wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            // The MAC stays "" when there is no WifiManager or no connection info, so with imei
            // "123" and model "X" the hashed text is "123##X".
            WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
            if(null != info){
                mac = info.getMacAddress();
            }
            String model = Build.MODEL;
            // User id is the MD5 of imei#mac#model
            strUserId =  StringUtil.getMd5Value(tmp.append(strImei).append("#").append(mac).append("#").append(model).toString());
            L.i(TAG, "User id:"+strUserId);
            // Each put is committed on its own, so the three keys are written in three separate
            // commits on the shared editor.
            lmEditor.putString("lucky_money_user_id", strUserId).commit();
            lmEditor.putBoolean("lucky_money_first_time", false).commit();
            lmEditor.putString("lucky_money_current_version", AndroidUtil.getVersionName(StartActivity.this)).commit();
            L.i(TAG, "JPUSH jason id:" + JPushInterface.getRegistrationID(this));
        }else {
            // Reuses the id saved on an earlier run; without one the default "" is sent to the
            // server as the user id.
            strUserId = lmPreference.getString("lucky_money_user_id", "");
            strImei = AndroidUtil.getImei(this);
            strImsi = AndroidUtil.getImsi(this);
        }

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）
        float density = metric.density;


        String bindOpenid = lmPreference.getString("lm_login_wx_open_id", "");
        // With no bound open id the device registers here; onResume also registers on every
        // resume, so such a start sends two requests.
        if(bindOpenid.equals("")) {
            registerUserDevice();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tab comes from the "new_tab" extra and falls back to seckill when the extra is
        // absent.
        int newTab = intent.getIntExtra("new_tab", R.id.rb_seckill);
        switch (newTab) {
            case R.id.rb_seckill:
                // setChecked fires the group listener only when the checked tab changes; that
                // listener does its own replace, and this line replaces again.
                tabSeckill.setChecked(true);
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragSeckill).commit();

                break;

            case R.id.rb_onemall:
                // Login is checked before the tab is checked, so a failed check leaves seckill
                // selected by checkLoginStatus.
                if(checkLoginStatus()) {
                    tabOnemall.setChecked(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragOnemall).commit();
                }
                break;

            case R.id.rb_post:
                if(checkLoginStatus()) {
                    tabUserPost.setChecked(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragUserPost).commit();
                }
                break;

            case R.id.rb_account:
                if(checkLoginStatus()) {
                    tabAccount.setChecked(true);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragAccount).commit();
                }
                break;

        }
    }

    // Falls back to the seckill tab and asks for WeChat binding when not logged in
    private boolean checkLoginStatus() {
        // Succeeds only when the Config singleton's open id and the stored "lm_login_wx_open_id"
        // are both non-empty; either empty fails the check.
        boolean result = true;
        String bindOpenid = lmPreference.getString("lm_login_wx_open_id", "");
        if(Config.getInstance().user_wx_openid.equals("") || bindOpenid.equals("")) {
            tabSeckill.setChecked(true);
            // A new dialog is built on each failed check, and this activity's handler is handed to
            // it.
            bindWeixinDialog = new BindWeixinDialog(this, mHandler);
            bindWeixinDialog.show();

            result = false;
        }

        return result;
    }

    /**
     * handleMessage only passes each message to the Handler superclass.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };


    private void registerUserDevice() {
        // Sends the stored open id, or "" before binding, alongside the device ids collected in
        // onCreate.
        Map<String, String> params =
        NiuniuRequestUtils.getRegisterUserParams(strUserId, JPushInterface.getRegistrationID(this),
                strImei, strImsi, AndroidUtil.getMac(this), Build.MODEL,
                lmPreference.getString("lm_login_wx_open_id", ""), AndroidUtil.getVersion(this));
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "https://onemall.example/user_info.jsp", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                L.i(TAG, "onResponse" + jsonObject.toString());

                // The success body is logged, then handed to NetUtil.parseConfig; nothing in this
                // activity reads the result directly.
                NetUtil.parseConfig(jsonObject);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());

                // Timeouts get their own toast; any other VolleyError, server errors included,
                // shows the generic server message.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(StartActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(StartActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The tag names this request in the app's queue, and repeated registrations all share it.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_1_register_user");
    }

    @Override
    public void onClick(View v) {
    }

    public void goToAccount(View v) {
        MobclickAgent.onEvent(this, "d17_8");
        // Relaunches this activity carrying the account tab id; onNewIntent receives it only if
        // the manifest launch mode reuses the running instance.
        Intent intent = new Intent(StartActivity.this, StartActivity.class);
        intent.putExtra("new_tab", R.id.rb_account);
        startActivity(intent);
    }

    // Brings the default home launcher to the front instead of finishing
    public void toBackground()
    {
        final PackageManager pm=getPackageManager();
        // Looks up the system's default home activity through an ACTION_MAIN intent with the HOME
        // category.
        final ResolveInfo homeInfo=pm.resolveActivity(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),0);
        // Without a resolvable home activity the method returns silently and the activity stays in
        // front.
        if (homeInfo == null) {
            return;
        }
        final ActivityInfo ai = homeInfo.activityInfo;
        final Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
        // NEW_TASK lets the launcher start in its own task, away from this one.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(startIntent);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(StartActivity.this, R.string.unabletoopensoftware,
                    Toast.LENGTH_SHORT).show();
        }
        catch(SecurityException ex) {
            Toast.makeText(StartActivity.this, R.string.unabletoopensoftware,
                    Toast.LENGTH_SHORT).show();
            L.e(TAG, "Launcher does not have the permission to launch "
                    + startIntent
                    + ". Make sure to create a MAIN intent-filter for the corresponding activity "
                    + "or use the exported attribute for this activity.",
                    ex);
        }
    }

    public void closeChaping(View v) {
        layoutChaping.setVisibility(View.GONE);
    }
    public void openChaping(View v) {
        layoutChaping.setVisibility(View.GONE);
        // The click URL is read from the Config singleton at click time; when it is empty the
        // overlay just closes with no browser opened.
        if(!StringUtil.isEmpty(Config.getInstance().chaping_url_click)) {
            AndroidUtil.openBrowser(v.getContext(), Config.getInstance().chaping_url_click);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and sends the app to the launcher, so this activity is not finished by
        // the back key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            toBackground();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registration runs on every resume, even once an open id is bound, so the server gets the
        // current open id after binding.
        registerUserDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so Umeng can time each visit to this screen.
        MobclickAgent.onPause(this);
    }

    private static String getAuthorityFromPermission(Context context, String permission) {
        if (permission == null) return null;
        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                if (info.providers != null) {
                    for (ProviderInfo provider : info.providers) {
                        if (permission.equals(provider.readPermission)) return provider.authority;
                        if (permission.equals(provider.writePermission)) return provider.authority;
                    }
                }
            }
        }
        return null;
    }
}
