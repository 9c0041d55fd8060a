/*
 * One pending statistics record saved to the local database through LitePal's DataSupport; its
 * single column str holds the encoded payload.
 */
package tv.huan.unity.statistic;

import org.litepal.crud.DataSupport;

/**
 * 待上报的一条统计，str 为 Base64(AES256(json))，攒够 max_size 条后一起上报并清空
 */
public class PushString extends DataSupport {

    private String str;

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }
}
