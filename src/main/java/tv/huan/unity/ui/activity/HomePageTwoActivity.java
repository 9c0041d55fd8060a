/*
 * Shows a TV home page built from server layout data in a focus-driven recycler inside a scroll
 * view, and sends item clicks to other screens. On create it registers a download broadcast
 * receiver, then starts a background app-update check and a background home-page load. The load
 * flattens each section's layouts into one list, adding a title row for each titled section. It
 * requests ad content for ad slots and refreshes those positions, then sizes the recycler and sets
 * the adapter. Clicks look up the layout config by adapter position and route either through
 * cached ad data or content types, reporting an access path. The isExit flag decides whether Back
 * opens the quit dialog or returns focus to the top of the content.
 */
package tv.huan.unity.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvirel.edu.tvplayer.bean.VideoPointList;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tv.huan.ad.bean.AdContentStyle;
import tv.huan.ad.net.AdsCallBack;
import tv.huan.ad.sdk.HuanAD;
import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.ad.HuanAdHelper;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.AdData;
import tv.huan.unity.api.bean.response.BackAdConfig;
import tv.huan.unity.api.bean.response.Config;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.api.bean.response.Layout;
import tv.huan.unity.api.bean.response.VideoPointsBean;
import tv.huan.unity.db.dao.HomePageAdDao;
import tv.huan.unity.db.table.HomePageAdTable;
import tv.huan.unity.downloader.db.DownloadDao;
import tv.huan.unity.downloader.service.DownloadManagers;
import tv.huan.unity.downloader.service.ServiceManager;
import tv.huan.unity.receiver.DownLoadReceiver;
import tv.huan.unity.receiver.NetReceiver;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.adapter.HomePageTwoAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.common.BaseCommon;
import tv.huan.unity.ui.fragment.UserHistoryFragment;
import tv.huan.unity.ui.view.DetailsScrollView;
import tv.huan.unity.ui.view.MyToast;
import tv.huan.unity.ui.view.QuitDialog;
import tv.huan.unity.ui.view.UpdateSystemDialog;
import tv.huan.unity.util.ApkInstallManager;
import tv.huan.unity.util.AppUtils;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Futils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;

