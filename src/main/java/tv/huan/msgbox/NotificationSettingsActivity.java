package tv.huan.msgbox;

import android.app.Activity;

/**
 * 通知设置页面（SDK 内没有可设置的项）。
 */
public class NotificationSettingsActivity extends Activity {
}
