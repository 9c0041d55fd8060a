/*
 * Holds one media item's ids, name, image and play addresses plus a purchase flag as public
 * strings, and moves them between Android components via Parcelable; writeToParcel and CREATOR
 * must keep the same field order.
 */
package com.lorvirel.edu.tvplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaBean implements Parcelable {
    public String id;
    public String name;
    public String imageUrl;
    public String videoId;
    public String playUrl;
    /**
     * Beans built in code start with "0"; a bean read from a parcel takes whatever string was
     * written, including null.
     */
    public String isBuy = "0";


    public MediaBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as id, videoId, imageUrl, name, playUrl, isBuy, not in declaration order;
        // createFromParcel reads in this same order.
        dest.writeString(this.id);
        dest.writeString(this.videoId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.name);
        dest.writeString(this.playUrl);
        dest.writeString(this.isBuy);
    }

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel source) {
            MediaBean mediaBean = new MediaBean();
            mediaBean.id = source.readString();
            mediaBean.videoId = source.readString();
            mediaBean.imageUrl = source.readString();
            mediaBean.name = source.readString();
            mediaBean.playUrl = source.readString();
            mediaBean.isBuy = source.readString();
            return mediaBean;
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
