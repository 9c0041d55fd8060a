/*
 * Gathers the videos to play into a list of MediaBean items and a start index, stores them in the
 * shared PlayerSettings, and opens FullPlayerActivity for a result. The videoFrom extra picks the
 * source: "home" gives one video from intent extras, "all" gives a serialized video list with the
 * start index found by video id, and any other value uses the videos of the static Futils.data
 * with the index from videoPosition. onCreate calls finish right after this, so the activity shows
 * no layout of its own and only passes the playback on.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.VideoPointList;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.Video;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.Futils;

/**
 * 全屏播放视频
 */
public class FullVideoActivity extends BaseActivity {

    private static final String TAG = FullVideoActivity.class.getSimpleName();
    /**
     * 当前播放位置
     */
    private int mPosition;
    /**
     * Built in initIntent, handed to PlayerSettings in play, and cleared in onStop; it starts
     * empty for each new instance.
     */
    private ArrayList<MediaBean> playList = new ArrayList<MediaBean>();
    private String videoFrom;
    private List<VideoPointList> mVideoPointLists = null;
    private String videoType;
    private String classId;

    private int videoReco = 0; // 电影推荐位置

    private String[] access; // 获取的access数据

    /**
     * Defaults to true, the same default initIntent uses when the extra is missing.
     */
    private boolean isFromWebView = true;

    /**
     * Generates the media id itself: nextInt(9000) returns 0 to 8999, so adding 1000 gives an id
     * from 1000 to 9999.
     */
    public MediaBean get(String videoId, String url, String imageUrl, String name, String isBuy) {
        // 随机生成四位数的媒体ID
        String id = String.valueOf(new Random().nextInt(9000) + 1000);
        return get(id, videoId, url, imageUrl, name, isBuy);
    }

    /**
     * Copies the arguments into a new MediaBean field by field; url is stored as playUrl.
     */
    public MediaBean get(String id, String videoId, String url, String imageUrl, String name, String isBuy) {
        MediaBean bean = new MediaBean();
        bean.id = id;
        bean.videoId = videoId;
        bean.name = name;
        bean.imageUrl = imageUrl;
        bean.playUrl = url;
        bean.isBuy = isBuy;
        return bean;
    }

