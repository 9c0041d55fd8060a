/*
 * Holds every field of one statistics record. The no-argument constructor fills the source and
 * software constants and the device, network and account fields from stored preferences; callers
 * then set the event fields through setters. OrganizeStatistic creates one per event and fills
 * event type, times, pages, video and circle fields. toString renders the object as Gson JSON,
 * where each field name is the key, so renaming a field changes that output.
 */
package tv.huan.unity.statistic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

import tv.huan.unity.util.SharedPreferencesUtils;

public class StatisticBean implements Serializable {
	/**
	 * Static, so Gson leaves it out of the JSON; toString prepends it as a plain prefix.
	 */
	private static final String TAG = "StatisticBean";

	/**
	 * 数据源
	 */
	private String source;

	/**
	 * 软件名称
	 */
	private String software;

	/**
	 * 设备唯一标识ID
	 */
	private String deviceid;

	/**
	 * 分辩率高*宽
	 */
	private String resolution;

	/**
	 * 设备型号
	 */
	private String clienttype;

	/**
	 * 主体类型
	 */
	private String entitytype;

	/**
	 * 设备mac地址
	 */
	private String mac;

	/**
	 * 设备制造厂商
	 */
	private String manufacturer;

	/**
	 * 事业部
	 */
	private String channel;

	/**
	 * 应用版本号
	 */
	private int versioncode;

	/**
	 * 设备应用程序运行标识
	 */
	private String appid;

	/**
	 * 百度推送ID
	 */
	private String baiduid;
	/**
	 * 友盟ID
	 */
	private String umengid;

	/**
	 * 应用类型(apk/tv)
	 */
	private String tvunity_type;

	/**
	 * 设备编号
	 */
	private String dnumber;

	/**
	 * 设备系统版本号
	 */
	private String os;
	/**
	 * 用户账号
	 */
	private String user_id;

	/**
	 * 用户登录环境 IP地址
	 */
	private String ip;

	/**
	 * 用户登录环境 WIFI 名称
	 */
	private String ssid;

	/**
	 * 用户登录地理位置LBS
	 */
	private String location;

	/**
	 * 用户登录wifi路由器mac地址
	 */
	private String router_mac;

	/**
	 * 用户登录wifi设备id
	 */
	private String router_device_id;

	/**
	 * 用户登录wifi设备mac地址
	 */
	private String router_device_mac;

	/**
	 * 事件类型
	 */
	private String event_type;

	/**
	 * 事件发生时间年月日时分秒
	 */
	private String event_time;

	/**
	 * 起始点年月日时分秒格式
	 */
	private String start_time;

	/**
	 * 终止点年月日时分秒格式
	 */
	private String end_time;

	/**
	 * 上一页面
	 */
	private String from_page;

	/**
	 * 下一页面
	 */
	private String to_page;

	/**
	 * 控件名称
	 */
	private String label;

	/**
	 * 页面的名称
	 */
	private String page_name;

	/**
	 * 节目名称
	 */
	private String program_name;

	/**
	 * 关注
	 */
	private String focus_attention;

	/**
	 * 播放状态
	 */
	private String play_state;

	/**
	 * 播放时长
	 */
	private String play_time;

	/**
	 * 客户端名
	 */
	private String client_name;

	/**
	 * 视频汇云ID
	 */
	private String wiki_id;

	private String scheduling_type;

	private String operation_status;

	/**
	 * 直播频道
	 */
	private String channelname;

	/**
	 * 搜索关键字
	 */
	private String search_keyword;

	/**
	 * 绑定设备状态
	 */
	private String bind_status;

    /**
     * 视频ID
     */
    private String video_id;

    /**
     * 视频名称
     */
    private String video_name;

    /**
     * 视频类型
     */
    private String video_type;

    /**
     * 视频tag
     */
    private String video_tag;

    /**
     * 视频来源
     */
    private String video_source;

    /**
     * 视频开始播放时间
     */
    private String video_start_time;

    /**
     * 视频结束播放时间
     */
    private String video_end_time;

    /**
     * 圈ID
     */
    private String circle_id;

    /**
     * 圈名称
     */
    private String circle_name;

    /**
     * 圈类型
     */
    private String circle_style;

    /**
     * 圈tag
     */
    private String circle_tag;

    /**
     * Appears under the key isLike and stays false unless setLike is called.
     */
    private boolean isLike = false;

    /**
     * Appears under the key isAttent and stays false unless setAttent is called.
     */
    private boolean isAttent = false;

