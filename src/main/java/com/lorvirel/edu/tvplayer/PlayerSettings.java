package com.lorvirel.edu.tvplayer;

import android.content.Context;
import android.os.Bundle;

import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.VideoPointList;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by every player screen of the process: the play list and the index playing,
 * which player plays it (1 = android.media.MediaPlayer, 2 = ijkplayer) with its decoder options,
 * the video points, and whether a player is full screen now.
 */
public class PlayerSettings {
    public static final int PLAYER_TYPE_ANDROID = 1;
    public static final int PLAYER_TYPE_IJK = 2;

    private static final String KEY_MEDIA_LIST = "player_settings_media_list";
    private static final String KEY_PLAY_INDEX = "player_settings_play_index";
    private static final String KEY_PLAYER_TYPE = "player_settings_player_type";

    private static PlayerSettings sInstance;

    private List<MediaBean> mMediaList = new ArrayList<>();
    private int mPlayIndex;
    private int mPlayerType = PLAYER_TYPE_ANDROID;
    private boolean mUsingHardwareDecoder;
    private boolean mMediaCodecHandleResolutionChange;
    private boolean mForward;
    private boolean mFullVideo;
    private List<VideoPointList> mVideoPointList;

    private PlayerSettings() {
    }

    public static synchronized PlayerSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PlayerSettings();
        }
        return sInstance;
    }

    public PlayerSettings setUsingHardwareDecoder(boolean usingHardwareDecoder) {
        mUsingHardwareDecoder = usingHardwareDecoder;
        return this;
    }

    public boolean isUsingHardwareDecoder() {
        return mUsingHardwareDecoder;
    }

    public PlayerSettings setMediaCodecHandleResolutionChange(boolean handle) {
        mMediaCodecHandleResolutionChange = handle;
        return this;
    }

    public boolean isMediaCodecHandleResolutionChange() {
        return mMediaCodecHandleResolutionChange;
    }

    public PlayerSettings setPlayerType(int playerType) {
        mPlayerType = playerType;
        return this;
    }

    public boolean isAndroidPlayer() {
        return mPlayerType == PLAYER_TYPE_ANDROID;
    }

    public PlayerSettings setPlayIndex(int playIndex) {
        mPlayIndex = playIndex;
        return this;
    }

    public int getPlayIndex() {
        return mPlayIndex;
    }

    public boolean isFirstIndex() {
        return mPlayIndex == 0;
    }

    /**
     * The list is kept by reference; null becomes an empty list.
     */
    public PlayerSettings setMediaList(List<MediaBean> mediaList) {
        mMediaList = mediaList != null ? mediaList : new ArrayList<MediaBean>();
        return this;
    }

    public List<MediaBean> getMediaList() {
        return mMediaList;
    }

    /**
     * The media at the play index, or null when the index is outside the list.
     */
    public MediaBean getCurrMedia() {
        if (mPlayIndex < 0 || mPlayIndex >= mMediaList.size()) {
            return null;
        }
        return mMediaList.get(mPlayIndex);
    }

    /**
     * Moves the play index to the next media and returns it; at the end of the list it returns
     * null and the index stays.
     */
    public MediaBean getNextMedia() {
        if (mPlayIndex + 1 >= mMediaList.size()) {
            return null;
        }
        mPlayIndex++;
        return mMediaList.get(mPlayIndex);
    }

    public void clearList() {
        mMediaList = new ArrayList<>();
        mPlayIndex = 0;
    }

    /**
     * True while the user seeks with left/right; the key-up clears it.
     */
    public boolean isForward() {
        return mForward;
    }

    public void setForwardsate(boolean forward) {
        mForward = forward;
    }

    /**
     * True while a player is full screen; EduIMediaController.setIsFull keeps it.
     */
    public boolean isFullVideo() {
        return mFullVideo;
    }

    public void setFullVideo(boolean fullVideo) {
        mFullVideo = fullVideo;
    }

    public void setVideoPintList(List<VideoPointList> videoPointList) {
        mVideoPointList = videoPointList;
    }

    public List<VideoPointList> getVideoPintList() {
        return mVideoPointList;
    }

    public void saveState(Bundle outState) {
        outState.putParcelableArrayList(KEY_MEDIA_LIST, new ArrayList<>(mMediaList));
        outState.putInt(KEY_PLAY_INDEX, mPlayIndex);
        outState.putInt(KEY_PLAYER_TYPE, mPlayerType);
    }

    public void restoreState(Bundle savedState) {
        List<MediaBean> list = savedState.getParcelableArrayList(KEY_MEDIA_LIST);
        if (list != null) {
            mMediaList = list;
            mPlayIndex = savedState.getInt(KEY_PLAY_INDEX, 0);
            mPlayerType = savedState.getInt(KEY_PLAYER_TYPE, mPlayerType);
        }
    }
}
