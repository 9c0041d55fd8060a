package tv.huan.unity.util;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 曝光上报：依次 GET 每个 access 地址，失败只记日志
 */
public class AccessThread extends Thread {
    private static final String TAG = AccessThread.class.getSimpleName();
    private static final OkHttpClient client = new OkHttpClient();

    private final String[] access;

    public AccessThread(String[] access) {
        this.access = access;
    }

    @Override
    public void run() {
        if (access == null) {
            return;
        }
        for (String url : access) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            try {
                Request request = new Request.Builder().url(url).get().build();
                Response response = client.newCall(request).execute();
                Log.d(TAG, "access " + url + " code:" + response.code());
                response.close();
            } catch (Exception e) {
                Log.e(TAG, "access " + url + " error:" + e);
            }
        }
    }
}