public class HomePageTwoActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = HomePageTwoActivity.class.getSimpleName();
    /**
     * The current home-page load task; a reload replaces it with a new task, and onDestroy cancels
     * it if it has not finished.
     */
    private HomepageAsync homepageAsync;
    /**
     * Set to 2 when the home-page fetch returns null; onPostExecute then shows the reload layout
     * instead of the no-data text.
     */
    private int errorTag = 1;
    private String packageName;
    private View loadingView;
    private TextView reLoadingData;
    private RelativeLayout noDataReloadLayout;
    private TextView errorNoDataTxt;
    /**
     * layoutList holds the first section's layouts and is used only to count rowNum;
     * singleAddDataList holds one section at a time while flattening; againAddDataList is the
     * flattened list passed to the adapter, so its indices are adapter positions.
     */
    private List<Layout> layoutList;
    private List<Layout> singleAddDataList;
    private List<Layout> againAddDataList;
    /**
     * Last ad response parsed by getTVQAD; it is also logged by the failure callback.
     */
    private AdData adData = null;
    private HomePageTwoAdapter homePageTwoAdapter;
    private TvRecyclerView tvRecyclerView;
    private DetailsScrollView detailsScrollView;
    private Gson gson;
    private View lastView;
    private LinearLayout homePageTwoRecord;
    private LinearLayout homePageTwoMine;
    private LinearLayout homePageTwoMessage;
    /**
     * Pixel sizes read from resources in initView and combined by setPageHeight.
     */
    private int itemHeightNum;
    private int itemSpacingNum;
    private int titleHeight;
    private int marginButtonNum;
    /**
     * Number of first-section layouts whose row is 1; onItemSelected scrolls the outer view to the
     * top for positions up to this value.
     */
    private int rowNum;
    /**
     * When true, Back opens the quit dialog; when false, Back moves focus to the second visible
     * recycler child and scrolls to the top.
     */
    private boolean isExit = false;

    private ServiceManager mServiceManager;
    private DownLoadReceiver mReceiver;
    /**
     * Download URL from the update response, with spaces removed; the update dialog's button
     * passes it to the download manager.
     */
    private String apkDownUrl;
    private DownloadDao mDao;
    private PackageManager pm;
    private DownloadManagers downloadManager;

    /**
     * Simple name of the activity a content click opens, sent as the destination in the
     * access-path report.
     */
    private String toPage;

    //保存服务器首页数据
    private DataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up its views; initView
        // must run before initData, which attaches listeners to the recycler and starts tasks that
        // touch those views.
        setContentView(R.layout.activity_homepage_two);
        //友盟统计
        UMConfigure.setLogEnabled(false);
        //开启网络监听广播
        NetReceiver.registerReceiver();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        // Each stats resume here is paired with a pause in onPause.
        super.onResume();
        //友盟、百度统计
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟、百度统计
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    private void initView() {
        // The package name is sent with each ad request in getTVQAD and with the update download.
        packageName = AppUtils.getPackageName(this);

        loadingView = findViewById(R.id.activity_home_two_lodding_view);

        reLoadingData = (TextView) findViewById(R.id.re_loadding);
        reLoadingData.setOnClickListener(this);

        noDataReloadLayout = (RelativeLayout) findViewById(R.id.activity_home_two_nodata);
        errorNoDataTxt = (TextView) findViewById(R.id.activity_home_two_error_nodata);

        detailsScrollView = (DetailsScrollView) findViewById(R.id.activity_home_two_scrollview);

        homePageTwoRecord = (LinearLayout) findViewById(R.id.activity_home_two_record);
        homePageTwoMine = (LinearLayout) findViewById(R.id.activity_home_two_mine);
        homePageTwoMessage = (LinearLayout) findViewById(R.id.activity_home_two_message);
        //设置点击监听
        homePageTwoRecord.setOnClickListener(this);
        homePageTwoMine.setOnClickListener(this);
        homePageTwoMessage.setOnClickListener(this);
        //设置焦点监听
        homePageTwoRecord.setOnFocusChangeListener(this);
        homePageTwoMine.setOnFocusChangeListener(this);
        homePageTwoMessage.setOnFocusChangeListener(this);

        tvRecyclerView = (TvRecyclerView) findViewById(R.id.activity_home_two_recycleview);
        int spacing = getResources().getDimensionPixelSize(R.dimen.activity_homepage_two_recyclerview_spacing_26px);//每个item之间的间隔
        // The same spacing is used in both directions between grid items.
        tvRecyclerView.setSpacingWithMargins(spacing, spacing);
        itemHeightNum = getResources().getDimensionPixelSize(R.dimen.activity_homepage_two_50dp);
        itemSpacingNum = getResources().getDimensionPixelSize(R.dimen.activity_homepage_two_item_spacing_13dp);
        titleHeight = getResources().getDimensionPixelSize(R.dimen.activity_homepage_two_title_height_32dp);
        marginButtonNum = getResources().getDimensionPixelSize(R.dimen.activity_homepage_two_marginButton_45dp);
    }

    /**
     * Sets up the item listener and prepares the package manager, download DAO and service manager
     * that the update dialog needs later. It registers the download receiver, then starts the
     * update check and the home-page load.
     */
    private void initData() {
        //TvRecyclerview子项点击监听
        tvRecyclerViewListener();
        //接收其它页面跳转过来的参数
        getIntent();
        //实例化下载管理类
        mServiceManager = ServiceManager.getInstance(this);
        //拿到包管理
        pm = this.getPackageManager();
        //实例化数据库
        mDao = new DownloadDao(this);
        //注册广播
        mReceiver = new DownLoadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("tv.huan.unity.downloader.receiver");
        // onDestroy unregisters this receiver.
        registerReceiver(mReceiver, filter);

        //检测更新
        checkAppUpdate();

        //启动首页数据加载异步线程
        homepageAsync = new HomepageAsync();
        homepageAsync.execute();
    }

    @Override
    public void onClick(View v) {
        // The three bottom buttons each open their screen and report the access path. The reload
        // text starts a fresh load task.
        switch (v.getId()) {
            //观看记录
            case R.id.activity_home_two_record:
                Intent recordIntent = new Intent(this, UserHistoryOrderActivity.class);
                startActivity(recordIntent);
                //上报访问路径
                OrganizeStatistic.getInstance().setAccessPath("", fromPage, UserHistoryFragment.class.getSimpleName(), startTimeReport, DateUtils.getNowTime(), 0);
                break;
            //个人中心
            case R.id.activity_home_two_mine:
                Intent mineIntent = new Intent(this, UserActivity.class);
                startActivity(mineIntent);
                //上报访问路径
                OrganizeStatistic.getInstance().setAccessPath("", fromPage, UserActivity.class.getSimpleName(), startTimeReport, DateUtils.getNowTime(), 0);
                break;
            //站内信
            case R.id.activity_home_two_message:
                Intent messageIntent = new Intent(this, UserMessageActivity.class);
                startActivity(messageIntent);
                //上报访问路径
                OrganizeStatistic.getInstance().setAccessPath("", fromPage, UserMessageActivity.class.getSimpleName(), startTimeReport, DateUtils.getNowTime(), 0);
                break;
            case R.id.re_loadding:
                // Cleared so that Back after a reload returns focus to the content instead of
                // opening the quit dialog.
                isExit = false;
                //启动首页数据加载异步线程
                homepageAsync = new HomepageAsync();
                homepageAsync.execute();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // Focus on any bottom button arms the quit dialog; losing focus leaves the flag unchanged,
        // and only item selection clears it.
        if (focus) {
            isExit = true;
        }
    }

    private void tvRecyclerViewListener() {
        tvRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                //恢复选中item大小，设置动画时长
                itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                lastView = itemView;
                // Selecting position 1 arms the quit dialog. Any other position clears it, so Back
                // from deeper items first brings focus back instead of quitting.
                if (position == 1) {
                    isExit = true;
                } else {
                    isExit = false;
                }

                // Example: if four first-section layouts have row 1, rowNum is 4, and selecting
                // positions 0 to 4 scrolls the outer view to the top.
                if (position <= rowNum) {
                    detailsScrollView.smoothScrollTo(0, 0);
                }
                //设置选中项
                if (lastView != null) {
                    lastView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(50).start();
                }
                //设置焦点项大小，及动画时长
                itemView.animate().scaleX(1.06f).scaleY(1.06f).setDuration(50).start();
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Intent intent = new Intent();
                //获取点击item数据
                Config config = againAddDataList.get(position).getConfig();
                if (config != null) {
                    // 判断是否是广告数据   1:广告数据  2:非广告数据
                    if (config.getIsAd() == 1) {
                        setAdDataSkip(config, intent);
                    } else {
                        setDataSkip(config, intent);
                    }
                }
            }
        });
    }

    /**
     * Routes an ad click using the ad record that getTVQAD cached under this ad ID. With no cached
     * record it falls back to ordinary content routing. With an empty landing type nothing
     * happens.
     */
    private void setAdDataSkip(Config config, Intent intent) {
        //广告数据
        String adId = config.getAdId();
        HomePageAdTable homePageAdTable = HomePageAdDao.getInstance(this).getAdData(adId);
        Log.i(TAG, "homePageAdTable==click=" + homePageAdTable);
        if (homePageAdTable != null) {
            //三方应用：S，网页：P，图集：B，底层视频：M
            String ldpType = homePageAdTable.getLdpType();
            //跳转url
            String adUrl = homePageAdTable.getUrl();
            //应用包名
            String packages = homePageAdTable.getPackages();
            if (!TextUtils.isEmpty(ldpType)) {
                switch (ldpType) {
                    //三方应用
                    case "S":
                        boolean isInstall = AppUtils.isAppInstalled(this, packages);
                        //判断是否安装相应应用
                        if (isInstall) {
                            AppUtils.startAPPFromPackageName(intent, this, packages);
                        } else {
                            MyToast.show(this, "应用没有安装");
                            Log.i(TAG, "appInstall：" + AppUtils.isAppInstalled(this, packages));
                            return;
                        }
                        break;
                    //网页
                    case "P":
                        // An empty page URL returns silently, with no report and no launch.
                        if (!TextUtils.isEmpty(adUrl)) {
                            intent.setClass(this, WebViewActivity.class);
                            intent.putExtra("url", adUrl);
                        } else {
                            return;
                        }
                        break;
                    //图集
                    case "B":
                        intent.setClass(this, AtlasActivity.class);
                        intent.putExtra("adUrl", adUrl);
                        break;
                    //底层视频
                    case "M":
                        intent.setClass(this, FullVideoActivity.class);
                        intent.putExtra("videoUrl", adUrl);
                        intent.putExtra("videoTitle", "");
                        intent.putExtra("videoPic", "");
                        intent.putExtra("videoFrom", "home");
                        break;
                    default:
                        break;
                }
                // The click report is sent only after the type passes its checks, so the early
                // returns above send no report.
                HuanAD.getInstance().fixedClickReport(adId);
                startActivity(intent);
            }
        } else {
            // No cached ad record for this ID, for example after a failed ad request deleted it,
            // so the item opens like normal content.
            setDataSkip(config, intent);
        }
    }

    private void setDataSkip(Config config, Intent intent) {
        //首页接口返回点击item的各种数据
        String contentId = config.getContentId();
        String[] tags = config.getVideoTags();
        String contentTitle = config.getContentTitle();
        String relationId = config.getRelationId();
        int videoReco = config.getVideoRecommend();
        String pic = config.getPic();
        int type = config.getType();
        int contentType = config.getContentType();
        List<VideoPointsBean> videoPointsBeanList = config.getVideoPoints();
        String url = config.getUrl();
        String[] access = config.getAccess();

        //1:跳转圈子详情 2:专题列表 3:进入视频点播 4:h5  5:专辑列表 6：各种列表
        if (type == 1) {
            // Called for every type-1 click before the target screen is chosen by content type.
            new BaseCommon().setCircleClick(App.getContext(), contentId, contentTitle, contentType + "");
            //跳转到圈子详情contentType
            //内容类型 1:纯音频  2：视频不带集
            if (contentType == 1) {
                toPage = CircleDetailActivity.class.getSimpleName();
                intent.setClass(this, CircleDetailActivity.class);
                intent.putExtra("contentId", contentId);
                intent.putExtra("hasTag", true);//有角标
                intent.putExtra("relationId", relationId);
                intent.putExtra("poster", pic);
            } else if (contentType == 2) {
                toPage = CircleDetailActivity.class.getSimpleName();
                intent.setClass(this, CircleDetailActivity.class);
                intent.putExtra("contentId", contentId);
                intent.putExtra("hasTag", false);//无角标
                intent.putExtra("relationId", relationId);
                intent.putExtra("poster", pic);
            }
            //内容类型 3:视频带集（短系列专辑，不用生成专辑内容，放在第一集生成到第一集中）
            else if (contentType == 3) {
                toPage = SpecialVideosActivity.class.getSimpleName();
                intent.setClass(this, SpecialVideosActivity.class);
                intent.putExtra("contentId", contentId);
                intent.putExtra("relationId", relationId);
                intent.putExtra("poster", pic);
            }
            //内容类型 4:视频带集-专辑
            else if (contentType == 4) {
                toPage = CircleInfoActivity.class.getSimpleName();
                intent.setClass(this,CircleInfoActivity.class);
                intent.putExtra("contentId", contentId);
                intent.putExtra("poster", pic);
            }
            //内容类型 其他
            else {
                toPage = CircleDetailActivity.class.getSimpleName();
                intent.setClass(this, CircleDetailActivity.class);
            }
        }
        //跳转专题专辑
        else if (type == 2) {
            toPage = TopicActivity.class.getSimpleName();
            intent.setClass(this, TopicActivity.class);
            intent.putExtra("topicsId", contentId);
        }
        //跳转到播放页面
        else if (type == 3) {
            // Converts the app's video points into the player's VideoPointList form. One
            // VideoPointList holds this video's ID, tags and all its points; a null point list
            // gives an empty list.
            List<VideoPointList> videoPointLists = new ArrayList<>();
            VideoPointList bean = new VideoPointList();
            bean.setVideoId(contentId);
            bean.setTags(tags);
            List<VideoPointList.VideoPointsBean> beanList = new ArrayList<>();
            if (videoPointsBeanList != null) {
                for (int i = 0; i < videoPointsBeanList.size(); i++) {
                    VideoPointsBean vbean = videoPointsBeanList.get(i);
                    VideoPointList.VideoPointsBean pointsBean = new VideoPointList.VideoPointsBean();
                    pointsBean.setTime(vbean.getTime());
                    pointsBean.setAdId(vbean.getAdId());
                    pointsBean.setUrl(vbean.getUrl());
                    beanList.add(pointsBean);
                }
            }
            bean.setVideoPoints(beanList);
            videoPointLists.add(bean);

            toPage = FullVideoActivity.class.getSimpleName();
            intent.setClass(this, FullVideoActivity.class);
            intent.putExtra("videoId", contentId);
            intent.putExtra("videoUrl", url);
            intent.putExtra("videoTitle", contentTitle);
            intent.putExtra("videoPic", pic);
            // The cast selects the Serializable overload of putExtra, so the whole list travels in
            // the intent.
            intent.putExtra("videoPoint", (Serializable) videoPointLists);
            intent.putExtra("videoFrom", "home");
            intent.putExtra("videoRecommend", videoReco);
            intent.putExtra("access", access);
        }
        //跳转到专辑列表
        else if (type == 5) {
            toPage = CircleSpecialActivity.class.getSimpleName();
            // Content type 1 opens the special list in single mode; every other value opens it
            // with isSingle false.
            if (contentType == 1) {
                intent.setClass(this, CircleSpecialActivity.class);
                intent.putExtra("isSingle", true);
                intent.putExtra("contentId", contentId);
            } else {
                // Any kind other than 1 opens as several circles.
                intent.setClass(this, CircleSpecialActivity.class);
                intent.putExtra("isSingle", false);
                intent.putExtra("contentId", contentId);
            }
        }
        //跳转到列表
        else if (type == 6) {
            toPage = AllCategoriesActivity.class.getSimpleName();
            intent.setClass(this, AllCategoriesActivity.class);
            intent.putExtra("contentId", contentId);
            intent.putExtra("relationId", relationId);
        }
        //4:h5；7：投屏演示；9：快捷入口
        else if (type == 4 || type == 7 || type == 9) {
            toPage = WebViewActivity.class.getSimpleName();
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("access", access);
        }
        //8：热点
        else if (type == 8) {
            intent.setClass(this, HitShowActivity.class);
        }
        //其他状态，提示升级
        else {
            Toast.makeText(this, "请升级到最新版Q视界", Toast.LENGTH_SHORT).show();
            return;
        }
        // The report is sent after startActivity, with the time now as its end time.
        startActivity(intent);
        //上报访问路径
        OrganizeStatistic.getInstance().setAccessPath("", fromPage, toPage, startTimeReport, DateUtils.getNowTime(), 0);
    }

    /**
     * 设置整体页面高度
     */
    private void setPageHeight(List<Layout> layouts) {
        // Counts rows from column-1 layouts only: each adds its size_y, and each one with a title
        // (including the added title rows) makes the page shorter by the gap between an item
        // height and a title height.
        int sizeY = 0;
        int titleNum = 0;
        for (int i = 0; i < layouts.size(); i++) {
            Layout layout = layouts.get(i);
            String title = layout.getTitle();
            if (layout.getCol() == 1) {
                sizeY += layout.getSize_y();
                if (!TextUtils.isEmpty(title)) {
                    titleNum++;
                }
            }
        }
        //item差异高度：50 - 32 = 18
        int titleGap = (itemHeightNum - titleHeight) * titleNum;
        // Example with the sizes 50, 13, 32 and 45 named in the resources: sizeY 5 and titleNum 2
        // give 250 + 4×13 − 18×2 + 45 = 311.
        int activityHeight = itemHeightNum * sizeY + (sizeY - 1) * itemSpacingNum - titleGap + marginButtonNum;
        // Width fills the parent; only the height is replaced by the computed value.
        LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        posterParams.height = activityHeight;
        tvRecyclerView.setLayoutParams(posterParams);
    }

    /**
     * @param datas 设置添加单独布局栏位
     */
    private void setAddDataList(List<Datas> datas) {
        // Builds the flat list section by section. Example: section A titled with 3 layouts and
        // section B untitled with 2 give 6 entries: A's title row, A's 3 layouts, then B's 2. Each
        // title moves later items back one position.
        singleAddDataList = new ArrayList<>();
        againAddDataList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (i == 0) {
                // rowNum is counted from the first section only, before that section's title row
                // is added.
                layoutList = datas.get(0).getLayout();
                int layoutSize = layoutList.size();
                for (int j = 0; j < layoutSize; j++) {
                    if (layoutList.get(j).getRow() == 1) {
                        rowNum++;
                    }
                }
            }
            //获取到标题：当标题存在时，新加一个标题布局框
            String title = datas.get(i).getTitle();
            singleAddDataList = datas.get(i).getLayout();
            if (!TextUtils.isEmpty(title)) {
                // The added title row sits in column 1, spans 12 units across and 1 down, so
                // setPageHeight counts it as a titled row.
                Layout layoutData = new Layout();
                layoutData.setTitle(title);
                layoutData.setCol(1);
                layoutData.setSize_x(12);
                layoutData.setSize_y(1);
                singleAddDataList.add(0, layoutData);
            }
            //再次组装新的栏位数据
            againAddDataList.addAll(singleAddDataList);
        }
        //判断广告栏位
        setAdDisplay(againAddDataList);
    }

    //广告展示
    private void setAdDisplay(List<Layout> layouts) {
        // Each layout whose config marks it as an ad (isAd 1) triggers one ad request, tagged with
        // its index in the list.
        for (int i = 0; i < layouts.size(); i++) {
            if (layouts.get(i).getConfig() != null) {
                Config configs = layouts.get(i).getConfig();
                // 判断是否是广告数据   1:广告数据  2:非广告数据
                if (configs.getIsAd() == 1) {
                    // Logs every ad record currently cached, before the new request.
                    Log.i(TAG, "HomePageAdDao===" + HomePageAdDao.getInstance(getApplicationContext()).getAdDataList());
                    //广告ID
                    String adId = configs.getAdId();
                    //请求广告数据
                    getTVQAD(adId, i);
                }
            }
        }
    }

    //封装广告
    private void getTVQAD(final String adId, final int position) {
        // On success, parses the returned JSON with Gson, caches it under the ad ID for
        // setAdDataSkip, and refreshes that adapter position. On failure, deletes the cached
        // record so a click falls back to content routing.
        HuanAD.getInstance().getFixedClickAd(adId, packageName, this, new AdsCallBack() {
            @Override
            public void requestSuccess(AdContentStyle adContentStyle, String adContent) {
                // Empty content is only logged. Parsing still runs, and Gson returns null for
                // empty input, so nothing is stored.
                if (TextUtils.isEmpty(adContent)) {
                    Log.e(TAG, "huanapi_AD网络返回数据为空------" + adContent);
                }
                Type adDataType = new TypeToken<AdData>() {
                }.getType();
                try {
                    adData = new AdData();
                    gson = new Gson();
                    adData = gson.fromJson(adContent, adDataType);
                    if (adData != null) {
                        HomePageAdDao.getInstance(getApplicationContext()).putAdDataToDB(adId, adData);
                        //刷新当前位置
                        homePageTwoAdapter.notifyItemChanged(position);
                    }
                    Log.e(TAG, "adData--success:" + adData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestFail(Exception e) {
                // Removing the stale record means setAdDataSkip will treat this slot as ordinary
                // content.
                HomePageAdDao.getInstance(getApplicationContext()).delAdDataFromDB(adId);
                //刷新当前位置
                if (homePageTwoAdapter != null) {
                    homePageTwoAdapter.notifyItemChanged(position);
                }
                Log.e(TAG, "adData--fail:" + adData);

            }
        });
    }

    /**
     * 页面退出（finish），监听用户的返回按钮，添加退出提示框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and never reaches the superclass; every other key is passed on.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no home-page response there is no content to send focus to, so Back always
            // opens the quit dialog.
            if (dataBean == null) {
                isExit = true;
            }
            quitApp();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * With isExit set, shows a confirm or cancel dialog. Confirming reports the app state from the
     * stored start_time (now, if none is stored) to the current time, then dismisses. Otherwise,
     * focus returns to the content and the page scrolls to the top.
     */
    public void quitApp() {
        if (isExit) {
            QuitDialog.Builder dialog = new QuitDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.quit_isquit));
            dialog.setPositiveButton(getResources().getString(R.string.quit_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //上报退出信息
                            OrganizeStatistic.getInstance().setAppState("app_state", SharedPreferencesUtils.getString(
                                    "start_time", DateUtils.getNowTime()), DateUtils.getNowTime(), 1);
                            dialogInterface.dismiss();
                        }
                    });

            dialog.setNegativeButton(getResources().getString(R.string.quit_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            dialog.create().show();
        } else {
            // getChildAt(1) is the second child currently attached to the recycler, not always
            // adapter position 1.
            View view = tvRecyclerView.getChildAt(1);
            if (view != null) {
                view.requestFocus();
            }
            // Posted so the scroll runs after the current key event and the focus request are
            // handled.
            detailsScrollView.post(new Runnable() {
                @Override
                public void run() {
                    detailsScrollView.scrollTo(0, 0);
                }
            });
        }
    }


    //检测更新
    private void checkAppUpdate() {
        // The operator comes from preferences, with an empty default. The version code is turned
        // into a string so both fit one String parameter array; the task parses it back.
        String channelName = SharedPreferencesUtils.getString("operator", "");
        String versionCode = AppUtils.getAppVersionCode(getBaseContext()) + "";
        String[] sysParam = {channelName, versionCode};
        //检测更新异步请求
        SystemUpdateAsync systemUpdateAsync = new SystemUpdateAsync();
        systemUpdateAsync.execute(sysParam);
    }

    //更新内容、更新地址
    private void updateSystemApp(String updateContent) {
        // The update text becomes the dialog title. The now-update button downloads apkDownUrl,
        // using the helpers prepared in initData. Back or a touch outside dismisses the dialog
        // without downloading.
        UpdateSystemDialog.Builder builder = new UpdateSystemDialog.Builder(this);
        UpdateSystemDialog dialog = builder.setTitle(updateContent).setNegativeButton(getResources().getString(R.string.homepage_system_update_now),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadManager = new DownloadManagers();
                        downloadManager.setDownLoad(HomePageTwoActivity.this, pm, mDao,
                                mServiceManager, apkDownUrl, "Q世界", packageName);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        // Cancelling an unfinished load means its onPostExecute never runs, so it does not touch
        // views after destruction.
        if (homepageAsync != null && AsyncTask.Status.FINISHED != homepageAsync.getStatus()) {
            homepageAsync.cancel(true);
            homepageAsync = null;
        }
        // Failures here, such as unregisterReceiver throwing for a receiver that is not
        // registered, are logged so super.onDestroy still runs.
        try {
            mServiceManager.disConnectService();
            unregisterReceiver(mReceiver);
            againAddDataList = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "HomePage_error:" + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * :检测应用更新外部接口
     */
    class SystemUpdateAsync extends AsyncTask<String, Void, DataBean> {
        @Override
        protected DataBean doInBackground(String... params) {
            DataBean updateDataBean;
            String operator = params[0];
            // An empty operator becomes TCL when the given installer package is present, otherwise
            // OTT.
            if (TextUtils.isEmpty(operator)) {
                if (ApkInstallManager.isInstalledApp(App.getContext(), "com.tcl.packageinstaller.service")) {
                    operator = "TCL";
                } else {
                    operator = "OTT";
                }
            }
            // params[1] always comes from checkAppUpdate as the string form of the int version
            // code, so it parses back unchanged.
            updateDataBean = HuanApi.getInstance().getAppConfig(operator, Integer.parseInt(params[1]));
            Log.i(TAG, "updateDataBean:" + updateDataBean);
            return updateDataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // A non-empty back-ad ID copies all five back-ad settings into static Futils fields
            // and starts ad caching. An empty ID leaves the existing statics untouched.
            if (dataBean != null && dataBean.getData() != null) {
                Data updateData = dataBean.getData();
                if (updateData.getBackAdConfig() != null) {
                    BackAdConfig mBackAdConfig = updateData.getBackAdConfig();
                    String adId = mBackAdConfig.getAdId();
                    int minNum = mBackAdConfig.getMinNum();
                    int minDuration = mBackAdConfig.getMinDuration();
                    int inteval = mBackAdConfig.getInteval();
                    int firstAd = mBackAdConfig.getFirstAd();
                    if (!TextUtils.isEmpty(adId)) {
                        Futils.POST_VIDEO_ADID = adId;
                        Futils.POST_VIDEO_MIN_NUM = minNum;
                        Futils.POST_VIDEO_MIN_DURATION = minDuration;
                        Futils.POST_VIDEO_INTEVAL = inteval;
                        Futils.POST_VIDEO_FIRSTAD = firstAd;
                        //请求返回广告contentId后进行缓存
                        HuanAdHelper.getInstance().getHuanAdVideo();
                    }
                }
                //state:1:更新  2:不更新
                if (updateData.getState() == 1) {
                    String updateContent = updateData.getContent();
                    apkDownUrl = updateData.getApkDownUrl();
                    // Removes every space character; for example " a b.apk " becomes "ab.apk".
                    apkDownUrl = apkDownUrl.replaceAll(" ", "");
                    updateSystemApp(updateContent);
                }//否则无更新
                else {
                    apkDownUrl = "";
                }
            }
        }
    }

    /**
     * :内部类，获取服务器返回的图片集合列表
     */
    private class HomepageAsync extends AsyncTask<String, Void, List<Layout>> {
        @Override
        protected void onPreExecute() {
            // Shows the loading view and hides the reload layout before each fetch, including
            // fetches started from the reload button.
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
            //隐藏重新加载页面
            noDataReloadLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected List<Layout> doInBackground(String... params) {
            // Runs off the main thread; flattening and ad requests happen here too, via
            // setAddDataList.
            dataBean = HuanApi.getInstance().getHomePage(App.test);
            Log.i(TAG, "dataBean==" + dataBean);
            if (dataBean != null) {
                if (dataBean.getDatas() != null) {
                    List<Datas> dataList = dataBean.getDatas();
                    setAddDataList(dataList);
                }
            } else {
                //数据获取失败提示
                errorTag = 2;
            }
            // On the first load this stays null when the response, or its datas, is null;
            // onPostExecute then shows an error state.
            return againAddDataList;
        }

        @Override
        protected void onPostExecute(List<Layout> layouts) {
            // For a null result, errorTag 1 (a response with no datas) shows the no-data text.
            // Errorcode 2 (no response) shows the reload layout and focuses its button.
            loadingView.setVisibility(View.INVISIBLE);
            if (layouts == null) {
                if (errorTag == 1) {
                    loadingView.setVisibility(View.INVISIBLE);
                    //显示暂无数据
                    errorNoDataTxt.setVisibility(View.VISIBLE);
                } else {
                    //显示重新加载页面
                    noDataReloadLayout.setVisibility(View.VISIBLE);
                    reLoadingData.requestFocus();
                }
            } else {
                //设置页面高度
                setPageHeight(layouts);
                //设置数据源
                homePageTwoAdapter = new HomePageTwoAdapter(HomePageTwoActivity.this, tvRecyclerView, layouts);
                tvRecyclerView.setAdapter(homePageTwoAdapter);

                //设置默认焦点
                tvRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        //给RecyclerView的第一项添加焦点
                        View view = tvRecyclerView.getChildAt(1);
                        if (view != null) {
                            view.requestFocus();
                            //设置底部按钮可获焦
                            homePageTwoRecord.setFocusable(true);
                            homePageTwoMine.setFocusable(true);
                            homePageTwoMessage.setFocusable(true);
                        }
                    }
                });
            }
        }
    }
}
