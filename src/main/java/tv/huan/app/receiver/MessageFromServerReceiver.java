/*
 * Accepts message and control broadcasts from outside senders and relays message content under
 * this app's inside action names. onReceive maps each action to a handler. Message handlers pass
 * the mContent extra to dispatchMsg, and the open and close actions set two persisted flags
 * through SharedPreferencesUtils. dispatchMsg reads those same flags, so an earlier close action
 * suppresses later relays of that kind until the matching open action arrives.
 */
package tv.huan.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;

public class MessageFromServerReceiver extends BroadcastReceiver {

    private static final String TAG = "MessageFromServerReceiver";
    private static final boolean DEBUG = false;

    //定义了好多相关的type
    private static final String TCLMSGACTION = "com.android.tcl.messagebox.MessageforThird";
    private static final String VODMSGACTION = "tv.huan.remote_control_assistant";
    private static final String EPG_PLUS_MSG_ACTION = "com.lorvirel.epgplus";
    private static final String EPG_PLUS_MSG_URL_ACTION = "com.lorvirel.epgplus.url";
    private static final String OPENMSGPLUSACTION = "tv.interactionmsg.tvplus.open";
    private static final String CLOSEMSGPLUSACTION = "tv.interactionmsg.tvplus.close";
    private static final String OPENMSGVODACTION = "tv.interactionmsg.vod.open";
    private static final String CLOSEMSGVODACTION = "tv.interactionmsg.vod.close";
    private static final String messKey = "mContent";
    private static final String USERCENTERKEY = "tv.huan.jar.receiveMessageAction";//用户中心的key
    public static final String MESS_FROM_VOD = "tv.huan.remote_control_assistant_inside";
    public static final String MESS_FROM_PLUS = "com.lorvirel.epgplus_inside";
    public static final String MESS_FROM_UNITY = "tv.huan.unity.Message_Plus";

    @Override
    public void onReceive(Context mContext, Intent mIntent) {
        // Actions not listed below fall through and are ignored.
        String action = mIntent.getAction();
        Log.e(TAG, "receive server msg the action is==" + action);
        if (action.equals(TCLMSGACTION)) {
            Log.e(TAG, "will handle tcl msg");
            handleTclMsg(mIntent, mContext);
        } else if (action.equals(VODMSGACTION)) {
            handleVodMsg(mIntent, mContext);
        } else if (action.equals(EPG_PLUS_MSG_ACTION)) {
            handlePlusMsg(mIntent, mContext);
        } else if (action.equals(EPG_PLUS_MSG_URL_ACTION)) {
            handlePlusURLMsg(mIntent, mContext);
        } else if (action.equals(OPENMSGPLUSACTION)) {
            openInterationMsgReply();
        } else if (action.equals(CLOSEMSGPLUSACTION)) {
            closeInterationMsgReply();
        } else if (action.equals(OPENMSGVODACTION)) {
            openVodMsgReply();
        } else if (action.equals(CLOSEMSGVODACTION)) {
            closeVodMsgReply();
        } else if (action.equals(MESS_FROM_UNITY)) {
            // Messages under MESS_FROM_UNITY are relayed as plus messages, so the interaction flag
            // gates them as well.
            handleUnityMsg(mIntent, mContext);
        }
    }