    /**
     * 默认构造函数
     */
    public StatisticBean() {
        // source, software, entitytype and tvunity_type are fixed constants; everything else is
        // read from SharedPreferencesUtils here, so a bean carries the values stored when it was
        // created, not when it is sent.
        source = "tv.huan.unity";
        software = "tvunity";
        // Each key must match the one used when the value was stored, including capitals as in
        // "Resolution" and "Mac".
        deviceid = SharedPreferencesUtils.getString("device_id", "");
        resolution = SharedPreferencesUtils.getString("Resolution", "");
        clienttype = SharedPreferencesUtils.getString("dev_model", "");
        entitytype = "2";
        mac = SharedPreferencesUtils.getString("Mac", "");
        manufacturer = SharedPreferencesUtils.getString("Manufacturer", "");
        channel = SharedPreferencesUtils.getString("umeng_channel", "");
        // When the first key yields an empty channel, the manufacturer string is reused, so
        // channel and manufacturer can hold the same text.
        if (TextUtils.isEmpty(channel)) {
            channel = SharedPreferencesUtils.getString("Manufacturer", "");
        }
        // -1 is passed as the default; versioncode is the only int field, so it appears in JSON as
        // a number rather than a quoted string.
        versioncode = SharedPreferencesUtils.getInt("AppVersionCode", -1);
        appid = SharedPreferencesUtils.getString("appId", "");
        baiduid = SharedPreferencesUtils.getString("baidu_id", "");
        umengid = SharedPreferencesUtils.getString("umeng_id", "");
        tvunity_type = "apk";
        dnumber = SharedPreferencesUtils.getString("device_num", "");
        // Unlike the other device fields, which pass "" as the default, this one passes the
        // platform release string.
        os = SharedPreferencesUtils.getString("release_int", Build.VERSION.RELEASE);
        user_id = SharedPreferencesUtils.getString("huan_id", "");
        ip = SharedPreferencesUtils.getString("IpAddress", "");
        ssid = SharedPreferencesUtils.getString("WifiSSID", "");
        location = SharedPreferencesUtils.getString("location", "");
        router_mac = SharedPreferencesUtils.getString("RouterMacAddress", "");
        // Router device id and mac are always empty after construction and change only through
        // their setters.
        router_device_id = "";
        router_device_mac = "";
    }

	public StatisticBean(Context context) {
	}
    /**
     * A new Gson is built on each call; Gson omits null fields by default, so an app-state record
     * prints no video_id or circle_id keys while the two boolean flags always appear.
     */
    @Override
    public String toString(){
        Gson gson = new Gson();
        String inf = gson.toJson(this);
        return TAG + inf;
    }

	/**
	 * The constructor sets this to the constant "tv.huan.unity"; the setter overrides it for this
	 * record only.
	 */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSoftware() {
		return software;
	}

	public void setSoftware(String software) {
		this.software = software;
	}

	/**
	 * Device and network values are snapshots taken at construction; setters overwrite them only
	 * in this record.
	 */
	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getClienttype() {
		return clienttype;
	}

	public void setClienttype(String clienttype) {
		this.clienttype = clienttype;
	}

	public String getEntitytype() {
		return entitytype;
	}

