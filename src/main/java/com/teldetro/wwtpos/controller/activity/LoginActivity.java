/*
 * Runs the cashier login screen. It refills the saved account, keeps the login button enabled only
 * while both fields hold non-blank text, and on submit posts the account, a hashed password and
 * device identifiers to the sign-in endpoint. A JSON reply with code 0 is unpacked into
 * preferences and the user and store tables, and then the main screen replaces this one. On
 * creation it also asks for a fixed set of runtime permissions; grants, rationale prompts and the
 * return from the settings screen all lead to the same location hook.
 */
package com.teldetro.wwtpos.controller.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.teldetro.wwtpos.R;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.model.bean.StoreInfo;
import com.teldetro.wwtpos.model.bean.UserInfo;
import com.teldetro.wwtpos.utils.AppUtils;
import com.teldetro.wwtpos.utils.LogUtils;
import com.teldetro.wwtpos.utils.Md5Utils;
import com.teldetro.wwtpos.utils.NetworkUtils;
import com.teldetro.wwtpos.utils.PreferencesUtils;
import com.teldetro.wwtpos.utils.ToastUtils;
import com.teldetro.wwtpos.view.DialogIOSAlert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

/**
 * The activity is its own click listener, so the onClick below handles the login button registered
 * in initEvent.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private Context mContext;
    private ImageView login_pwd_img;
    private EditText login_acc;
    private EditText login_pwd;
    private TextView login_tips;
    private Button login_btn;
    private TextView login_acc_tip;
    private TextView login_pwd_tip;
    /**
     * Validity flags for the two fields: true means the field's text is non-empty. initDatas and
     * changeTipStatus write them, and only changeBtnStatus reads them.
     */
    private boolean accisOk = false;
    private boolean pwdisOk = false;

    private boolean isaccinit = true;
    private boolean ispwdinit = true;
    /**
     * Created on the first showProgressDialog call and reused for later login attempts; it stays
     * null until then.
     */
    private Dialog progressDialog;

    /**
     * Tags this batch request so the listener can tell it apart. Code 22 tags the round trip
     * through the settings screen that onActivityResult checks.
     */
    public static final int MY_PERMISSIONS_REQUEST = 21;
    public static final int MY_PERMISSIONS_REQUEST_REQ = 22;
    //    需要进行检测的权限数组
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Set before the init helpers run, because initDatas reads preferences through it.
        // initViews also has to run before initEvent and initDatas, since both use the view fields
        // it fills.
        mContext = this;
        //设置状态栏透明
        StatusBarCompat.translucentStatusBar(this, true);
        //初始化控件
        initViews();
        //初始化事件
        initEvent();
        //初始化显示数据
        initDatas();
        //权限动态申请
        AndPermission.with(this)
                .requestCode(MY_PERMISSIONS_REQUEST)
                .permission(PERMISSIONS)
                .callback(listener)
                // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框。
                .rationale(rationaleListener)
                .start();

    }

    /**
     * AndPermission calls this when a permission that was denied before is requested again. The
     * pending request only goes on through rationale.resume or stops through rationale.cancel, and
     * each of these is tied to one button of the dialog.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(mContext);
            dialogIOSAlert.setTitle("温馨提示");
            dialogIOSAlert.setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，你看着办！");
            dialogIOSAlert.setPositiveButton("好，给你", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 继续申请权限
                    rationale.resume();
                }
            });
            dialogIOSAlert.setNegativeButton("我拒绝", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 中断申请权限。
                    rationale.cancel();
                }
            });
            dialogIOSAlert.show();
        }
    };

    /**
     * Receives the result of the batch request. onSucceed starts the location hook, while onFailed
     * only acts when some permission was denied with "don't ask again". In that case it opens the
     * settings dialog, whose return arrives in onActivityResult with code 22.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            // 和onActivityResult()的requestCode一样，用来区分多个不同的请求。
            if (requestCode == MY_PERMISSIONS_REQUEST) {
                getlocationGps();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == MY_PERMISSIONS_REQUEST) {
                // 是否有不再提示并拒绝的权限。
                if (AndPermission.hasAlwaysDeniedPermission(LoginActivity.this, deniedPermissions)) {
                    // 提示用户去设置中授权。
                    AndPermission.defaultSettingDialog(LoginActivity.this, MY_PERMISSIONS_REQUEST_REQ)
                            .setTitle("权限申请失败")
                            .setMessage("您拒绝了我们必要的一些权限，已经没法愉快的玩耍了，请在设置中授权！")
                            .setPositiveButton("好，去设置")
                            .show();
                }
            }
        }
    };

    /**
     * Only the settings round trip is handled. resultCode is ignored because the grant state is
     * read again for the whole PERMISSIONS list, and the settings dialog reopens for as long as
     * that check fails.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_REQ:
                LogUtils.i("你可以在这里检查你需要的权限是否被允许，并做相应的操作");
                if (AndPermission.hasPermission(this, PERMISSIONS)) {
                    getlocationGps();
                } else {
                    AndPermission.defaultSettingDialog(this, MY_PERMISSIONS_REQUEST_REQ).show();
                }
                break;
        }
    }

    private void initViews() {
        login_pwd_img = findViewById(R.id.login_pwd_img);
        // Tints the password icon white through a color filter rather than through a separate
        // image.
        login_pwd_img.setColorFilter(getResources().getColor(R.color.white));
        login_acc = findViewById(R.id.login_acc);
        login_pwd = findViewById(R.id.login_pwd);
        login_tips = findViewById(R.id.login_tips);
        login_btn = findViewById(R.id.login_btn);
        login_acc_tip = findViewById(R.id.login_acc_tip);
        login_pwd_tip = findViewById(R.id.login_pwd_tip);
    }

    private void initEvent() {
        //软键盘事件监听
        login_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The keyboard's Done or Send action, or a hardware Enter key-down, counts as a
                // login tap. event is null for plain IME actions, which is why it is null-checked.
                // callOnClick reaches the listener even while the button is disabled, so login
                // repeats its own empty-field checks.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    login_btn.callOnClick();
                }
                // Returning false lets the input method still run its default handling of the
                // action.
                return false;
            }
        });
        //button事件注册
        login_btn.setOnClickListener(this);
    }

    //输入变化时更新提示信息与登录按钮状态
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;//监听前的文本
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置
        /**
         * The field this watcher belongs to, so that one class can serve both inputs.
         */
        private View view;

        public EditChangedListener(View v) {
            view = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The field's tip and flag are refreshed first, so changeBtnStatus reads up-to-date
            // values for both flags.
            LogUtils.i("afterTextChanged");
            changeTipStatus(view);
            changeBtnStatus();
        }
    }

    /**
     * Uses the watcher's view id to pick a field and trims the text before checking it. For
     * example, "   " trims to "" with length 0, so the flag turns false, the tip becomes visible
     * and the button is disabled.
     */
    private void changeTipStatus(View v) {
        switch (v.getId()) {
            case R.id.login_acc:
                String acc = login_acc.getText().toString().trim();
                if (acc.length() > 0) {
                    accisOk = true;
                } else {
                    accisOk = false;
                }
                login_acc_tip.setVisibility(accisOk ? View.GONE : View.VISIBLE);
                break;
            case R.id.login_pwd:
                String pwd = login_pwd.getText().toString().trim();
                if (pwd.length() > 0) {
                    pwdisOk = true;
                } else {
                    pwdisOk = false;
                }
                login_pwd_tip.setVisibility(pwdisOk ? View.GONE : View.VISIBLE);
                break;
        }
    }

    private void changeBtnStatus() {
        // Enabled only when both flags are true; any other combination disables the button.
        login_btn.setEnabled(accisOk && pwdisOk ? true : false);
    }

    /**
     * 密码检查
     */
    private boolean checkPwd(String pwd) {
        // Returns false straight away unless the length is between 6 and 18 UTF-16 units, so a
        // 5-character input is never scanned. Otherwise each character is widened to int and
        // tested against the hex ranges. flag_letter is set by either of two ranges, and one of
        // them also sets flag_zhixidaxi, so a true result needs a character in that shared range
        // plus one in the 0x30 to 0x39 range.
        boolean flag = false;
        if (pwd.length() >= 6 && pwd.length() <= 18) {
            boolean flag_letter = false;
            boolean flag_zhiximal = false;
            boolean flag_zhixidaxi = false;
            for (int i : pwd.toCharArray()) {
                if (i >= 0x41 && i <= 0x5A || i >= 0x61 && i <= 0x7A) {
                    flag_letter = true;
                }
                if (i >= 0x30 && i <= 0x39) {
                    flag_zhiximal = true;
                }
                if (i >= 0x41 && i <= 0x5A) {
                    flag_zhixidaxi = true;
                }
            }
            flag = flag_letter && flag_zhiximal && flag_zhixidaxi;
        }
        return flag;
    }


    /**
     * Reads the account and the password0 entry, which updateui overwrites with null after each
     * successful login. A null read becomes empty text.
     */
    private void initDatas() {
        login_tips.setText("收银开票从此简单");
        String acc = PreferencesUtils.getString(mContext, "account");
        String pwd = PreferencesUtils.getString(mContext, "password0");
        login_acc.setText(acc != null ? acc : "");
        login_pwd.setText(pwd != null ? pwd : "");
        // Unlike changeTipStatus, these checks do not trim. The flags are set here by hand because
        // the setText calls above run before any watcher is attached.
        if (acc != null && acc.length() > 0) {
            accisOk = true;
        } else {
            accisOk = false;
        }
        if (pwd != null && pwd.length() > 0) {
            pwdisOk = true;
        } else {
            pwdisOk = false;
        }
        changeBtnStatus();

        // The watchers are attached only after prefilling, so the startup setText calls never run
        // changeTipStatus, and the tips keep their layout visibility until the first edit.
        login_acc.addTextChangedListener(new EditChangedListener(login_acc));
        login_pwd.addTextChangedListener(new EditChangedListener(login_pwd));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn://登录按钮
                // Hides the soft keyboard first, then validates and sends.
                closeKeyboard();
                login();
                break;
        }
    }

    /**
     * Reuses one dialog across attempts but resets its layout, transparent background and text on
     * every call. Because it can be cancelled, the user may dismiss it while the request is still
     * running, and the callbacks will still arrive afterwards.
     */
    public void showProgressDialog() {
        if (progressDialog == null)
            progressDialog = new Dialog(mContext, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog_progressbar);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("   登录中...   ");
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so each outcome path can
     * call it without checking first.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void login() {
        // The network check comes first: with no connection, nothing is sent and no dialog
        // appears.
        if (!NetworkUtils.isAvailable(mContext)) {//没有网络
            ToastUtils.show(mContext, getResources().getString(R.string.neterr));
        } else {
            String acc = login_acc.getText().toString().trim();
            String password = login_pwd.getText().toString().trim();
            // Repeated here because callOnClick from the keyboard action can reach this point
            // while the button is disabled.
            if (acc.equals("")) {
                ToastUtils.show(mContext, "账号不能为空！");
                return;
            }

            if (password.equals("")) {
                ToastUtils.show(mContext, "密码不能为空！");
                return;
            }

            String url = "https://pos-backend.example/api/cashierV3/sign";
            LogUtils.i(url);
            // The registration id is sent whatever its value; an empty id only changes which line
            // is logged.
            String rid = JPushInterface.getRegistrationID(mContext);
            if (!rid.isEmpty()) {
                LogUtils.i("极光 rid = " + rid);
            } else {
                LogUtils.i("Get registration fail, JPush init failed!");
            }
            // Sends the trimmed account, the three-argument MD5Encode of the trimmed password,
            // fixed lat and lon values of "0", the registration id and the device serial from
            // AppUtils.getSN.
            Map<String, String> params = new HashMap<>();
            params.put("account", acc);
            //密码MD5加密
            params.put("password", Md5Utils.MD5Encode(password, "UTF-8", false));
            params.put("lat","0");
            params.put("lon","0");
            params.put("rid", rid);
            params.put("imei", AppUtils.getSN(mContext));
            // Shown just before the asynchronous post. onError and every exit of updateui dismiss
            // it again.
            showProgressDialog();
            OkHttpUtils
                    .post()
                    .url(url)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a transport failure, the dialog is closed and the exception's
                            // message is shown as a toast.
                            cancelProgressDialog();
                            ToastUtils.show(mContext, e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            updateui(response);
                        }

                        @Override
                        public void onAfter(int id) {
                        }
                    });
        }
    }

    /**
     * Expects JSON with an int code and a string msg. A non-zero code shows msg and returns with
     * nothing saved; for example, {"code":1,"msg":"x"} gives a toast of x. A missing code, msg or
     * data object throws a JSONException, which is turned into the generic post error toast below.
     */
    private void updateui(final String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code != 0) {
                ToastUtils.show(mContext, msg);
                cancelProgressDialog();
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");
            // optString and optLong return empty or zero defaults when a key is absent, instead of
            // throwing.
            String token = data.optString("token");
            long time = data.optLong("time");
            PreferencesUtils.putString(mContext, "token", token);
            PreferencesUtils.putLong(mContext, "time", time);

            // The fields are read again when the response arrives, not when the request was sent,
            // so edits made in between are what gets saved.
            String acc = login_acc.getText().toString().trim();
            String pwd = login_pwd.getText().toString().trim();
            PreferencesUtils.putString(mContext, "account", acc);
            // The stored hash comes from the one-argument MD5Encode, a different overload from the
            // three-argument call used in the request.
            PreferencesUtils.putString(mContext, "password", Md5Utils.MD5Encode(pwd));//密码MD5加密
            PreferencesUtils.putString(mContext, "password0", null);//不保存明文密码，清除旧版本存下的

            JSONObject userObj = data.optJSONObject("user");
            UserInfo uInfo = new UserInfo();
            uInfo.setId(userObj.optInt("id"));
            uInfo.setName(userObj.optString("name"));
            uInfo.setHeadimg(userObj.optString("headImg"));
            uInfo.setAccount(userObj.optString("account"));
            uInfo.setMobile(userObj.optString("mobile"));
            // uid and name go into preferences here, and the same UserInfo is written to the
            // database further down.
            PreferencesUtils.putInt(mContext, "uid", uInfo.getId());
            PreferencesUtils.putString(mContext, "name", uInfo.getName());

            List<String> roles = new ArrayList<>();
            JSONArray roleArr = userObj.optJSONArray("roles");
            for (int i = 0; i < roleArr.length(); i++) {
                roles.add(roleArr.optString(i));
            }
            LogUtils.i(roles.toString());
            // Stored as List.toString output, so roles cashier and admin become "[cashier,
            // admin]", and readers must parse that bracketed, comma-separated form.
            PreferencesUtils.putString(mContext, "roles", roles.toString());

            JSONObject storeObj = data.optJSONObject("store");
            StoreInfo store = new StoreInfo();
            store.setName(storeObj.optString("name"));
            store.setStoreNo(storeObj.optString("storeNo"));
            PreferencesUtils.putString(mContext, "storeNo", store.getStoreNo());
            PreferencesUtils.putString(mContext, "storeName", store.getName());

            //保存到数据库
            Model.getInstance().getDBManager().getUserInfoDao().deleteAll();//清空用户信息
            // Both tables are emptied before saving, so each afterwards holds only the user and
            // store from this login.
            Model.getInstance().getDBManager().getStoreInfoDao().deleteAll();//清空门店信息
            Model.getInstance().getDBManager().getUserInfoDao().saveUserInfo(uInfo);//保存用户信息
            Model.getInstance().getDBManager().getStoreInfoDao().saveStoreInfo(store);//保存门店信息

            // Automatic voice is switched on after every successful login, whatever was stored
            // before.
            PreferencesUtils.putBoolean(mContext, "isAutoVoice", true);
            cancelProgressDialog();
            // The dialog is closed before leaving, because goHome finishes this activity.
            goHome();

        } catch (JSONException e) {
            e.printStackTrace();
            cancelProgressDialog();
            // Covers malformed or incomplete JSON: the dialog is closed and a fixed error string
            // is shown instead of the parser message.
            ToastUtils.show(mContext, getResources().getString(R.string.post_err));
        }
    }

    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the login screen, so pressing Back in the main screen does not return
        // here.
        finish();
    }

    private void closeKeyboard() {
        // peekDecorView returns null before the window's decor exists, and in that case there is
        // no keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, the keyboard is hidden when focus is in an EditText and the touch falls
        // outside it, and then normal dispatch follows. Other actions go to the window first and
        // then to onTouchEvent, which matches the default Activity order.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused field's window position using strict bounds. For
     * example, a field at left 40, top 300, with width 600 and height 100 keeps the keyboard only
     * for 40 < x < 640 and 300 < y < 400, so a touch exactly at y 400 hides it. Returns false when
     * nothing is focused or the focused view is not an EditText.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    private void getlocationGps() {

    }

    /**
     * locationManager is read only in onDestroy, where a non-null value triggers removal of the
     * listener below.
     */
    String provider;
    LocationManager locationManager;
    double longitude;
    double latitude;

    /**
     * Stores each new fix in longitude and latitude and logs it; the other three callbacks do
     * nothing.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            longitude = location.getLongitude(); //经度
            latitude = location.getLatitude(); //纬度
            LogUtils.i("Location longitude:" + longitude + " latitude: " + latitude);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates are removed only when a manager exists and fine location permission is granted
        // at destroy time.
        if (locationManager != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                locationManager.removeUpdates(locationListener);
        }
    }
}
