/*
 * Wraps every server action as one method that builds a Param with only the fields that action
 * needs. Each method hands the action name to baseRequest, which attaches the stored User and
 * Device and returns the DataBean from OkHttpUtils. setUser and setDevice must run first for
 * requests to carry identity; until then the stored values are whatever was last set, or null.
 * getLocalData is the one exception: it skips baseRequest and turns a JSON string into a DataBean
 * with no user, device or action.
 */
package tv.huan.unity.api;

import android.util.Log;

import tv.huan.unity.api.bean.request.Device;
import tv.huan.unity.api.bean.request.Param;
import tv.huan.unity.api.bean.request.User;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.net.OkHttpUtils;

public class HuanApi {
    private static final String TAG = "HuanApi";
    private static HuanApi instance = null;
    private User mUser;
    private Device mDevice;

    private HuanApi() {
    }

    /**
     * Creates the shared instance lazily on first call; a user and device set on it are seen by
     * every later caller.
     */
    public static HuanApi getInstance() {
        if (instance == null) {
            instance = new HuanApi();
        }
        return instance;
    }

    /**
     * Logs the action and Param, then passes the current mUser and mDevice with each request, so
     * changing them affects all later calls.
     */
    private DataBean baseRequest(String action, Param param) {
        Log.d(TAG, "action:" + action + " P:" + param);
        return OkHttpUtils.getInstance().request(action, mUser, mDevice, param);
    }

    /**
     * 获取热门话题
     */
    public DataBean getHotTopics(int area, int page, int pageSize) {
        // Only area and the paging pair are set; every other Param field keeps its default.
        Param param = new Param();
        param.setArea(area);
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetHotTopics", param);
    }

    /**
     * 获取所有热门话题
     */
    public DataBean getHotTopicsAll() {
        // An empty Param means the action name alone picks the data, with the user and device
        // still attached.
        Param param = new Param();
        return baseRequest("GetHotTopicsAll", param);
    }

    /**
     * 获取节目圈基本信息
     */
    public DataBean getGroupInfo(String groupID) {
        Param param = new Param();
        param.setGroupId(groupID);
        return baseRequest("GetGroupInfo", param);
    }

    /**
     * 通过维基 ID 获取节目单
     */
    public DataBean getProgramsByWikiId(String wikiId) {
        // The wiki id is the only key sent; setOrderWikiByUser and getTeleplayInfo also key on it.
        Param param = new Param();
        param.setWikiId(wikiId);
        return baseRequest("GetProgramsByWikiId", param);
    }

    /**
     * 通过节目圈 ID 获取帖子
     */
    public DataBean getTopicsByGroupId(String groupId) {
        // This method and the next three differ only in the action name; each sends just the group
        // id.
        Param param = new Param();
        param.setGroupId(groupId);
        return baseRequest("GetTopicsByGroupId", param);
    }

    /**
     * 通过节目圈 ID 获取视频
     */
    public DataBean getVideosByGroupId(String groupId) {
        Param param = new Param();
        param.setGroupId(groupId);
        return baseRequest("GetVideosByGroupId", param);
    }

    /**
     * 通过节目圈 ID 获取活动
     */
    public DataBean getActivesByGroupId(String groupId) {
        Param param = new Param();
        param.setGroupId(groupId);
        return baseRequest("GetActivesByGroupId", param);
    }

    /**
     * 获取节目圈全部信息
     */
    public DataBean getGroupInfoAll(String groupId) {
        Param param = new Param();
        param.setGroupId(groupId);
        return baseRequest("GetGroupInfoAll", param);
    }

    /**
     * 通过专题 ID 获取专题内容
     */
    public DataBean getContentsByThemeId(String themeId) {
        // The theme id is the only field set; getContentsBySubjectId follows the same pattern with
        // a subject id.
        Param param = new Param();
        param.setThemeId(themeId);
        return baseRequest("GetContentsByThemeId", param);
    }

    /**
     * 获取帖子信息
     */
    public DataBean getTopic(String topicId) {
        Param param = new Param();
        param.setTopicId(topicId);
        return baseRequest("GetTopic", param);
    }

    /**
     * 获取消息内容
     */
    public DataBean getMessage(String messageId) {
        Param param = new Param();
        param.setMessageId(messageId);
        return baseRequest("GetMessage", param);
    }

