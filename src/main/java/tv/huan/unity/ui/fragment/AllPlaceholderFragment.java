/*
 * Shows the contents of one category in a TvRecyclerView and opens the matching screen when an
 * item is clicked. onCreateView reads the arguments packed by newInstance, picks a layout, and
 * attaches the item listener and adapter. Each time the fragment becomes visible, a
 * LoadContentsAsync task fetches the category on a background thread. Back on the UI thread, the
 * task stores the content list, derives the video and video-point lists from it and hands the
 * contents to the adapter. The click listener indexes into the list stored by the last load, since
 * the adapter shows that same list, and onStop cancels a load still running.
 */
package tv.huan.unity.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirel.edu.tvplayer.bean.VideoPointList;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Content;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Video;
import tv.huan.unity.api.bean.response.VideoPointsBean;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.activity.AllCategoriesActivity;
import tv.huan.unity.ui.activity.CircleDetailActivity;
import tv.huan.unity.ui.activity.CircleInfoActivity;
import tv.huan.unity.ui.activity.CircleSpecialActivity;
import tv.huan.unity.ui.activity.FullVideoActivity;
import tv.huan.unity.ui.activity.SpecialVideosActivity;
import tv.huan.unity.ui.activity.TopicActivity;
import tv.huan.unity.ui.activity.WebViewActivity;
import tv.huan.unity.ui.adapter.AllPlaceholderAdapter;
import tv.huan.unity.ui.common.BaseCommon;
import tv.huan.unity.ui.common.BaseFragment;
import tv.huan.unity.ui.view.ScrollForeverTextView;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;

public class AllPlaceholderFragment extends BaseFragment {

    private static final String TAG = "AllPlaceholderFragment";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TYPE = "section_type";
    private static final String CLASS_ID = "classId";

    /**
     * Shown when a load returns no data or no contents; hidden again when the next load starts.
     */
    private TextView noData;
    /**
     * Loading indicator, visible from onPreExecute until onPostExecute runs.
     */
    private LinearLayout loadding;

    /**
     * Category id read from the arguments and passed to every load task as its only parameter.
     */
    private String classId;
    /**
     * Name view of the last selected item, kept so it can be made non-focusable when the selection
     * moves on.
     */
    ScrollForeverTextView allCategoryName;
    /**
     * Current load task, kept so onStop can cancel it; replaced on each visible change.
     */
    private LoadContentsAsync mLoadContentsAsync;
    /**
     * Contents from the last load that had a content list; the adapter shows this same list, so a
     * click position indexes it directly.
     */
    private List<Content> contentList;
    private String classTitle;
    /**
     * Type 3 items of contentList in list order, rebuilt on each load and passed whole to the full
     * video screen.
     */
    public List<Video> mVideoList;
    /**
     * Point data for those videos, one entry per video except videos whose point list is empty;
     * also passed to the full video screen.
     */
    List<VideoPointList> videoPointLists = null;


    private TvRecyclerView mRecycleview;
    private AllPlaceholderAdapter mAllPlaceholderAdapter;
    /**
     * Simple class name of the screen a click opens, recorded as the destination of the
     * access-path statistic.
     */
    private String toPage;

