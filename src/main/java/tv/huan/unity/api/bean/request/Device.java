package tv.huan.unity.api.bean.request;

/**
 * 请求中的设备信息, 以 Gson 序列化后作为请求体中的 device 发送
 */
public class Device {
    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
