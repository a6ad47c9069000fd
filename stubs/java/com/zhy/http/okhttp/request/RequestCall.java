// A small replacement for RequestCall of the okhttputils library (com.zhy.http.okhttp), written for
// this project; not the library.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Request;

public class RequestCall {

    private final Request mRequest;

    public RequestCall(Request request) {
        mRequest = request;
    }

    public Request getRequest() {
        return mRequest;
    }

    public void execute(StringCallback callback) {
        OkHttpUtils.getInstance().execute(this, callback);
    }
}
