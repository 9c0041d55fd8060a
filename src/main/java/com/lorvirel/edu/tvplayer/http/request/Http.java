/*
 * Abstract base for HTTP clients: subclasses implement get and post with a callback. The static
 * methods hand setup to helper classes, a context for initialize and a flag with a tag for
 * setDebug.
 */
package com.lorvirel.edu.tvplayer.http.request;

import android.content.Context;

import com.lorvirel.edu.tvplayer.http.request.callback.HttpCallBack;
import com.lorvirel.edu.tvplayer.http.util.DebugUtils;
import com.lorvirel.edu.tvplayer.http.util.Utils;

import java.util.Map;

/**
 * http请求工具
 * 实现get post封装
 */

public abstract class Http {

    /**
     * http调用前的初始化
     *
     * @param context 全局上下文
     */
    public static void initialize(Context context) {
        Utils.init(context);
    }

    public abstract void get(String url, HttpCallBack httpCallBack);

    public abstract void post(String url, Map<String, String> param, HttpCallBack httpCallBack);

    public static void setDebug(boolean open, String tag) {
        DebugUtils.setDebug(open, tag);
    }
}
