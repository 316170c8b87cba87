/*
 * Sets up the application when its process starts and gives screens a shared stack of open
 * activities. onCreate stores the single instance, initializes the model, printing and
 * screen-light helpers, installs the HTTP client used through OkHttpUtils, and starts the push
 * service. Screens register themselves with addActivity, and their back buttons call
 * finishActivity, so the list runs from oldest to newest. initialTts reads the stored instance, so
 * it works only after onCreate has run.
 */
package com.teldetro.wwtpos;

import android.app.Activity;
import android.app.Application;

import com.teldetro.wwtpos.controller.baidunotice.NoticeManage;
import com.teldetro.wwtpos.controller.printerhelper.PrintManage;
import com.teldetro.wwtpos.model.Model;
import com.teldetro.wwtpos.utils.KeepScreenLight;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class App extends Application {

    /**
     * Java system property naming the cashier server, e.g. "http://127.0.0.1:8090". When it is
     * set, every request goes to that scheme, host and port, keeping its path and body.
     */
    private static final String SERVER_PROPERTY = "wwtpos.server";

    /**
     * Null until onCreate runs; getInstance returns this field as it stands.
     */
    private static App instance;

    /**
     * Kept in the order addActivity was called, so the last entry is the newest screen.
     */
    private List<Activity> activityList = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Model.getInstance().init(this);
        PrintManage.getInstance().init(this);
        KeepScreenLight.getInstance().init(this);

        // The interceptor reads the property on every request, so a new value takes effect on the
        // next call without rebuilding the client.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String server = System.getProperty(SERVER_PROPERTY);
                        // Null or empty leaves the request untouched; otherwise only scheme, host
                        // and port are replaced, so "/api/pay?id=1" keeps its path and query.
                        if (server != null && !server.equals("")) {
                            HttpUrl target = HttpUrl.get(server);
                            HttpUrl url = request.url().newBuilder()
                                    .scheme(target.scheme())
                                    .host(target.host())
                                    .port(target.port())
                                    .build();
                            request = request.newBuilder().url(url).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        OkHttpUtils.initClient(client);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    /**
     * 初始化语音播报引擎
     */
    public static void initialTts() {
        // NoticeManage.init releases any engine it already holds, so calling this again replaces
        // the engine rather than adding a second one.
        NoticeManage.getInstance().init(App.getInstance());
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Closes the newest tracked activity that is still open.
     */
    public void finishActivity() {
        // Closed entries are popped and dropped along the way. For example, with [A, B, C] where C
        // is already finishing, C is removed, then B is finished and removed, leaving [A].
        while (!activityList.isEmpty()) {
            Activity activity = activityList.remove(activityList.size() - 1);
            if (!activity.isFinishing()) {
                activity.finish();
                return;
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied even for entries that were already finishing, so no stale activity
        // stays tracked.
        activityList.clear();
    }
}
