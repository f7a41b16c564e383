// Stand-in for okhttputils' StringCallback (not served): the body as a String.
package com.zhy.http.okhttp.callback;

import android.os.Handler;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String readBody(Response response, Handler main) throws Exception {
        return response.body().string();
    }
}
