/*
 * Shows a full-screen ad overlay as a floating window. The constructor inflates the layout and
 * makes this object the image's click and key handler. show() attaches the overlay through the
 * WindowManager and hide() detaches it, and both are synchronized on the instance. The caller
 * supplies the picture with setAdImageView and gets events through AdViewOnClickListener:
 * onClick(null) for a click or an Enter/center key-up, and onHide after any other key-up has
 * closed the overlay. The isVisible flag records whether the view is attached, so hide() removes
 * it only once.
 */
package tv.huan.unity.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.huan.unity.R;
import tv.huan.unity.util.Log;

public class AdViewTips implements View.OnKeyListener, View.OnClickListener {

    private  final static String TAG                      = "AdViewTips";
    /**      获取底层toplayer, 显示消息窗口使用  */
    private WindowManager mWindowManager                  = null;
    private WindowManager.LayoutParams mParams            = null;
    // 提示框根布局
    private RelativeLayout adViewTipsLayout               = null;
    private ImageView adImageView ;
    private Context context;
    /**
     * Optional; every callback checks it for null, so events that arrive before it is set are
     * dropped.
     */
    AdViewOnClickListener mAdViewOnClickListener = null;
    //是否显示
    private boolean isVisible = false;

    public AdViewTips(Context context) {
        this.context = context;
        mWindowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        creatAdView();
    }
    public interface AdViewOnClickListener {
        void onClick(String url);
        void onHide();
    }
    public void setAdViewOnClickListener(AdViewOnClickListener adViewOnClickListener) {
        mAdViewOnClickListener = adViewOnClickListener;
    }

    public  boolean isVisible()
    {
        return isVisible;
    }

    public void setAdImageView(Bitmap bm){
        adImageView.setImageBitmap(bm);
    }
    public ImageView getAdImageView(){
        return adImageView;
    }

    private void creatAdView(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adViewTipsLayout = (RelativeLayout) inflater.inflate(R.layout.ad_view_tips_layout, null);
        adImageView =(ImageView) adViewTipsLayout.findViewById(R.id.ad_tips_image);
        // Focus is taken at creation so the remote's key events reach onKey once the window is
        // attached.
        adImageView.requestFocus();
        adImageView.setOnClickListener(this);
        adImageView.setOnKeyListener(this);
    }

    /**
     * Builds the layout params once and caches them in mParams, so a window type changed in show()
     * carries over to later calls. Gravity LEFT|BOTTOM makes x an offset from the left edge and y
     * an offset from the bottom edge.
     */
    private WindowManager.LayoutParams getParams() {
        if (mParams == null) {
            mParams = new WindowManager.LayoutParams();
            Resources resources = context.getResources();
            mParams.x = (int) resources.getDimension(R.dimen.tips_x);
            mParams.y = (int) resources.getDimension(R.dimen.tips_y);
            mParams.width =  WindowManager.LayoutParams.MATCH_PARENT;
            mParams.height =  WindowManager.LayoutParams.MATCH_PARENT;
            mParams.gravity = Gravity.LEFT| Gravity.BOTTOM;
            mParams.format = PixelFormat.TRANSLUCENT;
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return mParams;
    }

    /**
     * 显示提示框
     */
    public synchronized void show() {
        Log.e(TAG, "show start");

        try {
            try {
                // getParams() runs before addView can throw, so mParams is already set when the
                // catch below changes its type.
                mWindowManager.addView(adViewTipsLayout, getParams());
            } catch (WindowManager.BadTokenException e) {
                // 无窗口权限时退回到toast类型
                mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                // Retries as TYPE_TOAST; that type stays in the cached params, so every later show
                // uses it directly.
                mWindowManager.addView(adViewTipsLayout, getParams());
            } catch (Exception e) {
                Log.e(TAG, "show error message:" + e.getMessage());
            }
            isVisible = true;
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        Log.e(TAG, "show end");
    }

    /**
     * 隐藏合并提示框
     */
    public synchronized void hide() {
        Log.e(TAG, "hide start isVisible="+isVisible);
        try {
            // The guard stops a second hide() from removing a view that is no longer attached.
            if (isVisible) {
                // Clearing the drawable drops the view's reference to the bitmap given to
                // setAdImageView.
                adImageView.setImageDrawable(null);
                mWindowManager.removeViewImmediate(adViewTipsLayout);
                isVisible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "hide end isVisible="+isVisible);
    }

    @Override
    public void onClick(View v) {
        if (mAdViewOnClickListener != null) {
            mAdViewOnClickListener.onClick(null);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean flag = false;
        Log.d(TAG, "keyEvent action:" +  event.getAction() + " keyCode=" + keyCode);
        // Only key-ups are handled and consumed; key-downs return false and pass on to other
        // handlers.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            flag = true;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (mAdViewOnClickListener != null) {
                        mAdViewOnClickListener.onClick(null);
                    }
                    break;
                // Any other key closes the overlay first and then reports it through onHide.
                default:
                    hide();
                    if (mAdViewOnClickListener != null) {
                        mAdViewOnClickListener.onHide();
                    }
                    break;
            }
        }
        return flag;
    }
    public Context getContext() {
        return context;
    }
}
