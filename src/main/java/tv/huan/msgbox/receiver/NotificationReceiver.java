/*
 * Forwards third-party notification broadcasts to a receiver named in the intent. When the message
 * type is THIRD and the intent's action equals the package's notification action from AppUtils, it
 * rebroadcasts the content inside the app's own package. Other types, and THIRD messages that
 * arrive under a different action, are only logged.
 */
package tv.huan.msgbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.huan.msgbox.LogUtil;
import tv.huan.msgbox.utils.AppUtils;
import tv.huan.msgbox.utils.Log;

public final class NotificationReceiver extends BroadcastReceiver
{
    private static final       String LOGTAG  = LogUtil.makeLogTag(NotificationReceiver.class);
    
    /**
     * Extra key under which the forwarded intent carries the notification content.
     */
    private static final String messKey="mContent";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e(LOGTAG, "msgbox ***NotificationReceiver.onReceive()...");
        String notificationMsgType =
                intent.getStringExtra("NOTIFICATION_MSG_TYPE");
        String notificationContent =
                intent.getStringExtra("NOTIFICATION_CONTENT");
        String notificationMsgContent =
                intent.getStringExtra("NOTIFICATION_CONTENT");
        String notificationFromUser =
                intent.getStringExtra("NOTIFICATION_FROM_USER");
        Log.e(LOGTAG,
                "msgbox notificationMsgType=" + notificationMsgType);
        Log.e(LOGTAG,
                "msgbox notificationMsgContent=" + notificationMsgContent);
        Log.e(LOGTAG,
                "msgbox notificationFromUser=" + notificationFromUser);
        
        // If the type extra is missing, processing stops after the logs.
        if (null != notificationMsgType)
        {
            if (notificationMsgType.equals("THIRD"))
            {
                String action = intent.getAction();
                String desAction = AppUtils.getNotificationMsgAction(context);
                if (desAction.equals(action))
                {
                    // 转发给目标广播
                    Log.e("tag","msg box  *********will send msg action ="+intent.getStringExtra("NOTIFICATION_BCNAME")  );
                    Intent i = new Intent();
                    // The target action comes from the NOTIFICATION_BCNAME extra, so only
                    // receivers registered for that name get the forwarded broadcast.
                    i.setAction(intent.getStringExtra("NOTIFICATION_BCNAME"));

                    i.putExtra(messKey, notificationContent);
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in a package that is in the
                    // stopped state still get the broadcast.
                    i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // With the package name added as a category, a receiver's intent filter must
                    // list that category too in order to match, and setPackage limits delivery to
                    // this same package.
                    i.addCategory(AppUtils.getPkgName(context));
                    i.setPackage(AppUtils.getPkgName(context));
                    context.sendBroadcast(i);
                    
                    
                }
                
            }
            else if (notificationMsgType.equals("OTHER"))
            {
            }
        }
    }

}
