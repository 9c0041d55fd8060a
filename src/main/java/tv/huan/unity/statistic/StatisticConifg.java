package tv.huan.unity.statistic;

/**
 * 向 appconfig/generalconfig 请求配置时的请求体，以 JSON 发送；目前不带任何参数
 */
public class StatisticConifg {
}
