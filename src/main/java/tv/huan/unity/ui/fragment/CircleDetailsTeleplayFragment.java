/*
 * Shows the episode list of the teleplay held by the parent CircleDetailActivity in a TV recycler
 * view. Clicking an episode either starts playback in an external app or fetches that app's
 * download URL and drives its download. onCreateView must run initData first, then initView, then
 * initListener, because initListener uses the activity reference and the view those steps store.
 * LoadAppConfigAsync fetches a config off the main thread and passes its download URL to
 * setDownLoad. setDownLoad works through ServiceManager, DownloadDao and the shared Futils.list.
 * onStop cancels unfinished tasks, and onDestroy disconnects the service and unregisters the
 * download receiver.
 */
package tv.huan.unity.ui.fragment;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.EpInfo;
import tv.huan.unity.api.bean.response.Teleplay;
import tv.huan.unity.downloader.bean.APK;
import tv.huan.unity.downloader.db.DownloadDao;
import tv.huan.unity.downloader.service.ServiceManager;
import tv.huan.unity.downloader.utils.ApkSearchUtils;
import tv.huan.unity.downloader.utils.NetworkUtils;
import tv.huan.unity.downloader.utils.StorageUtils;
import tv.huan.unity.receiver.DownLoadReceiver;
import tv.huan.unity.skip.TVBrowserSkip;
import tv.huan.unity.ui.activity.CircleDetailActivity;
import tv.huan.unity.ui.adapter.CircleDetailsTeleplayAdapter;
import tv.huan.unity.ui.common.BaseFragment;
import tv.huan.unity.ui.view.MyToast;
import tv.huan.unity.util.AppUtils;
import tv.huan.unity.util.FileUtils;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.Log;

public class CircleDetailsTeleplayFragment extends BaseFragment {
    private static final String TAG = "CircleDetailsTeleplayFragment";

    private TvRecyclerView mRecyclerView;
    private CircleDetailsTeleplayAdapter mCircleDetailsTeleplayAdapter;

    /**
     * Read from the "contentWikiId" argument in initData; stays null when the fragment has no
     * arguments.
     */
    private String contentWikiId;
    private LoadTeleplayInfoAsync mLoadTeleplayInfoAsync;
    /**
     * Hosting activity; initListener reads its tagTeleplay, and LoadTeleplayInfoAsync replaces
     * that field.
     */
    private CircleDetailActivity parentActivity;

    private int page;
    private int pageSize;


    private ServiceManager mServiceManager;

    private PackageManager pm;
    private DownLoadReceiver mReceiver;
    private DownloadDao mDao;
    /**
     * Package checked for installation before playback, and handed to the installer and download
     * record in setDownLoad.
     */
    private static final String APP_PACKAGE_NAME = "com.fanshi.tvbrowser";
    private LoadAppConfigAsync mLoadAppConfigAsync;

