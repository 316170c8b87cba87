/*
 * Forwards the result of a login HTTP request to SplashActivity: a request error sends the user to
 * the login screen, and a response body is passed to updateui for parsing and routing.
 */
package com.teldetro.wwtpos.controller.activity;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

class SplashLoginCallback extends StringCallback {
    private final SplashActivity activity;

    SplashLoginCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        activity.toActivity(SplashActivity.GOLOGIN);
    }

    @Override
    public void onResponse(String response, int id) {
        activity.updateui(response);
    }
}
