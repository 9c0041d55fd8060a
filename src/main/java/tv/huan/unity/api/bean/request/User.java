package tv.huan.unity.api.bean.request;

/**
 * 请求中的用户信息, 以 Gson 序列化后作为请求体中的 user 发送
 */
public class User {
}
