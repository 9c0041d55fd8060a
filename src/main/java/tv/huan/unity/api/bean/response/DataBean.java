/*
 * Top-level reply built by OkHttpUtils.request and requestLocal: error carries the server status,
 * and the payload may come as one Data under "data", a list of Datas under "datas", or both.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;
import java.util.List;

public class DataBean implements Serializable {
    private Error error;
    private Data data;
    private List<Datas> datas;
    private int defaultIndex;
    private int totalCredit;

    public Error getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    public List<Datas> getDatas() {
        return datas;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public int getTotalCredit() {
        return totalCredit;
    }
}
