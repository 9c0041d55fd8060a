/*
 * Builds the query-string fragment that describes this device and, when given, a received message.
 * A static map is filled once, at class initialization, from saved preferences and the network
 * state. getUserAgent combines those cached entries with values it rereads on every call and with
 * fields of the given MessBody. It joins them with | into a useragent parameter followed by a
 * locate parameter.
 */
package tv.huan.app.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.LinkedHashMap;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;
import tv.huan.unity.util.StringUtils;
import tv.huan.unity.util.Tools;

public class UserAgent implements AppConfig {
    /**
     * Insertion-ordered snapshot taken once at class initialization. Later preference changes are
     * not seen here, only in the values that getUserAgent reads itself.
     */
    static LinkedHashMap<String, String> statisticalHead = new LinkedHashMap();

    static {
        String entitytype = "2";
        String channel = SharedPreferencesUtils.getString(AppConfig.UMENG_CHANNEL, "");//渠道名称
        String source = "tv.huan.unity";//对应ANDROID
        String manufacturer = SharedPreferencesUtils.getString(AppConfig.MANUFACTURER, "");//设备品牌
        String deviceId = SharedPreferencesUtils.getString(AppConfig.DEVICE_ID, "");//硬件ID #
        String appId = SharedPreferencesUtils.getString(AppConfig.APP_ID, "");
        String devModel = SharedPreferencesUtils.getString(AppConfig.DEVICE_MODEL, "");//设备型号 #
        String huanId = SharedPreferencesUtils.getString(AppConfig.HUAN_ID, "");//huanId #
        String devNum = SharedPreferencesUtils.getString(AppConfig.DEVICE_NUM, "");//设备的序列号#系统信息中
        String mac = SharedPreferencesUtils.getString(AppConfig.MAC, "");//mac地址 #
        // The version code is stored as an int, so with no saved value this field becomes the text
        // -1.
        String sversion = "" + SharedPreferencesUtils.getInt(AppConfig.APP_VERSION_CODE, -1);//int类型的版本号#

        Log.d("UserAgent", "Statistical entitytype :" + entitytype + " channel :" + channel + "  source:" + source + " deviceId :" + deviceId +
                " devModel:" + devModel + "  huanId:" + huanId + " devNum :" + devNum + " mac:" + mac);

        // The network type is sampled only once, so netstats keeps wifi or 有线 (wired) for as long
        // as the class stays loaded, even if the connection changes.
        boolean wifi = Tools.isWifiActive(App.getContext());
        String netstats = wifi ? "wifi" : "有线";

        statisticalHead.put("source", source);
        statisticalHead.put("deviceid", deviceId);
        statisticalHead.put("appId", appId);
        statisticalHead.put("clienttype", devModel);
        statisticalHead.put("mac", mac);
        statisticalHead.put("ver", "1.0.40");
        statisticalHead.put("sversion", sversion);
        statisticalHead.put("hversion", SharedPreferencesUtils.getString(AppConfig.APP_VERSION_NAME, ""));
        statisticalHead.put("huanid", huanId);
        statisticalHead.put("os", SharedPreferencesUtils.getString(AppConfig.RELEASE_INT, Build.VERSION.RELEASE));
        // The default here is null, which LinkedHashMap stores. getUserAgent concatenates it, so a
        // missing resolution appears as the text null in its field.
        statisticalHead.put("resolution", SharedPreferencesUtils.getString(AppConfig.RESOLUTION, null)); //分辨率
        statisticalHead.put("entitytype", entitytype);
        statisticalHead.put("devicesoftwareversion", Build.VERSION.RELEASE);
        statisticalHead.put("dnum", devNum);
        statisticalHead.put("apk_tips_isshow", SharedPreferencesUtils.getString(AppConfig.APK_TIPS_ISSHOW, "0"));
        statisticalHead.put("manufacturer", manufacturer);
        statisticalHead.put("channel", channel);
        statisticalHead.put("netstats", netstats);
    }

