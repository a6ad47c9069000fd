// A small replacement for StringCallback of the okhttputils library (com.zhy.http.okhttp), written
// for this project; not the library. Both methods are called on the main thread; id is always 0.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
