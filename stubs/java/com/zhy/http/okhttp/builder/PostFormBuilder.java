// Stand-in for okhttputils' POST form builder (not served): form fields in addParams order.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder {
    private String url;
    private final FormBody.Builder form = new FormBody.Builder();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        // A repeated key is sent twice here; the real builder keeps params in a map, so a later
        // value replaces the earlier one.
        form.add(key, value);
        return this;
    }

    public RequestCall build() {
        try {
            return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
        } catch (RuntimeException e) {
            return new RequestCall(e);
        }
    }
}
