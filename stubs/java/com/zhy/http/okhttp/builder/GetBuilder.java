// Stand-in for okhttputils' GET builder (not served): url and tag in any order, then build().
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder {
    private String url;
    private Object tag;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        try {
            return new RequestCall(new Request.Builder().url(url).tag(tag).get().build());
        } catch (RuntimeException e) {
            // A bad or null URL reaches the callback's onError instead of being thrown here.
            return new RequestCall(e);
        }
    }
}
