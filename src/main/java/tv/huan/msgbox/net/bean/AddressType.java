/*
 * Read-only province and city pair, one element of AeraInfoBean's rs list.
 */
package tv.huan.msgbox.net.bean;

public class AddressType {

    private String province;

    private String city;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

}