    /**
     * Each call rereads the model, device id, serial, MAC, channel and location. Source, appId,
     * os, resolution, huanid, netstats, manufacturer and both versions come from the static
     * snapshot. videoId is appended as given, so a null shows as the text null.
     */
    public static String getUserAgent(Context context, MessBody messBody, String videoId) {

        String location = SharedPreferencesUtils.getString(AppConfig.LOCATION, context.getString(R.string.location_def));
        String mode = SharedPreferencesUtils.getString(AppConfig.DEVICE_MODEL, "");
        String entitytype = "2";
        String channel = SharedPreferencesUtils.getString(AppConfig.UMENG_CHANNEL, "");//渠道名称
        String deviceId = SharedPreferencesUtils.getString(AppConfig.DEVICE_ID, "");//硬件ID #
        String devModel = SharedPreferencesUtils.getString(AppConfig.DEVICE_MODEL, "");//设备型号 #
        String devNum = SharedPreferencesUtils.getString(AppConfig.DEVICE_NUM, "");//设备的序列号#系统信息中
        String mac = SharedPreferencesUtils.getString(AppConfig.MAC, "nullMac");//mac地址 #

        String channelCode = "";
        String channelName = "";
        String typeId = "";
        String pointTimeId = "";
        String userId = "";
        String pointTime = "";

        // Without a message, every message-related field stays empty and pointTime falls back to
        // the current time below.
        if (messBody != null) {
            channelCode = messBody.getChannelCode();
            channelName = messBody.getChannelName();
            typeId = messBody.getTypeId();
            pointTimeId = messBody.getPointTimeId();
            userId = messBody.getUserid();
            pointTime = messBody.getPointTime();
        }

        // userId and pointTime are not normalized here. pointTime is handled below, while userId
        // is appended exactly as the message returns it.
        channelCode = StringUtils.getDefault(channelCode, "");
        channelName = StringUtils.getDefault(channelName, "");
        typeId = StringUtils.getDefault(typeId, "");
        pointTimeId = StringUtils.getDefault(pointTimeId, "");

        String software = "tvq";

        // The software field depends only on the live-point id. For example, a pointTimeId of 123
        // yields tvq, while a null message or an empty id yields tvunity.
        if (TextUtils.isEmpty(pointTimeId)) {
            software = "tvunity";
        }

        if (TextUtils.isEmpty(pointTime)) {
            pointTime = DateUtils.getNowTime();
        }
        // 拼装 useragent，各字段以 | 分隔
        StringBuffer sBuffer = new StringBuffer();
        // Writes 24 fields with 23 separators in a fixed order, such as
        // &useragent=model|deviceId|mac|tv.huan.unity|tvunity|... The device model appears at
        // positions 1 and 7 because mode and devModel read the same key. Values are not escaped,
        // so the positions hold only while no value contains |.
        sBuffer.append("&useragent=")
                .append(mode + '|')
                .append(deviceId + '|')
                .append(mac + '|')
                .append(statisticalHead.get("source") + '|')//tv.huan.unity
                .append(software + '|')//tvq|tvunity
                .append(statisticalHead.get("appId") + '|')
                .append(devModel + '|')//设备型号
                .append(entitytype + '|')//2
                .append(devNum + '|')//设备序列号
                .append(channelCode + '|')//栏目ID
                .append(channelName + '|')//栏目名称
                .append(typeId + '|')//专题ID
                .append(videoId + '|')//视频ID
                .append(pointTimeId + '|')//直播ID
                .append(userId + '|');//userId
        sBuffer.append(statisticalHead.get("os") + '|');
        sBuffer.append(statisticalHead.get("resolution") + '|');//分辨率
        sBuffer.append(statisticalHead.get("huanid") + '|');//huanid
        sBuffer.append(statisticalHead.get("netstats") + '|');
        sBuffer.append(statisticalHead.get("manufacturer") + '|');
        sBuffer.append(statisticalHead.get("hversion") + '|');//hversion
        sBuffer.append(statisticalHead.get("sversion") + '|');//sversion
        sBuffer.append(channel + '|');//渠道名称
        // pointTime is the last field and has no trailing separator.
        sBuffer.append(pointTime);

        // Location is appended raw as a second parameter, giving a result such as
        // &useragent=...|time&locate=value.
        sBuffer.append("&").append("locate").append("=").append(location);
        Log.d("CMSContent", "cmsUserAgent=" + sBuffer.toString());

        return sBuffer.toString();
    }
}
