/*
 * Hosts a CircleDetailsFragment built from intent extras and keeps public fields (teleplay,
 * program list, play list, per-tag lists, attention flag, tag positions) that can be read through
 * the activity reference that create() receives. Back presses go through onFinish. onFinish
 * reopens HomePageTwoActivity when the shared Futils.isOtherCircleDetails flag is set, and clears
 * the flag first so this happens once. Three lookup methods map a media URL to its position in
 * playList, to the tag group in tagList that holds it, and to its index inside one group. Each
 * returns 0 when nothing matches, so "not found" looks the same as the first position.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.ListData;
import tv.huan.unity.api.bean.response.Program;
import tv.huan.unity.api.bean.response.Teleplay;
import tv.huan.unity.ui.fragment.CircleDetailsFragment;
import tv.huan.unity.util.AppActivityManager;
import tv.huan.unity.util.Futils;

public class CircleDetailActivity extends FragmentActivity
        implements CircleDetailsFragment.OnFinishListener {
    private static final String TAG = CircleDetailActivity.class.getSimpleName();
    private CircleDetailsFragment mFragment;
    public Teleplay tagTeleplay;
    public List<Program> tagProgramList;
    public List<MediaBean> playList;
    public List<ListData>[] tagList;
    public int wikiIsAttention = 0;
    public int detailsTagFragment = 0;    //在详情标签中的位置
    public int detailsTagItem = 0;    //在详情标签-列表中的位置

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_videos);

        // 关闭umeng统计日志打印
        UMConfigure.setLogEnabled(false);
        // 禁止默认的页面统计方式，这样将不会再自动统计Activity
        MobclickAgent.openActivityDurationTrack(false);

        // Registered with AppActivityManager here and removed again by the killActivity call in
        // onDestroy.
        AppActivityManager.getInstance().addActivity(this);
        initIntent();
    }

    private void initIntent() {
        Intent data = getIntent();
        // A missing hasTag extra counts as true; the other extras stay null when absent.
        boolean hasTag = data.getBooleanExtra("hasTag", true);
        String contentId = data.getStringExtra("contentId");
        String relationId = data.getStringExtra("relationId");
        String poster = data.getStringExtra("poster");

        mFragment = CircleDetailsFragment.create(this,hasTag,contentId, relationId,poster);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content, mFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through onFinish(false), so the hardware back key and the fragment's
        // finish callback share one exit path.
        onFinish(false);
    }

    @Override
    public void onFinish(boolean isNoPermissionPlay) {
        if (Futils.isOtherCircleDetails){
            Futils.isOtherCircleDetails = false;
            Intent intent = new Intent();
            intent.setClass(this, HomePageTwoActivity.class);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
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
    protected void onDestroy() {
        AppActivityManager.getInstance().killActivity(this);
        super.onDestroy();
    }

    //获取播放列表中的下标
    public int getPlayListIndex(List<ListData> list, int position){
        // Takes the URL at position in the given list and compares it with each playList entry.
        // For example, playList URLs [a, b, c] and a URL of b give 1; a null playList or no match
        // gives 0.
        int playId = 0;
        String url = list.get(position).getUrl();
        if (playList != null){
            for (int i = 0; i < playList.size(); i++) {
                String playUrl = playList.get(i).playUrl;
                if (url.equals(playUrl)){
                    playId = i;
                    break;
                }
            }
        }
        return playId;
    }

    //获取在列表中的fragment Tag
    public int getFramentTagIndex(String url) {
        // Scans the groups in order and returns the first group index that holds the URL. For
        // example, with tagList[0] = [x] and tagList[1] = [y, z], URL z gives 1.
        int tag = 0;
        int len = tagList.length;
        for (int i = 0; i < len; i++) {
            int size = tagList[i].size();
            for (int j = 0; j < size; j++) {
                String itemUrl = tagList[i].get(j).getUrl();
                if (url.equals(itemUrl)){
                    tag = i;
                    return tag;
                }
            }
        }
        return tag;
    }

    //获取在Tag的Adapter中的id
    public int getFragmentTagListItem(int tag,String url){
        // Searches only the group at index tag. Continuing the example above, tag 1 and URL z give
        // 1; a null tagList gives 0.
        int itemId = 0;
        if (tagList != null){
            List<ListData> listData = tagList[tag];
            int size = listData.size();
            for (int i = 0; i < size; i++) {
                ListData data = listData.get(i);
                if(url.equals(data.getUrl())){
                    itemId = i;
                    return itemId;
                }
            }
        }
        return itemId;
    }
}
