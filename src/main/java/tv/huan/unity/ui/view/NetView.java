/*
 * Keeps one process-wide network notice dialog. getInstance builds it from the first Context it
 * receives. showNetDialog raises it as a system-alert window with its own content layout, and
 * setText fills in the message once that layout exists. The back key, seen by onKey on the focused
 * text, or a call to exitDilog dismisses it; errors while showing or dismissing are swallowed.
 */
package tv.huan.unity.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import tv.huan.unity.R;

public class NetView implements View.OnKeyListener {
    private static final String TAG = NetView.class.getSimpleName();

    /**
     * Set by the first getInstance call; later calls ignore their Context argument and return this
     * object.
     */
    private static NetView instance = null;

    /**
     * 以下是dialog对话框
     */
    private AlertDialog exitDialog = null;
    private TextView netText = null;


    public NetView(Context context) {
        exitDialog = new AlertDialog.Builder(context, R.style.Dialog).create();
    }

    public synchronized static NetView getInstance(Context context) {
        if (instance == null) {
            instance = new NetView(context);
        }
        return instance;
    }

    public void showNetDialog() {
        // 如果正在显示弹出对话框，先关闭再重新显示
        if (isShowing()) {
            exitDilog();
        }

        try {
            // The window type has to be set before show(), because show() adds the window. The
            // content view is replaced right after showing.
            exitDialog.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            exitDialog.show();
            exitDialog.getWindow().setContentView(R.layout.net_tips_view);
            // netText exists only after the content view is set here, so setText does nothing
            // before showNetDialog or when showing fails.
            netText = (TextView) exitDialog.findViewById(R.id.net_text);
            netText.requestFocus();
            netText.setOnKeyListener(this);
        } catch (Exception e) {
        }
    }

    public void setText(String msg) {
        if (netText != null) {
            netText.setText(msg);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        exitDialog.setOnCancelListener(cancelListener);
    }

    public boolean isShowing() {
        return exitDialog.isShowing();
    }

    public void exitDilog() {
        try {
            exitDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only a back key-down is consumed; every other key and action returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitDilog();
            flag = true;
        }

        return flag;
    }
}
