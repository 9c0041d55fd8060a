/*
 * Region lookup response wrapper; rs has no setter and may be null.
 */
package tv.huan.msgbox.net.bean;

import java.util.List;

/**
 * 地区查询的应答：{"rs":[{"province":..,"city":..}]}
 */
public class AeraInfoBean {

    private List<AddressType> rs;

    public List<AddressType> getRs() {
        return rs;
    }

}
