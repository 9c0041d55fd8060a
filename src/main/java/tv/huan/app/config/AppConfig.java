package tv.huan.app.config;

public interface AppConfig {
    /**
     * 启动当前 app 的时间戳
     */
    String ACTIVE_KEY = "active_key";
    /**
     * String
     * 是否显示 apk 提示
     */
    String APK_TIPS_ISSHOW = "apk_tips_isshow";

    /**String appId
     * AppId
     */
    String APP_ID = "appId";
    /**int AppVersionCode
     * App版本号
     */
    String APP_VERSION_CODE = "AppVersionCode";
    /**String AppVersionName
     * App版本名称
     */
    String APP_VERSION_NAME = "AppVersionName";
    /**String
     * 百度的id.
     */
    String BAIDU_ID = "baidu_id";
    /**int 厂家id
     * 长虹 厂家id
     */
    int BRAND_ID_SYVOVIO = 2;

    int BRAND_ID_OTHER = 4;

    int BRAND_ID_TCL = 1;

    int BRAND_ID_THTF = 3;

    /**String syvovio
     * 厂家标识 长虹
     */
    String BRAND_VALUE_SYVOVIO = "syvovio";

    String BRAND_VALUE_OTT = "OTT";

    /**String tcl
     * 厂家标识 tcl
     */
    String BRAND_VALUE_TCL = "tcl";
    /**String thtf
     * 厂家标识 thtf
     */
    String BRAND_VALUE_THTF = "thtf";
    /**
     * String
     * cpu 核数
     */
    String CPU_CORES = "cpu_cores";

    /**
     * String
     * cpu 频率
     */
    String CPU_FRE = "cpu_frequ";
    /**
     * String
     * cpu 信息
     */
    String CPU_INFO = "cpu_info";
    /**
     * String
     * dpi 信息
     */
    String DENSITY_DPI = "density_dpi";
    /**String DeviceId
     * 设备号
     */
    String DEVICE_ID = "device_id";
    /**String dev_model
     * 型号
     */
    String DEVICE_MODEL = "dev_model";
    /**String DeviceNum
     * 设备序列号
     */
    String DEVICE_NUM = "device_num";

    /**
     * String
     * 设备唯一ID
     */
    String DID_TOKEN = "did_token";
    /**String HuanId
     * Huan ID
     */
    String HUAN_ID = "huan_id";

    /**
     * String
     * HUAN_TOKEN
     */
    String HUAN_TOKEN = "huan_token";

    /**
     * IP地址
     */
    String IP_ADDRESS = "IpAddress";
    /**
     * 是否显示业务
     */
    String IS_SHOW_BUSINESS = "isShowBusiness";
    /**
     * 是否显示业务上一次更新时间
     */
    String IS_SHOW_BUSINESS_TIME = "isShowBusinessTime";
    /**
     * 通用：上次接口时间
     */
    String LAST_TIME = "LastTime";
    /**
     * liveType
     */
    String LIVE_TYPE = "liveType";
    /**
     * 定位
     */
    String LOCATION = "location";
    /**String Mac
     *
     * MAC地址
     */
    String MAC = "Mac";

    /**
     * 硬件 内存大小
     */
    String RAM_TOTAL = "ram_total";

    /**
     * 设备生产厂家
     */
    String MANUFACTURER = "Manufacturer";
    /**
     * 运营商
     */
    String OPERATOR = "operator";
    /**
     * String
     * 产品渠道号
     */
    String PRODUCT_CHANNEL = "ProductChannel";
    /**
     * String
     * 系统版本
     */
    String RELEASE_INT = "release_int";
    /**
     * 分辨率
     */
    String RESOLUTION = "Resolution";

    /**
     * 上报最大值
     */
    String REPORT_MAX_SIZE = "max_size";
    /**
     * 表示用户是否使用过APP
     */
    String REPORT_USER_FLAG = "ReportUserFlag";

    /**
     * 路由器地址
     */
    String ROUTER_MAC_ADDRESS = "RouterMacAddress";
    /**
     * String
     * SOURCE
     */
    String SOURCE = "source";

    /** WIFI名称
     *
     */
    String SSID = "WifiSSID";
    /**String
     * 友盟渠道标示
     */
    String UMENG_CHANNEL = "umeng_channel";
    /**String
     * UMENG ID
     */
    String UMENG_ID = "umeng_id";

    /** 随机出来的UUID
     *
     */
    String UUID = "UUID";
}
