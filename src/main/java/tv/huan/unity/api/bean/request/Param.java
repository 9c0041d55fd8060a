/*
 * Mutable request parameter holder whose toString serializes the whole object to JSON with Gson.
 * Callers set only the fields one request needs and leave the rest untouched. Because of how the
 * field types serialize, the JSON always carries every int field but only the string fields that
 * were set.
 */
package tv.huan.unity.api.bean.request;

import com.google.gson.Gson;

/**
 * 请求参数, 以 Gson 序列化后作为请求体中的 param 发送
 */
public class Param {
    /**
     * No int field can be left out of the JSON: each one is written, as 0 when its setter was
     * never called.
     */
    private int area;
    private int page;
    private int pageSize;
    private int type;
    private int test;
    private int credit;
    private int version;
    private int recommendType;
    /**
     * String fields left null are dropped, since Gson skips nulls by default; an empty string is
     * still written as "".
     */
    private String groupId;
    private String wikiId;
    private String themeId;
    private String topicId;
    private String messageId;
    private String channelCode;
    private String programName;
    private String startTime;
    private String episode;
    private String contentId;
    private String circleId;
    private String subjectId;
    private String classId;
    private String title;
    private String source;
    private String operator;
    /**
     * Hardware details are strings even where they hold counts, so setCpuCoreNum("4") serializes
     * as "4" in quotes, unlike the numeric int fields.
     */
    private String cpuCoreNum;
    private String cpuFrequency;
    private String cpuInfo;
    private String gpuInfo;
    private String ip;
    private String os;
    private String ram;
    private String software;
    private String typeForm;
    private String resolution;
    private String versionCode;

    public void setArea(int area) {
        this.area = area;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setWikiId(String wikiId) {
        this.wikiId = wikiId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setCpuCoreNum(String cpuCoreNum) {
        this.cpuCoreNum = cpuCoreNum;
    }

    public void setCpuFrequency(String cpuFrequency) {
        this.cpuFrequency = cpuFrequency;
    }

    public void setCpuInfo(String cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    public void setGpuInfo(String gpuInfo) {
        this.gpuInfo = gpuInfo;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public void setTypeForm(String typeForm) {
        this.typeForm = typeForm;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Gson names JSON keys after the fields, so renaming a field changes what the server receives.
     * With only page 2 set, the output holds page 2, the other seven ints as 0, and no string keys
     * at all.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
