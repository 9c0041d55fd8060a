/*
 * Collects device identity and user tokens from a source chosen by a brand code. It keeps them in
 * fields and mirrors each into SharedPreferences under fixed keys. Brand 1 uses SqlCommon lookups,
 * brand 2 a content-provider query, brand 3 static THTF getters, and any other value a UUID from
 * DeviceUtils. Whenever the device number is still empty afterwards, the UUID source overwrites
 * everything. Each source also writes the ProductChannel and source preferences, so the last
 * source to run decides them.
 */
package tv.huan.unity.update;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tcl.xian.StartandroidService.SqlCommon;

import tv.huan.app.config.AppConfig;
import tv.huan.unity.util.DeviceUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;

/**
 * 用户请求的授权信息，
 * 一些information的中转信息
 */

public class HuanUserAuth implements AppConfig {

    private final static String TAG = HuanUserAuth.class.getSimpleName();


    /**
     * Filled only through the private setters, and each setter writes the same value to
     * SharedPreferences.
     */
    private String mDeviceNum;
    private String mDeviceId;
    private String mDidtoken;
    private String mActiveKey;
    private String mHuanToken;
    private String mHuanId;
    private String mDevModel;

    public HuanUserAuth(Context ctx,int brand) {
        init(ctx,brand);
    }

    public void init(Context ctx,int brand) {
        // Sources can chain. Brand 2 falls back to the brand-1 lookup when the provider returns no
        // cursor, and the brand-1 lookup falls back to THTF on any exception.
        if (brand == 1) {
            getDeviceAndUserInfo(ctx);
        }else if (brand == 2) {
            getCHDeviceAndUserInfo(ctx);
        }else if (brand == 3) {
            getTHTFDeviceAndUserInfo();
        }else {
            getOtherDeviceAndUserInfo(ctx);
        }
        // Example: brand 2 returns a row whose devNum is empty. The row is stored, then this check
        // replaces all seven values with the UUID and Build.MODEL and sets the channel to
        // Build.MANUFACTURER.
        if (TextUtils.isEmpty(mDeviceNum)) {
            Log.e(TAG, "DeviceNum is null， generation num");
            getOtherDeviceAndUserInfo(ctx);
        }

        Log.i(TAG, "mDeviceNum=" + mDeviceNum+" mDevModel="+mDevModel);

    }


    /**
     * Each field whose lookup returns null keeps any earlier value instead of being cleared.
     */
    public void getDeviceAndUserInfo(Context mContext) {
        // The channel preferences are written before the lookups, so they keep this value even
        // when every lookup returns null.
        SharedPreferencesUtils.putString("ProductChannel", "tcl");
        SharedPreferencesUtils.putString("source", "tcl");
        try {
            SqlCommon sqlcommon = new SqlCommon();
            ContentResolver RESOLVER = mContext.getContentResolver();
            Log.e(TAG, "RESOLVER == "+RESOLVER);
            String content = sqlcommon.getDeviceid(RESOLVER);

            Log.e(TAG, "content == "+content);
            if (content != null) {
                setDeviceId(content);
            }

            content = sqlcommon.getDum(RESOLVER);
            if (content != null) {
                setDeviceNum(content);
            }

            content = sqlcommon.getActiveKey(RESOLVER);
            if (content != null) {
                setActiveKey(content);
            }

            content = sqlcommon.getDidtoken(RESOLVER);
            if (content != null) {
                setDidToken(content);
            }

            content = sqlcommon.getToken(RESOLVER);
            if (content != null) {
                setHuanToken(content);
            }

            content = sqlcommon.getHuanid(RESOLVER);
            if (content != null) {
                setHuanId(content);
            }

            content = sqlcommon.getDeviceModel(RESOLVER);
            if (content != null) {
                setDevModel(content);
            }

        } catch (Exception ex) {
            // An exception partway keeps the values already set. THTF then overwrites all seven
            // fields and both channel preferences.
            Log.e(TAG, "EXCEPTION");
            getTHTFDeviceAndUserInfo();
            ex.printStackTrace();
        }
    }

