/*
 * Singleton HTTP client that puts each get or post on HttpQueue as a Runnable; when the Runnable
 * runs, it passes the call and the caller's callback to the shared HttpConnection.
 */
package com.lorvirel.edu.tvplayer.http.request;

import com.lorvirel.edu.tvplayer.http.request.callback.HttpCallBack;

import java.util.Map;

public class HttpRequest extends Http {

    private static HttpRequest instance;
    private static HttpConnection httpConnection;

    private HttpRequest() {
    }

    public static HttpRequest getInstance() {
        if (instance == null) {
            synchronized (HttpRequest.class) {
                if (instance == null) {
                    instance = new HttpRequest();
                }
            }
        }
        // Fetched on every call, outside the null check; the private constructor makes this the
        // only way to reach get, post and setHttpHeader, so httpConnection is set before they use
        // it.
        httpConnection = HttpConnection.getInstance();
        return instance;
    }

    public void setHttpHeader(Map<String, String> map) {
        httpConnection.setHttpHeader(map);
    }

    public void get(final String url, final HttpCallBack httpCallBack) {
        // 交给HttpQueue请求队列执行
        HttpQueue.getInstance().addQuest(new Runnable() {
            @Override
            public void run() {
                // GET always passes null as the parameter map; only post forwards one.
                httpConnection.quest(url, HttpConnection.RequestType.GET, null, httpCallBack);
            }
        });
    }

    public void post(final String url, final Map<String, String> param, final HttpCallBack httpCallBack) {
        // 交给HttpQueue请求队列执行
        HttpQueue.getInstance().addQuest(new Runnable() {
            @Override
            public void run() {
                httpConnection.quest(url, HttpConnection.RequestType.POST, param, httpCallBack);
            }
        });
    }
}
