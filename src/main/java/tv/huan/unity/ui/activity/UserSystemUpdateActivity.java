/*
 * Checks the server for a newer build of the app and offers to download or install it. initData
 * reads the current version and package name, prepares the download service, DAO and broadcast
 * receiver, then starts UpdateSystemAsycn. Its background step picks an operator and calls
 * HuanApi.getAppConfig with the current version code. The result decides whether the no-version
 * text or the update views are shown, and it fills apkDownUrl, which the button later passes to
 * DownloadManagers. onDestroy cancels an unfinished request and releases the service and the
 * receiver.
 */
package tv.huan.unity.ui.activity;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.downloader.db.DownloadDao;
import tv.huan.unity.downloader.service.DownloadManagers;
import tv.huan.unity.downloader.service.ServiceManager;
import tv.huan.unity.downloader.utils.NetworkUtils;
import tv.huan.unity.downloader.utils.StorageUtils;
import tv.huan.unity.receiver.DownLoadReceiver;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.ApkInstallManager;
import tv.huan.unity.util.AppUtils;
import tv.huan.unity.util.FileUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;

public class UserSystemUpdateActivity extends BaseActivity {
    private View updateLoading;
    private TextView noVersion;
    private LinearLayout updateLayout;
    private TextView updateVersionName, updateVersionContent, updateEnter;

    private String versionName;
    private int versionCode;
    private String apkDownUrl;
    private String packageName;
    /**
     * Package whose presence marks the device as TCL when no operator has been saved.
     */
    private static final String TCL_TAG = "com.tcl.packageinstaller.service";

    private DownloadManagers downloadManager;
    private ServiceManager mServiceManager;
    private DownloadDao mDao;
    private DownLoadReceiver mReceiver;
    private UpdateSystemAsycn updateSystemAsycn;
    private PackageManager pm;
    public static final String TAG = UserSystemUpdateActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_system_update);
        UMConfigure.setLogEnabled(false);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    private void initView() {
        updateLoading = findViewById(R.id.update_loading);
        noVersion = (TextView) findViewById(R.id.no_version);
        updateLayout = (LinearLayout) findViewById(R.id.update_layout);
        updateVersionName = (TextView)findViewById(R.id.update_version_name);
        updateVersionContent = (TextView)findViewById(R.id.update_version_content);
        updateEnter = (TextView)findViewById(R.id.update_enter);
        updateEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "apkDownUrl:" + apkDownUrl);
                downloadManager = new DownloadManagers();
                // Each click builds a new DownloadManagers and passes it the URL from the last
                // server response and this app's package name.
                downloadManager.setDownLoad(UserSystemUpdateActivity.this, pm, mDao, mServiceManager,apkDownUrl,"Q世界", packageName);
            }
        });
    }

    private void initData() {
        // This default stays only if the lookup below throws. In that case versionCode stays 0 and
        // the rest of the setup in the block is skipped.
        versionName = "1.0";
        try {
            versionName = AppUtils.getAppVersionName(this);
            versionCode = AppUtils.getAppVersionCode(this);
            packageName =  AppUtils.getPackageName(this);

            mServiceManager = ServiceManager.getInstance(this);
            pm = getPackageManager();
            mDao = new DownloadDao(this);
            mReceiver = new DownLoadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("tv.huan.unity.downloader.receiver");
            // Listens for the downloader's broadcast action and must be unregistered in onDestroy.
            registerReceiver(mReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }

        updateSystemAsycn = new UpdateSystemAsycn();
        updateSystemAsycn.execute();
    }

    @Override
    protected void onDestroy() {
        // Cancels the request only while it is pending or running, so onPostExecute is not run
        // against a destroyed activity.
        if (updateSystemAsycn != null && AsyncTask.Status.FINISHED != updateSystemAsycn.getStatus()){
            updateSystemAsycn.cancel(true);
            updateSystemAsycn = null;
        }
        // Wrapped in try because initData may have failed before the service manager or receiver
        // was set, leaving them null or unregistered.
        try{
            mServiceManager.disConnectService();
            unregisterReceiver(mReceiver);
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG, "UserSystemUpdateActivity:"+e.getMessage());
        }
        super.onDestroy();
    }

    class UpdateSystemAsycn extends AsyncTask<String, Void, DataBean>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected DataBean doInBackground(String... strings) {
            // A saved operator wins. Otherwise the operator is TCL when the TCL installer package
            // is installed, else OTT.
            String operator = SharedPreferencesUtils.getString("operator", "");
            if(TextUtils.isEmpty(operator)) {
                if(ApkInstallManager.isInstalledApp(App.getContext(), TCL_TAG)) {
                    operator = "TCL";
                } else {
                    operator = "OTT";
                }
            }

            return HuanApi.getInstance().getAppConfig(operator, versionCode);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            updateLoading.setVisibility(View.INVISIBLE);
            if (dataBean != null && dataBean.getData() != null) {
                Data data = dataBean.getData();
                // State 1 means an update is available. Any other state shows the no-version text,
                // and so does a null response or null data.
                if (data.getState() == 1){
                    updateLayout.setVisibility(View.VISIBLE);
                    versionName = data.getApkVerName();
                    apkDownUrl = data.getApkDownUrl();
                    //去除空格
                    apkDownUrl= apkDownUrl.replaceAll(" ", "");
                    updateVersionName.setText(getResources().getString(R.string.app_name) + "  " + versionName);
                    updateVersionContent.setText(data.getContent());
                    //判断是否存在
                    String fileNames = StorageUtils.getFileRoot()+NetworkUtils.getFileNameFromUrl(apkDownUrl);
                    if(FileUtils.isFileExist(fileNames)){
                        updateEnter.setText(R.string.my_system_update_install);
                    }else {
                        updateEnter.setText(R.string.my_system_update_upgrade);
                    }
                }else {
                    //无可用版本
                    noVersion.setVisibility(View.VISIBLE);
                }
            }else {
                //请求数据失败
                noVersion.setVisibility(View.VISIBLE);
            }
        }
    }

}
