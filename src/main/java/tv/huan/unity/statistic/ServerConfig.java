/*
 * Top-level wrapper whose only field mirrors the report_profile key of the config response.
 */
package tv.huan.unity.statistic;

/**
 * appconfig/generalconfig 的返回：{"report_profile":{"max_size":"30"}}
 */
public class ServerConfig {

    private ReportProfile report_profile;

    public ReportProfile getReport_profile() {
        return report_profile;
    }
}