    public CircleDetailsTeleplayFragment() {

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "----Huan_fragment_tele_onDestroy()");
        // Both teardown steps share one try, so if disConnectService throws, unregisterReceiver is
        // skipped. If initData never registered the receiver, the unregister failure is caught and
        // only logged.
        try {
            mServiceManager.disConnectService();
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "----Huan_fragment_tele_onDestroy():" + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "----Huan_fragment_tele_onStop()");
        // cancel(true) may interrupt the background request, and a cancelled AsyncTask never runs
        // onPostExecute, so neither setDownLoad nor an adapter refresh runs after the fragment
        // stops. Clearing the field keeps later checks from seeing a stale task.
        if (null != mLoadAppConfigAsync && AsyncTask.Status.FINISHED != mLoadAppConfigAsync.getStatus()) {
            mLoadAppConfigAsync.cancel(true);
            mLoadAppConfigAsync = null;
        }
        if (null != mLoadTeleplayInfoAsync && AsyncTask.Status.FINISHED != mLoadTeleplayInfoAsync.getStatus()) {
            mLoadTeleplayInfoAsync.cancel(true);
            mLoadTeleplayInfoAsync = null;
        }
        super.onStop();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_tag, container, false);
        Log.d(TAG, "----Huan_fragment_tele_oncreateView()");
        // Order matters: initData sets parentActivity and initView sets mRecyclerView, and
        // initListener dereferences both.
        initData();
        initView(view);
        initListener();
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    @Override
    public void onResume() {
        Log.d(TAG, "----Huan_fragment_tele_onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "----Huan_fragment_tele_onPause()");
        super.onPause();
    }

    private void initData() {
        // Throws ClassCastException if the fragment is attached to any other activity.
        parentActivity = (CircleDetailActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            contentWikiId = bundle.getString("contentWikiId");
        }
        Log.d(TAG, "----Huan_fragment_tele_contentWikiId:" + contentWikiId);

        // Any exception here is only logged. Fields after the failing call stay null; for example,
        // if ServiceManager.getInstance throws, pm, mDao and mReceiver are never set.
        try {
            mServiceManager = ServiceManager.getInstance(getActivity());
            pm = getActivity().getPackageManager();
            mDao = new DownloadDao(getActivity());
            //创建BroadcastReceiver接收下载相关的广播
            mReceiver = new DownLoadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("tv.huan.unity.downloader.receiver");
            // Registered on the activity rather than the fragment, so onDestroy unregisters it
            // through getActivity().
            getActivity().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "----Huan_fragment_tele_oncreateView():" + e.toString());
        }
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.tag_details_recycleview);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Keeps the focused episode row scrolled to the middle of the list.
        mRecyclerView.setSelectedItemAtCentered(true);
        mCircleDetailsTeleplayAdapter = new CircleDetailsTeleplayAdapter(getActivity());
        parentActivity.tagTeleplay.getTotal();
        parentActivity.tagTeleplay.getPage();
        parentActivity.tagTeleplay.getPageSize();

        // Captured as final for the click listener, and the same list goes to the adapter, so a
        // click position maps straight to its EpInfo.
        final List<EpInfo> epInfoList = parentActivity.tagTeleplay.getEpInfo();

        String name = parentActivity.tagTeleplay.getName();
        final String ctg = parentActivity.tagTeleplay.getCtg();
        final String vid = parentActivity.tagTeleplay.getVid();

        mCircleDetailsTeleplayAdapter.setList(name, ctg, epInfoList);
        mRecyclerView.setAdapter(mCircleDetailsTeleplayAdapter);
        mCircleDetailsTeleplayAdapter.notifyDataSetChanged();
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
            }


            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

                EpInfo epInfo = epInfoList.get(position);
                String epsVid = epInfo.getEpsVid();

                // When the app is installed, playback gets the series category, series vid and the
                // clicked episode's epsVid. Otherwise each click starts a new config request,
                // replacing the field's reference to any earlier task.
                boolean isInstall = AppUtils.isAppInstalled(getActivity(), APP_PACKAGE_NAME);
                if (isInstall) {
                    TVBrowserSkip.startPlay(getActivity(), ctg, vid, epsVid);
                } else {
                    mLoadAppConfigAsync = new LoadAppConfigAsync();
                    mLoadAppConfigAsync.execute();
                }

            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {
            }
        });

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });


    }

    /**
     * The local path is the storage root plus the file name taken from the URL. An existing file
     * goes straight to installation. Otherwise an APK record is built, and its status comes from
     * DownloadDao. A stored status of 0 is treated as no record, so the package's install state
     * picks 5 (installed) or 0. The record is added to Futils.list before the status branch below.
     */
    private void setDownLoad(String downLoadUrl) {
        String filename = StorageUtils.getFileRoot() + NetworkUtils.getFileNameFromUrl(downLoadUrl);
        Log.d(TAG, "--huan_down_app_filename:" + filename);
        if (FileUtils.isFileExist(filename)) {
            Log.d(TAG, "--huan_down_app_filename:目录下面已经存在了");
            MyToast.show(getActivity(), "下载完成，正在获取安装包");
            StorageUtils.installApp(getActivity(), downLoadUrl, APP_PACKAGE_NAME);
        } else {
            APK apk = new APK();
            apk.setIcon(0);
            apk.setName("电视家");
            apk.setPackageName(APP_PACKAGE_NAME);
            apk.setUrl(downLoadUrl);
            int status = mDao.getStatusByUrl(downLoadUrl);
            if (status != 0) {
                apk.setStatus(status);
            } else {
                if (ApkSearchUtils.doType(pm, apk.getPackageName()) == ApkSearchUtils.INSTALLED) {//已安装
                    apk.setStatus(5);
                } else {
                    //未安装
                    apk.setStatus(0);
                }
            }
            //持有所有下载list的值
            Futils.list.add(apk);
            // An installed app without a stored status is reset to 0 and downloaded again.
            if (apk.getStatus() == 5) {//该项目已经安装
                apk.setStatus(0);
                mServiceManager.addTask(apk.getUrl());
                MyToast.show(getActivity(), "开始下载");
            } else if (apk.getStatus() == 2) {//下载完成
                String fileName = StorageUtils.getFileRoot()
                        + NetworkUtils.getFileNameFromUrl(apk.getUrl());
                if (FileUtils.isFileExist(fileName)) {//文件已下载好，跳转到安装
                    MyToast.show(getActivity(), "下载完成，正在获取安装包");
                    StorageUtils.installApp(getActivity(), apk.getUrl(), apk.getPackageName());
                } else {//文件不存在，重新下载
                    apk.setStatus(0);
                    mServiceManager.addTask(apk.getUrl());
                    MyToast.show(getActivity(), "开始下载");
                }
            } else if (apk.getStatus() == 1) {//正在下载
                // A click during an active download pauses it rather than starting another.
                mServiceManager.pauseTask(apk.getUrl());
                apk.setStatus(0);
                MyToast.show(getActivity(), "下载已暂停");
            } else if (apk.getStatus() == 3) {//已停止
                apk.setStatus(0);
                mServiceManager.addTask(apk.getUrl());
                MyToast.show(getActivity(), "开始下载");
            } else if (apk.getStatus() == 0) {//未开始状态
                mServiceManager.addTask(apk.getUrl());
                MyToast.show(getActivity(), "开始下载");
            }
        }
    }


    /**
     * Queries one teleplay by id and replaces the activity's tagTeleplay and the adapter contents
     * with the result.
     */
    class LoadTeleplayInfoAsync extends AsyncTask<String, Void, DataBean> {

        /**
         * @param strings strings[0] 为要查询的id，为空时返回 null
         */
        @Override
        protected DataBean doInBackground(String... strings) {
            if (null == strings[0] || strings[0].equals("")) {
                return null;
            }
            // Requests page 1 with a page size of 1000, so one call covers up to 1000 episodes.
            return HuanApi.getInstance().getTeleplayInfo(strings[0], 1,1000);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // A null response or missing data leaves the current list untouched.
            if (dataBean == null || dataBean.getData() == null) {
                return;
            }
            Data data = dataBean.getData();
            final String ctg = data.getCtg();
            final String name = data.getName();
            final String vid = data.getVid();
            int total = data.getTotal();
            int page = data.getPage();
            int pageSize = data.getPageSize();
            final List<EpInfo> epInfoList = data.getEpInfo();
            // Only a non-null episode list replaces parentActivity.tagTeleplay and refreshes the
            // adapter; an empty list still replaces it and shows no rows.
            if (null != epInfoList) {
                Teleplay teleplay = new Teleplay();
                teleplay.setCtg(ctg);
                teleplay.setName(name);
                teleplay.setVid(vid);
                teleplay.setTotal(total);
                teleplay.setPage(page);
                teleplay.setPageSize(pageSize);
                teleplay.setEpInfo(epInfoList);
                parentActivity.tagTeleplay = teleplay;
                String nameRe = parentActivity.tagTeleplay.getName();
                String ctgRe = parentActivity.tagTeleplay.getCtg();
                final List<EpInfo> epInfoListRe = parentActivity.tagTeleplay.getEpInfo();
                mCircleDetailsTeleplayAdapter.setList(nameRe, ctgRe, epInfoListRe);
                mCircleDetailsTeleplayAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Fetches the download URL of the app to install, then hands it to setDownLoad on the main
     * thread.
     */
    class LoadAppConfigAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request starts, so the wait toast appears at
            // once.
            MyToast.show(getActivity(), "请稍等...");
        }

        @Override
        protected DataBean doInBackground(String... strings) {
            return HuanApi.getInstance().getThirdPartyConfig("dsj");
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            if (dataBean == null || dataBean.getData() == null) {
                return;
            }
            Data data = dataBean.getData();
            String url = data.getDownload();
            // A null or empty URL ends the flow after the wait toast, with no further message.
            if (!TextUtils.isEmpty(url)) {
                setDownLoad(url);
            }
        }
    }
}
