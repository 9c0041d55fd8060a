/*
 * Maps one stored message to a row of the table named MessageListTable through ORMLite
 * annotations, with one column per field, named after the field. MessageListDAO fills these
 * objects from MessBody before create or update and copies them back into MessBody after
 * queryForAll. Apart from the generated id, each column is a plain String or boolean that the DAO
 * copies unchanged in both directions.
 */
package tv.huan.unity.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite uses this table name in its SQL, so changing it points the DAO at a different table.
 */
@DatabaseTable(tableName = "MessageListTable")
public class MessageListTable {

    /**
     * 设置存在表中的Id不重复
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Boolean flag kept in its own column; the DAO reads it through isOpen and writes it through
     * setOpen on both insert and update.
     */
    @DatabaseField(columnName = "isOpen")
    private boolean isOpen;

    //业务名称
    @DatabaseField(columnName = "businessName")
    private String businessName;

    //业务id
    @DatabaseField(columnName = "businessId")
    private String businessId;

    //业务链接
    @DatabaseField(columnName = "businessUrl")
    private String businessUrl;

    /**
     * Copied to and from MessBody by the DAO, like the other String columns.
     */
    @DatabaseField(columnName = "huanWords")
    private String huanWords;

    //消息类型
    @DatabaseField(columnName = "msgType")
    private String msgType;

    //消息封面
    @DatabaseField(columnName = "msgCover")
    private String msgCover;

    //消息内容
    @DatabaseField(columnName = "msgContent")
    private String msgContent;

    //消息下发时间
    @DatabaseField(columnName = "pointTime")
    private String pointTime;

    //下发时间id
    @DatabaseField(columnName = "pointTimeId")
    private String pointTimeId;

    //用户id
    @DatabaseField(columnName = "userid")
    private String userid;

    public MessageListTable() {
        // empty constructor needed by ORMLite
    }

    /**
     * Lists every field, id included, and is used when MessageListDAO logs a failed insert.
     */
    @Override
    public String toString() {
        return "MessageListTable{" +
                "id=" + id +
                ", isOpen=" + isOpen +
                ", businessName='" + businessName + '\'' +
                ", businessId='" + businessId + '\'' +
                ", businessUrl='" + businessUrl + '\'' +
                ", huanWords='" + huanWords + '\'' +
                ", msgType='" + msgType + '\'' +
                ", msgCover='" + msgCover + '\'' +
                ", msgContent='" + msgContent + '\'' +
                ", pointTime='" + pointTime + '\'' +
                ", pointTimeId='" + pointTimeId + '\'' +
                ", userid='" + userid + '\'' +
                '}';
    }

    /**
     * Stays 0 until ORMLite inserts the row and writes back the generated id; MessageListDAO
     * copies it into MessBody as dbId.
     */
    public int getId() {
        return id;
    }

    /**
     * MessageListDAO's update sets this from MessBody's dbId so that ORMLite knows which row to
     * overwrite; the insert path never sets it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * Assigns the isOpen field; the parameter is named open, so no this qualifier is needed.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessUrl() {
        return businessUrl;
    }

    public void setBusinessUrl(String businessUrl) {
        this.businessUrl = businessUrl;
    }

    public String getHuanWords() {
        return huanWords;
    }

    public void setHuanWords(String huanWords) {
        this.huanWords = huanWords;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgCover() {
        return msgCover;
    }

    public void setMsgCover(String msgCover) {
        this.msgCover = msgCover;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getPointTime() {
        return pointTime;
    }

    public void setPointTime(String pointTime) {
        this.pointTime = pointTime;
    }

    public String getPointTimeId() {
        return pointTimeId;
    }

    public void setPointTimeId(String pointTimeId) {
        this.pointTimeId = pointTimeId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
