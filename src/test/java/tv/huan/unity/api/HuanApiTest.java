package tv.huan.unity.api;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.api.bean.response.EpInfo;
import tv.huan.unity.api.bean.response.Program;
import tv.huan.unity.api.net.OkHttpUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * HuanApi against the stub server, as the screens call it: each device's follows, likes, reservations
 * and credits change what later reads return; app config by version; paging; unknown ids.
 */
@RunWith(RobolectricTestRunner.class)
public class HuanApiTest {
    private static final String CIRCLE = "58ac19263fc9e2222f1ce193";
    private static final String WIKI = "58799e1035db5e5b3c8e6ae6";
    private static final String TOPIC = "58ba2eb73fc9e25473170033";

    private final HuanApi api = HuanApi.getInstance();

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Test
    public void followThenListThenUnfollow() {
        assertEquals(0, api.getCircleInfo("c2").getData().getIsAttention());
        assertEquals(0, code(api.setAttentionByUser(1, "c2")));
        assertEquals(0, code(api.setAttentionByUser(1, "c3")));
        assertEquals(1, code(api.setAttentionByUser(1, "c2")));

        List<Datas> list = api.getAttentionByUser(1, 10).getDatas();
        assertEquals(2, list.size());
        assertEquals("c3", list.get(0).getContentId());
        assertEquals("萌宠短视频", list.get(0).getContentTitle());
        assertEquals(2, list.get(1).getContentType());
        assertEquals(1, api.getCircleInfo("c2").getData().getIsAttention());

        assertEquals(0, code(api.cancelAttentionByUser(1, "c2")));
        assertEquals(1, code(api.cancelAttentionByUser(1, "c2")));
        assertEquals(0, api.getCircleInfo("c2").getData().getIsAttention());
        assertEquals(1, api.getAttentionByUser(1, 10).getDatas().size());
    }

    @Test
    public void likeThenReadThenUnlike() {
        Data before = api.getTopic("t4").getData();
        assertEquals(false, before.getHitLike());

        assertEquals(0, code(api.setHitLike(2, "t4")));
        Data liked = api.getTopic("t4").getData();
        assertTrue(liked.getHitLike());
        assertEquals(before.getLikeNum() + 1, liked.getLikeNum());
        assertEquals(1, code(api.setHitLike(2, "t4")));

        assertEquals(0, code(api.setHitLike(3, "v103")));
        assertEquals(1, api.getCircleInfo(CIRCLE).getData().getVideos().get(1).getList().get(0).getIsAttention());

        assertEquals(0, code(api.cancelHitLike(2, "t4")));
        Data unliked = api.getTopic("t4").getData();
        assertEquals(false, unliked.getHitLike());
        assertEquals(before.getLikeNum(), unliked.getLikeNum());
        assertEquals(1, code(api.cancelHitLike(2, "t4")));
    }

    @Test
    public void reserveThenListThenCancel() {
        Program p = api.getCircleInfo(CIRCLE).getData().getPrograms().get(0);
        assertEquals(0, p.getIsAttention());
        assertEquals(0, code(api.setOrderProgramByUser(p.getChannelCode(), p.getProgramName(), p.getProgramStartTime(), p.getEpisode())));
        assertEquals(1, code(api.setOrderProgramByUser(p.getChannelCode(), p.getProgramName(), p.getProgramStartTime(), p.getEpisode())));
        assertEquals(0, code(api.setOrderWikiByUser("dragon", WIKI)));

        List<Datas> programs = api.getOrderProgramsByUser(1, 30).getDatas();
        assertEquals(1, programs.size());
        assertEquals(p.getProgramStartTime(), programs.get(0).getProgramStartTime());
        assertEquals(p.getChannelName(), programs.get(0).getChannelName());
        assertEquals("欢乐喜剧人", programs.get(0).getWikiTitle());
        assertEquals("dragon", api.getOrderWikisByUser(1, 30).getDatas().get(0).getChannelCode());
        Data circle = api.getCircleInfo(CIRCLE).getData();
        assertEquals(1, circle.getPrograms().get(0).getIsAttention());
        assertEquals(1, circle.getWikiIsAttention());

        assertEquals(0, code(api.cancelOrderProgramByUser(p.getChannelCode(), p.getProgramStartTime())));
        assertEquals(1, code(api.cancelOrderProgramByUser(p.getChannelCode(), p.getProgramStartTime())));
        assertEquals(0, api.getOrderProgramsByUser(1, 30).getDatas().size());
        assertEquals(0, api.getCircleInfo(CIRCLE).getData().getPrograms().get(0).getIsAttention());

        assertEquals(0, code(api.cancelOrderByUser()));
        assertEquals(0, api.getOrderWikisByUser(1, 30).getDatas().size());
        assertEquals(0, api.getCircleInfo(CIRCLE).getData().getWikiIsAttention());
    }

    @Test
    public void creditsAddUp() {
        DataBean start = api.getCreditByUser(1, 10);
        assertEquals(1, start.getDatas().size());
        assertEquals(100, start.getTotalCredit());

        assertEquals(0, code(api.setCreditByUser(5, "每日签到", "sign")));
        DataBean after = api.getCreditByUser(1, 10);
        assertEquals(105, after.getTotalCredit());
        assertEquals("每日签到", after.getDatas().get(0).getTitle());
        assertEquals(5, after.getDatas().get(0).getCredit());
        assertEquals(1, api.getCreditByUser(2, 1).getDatas().size());
    }

    @Test
    public void appConfigOffersUpdateOnlyToOlderVersion() throws Exception {
        Data older = api.getAppConfig("OTT", 1).getData();
        assertEquals(1, older.getState());
        assertEquals("2.0.0", older.getApkVerName());
        assertNotNull(older.getContent());
        assertEquals("ad_back_1", older.getBackAdConfig().getAdId());
        File apk = File.createTempFile("update", ".apk");
        OkHttpUtils.getInstance().get(older.getApkDownUrl(), apk);
        assertEquals(4096, apk.length());

        Data current = api.getAppConfig("OTT", 200).getData();
        assertEquals(0, current.getState());
        assertNull(current.getApkDownUrl());
        assertEquals("ad_back_1", current.getBackAdConfig().getAdId());
    }

    @Test
    public void pagesArePages() {
        List<Integer> episodes = new ArrayList<>();
        for (int page = 1; page <= 4; page++) {
            List<EpInfo> eps = api.getTeleplayInfo(WIKI, page, 5).getData().getEpInfo();
            assertEquals(page < 3 ? 5 : page == 3 ? 2 : 0, eps.size());
            for (EpInfo ep : eps) episodes.add(ep.getEpisode());
        }
        assertEquals(12, episodes.size());
        assertEquals(Integer.valueOf(6), episodes.get(5));
        assertEquals(12, api.getTeleplayInfo(WIKI, 1, 1000).getData().getEpInfo().size());
    }

    @Test
    public void unknownIdIsAnError() {
        DataBean topic = api.getTopic("no-such-topic");
        assertEquals(1, code(topic));
        assertTrue(topic.getError().getInfo(), topic.getError().getInfo().contains("no-such-topic"));
        assertNull(topic.getData());
        assertEquals(1, code(api.getCircleInfo(TOPIC)));
        assertEquals(1, code(api.setHitLike(2, "no-such-topic")));
    }

    private static int code(DataBean bean) {
        return bean.getError().getCode();
    }
}
