// Stand-in for okhttputils' callback base class (not served).
package com.zhy.http.okhttp.callback;

import android.os.Handler;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Download progress, 0..1 of total bytes; called on the main thread. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Turns the body into T on the network thread; main posts progress to the main thread. */
    public abstract T readBody(Response response, Handler main) throws Exception;
}