    private void getCHDeviceAndUserInfo(Context context) {
        Cursor cursor;
        //access the database
        Uri uri = Uri.parse("content://com.syvovio.dmt.itv.userloginmanager.userinfo/userinfo");
        SharedPreferencesUtils.putString("ProductChannel", "SyvoVio");
        SharedPreferencesUtils.putString("source", "SyvoVio");
        try {
            // The descending devId order makes moveToNext pick the first row in that order; any
            // further rows are ignored.
            String sortOrder = "devId desc"; // 按ID降序排序
            cursor = context.getContentResolver().query(
                    uri, null, null, null, sortOrder // 排序方式
            );
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // getColumnIndex gives -1 for a missing column, and getString rejects that
                    // index with an exception. The catch below prints it and keeps the fields
                    // already set from this row.
                    setDeviceId(cursor.getString(cursor.getColumnIndex("devId")));
                    setDeviceNum(cursor.getString(cursor.getColumnIndex("devNum")));
                    if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("devNum"))))
                        Log.e("Tag", "msgboxinfo the dnum from database is null");
                    setDidToken(cursor.getString(cursor.getColumnIndex("devToken")));
                    setActiveKey(cursor.getString(cursor.getColumnIndex("devKey")));
                    setHuanToken(cursor.getString(cursor.getColumnIndex("userToken")));
                    setDevModel(cursor.getString(cursor.getColumnIndex("devModel")));
                    setHuanId(cursor.getString(cursor.getColumnIndex("huanid")));
                } else
                    Log.e("Tag", "cursor is null， so devmodel is null");
                cursor.close();
            } else {
                // A null cursor means the provider could not be resolved. The brand-1 lookup runs
                // instead and overwrites the channel preferences.
                getDeviceAndUserInfo(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are stored as THTF returns them, without the null checks used on the brand-1 path.
     */
    private void getTHTFDeviceAndUserInfo() {
        SharedPreferencesUtils.putString("ProductChannel", "THTF");
        SharedPreferencesUtils.putString("source", "THTF");

        setDeviceId(THTF.getDeviceid());
        setDeviceNum(THTF.getDnum());
        setActiveKey(THTF.getActivekey());
        setDidToken(THTF.getDidtoken());
        setDevModel(THTF.getDevicemodel());
        setHuanToken(THTF.getToken());
        setHuanId(THTF.getHuanid());
    }

    /**
     * One UUID from DeviceUtils fills every identifier and token field; only the model comes from
     * Build.MODEL.
     */
    private void getOtherDeviceAndUserInfo(Context context) {
        String uuidString = DeviceUtils.getUUID(context);
        SharedPreferencesUtils.putString("ProductChannel", Build.MANUFACTURER);
        SharedPreferencesUtils.putString("source", Build.MANUFACTURER);

        Log.e(TAG, "uuidString=" + uuidString);
        setDeviceId(uuidString);
        setDeviceNum(uuidString);
        setActiveKey(uuidString);
        setDidToken(uuidString);
        setDevModel(Build.MODEL);
        setHuanToken(uuidString);
        setHuanId(uuidString);

    }


    /**
     * Each setter writes the preference before the field, so SharedPreferences holds the value
     * most recently set through it.
     */
    private void setDeviceNum(String mDeviceNum) {
        SharedPreferencesUtils.putString("device_num", mDeviceNum);
        this.mDeviceNum = mDeviceNum;
    }

    private void setDeviceId(String mDeviceId) {
        SharedPreferencesUtils.putString("device_id", mDeviceId);
        this.mDeviceId = mDeviceId;
    }

    private void setDidToken(String mDidtoken) {
        SharedPreferencesUtils.putString("did_token", mDidtoken);
        this.mDidtoken = mDidtoken;
    }

    private void setActiveKey(String mActiveKey) {
        SharedPreferencesUtils.putString("active_key", mActiveKey);
        this.mActiveKey = mActiveKey;
    }

    private void setHuanToken(String mHuanToken) {
        SharedPreferencesUtils.putString("huan_token", mHuanToken);
        this.mHuanToken = mHuanToken;
    }

    private void setHuanId(String huanId) {
        SharedPreferencesUtils.putString("huan_id", huanId);
        this.mHuanId = huanId;
    }

    private void setDevModel(String mDevModel) {
        SharedPreferencesUtils.putString("dev_model", mDevModel);
        this.mDevModel = mDevModel;
    }

    public String getDeviceNum() {
        return mDeviceNum;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDidtoken() {
        return mDidtoken;
    }

    public String getActiveKey() {
        return mActiveKey;
    }

    public String getHuanToken() {
        return mHuanToken;
    }

    public String getHuanId() {
        return mHuanId;
    }

    public String getDevModel() {
        return mDevModel;
    }
}
