/*
 * Receives the relayed message broadcasts, decodes each one and parses it into a MessBody. It
 * stores the message in the message database and hands the decoded text to ScheduleService. It
 * acts only on the two inside action names, which MessageFromServerReceiver uses when it
 * re-broadcasts incoming messages.
 */
package tv.huan.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import tv.huan.app.util.DesDecodeUtil;
import tv.huan.unity.App;
import tv.huan.unity.db.dao.MessageListDAO;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.service.ScheduleService;
import tv.huan.unity.util.FileUtils;
import tv.huan.unity.util.GJsonUtils;
import tv.huan.unity.util.Log;

public class MessageBoxReceiver extends BroadcastReceiver {
    public final static String TAG = "MessageBoxReceiver";

    private static final String messKey = "mContent";

    public final static String MESSAGEBOX_TO_UNITY_BROADCAST_ACTION = "tv.huan.unity.messagebox.action";

    public static final String MESS_FROM_VOD = "tv.huan.remote_control_assistant_inside";
    public static final String MESS_FROM_PLUS = "com.lorvirel.epgplus_inside";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Log.e(TAG, "list=" + intent.getExtras());
        String messFrom = intent.getAction();

        // Any other action is ignored.
        if (MESS_FROM_PLUS.equals(messFrom) || MESS_FROM_VOD.equals(messFrom)) {
            String message = intent.getStringExtra(messKey);

            // In the local test mode the message comes from the bundled mess_txt.json asset, which
            // skips both the empty check and the decoding step.
            if (App.LOCAL_STRONGTV_TEST) {
                message = FileUtils.readAsset(context, "mess_txt.json").toString();
            } else {
                if (TextUtils.isEmpty(message)) {
                    Log.e(TAG, "return, because message is null !!");
                    return;
                }

                Log.e(TAG, "platform ");
                message = DesDecodeUtil.handleMessage(message);
            }
            MessBody messBody = (MessBody) GJsonUtils.json2Object(message, MessBody.class);
            // If parsing yields null, processing stops, so nothing is stored or forwarded.
            if (messBody == null) {
                Log.i(TAG, "Receive Message is Null!");
                return;
            } else {
                // The message type decides the side effects: order is forwarded but not stored,
                // open is stored but not forwarded, and any other type is both stored and
                // forwarded.
                messBody.setOpen(false);//默认为没有点开过消息

                // order 类型的消息不入库
                if (!"order".equals(messBody.getMsgType())) {
                    MessageListDAO.getInstance(App.getContext()).addMessageToDB(messBody);
                }

                Log.i(TAG, "Receive Message " + messBody.getMsgType());
            }

            if (!"open".equals(messBody.getMsgType())) {
                Log.i(TAG, "** take message is :" + message);

                // The service gets the decoded JSON text rather than the MessBody, together with
                // the source action name.
                Intent intentBox = new Intent(context, ScheduleService.class);
                intentBox.putExtra("action", MESSAGEBOX_TO_UNITY_BROADCAST_ACTION);//启动相关Action
                intentBox.putExtra("messFrom", messFrom);//消息来源主要有两个：一个是plus ，一个是遥控助手。
                intentBox.putExtra("strongtvbox", message);//解密后的消息内容
                intentBox.putExtra("type", "huanwang");//消息类型为 欢网
                context.startService(intentBox);
            }
        }
    }
}