    /**
     * 获取消息列表
     */
    public DataBean getMessages(int page, int pageSize) {
        Param param = new Param();
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetMessages", param);
    }

    /**
     * 提交预约
     */
    public DataBean setOrderProgramByUser(String channelCode, String programName, String startTime, String episode) {
        // Booking sends four fields, but cancelling sends only channelCode and startTime, so those
        // two must match the values booked.
        Param param = new Param();
        param.setChannelCode(channelCode);
        param.setProgramName(programName);
        param.setStartTime(startTime);
        param.setEpisode(episode);
        return baseRequest("SetOrderProgramByUser", param);
    }

    /**
     * 取消预约
     */
    public DataBean cancelOrderProgramByUser(String channelCode, String startTime) {
        Param param = new Param();
        param.setChannelCode(channelCode);
        param.setStartTime(startTime);
        return baseRequest("CancelOrderProgramByUser", param);
    }

    /**
     * 取消所有用户预约
     */
    public DataBean cancelOrderProgramsByUser() {
        // Sends no fields, so the only user-specific data in the request is the mUser attached by
        // baseRequest.
        Param param = new Param();
        return baseRequest("CancelOrderProgramsByUser", param);
    }

    /**
     * 获取预约列表
     */
    public DataBean getOrderProgramsByUser(int page, int pageSize) {
        Param param = new Param();
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetOrderProgramsByUser", param);
    }

    /**
     * 设置赞
     */
    public DataBean setHitLike(int type, String contentId) {
        // The same type and contentId pair goes to SetHitLike and CancelHitLike; an undo must
        // repeat both values.
        Param param = new Param();
        param.setType(type);
        param.setContentId(contentId);
        return baseRequest("SetHitLike", param);
    }

    /**
     * 取消赞
     */
    public DataBean cancelHitLike(int type, String contentId) {
        Param param = new Param();
        param.setType(type);
        param.setContentId(contentId);
        return baseRequest("CancelHitLike", param);
    }

    /**
     * 创建User 信息
     */
    public DataBean createUser() {
        // Sends an empty Param; whatever mUser is stored at call time travels with it, including
        // null before setUser.
        Param param = new Param();
        return baseRequest("CreateUser", param);
    }

    /**
     * 设置关注列表
     */
    public DataBean setAttentionByUser(int type, String contentId) {
        // Follow, unfollow and like all use the same type plus contentId shape.
        Param param = new Param();
        param.setType(type);
        param.setContentId(contentId);
        return baseRequest("SetAttentionByUser", param);
    }

/**
     * 取消关注列表
     */
    public DataBean cancelAttentionByUser(int type, String contentId){
        Param param=new Param();
        param.setType(type);
        param.setContentId(contentId);
        return baseRequest("CancelAttentionByUser", param);
    }


/**
     * 获取用户关注列表
     */
    public DataBean getAttentionByUser(int page, int pageSize){
        Param param=new Param();
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetAttentionByUser", param);
    }
/**
     * 获取首页信息
     */
    public DataBean getHomePage(int test){
        // The int is passed unchanged into Param.setTest.
        Param param=new Param();
        param.setTest(test);
        return baseRequest("GetHomePage", param);
    }

    /**
     * 获取节目圈节新版
     */
    public DataBean getCircleInfo(String circleId) {
        Param param = new Param();
        param.setCircleId(circleId);
        // The server action name differs from the method name.
        return baseRequest("GetNewCircleInfo", param);
    }

    /**
     * 获取专辑信息
     */
    public DataBean getContentsBySubjectId(String subjectId) {
        Param param = new Param();
        param.setSubjectId(subjectId);
        return baseRequest("GetContentsBySubjectId", param);
    }

    /**
     * 获取整页信息
     */
    public DataBean getWholePage(String classId, int page, int pageSize) {
        // getWholePage, getAllCategories and getContentsByCategoryId send the same classId, page
        // and pageSize, and differ only in action.
        Param param = new Param();
        param.setClassId(classId);
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetWholePage", param);
    }

    public DataBean getLocalData(String json) {
        // Bypasses baseRequest, so no logging and no user or device; the JSON string goes straight
        // to requestLocal.
        return OkHttpUtils.getInstance().requestLocal(json);

    }

