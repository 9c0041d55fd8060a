/*
 * Prepares process-wide state in a fixed order. It records the context, initializes LitePal, and
 * stores device and app facts in SharedPreferences. It then configures ads, then Umeng, and
 * finally starts the message box. initDeviceInfo must run before initMsgBox because the message
 * box reads the device id, model and CPU info saved there. The static context also lets
 * startWebService launch the floating web view service from static code.
 */
package tv.huan.unity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

import tv.huan.app.config.AppConfig;
import tv.huan.app.config.UserAgent;
import tv.huan.msgbox.sdk.MsgBox;
import tv.huan.unity.ad.HuanAdHelper;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.service.WebViewService;
import tv.huan.unity.util.AppUtils;
import tv.huan.unity.util.DeviceUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;

public class App extends Application {
    private static final String TAG = App.class.getSimpleName();

    /**
     * Holds the application itself, so keeping it in a static field does not retain any activity.
     */
    private static Context mContext;

    // 首页接口的 test 参数：0 正式数据，1 测试数据
    public static int test = 0;
    // 为 true 时消息盒子使用 assets/mess_txt.json 中的本地消息
    public static boolean LOCAL_STRONGTV_TEST = false;

    public static Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so assigning here makes getContext usable as
        // early as possible.
        mContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        LitePal.initialize(this);
        initDeviceInfo();

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        HuanAdHelper.getInstance().setADConfig(this, androidId);

        initUmeng();
        initMsgBox();
    }

    /**
     * 启动消息盒子：以设备 id 登录推送服务，型号、芯片、平台、地区取自本机（地区为空时由 SDK 查询）
     */
    private void initMsgBox() {
        // Missing preferences fall back to empty strings, except the model, which falls back to
        // Build.MODEL; the platform is always Build.BRAND.
        MsgBox.getInstance().init(this, SharedPreferencesUtils.getString(AppConfig.DEVICE_ID, ""))
                .setDevModel(SharedPreferencesUtils.getString(AppConfig.DEVICE_MODEL, Build.MODEL))
                .setDevChip(SharedPreferencesUtils.getString(AppConfig.CPU_INFO, ""))
                .setPlatform(Build.BRAND)
                .setAddress(SharedPreferencesUtils.getString(AppConfig.LOCATION, ""));
        MsgBox.getInstance().setMsgReleaseModel(true);
        MsgBox.getInstance().start();
    }

    /**
     * 读取设备信息保存到 SharedPreferences，供统计、UserAgent 和设备注册使用
     */
    private void initDeviceInfo() {
        // Every launch overwrites these values, so they reflect the current device state, not an
        // earlier launch.
        SharedPreferencesUtils.putString(AppConfig.MAC, DeviceUtils.getMac());
        SharedPreferencesUtils.putString(AppConfig.IP_ADDRESS, DeviceUtils.getIpAddress());
        SharedPreferencesUtils.putString(AppConfig.RESOLUTION, DeviceUtils.getResolution(this));
        SharedPreferencesUtils.putString(AppConfig.MANUFACTURER, Build.MANUFACTURER);
        SharedPreferencesUtils.putString(AppConfig.RELEASE_INT, Build.VERSION.RELEASE);
        SharedPreferencesUtils.putString(AppConfig.APP_ID, getPackageName());
        SharedPreferencesUtils.putInt(AppConfig.APP_VERSION_CODE, AppUtils.getAppVersionCode(this));
        SharedPreferencesUtils.putString(AppConfig.APP_VERSION_NAME, AppUtils.getAppVersionName(this));
        SharedPreferencesUtils.putInt(AppConfig.CPU_CORES, DeviceUtils.getCpuCores());
        SharedPreferencesUtils.putInt(AppConfig.CPU_FRE, DeviceUtils.getCpuFrequency());
        // Refreshed on each launch before initMsgBox, so setDevChip receives the current value.
        SharedPreferencesUtils.putString(AppConfig.CPU_INFO, DeviceUtils.getCpuInfo());
        SharedPreferencesUtils.putString(AppConfig.RAM_TOTAL, DeviceUtils.getRamTotal());

        WifiInfo wifiInfo = DeviceUtils.getWifiInfo(this);
        String ssid = "";
        String routerMac = "";
        if (wifiInfo != null) {
            // The SSID is often wrapped in double quotes, so "home" becomes home after the
            // replace; a null SSID or BSSID becomes an empty string.
            ssid = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID().replace("\"", "");
            routerMac = wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID();
        }
        SharedPreferencesUtils.putString(AppConfig.SSID, ssid);
        SharedPreferencesUtils.putString(AppConfig.ROUTER_MAC_ADDRESS, routerMac);

        // 没有厂家认证信息时，以本机 UUID 和型号标识设备
        if (TextUtils.isEmpty(SharedPreferencesUtils.getString(AppConfig.DEVICE_ID, ""))) {
            SharedPreferencesUtils.putString(AppConfig.DEVICE_ID, DeviceUtils.getUUID(this));
        }
        // The same rule holds for the model: only an empty stored value is replaced by
        // Build.MODEL.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getString(AppConfig.DEVICE_MODEL, ""))) {
            SharedPreferencesUtils.putString(AppConfig.DEVICE_MODEL, Build.MODEL);
        }
    }

    /**
     * 友盟初始化：渠道取自 manifest 的 meta-data channel，appkey 为 null 时友盟读取 manifest 的 UMENG_APPKEY
     */
    private void initUmeng() {
        String channel = AppUtils.getMetaDataString(this, "channel");
        // A missing channel meta-data is stored as an empty string but still passed to Umeng as
        // null.
        SharedPreferencesUtils.putString(AppConfig.UMENG_CHANNEL, channel == null ? "" : channel);
        try {
            // The last argument is the push secret, passed as null; DEVICE_TYPE_BOX registers the
            // device type as a box.
            UMConfigure.init(this, null, channel, UMConfigure.DEVICE_TYPE_BOX, null);
        } catch (Exception e) {
            // A failed init is only logged, and startup continues.
            Log.e(TAG, "umeng init error", e);
        }
    }

    /**
     * 在右下角浮层中打开网页
     *
     * @param duration 显示秒数，-1 表示不自动关闭
     * @param url      网页地址
     * @param videoId  当前视频 id，带入 UserAgent
     * @param type     AD 广告 / ACT 活动
     * @param body     消息盒子的消息，可为 null
     */
    public static void startWebService(int duration, String url, String videoId, String type, MessBody body) {
        Log.d(TAG, "startWebService type:" + type + " url:" + url + " duration:" + duration);
        // Uses the static application context, so the service can start without an activity; type
        // appears only in the log line above.
        Intent intent = new Intent(mContext, WebViewService.class);
        intent.putExtra("URL", url);
        intent.putExtra("duration", duration);
        // UserAgent.getUserAgent builds the string from the message body, which may be null, and
        // the video id.
        intent.putExtra("UserAgent", UserAgent.getUserAgent(mContext, body, videoId));
        mContext.startService(intent);
    }
}
