/*
 * One schedule entry in Data.programs, parsed by Gson, with channel, programme name, start and end
 * time, episode and wiki link. Times and episode stay raw strings, so ordering or date math needs
 * parsing elsewhere. Only isAttention can change after parsing, through its setter.
 */
package tv.huan.unity.api.bean.response;

import java.io.Serializable;

public class Program implements Serializable {
    private String channelCode;
    private String channelName;
    private String programName;
    private String programStartTime;
    private String programEndTime;
    /**
     * A String here, unlike the int episode in EpInfo.
     */
    private String episode;
    private String wikiId;
    private String wikiCover;
    private int isAttention;

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramStartTime() {
        return programStartTime;
    }

    public String getProgramEndTime() {
        return programEndTime;
    }

    public String getEpisode() {
        return episode;
    }

    public String getWikiId() {
        return wikiId;
    }

    public String getWikiCover() {
        return wikiCover;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }
}