    /**
     * 获取所有分类
     */
    public DataBean getAllCategories(String classId, int page, int pageSize) {
        Param param = new Param();
        param.setClassId(classId);
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetAllCategories", param);
    }

    /**
     * 通过分类ID获取全部内容
     */
    public DataBean getContentsByCategoryId(String classId, int page, int pageSize) {
        Param param = new Param();
        param.setClassId(classId);
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetContentsByCategoryId", param);

    }

    /**
     * 用户预约单集
     */
    public DataBean setOrderWikiByUser(String channelCode, String wikiId) {
        // Booking and cancelling an episode both send channelCode plus wikiId.
        Param param = new Param();
        param.setChannelCode(channelCode);
        param.setWikiId(wikiId);
        return baseRequest("SetOrderWikiByUser", param);
    }

    /**
     * 取消预约单集
     */
    public DataBean cancelOrderWikiByUser(String channelCode, String wikiId) {
        Param param = new Param();
        param.setChannelCode(channelCode);
        param.setWikiId(wikiId);
        return baseRequest("CancelOrderWikiByUser", param);
    }

    /**
     * 取消用户全部预约
     */
    public DataBean cancelOrderByUser() {
        Param param = new Param();
        return baseRequest("CancelOrderByUser", param);
    }

    /**
     * 获取预约单集列表
     */
    public DataBean getOrderWikisByUser(int page, int pageSize) {
        Param param = new Param();
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetOrderWikisByUser", param);
    }

    /**
     * 获取用户积分
     */
    public DataBean getCreditByUser(int page, int pageSize) {
        Param param = new Param();
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetCreditByUser", param);
    }

    /**
     * 设置用户积分
     */
    public DataBean setCreditByUser(int credit, String title, String source) {
        // Sends the credit amount with a title and source; the read call takes only paging.
        Param param = new Param();
        param.setCredit(credit);
        param.setTitle(title);
        param.setSource(source);
        return baseRequest("SetCreditByUser", param);
    }

    /**
     * 获取App配置
     */
    public DataBean getAppConfig(String operator, int apkVerCode) {
        // The APK version code is stored through setVersion next to the operator string.
        Param param = new Param();
        param.setOperator(operator);
        param.setVersion(apkVerCode);
        return baseRequest("GetAppConfig", param);
    }

    /**
     * 获取第三方配置
     */
    public DataBean getThirdPartyConfig(String source) {
        Param param = new Param();
        param.setSource(source);
        return baseRequest("GetThirdPartyConfig", param);
    }


    /**
     * 根据wikiid获取相关剧目
     */
    public DataBean getTeleplayInfo(String wikiId, int page, int pageSize) {
        Param param = new Param();
        param.setWikiId(wikiId);
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetTeleplayInfo", param);

    }

    /**
     * 获取推荐视频
     */
    public DataBean getRecommend(String contentId, int type, int RecommendType, int page, int pageSize) {
        // Sets five fields, the most of any method here: content id, type, recommend type and
        // paging.
        Param param = new Param();
        param.setContentId(contentId);
        param.setType(type);
        param.setRecommendType(RecommendType);
        param.setPage(page);
        param.setPageSize(pageSize);
        return baseRequest("GetRecommend", param);

    }

    /**
     * 获取热门列表
     */
    public DataBean getHotList() {
        Param param = new Param();
        return baseRequest("GetHotList", param);

    }

    /**
     * 提交设备信息
     */
    public DataBean createDeviceInfo(Param param) {
        // The caller builds the whole Param, so this action sends exactly the fields the caller
        // set.
        return baseRequest("CreateDeviceInfo", param);

    }


    /**
     * 获取指定网页信息
     */
    public DataBean getWebInfo(String contentId) {
        // Reuses the contentId field, the same one the like and follow calls use.
        Param param = new Param();
        param.setContentId(contentId);
        return baseRequest("GetWebInfo", param);
    }


    /**
     * Returns the stored reference that baseRequest attaches to each request.
     */
    public User getUser() {
        return mUser;
    }

    /**
     * Takes effect for every later request from any caller of the shared instance.
     */
    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * Like setUser, this swaps the device sent with every later request.
     */
    public void setDevice(Device mDevice) {
        this.mDevice = mDevice;
    }
}
