/*
 * Base callback for the update check. It reads the whole response body as text and maps it with
 * Gson onto UpdateApp, leaving success and error handling to subclasses.
 */
package com.syneto.daystory.update;

import com.google.gson.Gson;
import com.syneto.daystory.bean.UpdateApp;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

/***
 * 专门用于处理检查更新部分的回调，将响应体解析为UpdateApp。
 *
 */
public abstract class UpdateCallback extends Callback<UpdateApp>{

    @Override
    public UpdateApp parseNetworkResponse(Response response, int id) throws IOException {
        return parseUpdate(response,id);
    }

    public UpdateApp parseUpdate(Response response, int id) throws IOException {
        String json=response.body().string();
        Gson gson=new Gson();
        // Gson returns null for an empty body, and fields missing from the JSON keep their default
        // values.
        UpdateApp update=gson.fromJson(json,UpdateApp.class);
        return update;
    }
}
