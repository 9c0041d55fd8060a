// Stand-in for TCL's device library (com.tcl.xian.StartandroidService): it reads the device and
// user identity that TCL firmware keeps. This is not a TCL set and holds no such data, so every
// value is null ("not present").
package com.tcl.xian.StartandroidService;

import android.content.ContentResolver;

public class SqlCommon {

    public String getDeviceid(ContentResolver resolver) {
        return null;
    }

    public String getDum(ContentResolver resolver) {
        return null;
    }

    public String getActiveKey(ContentResolver resolver) {
        return null;
    }

    public String getDidtoken(ContentResolver resolver) {
        return null;
    }

    public String getToken(ContentResolver resolver) {
        return null;
    }

    public String getHuanid(ContentResolver resolver) {
        return null;
    }

    public String getDeviceModel(ContentResolver resolver) {
        return null;
    }
}
