// Stand-in for com.zhy:okhttputils' built request (what PostFormBuilder.build() returns):
// execute sends it through OkHttpUtils' okhttp3 client on okhttp's own threads and reports the
// answer to the callback on the main thread: onResponse or onError, then onAfter.
package com.zhy.http.okhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private final int id = 0;

    RequestCall(Request request) {
        this.request = request;
    }

    /**
     * The library first calls the callback's onBefore on the main thread and then sends the
     * request; this stub sends it at once, and the callback only ever gets onResponse or onError,
     * then onAfter.
     */
    public void execute(final StringCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(mainHandler, callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(mainHandler, callback, call,
                                new IOException("request failed, response code: " + response.code()));
                        return;
                    }
                    final String body = response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResponse(body, id);
                                callback.onAfter(id);
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverError(mainHandler, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(Handler mainHandler, final StringCallback callback, final Call call,
                              final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(call, e, id);
                    callback.onAfter(id);
                }
            }
        });
    }
}