    private void createMedia(String videoId, String url, String imageUrl, String name, String isBuy) {
        // Appends in call order, so an index in playList matches the position in the source list,
        // which is what mPosition refers to.
        playList.add(get(videoId, url, imageUrl, name, isBuy));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMConfigure.setLogEnabled(false);
        initIntent();
        // Called after initIntent has already started FullPlayerActivity, so this activity leaves
        // the stack without drawing anything.
        finish();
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

    @Override
    protected void onStop() {
        super.onStop();
        if (playList != null) {
            playList.clear();
        }
    }

    // 初始化Intent
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // 获取视频来源
            videoFrom = intent.getStringExtra("videoFrom");
            isFromWebView = intent.getBooleanExtra("isFromWebView", true);
            // In the home case, videoType and classId stay null and are passed on as null extras;
            // the single item gets isBuy "0".
            if (videoFrom != null && videoFrom.equals("home")) {
                videoReco = intent.getIntExtra("videoRecommend", 0);
                // 视频ID
                String videoId = intent.getStringExtra("videoId");
                // 视频播放地址
                String videoUrl = intent.getStringExtra("videoUrl");
                // 视频图片
                String pic = intent.getStringExtra("videoPic");
                // 视频标题
                String title = intent.getStringExtra("videoTitle");

                access = intent.getStringArrayExtra("access");

                mVideoPointLists = (ArrayList<VideoPointList>) getIntent().getSerializableExtra("videoPoint");

                // 创建媒体对象
                createMedia(videoId, videoUrl, pic, title, "0");
            } else if (videoFrom != null && videoFrom.equals("all")) {
                // 获取点击的视频ID
                String videoIdPo = intent.getStringExtra("videoId");
                // 视频集合
                List<Video> videosList = (List<Video>) intent.getSerializableExtra("videosList");

                mVideoPointLists = (ArrayList<VideoPointList>) getIntent().getSerializableExtra("videoPoint");
                videoType = getIntent().getStringExtra("videoType");
                classId = getIntent().getStringExtra("classId");
                // 获取Access地址
                access = intent.getStringArrayExtra("access");
                // 创建媒体对象
                if (videosList != null && videosList.size() > 0) {
                    for (int i = 0; i < videosList.size(); i++) {
                        Video video = videosList.get(i);
                        // 视频ID
                        String videoId = video.getVideoId();
                        // 视频播放地址
                        String videoUrl = video.getUrl();
                        // 视频标题
                        String title = video.getTitle();
                        // 视频图片
                        String imageUrl = video.getPic();
                        // 创建媒体对象
                        createMedia(videoId, videoUrl, imageUrl, title, "0");
                        // 设置当前播放位置
                        if (videoId.equals(videoIdPo)) {
                            mPosition = i;
                        }
                    }

                }
            } else {
                // 获取点击的视频位置
                mPosition = intent.getIntExtra("videoPosition", 0);

                Data data = Futils.data;
                if (data != null && data.getVideos() != null) {
                    // 获取视频
                    List<Video> videosList = data.getVideos();
                    // 创建媒体对象
                    if (videosList != null && videosList.size() > 0) {
                        for (int i = 0; i < videosList.size(); i++) {
                            // 视频播放地址
                            String videoUrl = videosList.get(i).getUrl();
                            // 视频标题
                            String title = videosList.get(i).getTitle();
                            // 视频图片
                            String imageUrl = videosList.get(i).getPic();
                            // 创建媒体对象
                            createMedia("", videoUrl, imageUrl, title, "0");
                        }
                    }
                }
            }

        }
        // Runs for every path, including a null intent, with mode 1, which keeps software decoding
        // and player type 2.
        play(1);
    }


    /**
     * 播放视频
     */
    private void play(int mode) {
        // Base settings applied for every mode: software decoding, no MediaCodec resolution-change
        // handling, player type 2, start index mPosition, and the built playList. The switch then
        // adjusts them: mode 0 changes to player type 1, mode 2 turns hardware decoding on, and
        // mode 1 repeats the base values.
        PlayerSettings.getInstance(getApplicationContext()).setUsingHardwareDecoder(false)
                .setMediaCodecHandleResolutionChange(false).setPlayerType(2)
                .setPlayIndex(mPosition).setMediaList(playList);

        switch (mode) {
            case 0:
                PlayerSettings.getInstance(getApplicationContext()).setPlayerType(1);
                break;
            case 1:
                PlayerSettings.getInstance(getApplicationContext()).setUsingHardwareDecoder(false)
                        .setPlayerType(2);
                break;
            case 2:
                PlayerSettings.getInstance(getApplicationContext()).setUsingHardwareDecoder(true)
                        .setPlayerType(2);
                break;
            default:
                break;
        }
        PlayerSettings.getInstance(getApplicationContext()).setVideoPintList(mVideoPointLists);
        Intent mIntent = new Intent();
        mIntent.setClass(this, FullPlayerActivity.class);
        mIntent.putExtra("videoFrom", videoFrom);
        mIntent.putExtra("videoRecommend", videoReco);
        // The video points are read back from PlayerSettings after being stored there and cast to
        // Serializable for the extra.
        mIntent.putExtra("videoPoint", (Serializable) (PlayerSettings.getInstance(getApplicationContext()).getVideoPintList()));
        mIntent.putExtra("videoType", videoType);
        mIntent.putExtra("classId", classId);
        mIntent.putExtra("isFromWebView", isFromWebView);
        mIntent.putExtra("access", access);
        // FullPlayerActivity answers this request with result 9002 or 9003 from its onFinish.
        startActivityForResult(mIntent, 9001);
    }
}
