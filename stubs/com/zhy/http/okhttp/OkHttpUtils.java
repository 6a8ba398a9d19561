/*
 * Stand-in for com.zhy:okhttputils' OkHttpUtils, which no registry here serves: only the chain
 * the app calls, OkHttpUtils.get().url(url).tag(tag).build().execute(callback). It does the GET
 * with okhttp3 off the main thread and calls the callback back on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static GetRequest get() {
        return new GetRequest();
    }

    public static class GetRequest {
        private final Request.Builder builder = new Request.Builder();

        public GetRequest url(String url) {
            builder.url(url);
            return this;
        }

        public GetRequest tag(Object tag) {
            builder.tag(tag);
            return this;
        }

        public GetRequest build() {
            return this;
        }

        @SuppressWarnings("unchecked")
        public void execute(final Callback callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            client.newCall(builder.build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The id is always 0 in this stub, while the library passes the id set
                            // on the request.
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        // The library turns a canceled call into an error; this stub doesn't check
                        // for cancellation.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        final Object result = callback.parseNetworkResponse(response, 0);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(result, 0);
                            }
                        });
                    } catch (Exception e) {
                        onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
