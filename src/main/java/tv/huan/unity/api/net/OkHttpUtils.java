/*
 * Sends every API call as one JSON POST to Constant.DEFAULT_URL and can also download a URL to a
 * file. request goes through post, which fills in a default Device when none is given, wraps
 * action, user, device and param into one object and returns the raw body; request then parses it
 * with the shared Gson and turns any failure into null. A single lazily built instance shares one
 * OkHttpClient and one Gson. Every network method blocks the calling thread, so on Android it has
 * to run off the main thread, as RetrofitUtil does.
 */
package tv.huan.unity.api.net;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.huan.unity.App;
import tv.huan.unity.api.bean.request.Device;
import tv.huan.unity.api.bean.request.Param;
import tv.huan.unity.api.bean.request.User;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.tools.Constant;
import tv.huan.unity.util.DeviceUtils;

/**
 * 同步请求接口: POST json {action, user, device, param} 到 Constant.DEFAULT_URL, 返回 DataBean
 */
public class OkHttpUtils {
    private static final String TAG = "OkHttpUtils";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpUtils instance = null;
    private OkHttpClient mClient;
    private Gson mGson;

    private OkHttpUtils() {
        mClient = new OkHttpClient();
        mGson = new Gson();
    }

    /**
     * synchronized makes the null check and the creation atomic, so threads calling at once get
     * the same instance and share one client with its connection pool.
     */
    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * 请求接口, 网络或解析出错时返回 null
     */
    public DataBean request(String action, User user, Device device, Param param) {
        try {
            // Catching Exception folds network errors, non-2xx statuses thrown by post and Gson
            // parse errors into one null result, so callers can tell them apart only from the log.
            return mGson.fromJson(post(action, user, device, param), DataBean.class);
        } catch (Exception e) {
            Log.e(TAG, "request " + action + " error: " + e);
            return null;
        }
    }

    /**
     * 解析本地 json
     */
    public DataBean requestLocal(String json) {
        try {
            return mGson.fromJson(json, DataBean.class);
        } catch (Exception e) {
            Log.e(TAG, "requestLocal error: " + e);
            return null;
        }
    }

    /**
     * 下载 url 到 file
     */
    public Uri get(String url, File file) throws Exception {
        Request request = new Request.Builder().url(url).build();
        Response response = mClient.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            InputStream in = response.body().byteStream();
            // Copies in 8192-byte chunks until read returns -1; if a read or write throws, the
            // stream and response still close, but the partly written file stays on disk.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
        return Uri.fromFile(file);
    }

    /**
     * 发送请求, 返回应答正文
     */
    String post(String action, User user, Device device, Param param) throws IOException {
        // With no device given, a new Device is built with its id set from DeviceUtils.getUUID, so
        // the body always carries a device id.
        if (device == null) {
            device = new Device();
            device.setDeviceId(DeviceUtils.getUUID(App.getContext()));
        }
        JsonObject body = new JsonObject();
        body.addProperty("action", action);
        body.add("user", mGson.toJsonTree(user));
        body.add("device", mGson.toJsonTree(device));
        body.add("param", mGson.toJsonTree(param));
        Request request = new Request.Builder()
                .url(Constant.DEFAULT_URL)
                .post(RequestBody.create(JSON, mGson.toJson(body)))
                .build();
        Response response = mClient.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // string() reads the whole body into memory before the finally closes the response;
            // the body cannot be read after close.
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
