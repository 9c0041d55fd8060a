/*
 * Carries ten string values (ids, names, keys, a client code and a URL) and moves them between
 * Android components through Parcelable. They can be set through the all-argument constructor,
 * direct public field access or the setters. writeToParcel and the protected Parcel constructor
 * write and read the fields in declaration order, and CREATOR calls that constructor, so the three
 * must change together.
 */
package com.lorvirel.edu.tvplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadBean implements Parcelable {

    public String pid;
    public String pname;
    public String classId;
    public String className;
    public String classKeyId;
    public String parentKeyId;
    public String clientCode;
    public String uploadHistoryUrl;

    public String keyId;
    public String subKeyId;

    /**
     * Takes all ten values by position in declaration order; since every parameter is a String,
     * swapping two arguments still compiles, so call sites must follow this order. There is no
     * no-argument constructor.
     */
    public UploadBean(String pid, String pname, String classId, String className, String classKeyId, String parentKeyId,
                      String clientCode, String uploadHistoryUrl, String keyId, String subKeyId) {
        this.pid = pid;
        this.pname = pname;
        this.classId = classId;
        this.className = className;
        this.classKeyId = classKeyId;
        this.parentKeyId = parentKeyId;
        this.clientCode = clientCode;
        this.uploadHistoryUrl = uploadHistoryUrl;
        this.keyId = keyId;
        this.subKeyId = subKeyId;
    }

    /**
     * Getters and setters only read and write the public fields, so direct field access and these
     * methods always see the same state.
     */
    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassKeyId() {
        return classKeyId;
    }

    public void setClassKeyId(String classKeyId) {
        this.classKeyId = classKeyId;
    }

    public String getParentKeyId() {
        return parentKeyId;
    }

    public void setParentKeyId(String parentKeyId) {
        this.parentKeyId = parentKeyId;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getUploadHistoryUrl() {
        return uploadHistoryUrl;
    }

    public void setUploadHistoryUrl(String uploadHistoryUrl) {
        this.uploadHistoryUrl = uploadHistoryUrl;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getSubKeyId() {
        return subKeyId;
    }

    public void setSubKeyId(String subKeyId) {
        this.subKeyId = subKeyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes pid through subKeyId in declaration order; writeString also accepts null, and
     * readString returns it as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pid);
        dest.writeString(this.pname);
        dest.writeString(this.classId);
        dest.writeString(this.className);
        dest.writeString(this.classKeyId);
        dest.writeString(this.parentKeyId);
        dest.writeString(this.clientCode);
        dest.writeString(this.uploadHistoryUrl);
        dest.writeString(this.keyId);
        dest.writeString(this.subKeyId);
    }

    /**
     * Reads the ten strings in the exact order writeToParcel wrote them; a new field must go at
     * the same position in both methods, or every later field shifts into the wrong member.
     */
    protected UploadBean(Parcel in) {
        this.pid = in.readString();
        this.pname = in.readString();
        this.classId = in.readString();
        this.className = in.readString();
        this.classKeyId = in.readString();
        this.parentKeyId = in.readString();
        this.clientCode = in.readString();
        this.uploadHistoryUrl = in.readString();
        this.keyId = in.readString();
        this.subKeyId = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR and uses it to rebuild beans from a Parcel and
     * to size arrays of them.
     */
    public static final Parcelable.Creator<UploadBean> CREATOR = new Parcelable.Creator<UploadBean>() {
        @Override
        public UploadBean createFromParcel(Parcel source) {
            return new UploadBean(source);
        }

        @Override
        public UploadBean[] newArray(int size) {
            return new UploadBean[size];
        }
    };
}
