/*
 * max_size is kept as the raw string from the response, so a caller must parse it before using it
 * as a count.
 */
package tv.huan.unity.statistic;

/**
 * 上报策略，max_size 为缓存多少条后上报
 */
public class ReportProfile {

    private String max_size;

    public String getMax_size() {
        return max_size;
    }
}
