/*
 * Keeps the last Toast in a static field and cancels it before showing the next. It builds the
 * toast with the application context, so the static field holds no page.
 */
package tv.huan.unity.ui.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框：同一时间只显示一条，新的提示替换正在显示的提示。
 */
public class MyToast {

    private static Toast toast;

    public static void show(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
