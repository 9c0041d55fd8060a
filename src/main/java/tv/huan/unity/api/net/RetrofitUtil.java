/*
 * Runs the home page menu request on a new background thread through OkHttpUtils.post and delivers
 * the outcome on the main thread through a Handler bound to the main Looper. Each call starts its
 * own thread and ends with exactly one callback, onCompleted or onError.
 */
package tv.huan.unity.api.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import tv.huan.unity.api.bean.request.Param;
import tv.huan.unity.api.bean.response.Error;
import tv.huan.unity.api.bean.response.HomePageResult;

/**
 * 异步请求接口, 后台线程请求, 主线程回调
 */
public class RetrofitUtil {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public interface Callback<T> {
        void onCompleted(T r);

        void onError(int errorCode, String errorMessage);
    }

    /**
     * Mirrors DataBean's error and data keys, but types data as HomePageResult so Gson parses the
     * menu payload directly.
     */
    private static class HomePageReply {
        private Error error;
        private HomePageResult data;
    }

    /**
     * 获取首页菜单
     */
    public static void fetchHomePageMenus(final Callback<HomePageResult> cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HomePageReply reply = null;
                String message = null;
                try {
                    String json = OkHttpUtils.getInstance().post("GetHomePageMenus", null, null, new Param());
                    reply = new Gson().fromJson(json, HomePageReply.class);
                } catch (Exception e) {
                    message = e.toString();
                }
                // Copied into final locals because the inner Runnable can capture only final
                // variables.
                final HomePageReply r = reply;
                final String errorMessage = message;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply means post or parsing threw, reported as -1 with the
                        // exception text; a missing error or one with code 0 counts as success, so
                        // onCompleted may receive null when the reply had no data key.
                        if (r == null) {
                            cb.onError(-1, errorMessage);
                        } else if (r.error != null && r.error.getCode() != 0) {
                            cb.onError(r.error.getCode(), r.error.getInfo());
                        } else {
                            cb.onCompleted(r.data);
                        }
                    }
                });
            }
        }).start();
    }
}
