// Stand-in for okhttputils' RequestCall (not served): per-call timeouts, then a synchronous
// execute() or an asynchronous execute(callback) whose callbacks all run on the main looper.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final RuntimeException buildError;
    private long connTimeOut, readTimeOut, writeTimeOut;

    public RequestCall(Request request) {
        this.request = request;
        this.buildError = null;
    }

    public RequestCall(RuntimeException buildError) {
        this.request = null;
        this.buildError = buildError;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    private OkHttpClient client() {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut <= 0 && readTimeOut <= 0 && writeTimeOut <= 0) return client;
        // newBuilder shares the dispatcher, so cancelTag still finds these calls.
        OkHttpClient.Builder b = client.newBuilder();
        if (connTimeOut > 0) b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        if (readTimeOut > 0) b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        if (writeTimeOut > 0) b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        return b.build();
    }

    /** Synchronous call on the caller's thread; the caller reads and closes the response. */
    public Response execute() throws IOException {
        if (request == null) throw new IOException(buildError);
        return client().newCall(request).execute();
    }

    /**
     * Asynchronous call. Transport errors, cancels, non-2xx answers and body errors reach
     * onError; an exception thrown inside onResponse is handed to onError as well.
     */
    public <T> void execute(final Callback<T> callback) {
        // No onBefore or onAfter hooks are called around the request, unlike okhttputils, whose
        // callbacks get both.
        final Handler main = new Handler(Looper.getMainLooper());
        if (request == null) {
            fail(main, callback, null, buildError);
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    final T result = callback.readBody(response, main);
                    if (call.isCanceled()) throw new IOException("Canceled");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The id is always 0 here; the real RequestCall passes the id set
                                // on the request builder.
                                callback.onResponse(result, 0);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                callback.onError(call, e, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(main, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(Handler main, final Callback<?> callback, final Call call, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }
}