	/**
	 * The constructor sets the constant "2" as a string, so the JSON shows it quoted.
	 */
	public void setEntitytype(String entitytype) {
		this.entitytype = entitytype;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Filled from the stored "huan_id" key at construction, not from a key named user_id.
	 */
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRouter_mac() {
		return router_mac;
	}

	public void setRouter_mac(String router_mac) {
		this.router_mac = router_mac;
	}

	public String getRouter_device_id() {
		return router_device_id;
	}

	public void setRouter_device_id(String router_device_id) {
		this.router_device_id = router_device_id;
	}

	public String getRouter_device_mac() {
		return router_device_mac;
	}

	public void setRouter_device_mac(String router_device_mac) {
		this.router_device_mac = router_device_mac;
	}

	/**
	 * OrganizeStatistic sets this to values such as "access_path" and "video_play" to tell event
	 * kinds apart.
	 */
	public String getEvent_type() {
		return event_type;
	}

	public void setEvent_type(String event_type) {
		this.event_type = event_type;
	}

	public String getEvent_time() {
		return event_time;
	}

	/**
	 * Time fields are plain strings; this class does no parsing or format check, so any text is
	 * kept as given.
	 */
	public void setEvent_time(String event_time) {
		this.event_time = event_time;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * Within OrganizeStatistic, from_page and to_page are filled only by setAccessPath.
	 */
	public String getFrom_page() {
		return from_page;
	}

	public void setFrom_page(String from_page) {
		this.from_page = from_page;
	}

	public String getTo_page() {
		return to_page;
	}

	public void setTo_page(String to_page) {
		this.to_page = to_page;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPage_name() {
		return page_name;
	}

	public void setPage_name(String page_name) {
		this.page_name = page_name;
	}

	public String getProgram_name() {
		return program_name;
	}

	public void setProgram_name(String program_name) {
		this.program_name = program_name;
	}

	public String getFocus_attention() {
		return focus_attention;
	}

	public void setFocus_attention(String focus_attention) {
		this.focus_attention = focus_attention;
	}

	public String getPlay_state() {
		return play_state;
	}

	public void setPlay_state(String play_state) {
		this.play_state = play_state;
	}

	public String getPlay_time() {
		return play_time;
	}

	public void setPlay_time(String play_time) {
		this.play_time = play_time;
	}

	public String getClient_name() {
		return client_name;
	}

	public void setClient_name(String client_name) {
		this.client_name = client_name;
	}

	public String getWiki_id() {
		return wiki_id;
	}

	public void setWiki_id(String wiki_id) {
		this.wiki_id = wiki_id;
	}

	public String getScheduling_type() {
		return scheduling_type;
	}

	public void setScheduling_type(String scheduling_type) {
		this.scheduling_type = scheduling_type;
	}

	public String getOperation_status() {
		return operation_status;
	}

	public void setOperation_status(String operation_status) {
		this.operation_status = operation_status;
	}

	/**
	 * Separate from channel: channel is filled from preferences at construction, channelname only
	 * through this setter.
	 */
	public String getChannelname() {
		return channelname;
	}

	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}

	public String getSearch_keyword() {
		return search_keyword;
	}

	public void setSearch_keyword(String search_keyword) {
		this.search_keyword = search_keyword;
	}

	public String getBind_status() {
		return bind_status;
	}

	public void setBind_status(String bind_status) {
		this.bind_status = bind_status;
	}

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getVideo_type() {
        return video_type;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public String getVideo_source() {
        return video_source;
    }

    public void setVideo_source(String video_source) {
        this.video_source = video_source;
    }

    public String getVideo_start_time() {
        return video_start_time;
    }

    public void setVideo_start_time(String video_start_time) {
        this.video_start_time = video_start_time;
    }

    public String getVideo_end_time() {
        return video_end_time;
    }

    public void setVideo_end_time(String video_end_time) {
        this.video_end_time = video_end_time;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    /**
     * Filled from the stored "device_num" key at construction.
     */
    public String getDnumber() {
        return dnumber;
    }

    public void setDnumber(String dnumber) {
        this.dnumber = dnumber;
    }

    /**
     * Filled from the stored "appId" key at construction.
     */
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getBaiduid() {
        return baiduid;
    }

    public void setBaiduid(String baiduid) {
        this.baiduid = baiduid;
    }

    public String getUmengid() {
        return umengid;
    }

    public void setUmengid(String umengid) {
        this.umengid = umengid;
    }

    /**
     * Set to "apk" by the no-argument constructor.
     */
    public String getTvunity_type() {
        return tvunity_type;
    }

    public void setTvunity_type(String tvunity_type) {
        this.tvunity_type = tvunity_type;
    }

    /**
     * The constructor leaves province and city unset, so they stay null until these setters run,
     * and Gson leaves them out while null.
     */
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String province;

    private String city;

    /**
     * Circle fields hold a flattened CircleDataBean: circle_tag is one dash-joined string rather
     * than an array, e.g. "news-sport".
     */
    public String getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(String circle_id) {
        this.circle_id = circle_id;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public String getCircle_style() {
        return circle_style;
    }

    public void setCircle_style(String circle_style) {
        this.circle_style = circle_style;
    }

    public String getCircle_tag() {
        return circle_tag;
    }

    public void setCircle_tag(String circle_tag) {
        this.circle_tag = circle_tag;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    /**
     * Holds the stored release value or, as the default argument, Build.VERSION.RELEASE, e.g. "9".
     */
    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    /**
     * Holds the joined string setVideoPlay builds, or "unknown" when the source array was null.
     */
    public String getVideo_tag() {
        return video_tag;
    }

    public void setVideo_tag(String video_tag) {
        this.video_tag = video_tag;
    }

    /**
     * Gson reads the isLike field directly rather than these accessors, so renaming the methods
     * leaves the JSON key unchanged.
     */
    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public boolean isAttent() {
        return isAttent;
    }

    public void setAttent(boolean attent) {
        isAttent = attent;
    }
}
