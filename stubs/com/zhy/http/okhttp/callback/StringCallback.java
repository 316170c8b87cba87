// Stand-in for com.zhy:okhttputils (com.zhy.http.okhttp.callback.StringCallback): receives the
// body of a request as text, on the main thread. onAfter follows onResponse or onError.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);

    public void onAfter(int id) {
    }
}
