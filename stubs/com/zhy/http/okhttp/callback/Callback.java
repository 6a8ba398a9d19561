/*
 * Stand-in for com.zhy:okhttputils' Callback, which no registry here serves: the three members
 * that the app's UpdateCallback overrides. OkHttpUtils calls parseNetworkResponse off the main
 * thread, then onResponse or onError on it.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
