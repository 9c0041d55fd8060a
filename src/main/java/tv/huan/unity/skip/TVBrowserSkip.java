/*
 * Opens a video in the external app named by APP_PACKAGE_NAME by sending it a VIEW intent whose
 * data URI carries the category, video id and episode.
 */
package tv.huan.unity.skip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tv.huan.unity.util.Log;

public class TVBrowserSkip {
  private static final String TAG = TVBrowserSkip.class.getSimpleName();
  private static final String from = "huantv";
  private static final String APP_PACKAGE_NAME = "com.fanshi.tvbrowser";
  /**
   * The four %s slots take ctg, videoId, ep and from in that order; a null argument is formatted
   * as the text "null".
   */
  private static final String QIGUO_URI = "qiguo://?%s/%s?ep=%s&from=%s";

  public static void startPlay(Context context, String ctg, String videoId, String ep) {
    try {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setPackage(APP_PACKAGE_NAME);
      //qiguo://?ctg/vid?ep=ep&from=from
      intent.setData(Uri.parse(String.format(QIGUO_URI, ctg, videoId, ep, from)));
      // If no activity in that package handles the intent, startActivity throws, and the catch
      // logs the message instead of letting it reach the caller.
      context.startActivity(intent);
    } catch (Exception e) {
      Log.d(TAG, "---huan_tvbrowser_open_faild!!!" + e.getMessage());
    }
  }
}
