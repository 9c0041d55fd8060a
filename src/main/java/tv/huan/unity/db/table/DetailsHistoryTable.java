/*
 * ORMLite entity for one viewing history row, with a database-generated id plus the content's id,
 * title, pictures, two int type codes and relationId. equals and hashCode depend only on contentId
 * and ignore id and every other column, so two rows stored under different ids still compare equal
 * when they name the same content.
 */
package tv.huan.unity.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 观看历史，DetailsHistoryDao 按 contentId 每条内容只保留一行
 */
@DatabaseTable(tableName = "DetailsHistoryTable")
public class DetailsHistoryTable {

    /**
     * ORMLite assigns this on insert; before that it reads 0, and there is no setter.
     */
    @DatabaseField(generatedId = true)
    private int id;

    //内容id
    @DatabaseField(columnName = "contentId")
    private String contentId;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "pic")
    private String pic;

    //海报，为空时用 pic
    @DatabaseField(columnName = "poster")
    private String poster;

    /**
     * type and contentType are stored as plain ints with no range check.
     */
    @DatabaseField(columnName = "type")
    private int type;

    @DatabaseField(columnName = "contentType")
    private int contentType;

    @DatabaseField(columnName = "relationId")
    private String relationId;

    public DetailsHistoryTable() {
        // empty constructor needed by ORMLite
    }

    @Override
    public String toString() {
        return "DetailsHistoryTable{" +
                "id=" + id +
                ", contentId='" + contentId + '\'' +
                ", title='" + title + '\'' +
                ", pic='" + pic + '\'' +
                ", poster='" + poster + '\'' +
                ", type=" + type +
                ", contentType=" + contentType +
                ", relationId='" + relationId + '\'' +
                '}';
    }

    /**
     * 同一 contentId 视为同一条历史，DetailsHistoryDao.removeDuplicate 靠它去重
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false, and subclasses are
        // accepted.
        if (!(o instanceof DetailsHistoryTable)) {
            return false;
        }
        // Two null contentIds count as equal and a null never equals a non-null one; for example
        // rows with ids 3 and 7 and contentId "a" are equal.
        String other = ((DetailsHistoryTable) o).contentId;
        return contentId == null ? other == null : contentId.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashing a null contentId to 0 keeps hashCode in step with equals, so hash sets and maps
        // group rows by contentId alone.
        return contentId == null ? 0 : contentId.hashCode();
    }

    public int getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }
}
