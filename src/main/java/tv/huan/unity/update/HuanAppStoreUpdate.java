/*
 * Asks an app-store service whether a newer build of a package exists and reports the answer
 * through UpdateResultListener. startCanUpdate lazily creates a HuanUserAuth to get the device
 * model, appends model, package and version code to the base URL, and sends an asynchronous GET
 * through HttpCore. The response body is parsed with Gson into HASResponse. The listener then
 * learns whether the returned AppInfo carries a download URL. Object2Json and json2Object are
 * static Gson helpers that can also be used on their own.
 */
package tv.huan.unity.update;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import tv.huan.unity.update.bean.AppInfo;
import tv.huan.unity.update.bean.HASRequestBean;
import tv.huan.unity.update.bean.HASResponse;
import tv.huan.unity.util.Log;

public class HuanAppStoreUpdate {

    private static final String TAG = HuanAppStoreUpdate.class.getSimpleName();

    Context mContext = null;

    String appUrl = null;
    /**
     * Created on the first startCanUpdate and then kept, so later calls ignore the brand they
     * pass.
     */
    HuanUserAuth mAuth = null;

    //DeviceGlobal Info
    HASRequestBean appStoreBean;
    String packageName;
    int versionCode;

    public interface UpdateResultListener<T> {
        public boolean onUpdateResult(boolean bChosenUpdate, T appInfo);

        public void onDownloadCompleted(String appStorePath);
    }


    /**
     * Uses default Gson settings, so fields holding null are left out of the JSON.
     */
    public static String Object2Json(Object obj) {
        Gson mGson = new Gson();
        return mGson.toJson(obj);
    }

    /**
     * Returns null when the text is not valid JSON for the type; other Gson exceptions still
     * propagate to the caller.
     */
    public static Object json2Object(String json, Type clazz) {
        Gson mGson = new Gson();
        Object o = null;
        try {
            o = mGson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return o;
    }


    public HuanAppStoreUpdate(Context ctx, String url) {
        mContext = ctx;
        appUrl = url;
    }

    /**
     * 向应用商店查询是否有新版本，结果通过listener回调
     *
     * @param brndId         brndId
     * @param pkgName        pkg
     * @param curVersCode    code
     * @param updatelistener listener
     */
    public void startCanUpdate(final int brndId,
                               final String pkgName,
                               final int curVersCode,
                               final UpdateResultListener updatelistener) {

        // Stored on the instance for this query; each later call overwrites them.
        this.packageName = pkgName;
        this.versionCode = curVersCode;

        try {


            if (mAuth == null)
                mAuth = new HuanUserAuth(mContext, brndId);// 获取设备信息


            // Example: base B, model M1, package a.b and code 5 give
            // B?clienttype=M1&pkg=a.b&vercode=5. The parts are appended as they are, so the base
            // must not already hold a query string.
            final StringBuilder sb = new StringBuilder(appUrl);
            sb.append("?clienttype=" + mAuth.getDevModel() + "&pkg=" + pkgName);
            sb.append("&vercode=" + curVersCode);

            String lastUrl = sb.toString();
            Log.e(TAG, "&&&&&&&&&&&the request url = " + lastUrl);

            // The result arrives only through this callback. A network failure, an empty body or
            // unparsable JSON is logged, and the listener is not called.
            HttpCore.get(lastUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "update response on failure==" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    final String goJsonString = response.body().string();
                    if (TextUtils.isEmpty(goJsonString)) {
                        Log.e(TAG, "responseInfo= is null");
                    } else {
                        Log.e(TAG, "responseInfo=" + goJsonString);
                        // 解析json串
                        Type typeAction = new TypeToken<HASResponse>() {
                        }.getType();
                        HASResponse mHasResponse = (HASResponse) json2Object(goJsonString, typeAction);
                        AppInfo mAppInfo = null;
                        // Example: an app with fileurl set gives true. An app with a null fileurl,
                        // or no app object, gives false, and the listener still receives the
                        // AppInfo, which may be null.
                        boolean sureUpdate = false; //默认是不更新的
                        if (mHasResponse != null) {
                            Log.e(TAG, "&&&&&&&&&&&the request mAppInfo = " + mAppInfo);
                            mAppInfo = mHasResponse.getApp();
                            if (mAppInfo != null) {
                                String downLoadUrl = mAppInfo.getFileurl();
                                if (downLoadUrl != null) {
                                    sureUpdate = true;
                                } else {
                                    sureUpdate = false;
                                }
                                Log.e(TAG, "downLoadUrl=" + downLoadUrl);
                            } else {
                                Log.e(TAG, "mAppInfo is null=");
                            }
                            if (updatelistener != null)
                                updatelistener.onUpdateResult(sureUpdate, mAppInfo);

                        }
                    }
                }
            });

        } catch (Exception e) {
            // Catches failures while building the request, such as from HuanUserAuth or
            // HttpCore.get. Exceptions thrown inside the callback run later and are not caught
            // here.
            Log.e(TAG, "update response on failure==" + e.toString());
            e.printStackTrace();
        }

    }


}
