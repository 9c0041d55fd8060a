/*
 * ORMLite entity for one locally saved programme reservation, holding a generated id, the channel
 * code and name, the programme title and its start time as text. It does not override equals or
 * hashCode, so two objects with the same channel and start time are still unequal, and lookups in
 * Java collections go by object identity.
 */
package tv.huan.unity.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地节目预约，DetailsProgrammeDao 以 channelCode + programStartTime 识别一条预约
 */
@DatabaseTable(tableName = "DetailsProgrammeTable")
public class DetailsProgrammeTable {

    /**
     * Filled by ORMLite on insert; it reads 0 on a new object and has no setter.
     */
    @DatabaseField(generatedId = true)
    private int id;

    //频道code
    @DatabaseField(columnName = "channelCode")
    private String channelCode;

    @DatabaseField(columnName = "channelName")
    private String channelName;

    //节目名称
    @DatabaseField(columnName = "programTitle")
    private String programTitle;

    //节目开始时间，由 DateUtils 解析
    @DatabaseField(columnName = "programStartTime")
    private String programStartTime;

    public DetailsProgrammeTable() {
        // empty constructor needed by ORMLite
    }

    @Override
    public String toString() {
        return "DetailsProgrammeTable{" +
                "id=" + id +
                ", channelCode='" + channelCode + '\'' +
                ", channelName='" + channelName + '\'' +
                ", programTitle='" + programTitle + '\'' +
                ", programStartTime='" + programStartTime + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String getProgramStartTime() {
        return programStartTime;
    }

    public void setProgramStartTime(String programStartTime) {
        this.programStartTime = programStartTime;
    }
}
