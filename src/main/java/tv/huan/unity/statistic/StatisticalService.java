/*
 * Sends collected user-behaviour statistics to a server from a background IntentService, and
 * refreshes a reporting size limit from a config endpoint. For each intent, onHandleIntent first
 * starts an asynchronous config request through getServerconfig, whose callback stores max_size in
 * shared preferences. It then posts the intent's content string synchronously through
 * reportBIData. A 200 reply with a body makes reportBIData clear the buffered statistics through
 * OrganizeStatistic, and an intent whose priority extra is 1 ends with the whole app being exited
 * after the report attempt.
 */
package tv.huan.unity.statistic;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.huan.unity.util.AppActivityManager;
import tv.huan.unity.util.GJsonUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;
import tv.huan.unity.util.Tools;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, and stops itself
 * once its queue is empty, so the blocking HTTP call in reportBIData stays off the main thread.
 */
public class StatisticalService extends IntentService {
    private final String URL_USER_COLLECT_TEST =
            "http://stats-test.example/userbehavior/userbehaviorcollect";
    private final String URL_APPCONFIG_TEST =
            "http://stats-test.example/appconfig/generalconfig";
    private final String URL_USER_COLLECT =
            "http://stats.example/userbehavior/userbehaviorcollect";
    private final String URL_APPCONFIG =
            "http://stats.example/appconfig/generalconfig";
    public static final String TAG = "StatisticalService";
    /**
     * Both requests send their JSON strings under this plain-text UTF-8 media type rather than a
     * JSON one.
     */
    public static final MediaType TXT = MediaType.parse("text/plain; charset=utf-8");
    String content;
    private int priority;

    public StatisticalService() {
        super("tv.huan.epg.live2.statistic.StatisticalService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call is what queues the intent for onHandleIntent; only its return value is
        // replaced, and START_NOT_STICKY keeps the system from recreating a killed service unless
        // intents are still pending.
        super.onStartCommand(intent, flags, startId);
        return Service.START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A fresh StatisticConifg is serialised to JSON and becomes the body of the config
        // request.
        String config = GJsonUtils.Object2Json(new StatisticConifg());
        Log.i(TAG, "config=" + config);
        // The config request is only enqueued here; its reply arrives on an OkHttp thread and may
        // come after the report below, or not at all.
        getServerconfig(config);
        // Both fields are overwritten by each intent; priority decides below, after the report,
        // whether the app exits.
        priority = intent.getIntExtra("priority", 0);
        content = intent.getStringExtra("content");
        Log.e(TAG, "CONTENT= " + content);
        reportBIData(URL_USER_COLLECT, content);
        Tools.isNetworkAvailable(getApplicationContext());
        // 优先级为1时退出应用，不论上报是否成功；退出可能早于配置回调
        if (priority == 1) {
            AppActivityManager.getInstance().appExit(getApplicationContext());
        }
    }

    /**
     * @param url      上报地址
     * @param jsCoding 请求参数JSON字符串
     * @return 是否发送成功
     */
    public boolean reportBIData(String url, String jsCoding) {
        // Returns true only when the call succeeds with HTTP 200 and the body text is exactly
        // "200"; every other path, including network exceptions, returns false.
        boolean isSuccess = false;
        /********************************构造请求体++++++++++++++++begin*/
        RequestBody body = RequestBody.create(TXT, jsCoding);
        Request request = new Request.Builder().post(body).url(url).build();
        /********************************构造请求体++++++++++++++++end*/

        /********************************处理响应体++++++++++++++++begin*/
        Response response = null;
        try {
            // A new OkHttpClient is built for every report, so no client is shared between calls.
            OkHttpClient client = new OkHttpClient();
             // execute() blocks, and it also throws on timeouts and connection failures. Both
             // catch blocks return false and keep the buffered rows.
             response = client.newCall(request).execute();
        } catch (IOException e) {
            Log.d(TAG, "addStatistic_IOException:"+response);
            e.printStackTrace();
            return isSuccess;
        } catch (Exception e) {
            Log.d(TAG, "addStatistic_Exception:"+response);
            return isSuccess;
        }
        // isSuccessful accepts any 2xx code, so the check below narrows it to 200; a 204, for
        // example, falls through, returns false and leaves the buffer in place.
        if (response != null && response.isSuccessful()) {
            int statusCode = response.code();
            Log.d(TAG, "addStatistic_statusCode:"+statusCode);
            if (statusCode == 200) {
                ResponseBody responseBodyResult = response.body();
                if (responseBodyResult != null) {
                    try {
                        String resultString = responseBodyResult.string();
                        Log.i(TAG, "bi res code:" + resultString);
                        //调用数据库删除本次上报的数据
                        OrganizeStatistic.getInstance().deleteAll();
                        if ("200".equals(resultString)) {
                            isSuccess = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return isSuccess;
                    }
                }
            }
        }
        /********************************处理响应体++++++++++++++++end*/
        return isSuccess;
    }

    /**
     * Posts the config JSON to the config URL without waiting; the result is only persisted, never
     * returned, and failures inside the callback are only logged.
     */
    public void getServerconfig(String jsCoding) {
        RequestBody body = RequestBody.create(TXT, jsCoding);
        Request request = new Request.Builder().post(body).url(URL_APPCONFIG).build();
        /********************************处理响应体++++++++++++++++begin*/
        try {
            OkHttpClient client = new OkHttpClient();
            Log.i(TAG, "server client:"+client);
            Call mCall=client.newCall(request);
            mCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "getServerconfig onFailure:"+e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        int statusCode = response.code();
                        if (statusCode == 200) {
                            ResponseBody responseBodyResult = response.body();
                            if (responseBodyResult != null) {
                                try {
                                    String resultString = responseBodyResult.string();
                                    Log.i(TAG, "getServerconfig code:" + resultString);
                                    // If json2Object throws, the catch-all below skips the write
                                    // and the stored max_size keeps its old value; if it returns
                                    // null, the default below is written instead.
                                    ServerConfig sConfig = (ServerConfig) GJsonUtils.json2Object(resultString,ServerConfig.class);
                                    Log.i(TAG, "getServerconfig :" + sConfig);
                                    String maxSize="";
                                    if (sConfig!=null){
                                        ReportProfile reportProfile=sConfig.getReport_profile();
                                        if (reportProfile!=null){
                                           maxSize=reportProfile.getMax_size();
                                        }
                                    }
                                    // A missing config, a missing report profile or an empty max
                                    // size all fall back to "30", so a reply without a report
                                    // profile resets the stored value to "30".
                                    if (TextUtils.isEmpty(maxSize)){
                                        maxSize="30";
                                    }
                                    SharedPreferencesUtils.putString("max_size",maxSize);
                                    Log.i(TAG, "getServerconfig maxSize:" + maxSize);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only an exception while building or enqueuing the call gets here, and it exits the
            // whole app rather than just logging.
            AppActivityManager.getInstance().appExit(getApplicationContext());
        }
        /********************************处理响应体++++++++++++++++end*/
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestory, Statistical kill self Process");
    }
}
