/*
 * Hosts the app's main screen: a bottom bar of three tabs that swaps order, home and user
 * fragments inside one container, plus startup work. onCreate may force a display density, injects
 * the views, sends the user to the login screen when there is no network, shows the home tab and
 * asks for every permission in PERMISSIONS. Once those are granted, either directly or after
 * returning from the settings screen, checkVersion plays a spoken greeting and asks the server
 * whether an update exists. updateappui then turns the reply into an upgrade dialog. The selected
 * tab index lives in position, which the click handler, setTabSelection and the saved instance
 * state all share, and a static flag lets two back presses exit the app.
 */
package com.teldetro.wwtpos.controller.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.App;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.controller.baidunotice.NoticeManage;
import com.teldetro.wwtpos.controller.fragment.HomeFragment;
import com.teldetro.wwtpos.controller.fragment.OrderFragment;
import com.teldetro.wwtpos.controller.fragment.UserFragment;
import com.teldetro.wwtpos.update.UpdateService;
import com.teldetro.wwtpos.utils.AppUtils;
import com.teldetro.wwtpos.utils.KeepScreenLight;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.PubUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogIOSAlert;
import com.teldetro.wwtpos.view.DialogProgressBar;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends FragmentActivity {

    /**
     * Filled by the xUtils injector in onCreate from ids in activity_main; each of the three tab
     * rows gets the same MyClickListener.
     */
    @ViewInject(R.id.ll_bottom_order)
    private LinearLayout ll_bottom_order;
    @ViewInject(R.id.ll_bottom_home)
    private LinearLayout ll_bottom_home;
    @ViewInject(R.id.ll_bottom_user)
    private LinearLayout ll_bottom_user;

    /**
     * Icons and labels are switched between their normal and press resources by clearSelection and
     * setTabSelection.
     */
    @ViewInject(R.id.iv_bottom_home)
    private ImageView iv_bottom_home;
    @ViewInject(R.id.iv_bottom_order)
    private ImageView iv_bottom_order;
    @ViewInject(R.id.iv_bottom_user)
    private ImageView iv_bottom_user;

    @ViewInject(R.id.tv_bottom_home)
    private TextView tv_bottom_home;
    @ViewInject(R.id.tv_bottom_order)
    private TextView tv_bottom_order;
    @ViewInject(R.id.tv_bottom_user)
    private TextView tv_bottom_user;

    /**
     * Assigned in onCreate before the first setTabSelection call; setTabSelection dereferences it,
     * so no tab can be selected before that point.
     */
    private FragmentManager fragmentManager;
    /**
     * Each fragment stays null until its tab is first selected. After that it is kept and only
     * hidden or shown.
     */
    private HomeFragment homeFragment;
    private OrderFragment orderFragment;
    private UserFragment userFragment;
    private Context mContext;
    /**
     * Selected tab: 0 is order, 1 is home and 2 is user. It starts at home and is saved under
     * "position" when the activity is recreated.
     */
    private int position = 1;

    /**
     * Reflective handle to SystemProperties.get. It is looked up on first use and then reused by
     * every later call.
     */
    private static Method systemProperties_get = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated with any forced density.
        setDpi();

        setContentView(R.layout.activity_main);
        // Must run after setContentView and before initListener, because initListener uses the
        // injected views.
        x.view().inject(this);
        mContext = this;
        // Registers this activity with App, whose finishAllActivity is called on exit.
        App.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.title_bg));

        initListener();
        // When there is no network, initData has already started the login screen, but the rest of
        // onCreate still runs.
        initData();

        fragmentManager = getSupportFragmentManager();
        setTabSelection(position);

        // The two listeners are field initializers, so they already exist here. Success leads to
        // checkVersion; a permanent refusal opens the settings dialog with code 22.
        AndPermission.with(this).requestCode(MY_PERMISSIONS_REQUEST_UPDATE)
                .permission(MainActivity.PERMISSIONS).callback(listener)
                .rationale(rationaleListener).start();

        //获取屏幕长和宽
        AppUtils.getAndroiodScreenProperty(mContext);

        // Keeps the screen lit only when the stored isScreenLight flag is true.
        if (PreferencesUtils.getBoolean(mContext, "isScreenLight")) {
            KeepScreenLight.getInstance().setScreenKeepLignt(true);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the forced density each time the activity starts, not only when it is created.
        setDpi();
    }

    /**
     * Forces a density of 320 dpi on WPOS-3 devices
     */
    public void setDpi() {
        String device = getAndroidOsSystemProperties("ro.product.name");
        LogUtils.i(" device  :" + device);

        // A null name (the lookup failed) or any other product name leaves the configuration
        // untouched. On a match, densityDpi becomes DENSITY_XHIGH, i.e. 320, and is pushed into
        // this activity's Resources.
        if (device != null && device.equals("WPOS-3")) {
            Resources mResources = getResources();
            Configuration config = getResources().getConfiguration();
            config.densityDpi = DisplayMetrics.DENSITY_XHIGH;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            mResources.updateConfiguration(config, metrics);
        }
    }

    private static String getAndroidOsSystemProperties(String key) {
        String ret = null;
        try {
            if (systemProperties_get == null) {
                // Looked up by name because SystemProperties is not part of the public SDK; the
                // Method is cached in the static field.
                systemProperties_get = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class});
            }
            // The method is static, so the receiver is null. Any reflection failure is logged and
            // turns into a null result.
            ret = (String) systemProperties_get.invoke(null, new Object[]{key});
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        LogUtils.i("onDestroy");

        // Releases the shared progress dialog and the notice player before the framework tears the
        // activity down.
        DialogProgressBar.getInstance(mContext).recycle();

        NoticeManage.getInstance().release();
        super.onDestroy();
    }

    public static final int MY_PERMISSIONS_REQUEST_UPDATE = 21;
    public static final int MY_PERMISSIONS_RE_REQUEST = 22;

    /**
     * All of these are asked for in one request. onActivityResult needs every one of them granted
     * before it checks for updates.
     */
    public static final String[] PERMISSIONS = new String[]{
            /*读写手机内存*/
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
    };


    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Shown when the library asks for an explanation. The positive button resumes the
            // request and the negative button cancels it.
            DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(mContext);
            dialogIOSAlert.setTitle("温馨提示");
            dialogIOSAlert.setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，你看着办！");
            dialogIOSAlert.setPositiveButton("好，给你", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //再次执行权限请求
                    rationale.resume();
                }
            });
            dialogIOSAlert.setNegativeButton("我拒绝", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消权限请求
                    rationale.cancel();
                }
            });
            dialogIOSAlert.show();
        }
    };


    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            // 权限申请成功回调。
            if (requestCode == MY_PERMISSIONS_REQUEST_UPDATE) {
                checkVersion();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == MY_PERMISSIONS_REQUEST_UPDATE) {
                // 是否有不再提示并拒绝的权限。
                if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(MainActivity.this, MY_PERMISSIONS_RE_REQUEST)
                            .setTitle("权限申请失败")
                            .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                            .setPositiveButton("好，去设置").show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MY_PERMISSIONS_RE_REQUEST: {
                // 在用户设置完权限后，有关闭了设置界面，然后这里要去检查这些权限有没有被允许。
                LogUtils.i("你可以在这里检查你需要的权限是否被允许，并做相应的操作");
                // Every permission must now be granted, or the settings dialog is shown again. The
                // user therefore loops between the settings screen and this check until all
                // permissions are allowed.
                if (AndPermission.hasPermission(this, PERMISSIONS)) {
                    checkVersion();
                } else {
                    // 用默认的提示语。
                    AndPermission.defaultSettingDialog(this, MY_PERMISSIONS_RE_REQUEST).show();
                }

                break;
            }
        }


    }

    private void initListener() {
        MyClickListener clickListener = new MyClickListener();
        ll_bottom_home.setOnClickListener(clickListener);
        ll_bottom_order.setOnClickListener(clickListener);
        ll_bottom_user.setOnClickListener(clickListener);
    }

    /**
     * Called at startup and again when the update-error overlay is tapped; when a network is
     * present it does nothing.
     */
    private void initData() {
        /*没有网络返回登录页面*/
        if (!NetworkUtils.isAvailable(mContext)) {
            ToastUtils.show(mContext, this.getResources().getString(R.string.neterr));
            Intent it = new Intent(mContext, LoginActivity.class);
            startActivity(it);
            App.getInstance().finishActivity();
        }
    }

    /**
     * Resets all three tabs to the normal colour and icon, so setTabSelection only has to
     * highlight one.
     */
    private void clearSelection() {
        tv_bottom_home.setTextColor(getResources().getColor(R.color.tabbar_menu_normal));
        tv_bottom_order.setTextColor(getResources().getColor(R.color.tabbar_menu_normal));
        tv_bottom_user.setTextColor(getResources().getColor(R.color.tabbar_menu_normal));

        iv_bottom_home.setImageResource(R.drawable.main_tab_home_normal);
        iv_bottom_order.setImageResource(R.drawable.main_tab_order_normal);
        iv_bottom_user.setImageResource(R.drawable.main_tab_user_normal);
    }

    /**
     * Hides only fragments that already exist; null ones were never added to the container.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (orderFragment != null) {
            transaction.hide(orderFragment);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_bottom_home:
                    position = 1;
                    setTabSelection(position);
                    break;
                case R.id.ll_bottom_order:
                    // The order tab opens only when the boolean preference under key "100002" is
                    // true. Otherwise a toast is shown, and both position and the current tab stay
                    // as they were.
                    boolean canViewOrders = PreferencesUtils.getBoolean(mContext, "100002");
                    if (!canViewOrders) {
                        ToastUtils.show(mContext, "你没有权限查看账单！");
                    } else {
                        position = 0;
                        setTabSelection(position);
                    }
                    break;
                case R.id.ll_bottom_user:
                    position = 2;
                    setTabSelection(position);
                    break;
            }
        }
    }

    /**
     * Each call hides every existing fragment in one transaction, then adds the chosen fragment
     * the first time or shows it afterwards. Example: home, then order, then home again first adds
     * HomeFragment; next it hides HomeFragment and adds OrderFragment; finally it hides
     * OrderFragment and shows the existing HomeFragment. An index other than 0, 1 or 2 leaves
     * every tab unhighlighted and every fragment hidden.
     */
    public void setTabSelection(int index) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideFragments(transaction);
        switch (index) {
            case 0:
                tv_bottom_order.setTextColor(getResources().getColor(R.color.tabbar_menu_press));
                iv_bottom_order.setImageResource(R.drawable.main_tab_order_press);

                if (orderFragment == null) {
                    orderFragment = new OrderFragment();
                    transaction.add(R.id.fragment_container, orderFragment);
                } else {
                    transaction.show(orderFragment);
                }
                break;
            case 1:
                tv_bottom_home.setTextColor(getResources().getColor(R.color.tabbar_menu_press));
                iv_bottom_home.setImageResource(R.drawable.main_tab_home_press);

                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fragment_container, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case 2:
                tv_bottom_user.setTextColor(getResources().getColor(R.color.tabbar_menu_press));
                iv_bottom_user.setImageResource(R.drawable.main_tab_user_press);

                if (userFragment == null) {
                    userFragment = new UserFragment();
                    transaction.add(R.id.fragment_container, userFragment);
                } else {
                    transaction.show(userFragment);
                }
                break;
        }
        // Unlike commit, commitAllowingStateLoss does not throw when the activity's state has
        // already been saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 横竖屏切换
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Reads the index that onSaveInstanceState wrote and reapplies it, so a recreated activity
        // returns to the tab that was open instead of home.
        position = savedInstanceState.getInt("position");
        setTabSelection(position);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab index is written here.
        outState.putInt("position", position);
    }

    /**
     * 横竖屏切换后回调
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // 退出
    private static Boolean isExit = false;

    /**
     * 重写此方法，2秒钟点击两次物理back键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, returns false without calling super, so the activity's default
        // key handling does not run here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); //调用双击退出函数
        }
        return false;
    }

    private void exitBy2Click() {
        // Example: a press at 0 s sets the flag and shows the toast, and a second press at 1.5 s
        // exits. If the second press comes at 2.5 s, the timer has already reset the flag and the
        // cycle starts over.
        if (!isExit) {
            isExit = true;
            ToastUtils.show(this, "再按一次退出程序");
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, then cancels that Timer so its thread ends.
                    isExit = false; // 取消退出
                    tExit.cancel(); // 结束计时线程
                }
            }, 2000); // 2秒后取消退出状态

        } else {
            // Exiting releases the notice player, calls App's finishAllActivity, then ends the
            // process with System.exit.
            NoticeManage.getInstance().release();

            App.getInstance().finishAllActivity();
            System.exit(0);
        }
    }

    private void initBaiduVoice() {
        // The engine is initialised now. The greeting plays 1500 ms later through a Handler bound
        // to the calling thread's looper, and only the fixed text2 is passed to playNotice.
        App.initialTts();// 初始化TTS引擎

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /* 百度语音播报  */
                String text = "欢迎使用" + AppUtils.getAppName(mContext) + "，" + "当前登录账号" + PreferencesUtils.getString(mContext, "account");
                String text2 = "欢迎使用智慧pos";

                NoticeManage.getInstance().playNotice(text2);
            }
        }, 1500);

    }

    private void checkVersion() {

        /*语音播报*/
        initBaiduVoice();

        // Without a network no request is sent, though the greeting above has still been
        // scheduled.
        if (NetworkUtils.isAvailable(mContext)) {

            String url = "https://api.cashier.example/api/cashierV3/checkUpdate";
            LogUtils.i(url);

            Map<String, String> params = new HashMap<>();
            // The server decides from the installed version code and the os field; the
            // Authorization header comes from PubUtils.
            params.put("version", AppUtils.getVersionCode(mContext) + "");
            params.put("os", "android");

            PubUtils.printParams(params);

            OkHttpUtils.post()//
                    .url(url)//
                    .addHeader("Authorization", PubUtils.getAuthorization(mContext))
                    .params(params)//
                    .build()//
                    .execute(new StringCallback() {

                        @Override
                        public void onAfter(int id) {
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure a toast shows the exception message, and a full-window
                            // dark TextView is added over the decor view. Tapping it removes the
                            // overlay and reruns initData, which sends the user to login if the
                            // network is still gone; the update request itself is not retried.
                            ToastUtils.show(mContext, e.getMessage());

                            final ViewGroup view = (ViewGroup) getWindow().getDecorView().getRootView();
                            final TextView textView = new TextView(mContext);
                            textView.setText(MainActivity.this.getResources().getString(R.string.post_err));
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            textView.setGravity(Gravity.CENTER);
                            textView.setBackgroundColor(getResources().getColor(R.color.common_black_80));
                            ViewGroup.LayoutParams pm = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            textView.setLayoutParams(pm);
                            view.addView(textView);


                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    view.removeView(textView);
                                    initData();
                                }
                            });

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The raw response string goes to updateappui, which does all the
                            // parsing.
                            updateappui(response);
                        }
                    });
        }
    }

    /**
     * Expects JSON with code, msg and, for code 0, a data object; any other code does nothing. A
     * missing required key or malformed text throws into the empty catch, so no dialog appears.
     */
    private void updateappui(String result) {

        LogUtils.i(result);

        JSONObject jsonObject = null;
        int code = -1;
        try {
            jsonObject = new JSONObject(result);
            code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");

            switch (code) {
                case 0:
                    JSONObject data = jsonObject.getJSONObject("data");
                    final String download_url = data.optString("downLoadUrl");
                    // optInt yields 0 for a missing field. A data object without isUpdate
                    // therefore means no update, and one without isForce keeps the dismiss button.
                    final int isUpdate = data.optInt("isUpdate");
                    final int isForce = data.optInt("isForce");
                    LogUtils.i("isUpdate = " + isUpdate + ", isForce = " + isForce);

                    if (isUpdate == 0)//0、不更新 1、更新
                    {
                        LogUtils.i("0、不更新 1、更新");
                    } else {
                        DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(mContext);
                        dialogIOSAlert.setTitle("升级提示");
                        dialogIOSAlert.setMessage("发现新版本，请及时更新！");
                        dialogIOSAlert.setPositiveButton("立即更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The download URL is handed to UpdateService in the apkUrl extra;
                                // the dialog itself downloads nothing.
                                Intent it = new Intent(mContext, UpdateService.class);
                                it.putExtra("apkUrl", download_url);
                                mContext.startService(it);
                            }
                        });
                        // Example: isUpdate 1 with isForce 1 gives a dialog with only the update
                        // button. With isForce 0, or any value other than 1, a do-nothing "later"
                        // button is added as well.
                        if (isForce != 1) {
                            dialogIOSAlert.setNegativeButton("下次再说", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        }
                        dialogIOSAlert.show();
                    }

                    break;
            }

        } catch (Exception e1) {

        }
    }

}
