/*
 * Sends GET or form POST requests through OkHttpUtils and parses each reply body into a Map with
 * GsonUtil before handing it to the caller's QBCallback. Network errors and unparseable replies go
 * to doError with a map holding Globals.httpFaildState and a user-facing message. When a reply's
 * state equals Globals.httpTokenFailure, the stored refresh_token is exchanged for a new
 * access_token, which is saved through SPUtils, and reDoWork is called. The original request is
 * then sent once more with canRefresh false, so a second token failure reaches doWork instead of
 * looping.
 */
package com.dortelor.logistics.Utils;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import okhttp3.Call;

/**
 * 网络请求：GET或表单POST，回调在主线程。
 * 应答解析成Map后交给doWork(不论state)；网络或解析失败交给doError(异常, {"state":"1","mess":..})。
 * state为"10"(token过期)时用refresh_token换新的access_token，调用reDoWork，并用新token重发一次。
 */
public class QBHttp {

    /**
     * 40 * 1000 ms is 40 seconds; requests from send use it for connect, read and write, while the
     * refresh request sets only connect and read.
     */
    private static final long TIMEOUT = 40 * 1000;

    public static void get(Context context, String url, Map<String, ?> params, QBCallback callback) {
        send(context, url, params, false, callback, true);
    }

    public static void post(Context context, String url, Map<String, ?> params, QBCallback callback) {
        send(context, url, params, true, callback, true);
    }

    /**
     * canRefresh is true for calls from get and post and false for the retry from refreshToken,
     * which limits each request to one token refresh.
     */
    private static void send(final Context context, final String url, final Map<String, ?> params,
                             final boolean isPost, final QBCallback callback, final boolean canRefresh) {
        RequestCall call;
        if (isPost) {
            PostFormBuilder builder = OkHttpUtils.post().url(url);
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // A null value is sent as an empty field instead of failing on toString.
                builder.addParams(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
            call = builder.build();
        } else {
            // GET的参数调用方都传null
            call = OkHttpUtils.get().url(url).build();
        }
        call.connTimeOut(TIMEOUT).readTimeOut(TIMEOUT).writeTimeOut(TIMEOUT).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                fail(callback, e, "网络访问异常，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                Map<String, Object> map;
                try {
                    // A RuntimeException from parsing is reported as a parse error; a null result
                    // is handled just below with the same message.
                    map = GsonUtil.JsonToMap(response);
                } catch (RuntimeException e) {
                    fail(callback, e, "数据解析异常");
                    return;
                }
                if (map == null) {
                    fail(callback, new Exception("no JSON object: " + response), "数据解析异常");
                } else if (canRefresh && Globals.httpTokenFailure.equals(String.valueOf(map.get("state")))) {
                    refreshToken(context, url, params, isPost, callback);
                } else {
                    try {
                        // Every parsed reply that is not a refreshable token failure lands here,
                        // including business error states, so callers must check state themselves.
                        callback.doWork(map);
                    } catch (RuntimeException e) {
                        // 调用方处理应答时出错，不算网络错误，不再调用doError
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 用refresh_token换取新的access_token，成功后用新token重发原请求一次
    private static void refreshToken(final Context context, final String url, final Map<String, ?> params,
                                     final boolean isPost, final QBCallback callback) {
        // A missing key yields the default "", which is appended directly to the refresh URL; the
        // server's reply then decides success below.
        String refresh = SPUtils.get(context, "refresh_token", "").toString();
        OkHttpUtils.get().url(HttpUrlUtils.getHttpUrl().getrefreshToken() + refresh).build()
                .connTimeOut(TIMEOUT).readTimeOut(TIMEOUT).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                fail(callback, e, "网络访问异常，请稍后再试");
            }

            @Override
            public void onResponse(String response, int id) {
                Map<String, Object> map = null;
                try {
                    map = GsonUtil.JsonToMap(response);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // The refresh counts as failed unless parsing produced a map, its state equals
                // Globals.httpSuccessState and access_token is present; the server's mess is shown
                // when given, otherwise a re-login message.
                if (map == null || !Globals.httpSuccessState.equals(String.valueOf(map.get("state")))
                        || map.get("access_token") == null) {
                    String mess = map != null && map.get("mess") != null ? map.get("mess").toString() : "登录已过期，请重新登录";
                    fail(callback, new Exception("token refresh failed: " + response), mess);
                    return;
                }
                String token = map.get("access_token").toString();
                // The new token and its save time are stored before reDoWork, so a callback that
                // reads SPUtils already sees the new token; tokenTime is stored as a Long.
                SPUtils.put(context, "access_token", token);
                SPUtils.put(context, "tokenTime", System.currentTimeMillis());
                // The refresh token is rotated only when the server sends one; otherwise the old
                // one stays stored.
                if (map.get("refresh_token") != null) {
                    SPUtils.put(context, "refresh_token", map.get("refresh_token").toString());
                    SPUtils.put(context, "refreshTokenTime", System.currentTimeMillis());
                }
                callback.reDoWork();
                // Replaces the value of each access_token= parameter up to the next &, so
                // "...?access_token=old&id=3" becomes "...?access_token=NEW&id=3".
                // quoteReplacement keeps $ or \ in the token from being read as group references.
                // A URL without that parameter is resent unchanged, and params are resent as they
                // were.
                String newUrl = url.replaceAll("access_token=[^&]*", "access_token=" + Matcher.quoteReplacement(token));
                send(context, newUrl, params, isPost, callback, false);
            }
        });
    }

    /**
     * Builds the error map that every failure path in this class passes to doError.
     */
    private static void fail(QBCallback callback, Exception e, String mess) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("state", Globals.httpFaildState);
        map.put("mess", mess);
        callback.doError(e, map);
    }
}