    /**
     * Packs section number, layout type and category id into the arguments; onCreateView reads the
     * type and category id back from them.
     */
    public static AllPlaceholderFragment newInstance(int sectionNumber,
                                                     int type, String classId) {
        AllPlaceholderFragment fragment = new AllPlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putInt(ARG_SECTION_TYPE, type);
        args.putString(CLASS_ID, classId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Starts a new load every time the fragment becomes visible, so returning to it refreshes the
     * contents. The load uses classId and the loading views set in onCreateView.
     */
    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        Log.d(TAG, "--huan_all_fragment_isVisible:" + isVisible);
        if (isVisible) {
            mLoadContentsAsync = new LoadContentsAsync();
            mLoadContentsAsync.execute(classId);
        }

    }

    @Override
    protected void onFragmentFirstVisible() {
    }

    /**
     * Section types 3 and 4 each select their own layout, and the same type value is also handed
     * to the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        int selectioType = getArguments().getInt(ARG_SECTION_TYPE);
        switch (selectioType) {
            case 3:
                rootView = inflater.inflate(
                        R.layout.fragment_all_category_three_layout, container,
                        false);
                break;
            case 4:
                rootView = inflater.inflate(
                        R.layout.fragment_all_category_four_layout, container,
                        false);
                break;
            default:
                break;

        }
        classId = getArguments().getString(CLASS_ID);
        // 初始化资源id
        noData = (TextView) rootView.findViewById(R.id.nodata);
        loadding = (LinearLayout) rootView.findViewById(R.id.lodding_view);

        mRecycleview = (TvRecyclerView) rootView.findViewById(R.id.recycleview);
        mRecycleview.setSelectedItemAtCentered(true);
        initListener();
        mRecycleview.setSpacingWithMargins(20, 20);
        mAllPlaceholderAdapter = new AllPlaceholderAdapter(getActivity(), selectioType, mRecycleview);
        mRecycleview.setAdapter(mAllPlaceholderAdapter);
        return rootView;
    }

    // 栏目点击事件
    private void initListener() {
        // Selection callbacks switch the item border between the focus and unfocus drawables. They
        // also move focusability to the name view of the newly selected item, so the previous name
        // stops being focusable before the new one gains it.
        mRecycleview.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView,
                                          int position) {
                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.fragment_all_category_item_rela);
                relativeLayout.setBackgroundResource(R.drawable.select_border_unfocus);
                if (allCategoryName != null) {
                    allCategoryName.setFocusable(false);

                }

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView,
                                       int position) {
                Log.d(TAG, "fragment_item_position:" + position);
                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.fragment_all_category_item_rela);
                relativeLayout.setBackgroundResource(R.drawable.select_border_focus);
                allCategoryName = (ScrollForeverTextView) itemView.findViewById(R.id.fragment_all_category_item_name);
                allCategoryName.setFocusable(true);

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView,
                                    int position) {
                // 根据type 跳不同的地方
                Content mContent = contentList.get(position);
                // The target screen depends on the item type, and for circles and circle specials
                // also on contentType. For example, type 1 with contentType 2 opens
                // CircleDetailActivity with hasTag false, while type 1 with an unlisted
                // contentType opens it with no extras. Every handled branch sets toPage for the
                // statistic recorded below.
                if (mContent != null) {
                    int type = mContent.getType();
                    int contentType = mContent.getContentType();
                    String contentId = mContent.getContentId();
                    String title = mContent.getContentTitle();
                    String poster = mContent.getPic();
                    String url = mContent.getUrl();
                    String[] access = mContent.getAccess();
                    Intent intent = new Intent();
                    // Circle clicks are also reported to both analytics services through
                    // BaseCommon before navigating.
                    if (type == 1) {
                        Log.i(TAG, "cid:" + contentId + " " + title + " " + contentType);
                        BaseCommon common = new BaseCommon();
                        common.setCircleClick(App.getContext(), contentId, title, "" + contentType);
                        if (contentType == 1) {
                            // 圈子壹
                            toPage = CircleDetailActivity.class.getSimpleName();
                            intent.setClass(getActivity(),
                                    CircleDetailActivity.class);
                            intent.putExtra("contentId", contentId);
                            intent.putExtra("poster", poster);
                            intent.putExtra("hasTag", true);
                        } else if (contentType == 2) {
                            // 圈子贰
                            toPage = CircleDetailActivity.class.getSimpleName();
                            intent.setClass(getActivity(),
                                    CircleDetailActivity.class);
                            intent.putExtra("contentId", contentId);
                            intent.putExtra("poster", poster);
                            intent.putExtra("hasTag", false);
                        } else if (contentType == 3) {
                            // 圈子叁
                            toPage = SpecialVideosActivity.class.getSimpleName();
                            intent.setClass(getActivity(),
                                    SpecialVideosActivity.class);
                            intent.putExtra("contentId", contentId);
                            intent.putExtra("poster", poster);

                        } else if (contentType == 4) {
                            // 圈子肆
                            toPage = CircleInfoActivity.class.getSimpleName();
                            intent.setClass(getActivity(),
                                    CircleInfoActivity.class);
                            intent.putExtra("contentId", contentId);
                            intent.putExtra("poster", poster);

                        } else {
                            toPage = CircleDetailActivity.class.getSimpleName();
                            intent.setClass(getActivity(),
                                    CircleDetailActivity.class);
                        }
                    } else if (type == 2) {
                        // 话题
                        toPage = TopicActivity.class.getSimpleName();
                        intent.setClass(getActivity(), TopicActivity.class);
                        intent.putExtra("topicsId", contentId);
                    } else if (type == 3) {
                        // 视频
                        toPage = FullVideoActivity.class.getSimpleName();
                        // The whole video list and point list are sent together with the clicked
                        // id, plus the category id and the title from the last load.
                        intent.setClass(getActivity(), FullVideoActivity.class);
                        intent.putExtra("videosList", (Serializable) mVideoList);
                        intent.putExtra("videoId", contentId);
                        intent.putExtra("videoPoint",
                                (Serializable) videoPointLists);
                        intent.putExtra("videoFrom", "all");
                        intent.putExtra("videoType", classTitle);
                        intent.putExtra("classId", classId);
                        intent.putExtra("access", access);

                    } else if (type == 5) {
                        // Both contentType branches open the same screen with the same id; only
                        // the isSingle flag differs.
                        toPage = CircleSpecialActivity.class.getSimpleName();
                        // 圈子专题
                        if (contentType == 1) {
                            // 单圈专题
                            intent.setClass(getActivity(),
                                    CircleSpecialActivity.class);
                            intent.putExtra("isSingle", true);
                            intent.putExtra("contentId", contentId);
                        } else {
                            // 多圈专题; any kind other than 1 opens as several circles.
                            intent.setClass(getActivity(),
                                    CircleSpecialActivity.class);
                            intent.putExtra("isSingle", false);
                            intent.putExtra("contentId", contentId);
                        }

                    } else if (type == 6) {

                        // 二级页面
                        toPage = AllCategoriesActivity.class.getSimpleName();
                        intent.setClass(getActivity(),
                                AllCategoriesActivity.class);
                        intent.putExtra("contentId", contentId);

                    } else if (type == 4 || type == 7 || type == 9) {
                        // H5
                        toPage = WebViewActivity.class.getSimpleName();
                        // Types 4, 7 and 9 all open the web screen with the content URL and the
                        // access array.
                        intent.setClass(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("access", access);

                    } else {
                        // Any other type shows an upgrade prompt and returns, so no screen is
                        // started and no access path is recorded.
                        Toast.makeText(getActivity(),
                                "请升级到最新版Q视界", Toast.LENGTH_SHORT).show();

                        return;
                    }
                    // The access path is recorded after starting the screen, from fromPage to
                    // toPage, with startTimeReport as the start and the current time as the end.
                    startActivity(intent);
                    // 数据统计 fromPage
                    OrganizeStatistic.getInstance().setAccessPath("",
                            fromPage, toPage, startTimeReport,
                            DateUtils.getNowTime(), 0);
                }
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent,
                                            View itemView, int position) {

            }
        });
    }

    /**
     * Cancels a load that has not finished, allowing interruption; AsyncTask then skips
     * onPostExecute for it. The next visible change starts a fresh task.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLoadContentsAsync != null
                && AsyncTask.Status.FINISHED != mLoadContentsAsync.getStatus()) {
            mLoadContentsAsync.cancel(true);
            mLoadContentsAsync = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 异步加载栏目内容
    class LoadContentsAsync extends AsyncTask<String, Void, DataBean> {
        /**
         * Runs on the UI thread before {@link #doInBackground}.
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            // Shows the loader and hides the empty message on the UI thread before the fetch
            // begins.
            super.onPreExecute();
            loadding.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }

        /**
         * Override this method to perform a computation on a background thread.
         * The specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates on
         * the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected DataBean doInBackground(String... params) {
            // Fetches only for a non-null, non-empty id, using the fixed arguments 1 and 300.
            // Otherwise it returns null, which onPostExecute shows as no data.
            if (params[0] != null && !params[0].equals("")) {
                return HuanApi.getInstance().getContentsByCategoryId(
                        params[0], 1, 300);
            }
            return null;
        }

        /**
         * <p>
         * Runs on the UI thread after {@link #doInBackground}. The specified
         * result is the value returned by {@link #doInBackground}.
         * </p>
         * <p>
         * This method won't be invoked if the task was cancelled.
         * </p>
         *
         * @param dataBean The result of the operation computed by
         *                 {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(DataBean dataBean) {
            // The loader is hidden on every outcome. A null result or null data shows the empty
            // message and leaves the previous lists and adapter contents as they were.
            loadding.setVisibility(View.GONE);
            if (dataBean != null && dataBean.getData() != null) {
                Data data = dataBean.getData();

                // A null content list also shows the empty message, but an empty non-null list
                // goes to the adapter with the message still hidden.
                if (data.getContents() == null) {
                    noData.setVisibility(View.VISIBLE);
                } else {
                    contentList = data.getContents();
                    classTitle = data.getClassTitle();
                    int size = contentList.size();

                    // Both derived lists are created anew on each load, so a reload replaces them
                    // rather than extending them.
                    mVideoList = new ArrayList<Video>();
                    videoPointLists = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        Content content = contentList.get(i);
                        int type = content.getType();

                        // Only type 3 items become videos. For example, contents [video with 2
                        // points, circle, video with null points, video with an empty point list]
                        // give 3 videos and 2 point entries; the last video gets no point entry.
                        if (type == 3) // video
                        {
                            String videoId = content.getContentId();
                            String videoUrl = content.getUrl();
                            String img = content.getPic();
                            String title = content.getContentTitle();
                            String[] tags = content.getVideoTags();
                            List<VideoPointsBean> videoPointsBeanList = content
                                    .getVideoPoints();

                            Video video = new Video();
                            video.setVideoId(videoId);
                            video.setPic(img);
                            video.setTitle(title);
                            video.setUrl(videoUrl);
                            mVideoList.add(video);
                            // 处理影片中插拔帧的数据
                            if (videoPointsBeanList != null) {
                                // Copies each point's time, ad id and URL into the player's bean
                                // type in the same order; the entry's tags come from the video's
                                // own content item.
                                int pointsize = videoPointsBeanList.size();

                                if (pointsize > 0) {
                                    VideoPointList listBean = new VideoPointList();
                                    List<VideoPointList.VideoPointsBean> pointsBeanList = new ArrayList<VideoPointList.VideoPointsBean>();
                                    listBean.setVideoId(videoId);
                                    listBean.setTags(tags);

                                    for (int j = 0; j < pointsize; j++) {
                                        VideoPointsBean vbean = videoPointsBeanList
                                                .get(j);
                                        VideoPointList.VideoPointsBean bean = new VideoPointList.VideoPointsBean();
                                        bean.setTime(vbean.getTime());
                                        bean.setAdId(vbean.getAdId());
                                        bean.setUrl(vbean.getUrl());
                                        pointsBeanList.add(bean);
                                    }
                                    listBean.setVideoPoints(pointsBeanList);
                                    videoPointLists.add(listBean);
                                }
                            } else {// 处理没有加载插拔帧的情况
                                // With no point list at all, an entry with null points is still
                                // added, so the video's id and tags appear in the point list.
                                VideoPointList listBean = new VideoPointList();
                                listBean.setVideoId(videoId);
                                listBean.setTags(tags);
                                listBean.setVideoPoints(null);
                                videoPointLists.add(listBean);
                            }
                        }
                    }

                    // The adapter receives the full content list, not only the videos, so its
                    // positions line up with contentList for click handling.
                    mAllPlaceholderAdapter.setList(contentList);
                    mAllPlaceholderAdapter.notifyDataSetChanged();
                }
            } else {
                noData.setVisibility(View.VISIBLE);
            }
        }
    }

}