    /**
     * Scans the extras for a key matching a known action, and the value stored under that key is
     * the content. The loop stops at the first match, so an intent carrying several known keys has
     * only one of them handled. A value that is not a String makes getString return null, which
     * dispatchMsg treats as empty and does not send.
     */
    private void handleTclMsg(Intent mIntent, Context mContext) {
        Bundle bundle = mIntent.getExtras();
        if (bundle==null){
            Log.e(TAG,"the tcl msg is null so do nothing will return");

        }else {
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                Object[] keyArray = keys.toArray();
                int len = keyArray.length;
                for (int i = 0; i < len; i++) {
                    String key = (String) keyArray[i];
                    String value = bundle.getString(key);
                    Log.e(TAG, "key:" + value);
                    // Plus and vod keys are relayed under their inside action names, while the
                    // user-center key is relayed under its own name.
                    if (key.equals(EPG_PLUS_MSG_ACTION)) {
                        Log.e(TAG, "this is epg plus msg will dispatch");
                        dispatchMsg(MESS_FROM_PLUS, value, mContext);
                        break;
                    }
                    if (key.equals(USERCENTERKEY)) {
                        Log.e(TAG, "this is user center msg will dispatch");
                        dispatchMsg(USERCENTERKEY, value, mContext);
                        break;
                    }
                    if (key.equals(VODMSGACTION)) {
                        Log.e(TAG, "this is vod msg will dispatch");
                        dispatchMsg(MESS_FROM_VOD, value, mContext);
                        break;
                    }
                    //打开/关闭消息转发
                    if (key.equals(OPENMSGPLUSACTION)) {
                        openInterationMsgReply();
                        break;
                    }
                    if (key.equals(CLOSEMSGPLUSACTION)) {
                        closeInterationMsgReply();
                        break;
                    }
                    if (key.equals(OPENMSGVODACTION)) {
                        openVodMsgReply();
                        break;
                    }
                    if (key.equals(CLOSEMSGVODACTION)) {
                        closeVodMsgReply();
                        break;
                    }
                }
            }
        }

    }

    private void handleVodMsg(Intent mIntent, Context mContext) {
        String content = mIntent.getStringExtra(messKey);
        dispatchMsg(MESS_FROM_VOD, content, mContext);
    }

    private void handlePlusMsg(Intent mIntent, Context mContext) {
        String content = mIntent.getStringExtra(messKey);
        dispatchMsg(MESS_FROM_PLUS, content, mContext);
    }
    private void handleUnityMsg(Intent mIntent, Context mContext) {
        String content = mIntent.getStringExtra(messKey);
        dispatchMsg(MESS_FROM_PLUS, content, mContext);
    }

    /**
     * URL messages are relayed the same way as plain plus messages, under the plus inside action.
     */
    private void handlePlusURLMsg(Intent mIntent, Context mContext) {
        String content = mIntent.getStringExtra(messKey);
        dispatchMsg(MESS_FROM_PLUS, content, mContext);
    }

    /**
     * The four toggles below write the flags that dispatchMsg checks: close sets the flag to true
     * and open sets it to false.
     */
    private void closeInterationMsgReply() {
        SharedPreferencesUtils.setInteractionCloseState(true);
    }

    private void openInterationMsgReply() {
        SharedPreferencesUtils.setInteractionCloseState(false);
    }

    private void closeVodMsgReply() {
        SharedPreferencesUtils.setVodCloseState(true);
    }

    private void openVodMsgReply() {
        SharedPreferencesUtils.setVodCloseState(false);
    }

    /**
     * Gates and re-broadcasts one message. A vod message is dropped while the vod flag is set, and
     * a plus message while the interaction flag is set. The user-center action is never gated. For
     * example, after CLOSEMSGVODACTION a later VODMSGACTION broadcast is dropped here until
     * OPENMSGVODACTION clears the flag.
     */
    private void dispatchMsg(String bcName, String content, Context mContext) {
        Log.e(TAG, "will dispatch msg name is=" + bcName);
        if (!(bcName.equals(MESS_FROM_VOD) && SharedPreferencesUtils.isVodClosed())) {
            if (bcName.equals(MESS_FROM_PLUS) && SharedPreferencesUtils.isInteractionClosed()) {
                Log.e(TAG, "plus msg had clesed by server won't relay msg");
            } else {
                Intent intentWillSend = new Intent();
                // Null or empty content sends nothing, even when that kind of message is allowed.
                if (!TextUtils.isEmpty(content)) {
                    intentWillSend.putExtra(messKey, content);
                    // This flag lets the broadcast also reach packages that are in the stopped
                    // state.
                    intentWillSend.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    intentWillSend.setAction(bcName);
                    // Inside actions are limited to this app's package, so only receivers in this
                    // app get them. The user-center broadcast has no package set and goes to any
                    // matching receiver.
                    intentWillSend.setPackage(bcName.equals(USERCENTERKEY) ? null : mContext.getPackageName());
                    mContext.sendBroadcast(intentWillSend);
                    String s = "msg action=" + bcName + ", content len=" + content.length();
                }
            }
        }
    }
}
