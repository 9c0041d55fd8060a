/*
 * Builds a floating overlay window that lives outside any Activity. The constructor gets an
 * inflater and resources, creates a bare Window by reflection, and prepares system-alert
 * LayoutParams. show(), updateView(), hide() and the focus helpers hand those LayoutParams to the
 * WindowManager. A subclass supplies the content by filling mRootView, which show() installs
 * before it adds the decor view. Input reaching the window comes back through the Window.Callback
 * methods here, so the view tree sees each key first. mParams is shared state: setRect, setGravity
 * and the focus helpers edit it, and the next show or updateView applies it.
 */
package tv.huan.unity.ui.view.popwebview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.IBinder;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import tv.huan.app.config.AppConfig;
import tv.huan.unity.util.Log;

/**
 * Implements Window.Callback so the reflected Window delivers its input and lifecycle calls to
 * this object. Apart from the dispatch methods that forward to the window, these callbacks return
 * false or null or do nothing.
 */
public abstract class WindowView implements AppConfig, View.OnKeyListener,
        KeyEvent.Callback, Window.Callback {
    public static final String TAG = "WindowView";
    /**
     * Set true at the end of show() and false only after hide() removes the view.
     * requestFocusWindow and clearFocusWindow read it to decide whether to push mParams at once.
     */
    private boolean isVisible = false;

    /**
     * onHide is called from onKey after a Back release has already hidden the window.
     */
    public interface WindowViewListener {
        void onHide();

        void onHideBefore();

        void onHideAfter();
    }

    private Context mContext;

    private WindowViewListener mWindowViewListener;
    private LayoutInflater mLayoutInflater;
    private Resources mResources;


    private Window mWindow;

    private WindowManager mWindowManager;
    /**
     * Static, so every WindowView shares this one drawable; each initWindow call sets its alpha to
     * 0 again.
     */
    private static final ColorDrawable colorDrawable = new ColorDrawable();
    /**
     * Layout for the decor view. Position and size come from the constructor or setRect, and show
     * or updateView may switch type to TYPE_TOAST.
     */
    private WindowManager.LayoutParams mParams;

    /**
     * Content that show() installs. A subclass must assign it before show(); findViewById and
     * getRootView read it.
     */
    protected ViewGroup mRootView;

    /**
     * Starts with a zero-size rectangle at 0,0, so setRect is needed before show for the overlay
     * to have any area.
     */
    public WindowView(Context context) {
        this(context, 0, 0, 0, 0);
    }

    public WindowView(Context context, int x, int y, int width, int height) {
        mContext = context;

        mLayoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mResources = context.getResources();

        initWindow();

        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        mParams = new WindowManager.LayoutParams();
        mParams.x = x;
        mParams.y = y;
        mParams.width = width;
        mParams.height = height;
        // A translucent format together with the zero-alpha window background lets undrawn areas
        // show what lies beneath.
        mParams.format = PixelFormat.TRANSLUCENT;
        // TYPE_SYSTEM_ALERT places the overlay without an Activity token. show and updateView
        // switch to TYPE_TOAST when the system rejects it with BadTokenException.
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Keeps the soft keyboard hidden at first and resizes the window when it appears;
        // initWindow gives the Window itself the same mode.
        mParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    /**
     * Creates the Window by reflection as the platform does: from API 23 a new
     * com.android.internal.policy.PhoneWindow(Context), before that the internal PolicyManager.
     * If that fails, the exception is printed and mWindow stays null. show and hide then only
     * print an exception.
     */
    private void initWindow() {
        final String POLICYMANAGER_CLASS_NAME = "com.android.internal.policy.PolicyManager";

        try {
            if (Build.VERSION.SDK_INT >= 23) {
                mWindow = (Window) Class.forName("com.android.internal.policy.PhoneWindow")
                        .getConstructor(Context.class).newInstance(mContext);
            } else {
            Class<?> policyManagerClass = Class
                    .forName(POLICYMANAGER_CLASS_NAME);
            Class<?>[] parameterTypes = new Class[] { Context.class };
            Method method = policyManagerClass.getMethod("makeNewWindow",
                    parameterTypes);

            mWindow = (Window) method.invoke(null, mContext);
            }
            mWindow.setFormat(PixelFormat.TRANSLUCENT);
            // requestFeature must run before show() calls setContentView, because a feature
            // requested after the content is set throws.
            mWindow.requestFeature(Window.FEATURE_NO_TITLE);

            mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mWindow.setWindowManager(mWindowManager, null, null);
            colorDrawable.setAlpha(0);
            mWindow.setBackgroundDrawable(colorDrawable);
            // Routes the window's input and lifecycle callbacks to this object, which is how
            // dispatchKeyEvent and the other dispatch methods below get called.
            mWindow.setCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Registered as a View.OnKeyListener, this consumes both halves of a Back press and acts only
     * on the release, so hide runs once per press. Other keys return false and go on to normal
     * handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.e(TAG, "======= action=" + event.getAction() + " keyCode="+keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                hide();
                if (mWindowViewListener != null) {
                    mWindowViewListener.onHide();
                }
                return true;
            }
        }
        return false;
    }



    public boolean isVisible() {
        return isVisible;
    };

    public WindowViewListener getWindowViewListener() {
        return mWindowViewListener;
    }

    public void setWindowViewListener(WindowViewListener l) {
        mWindowViewListener = l;
    }

    /**
     * Sets mRootView as the content and adds the decor view with mParams. On BadTokenException it
     * sets mParams.type to TYPE_TOAST and retries the add, and that type stays for every later
     * call.
     */
    public void show() {
        try {
            mWindow.setContentView(mRootView);
            try {
                mWindowManager.addView(mWindow.getDecorView(), mParams);
            } catch (WindowManager.BadTokenException e) {
                mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                mWindowManager.addView(mWindow.getDecorView(), mParams);
            }catch (Exception e){
                Log.e(TAG, "show error message:"+e.getMessage());
            }
            // Reached whether addView succeeded or the inner catch only logged another exception.
            isVisible = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the current mParams to the added decor view. On BadTokenException it switches to
     * TYPE_TOAST and adds the view instead; that add sits outside any catch, so its exceptions
     * reach the caller.
     */
    public void updateView() {
        try {
            mWindowManager.updateViewLayout(mWindow.getDecorView(), mParams);
        } catch (WindowManager.BadTokenException e) {
            mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            mWindowManager.addView(mWindow.getDecorView(), mParams);
        }catch (Exception e){
            Log.e(TAG, "show error message:"+e.getMessage());
        }
    }

    public void requestFocusWindow() {
        // Clears only the FLAG_NOT_FOCUSABLE bit (8): flags 8|32 = 40 become 32. While hidden, the
        // change waits in mParams until the next show.
        mParams.flags = (mParams.flags & (~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
        if(isVisible()) {
            updateView();
        }
    }
    public void clearFocusWindow() {
        // Sets FLAG_NOT_FOCUSABLE so the overlay stops taking focus and key input; setting it
        // again changes nothing.
        mParams.flags = mParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if(isVisible()) {
            updateView();
        }
    }

    /**
     * Subclasses implement this to build mRootView. This class does not invoke it, so the subclass
     * decides when it runs, which must be before show().
     */
    protected abstract void initView();

    /**
     * Returns null while no content is assigned; otherwise it searches the content tree.
     */
    public View findViewById(int id) {
        if (mRootView != null)
            return mRootView.findViewById(id);
        else
            return null;
    }

    /**
     * removeViewImmediate detaches the decor view synchronously. If the view was never added, the
     * exception is printed and isVisible keeps its value.
     */
    public void hide() {
        try {
            mWindowManager.removeViewImmediate(mWindow.getDecorView());
            isVisible = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay, then nulls the window, manager, content, inflater, context and resource
     * references, so later calls that use them find null. It also clears a static callback inside
     * WebView internals by reflection.
     */
    public void destory(){

        hide();

        mWindowManager = null;
        mWindow = null;
        mRootView = null;
        mLayoutInflater = null;
        mContext = null;
        mResources = null;
        // Below API 16, sConfigCallback is reached through the types of WebView.mWebViewCore and
        // its mBrowserFrame. From 16 on, android.webkit.BrowserFrame is looked up by name. A
        // missing field or class is silently ignored.
        if (Build.VERSION.SDK_INT < 16) {
            try {
                // 反射获取WebView私有成员mWebViewCore
                Field field = WebView.class
                        .getDeclaredField("mWebViewCore");
                // 获取到WebViewCore内部类mBrowserFrame的成员变量sConfigCallback
                field = field.getType().getDeclaredField("mBrowserFrame")
                        .getType().getDeclaredField("sConfigCallback");
                // 修改sConfigCallback访问权限
                field.setAccessible(true);
                // 对象为null，即为静态成员变量，无需传入一个className
                field.set(null, null);
            } catch (NoSuchFieldException e) {

            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Class<?> browserFrame = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallback = browserFrame.getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            } catch (NoSuchFieldException e) {
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    public Context getContext() {
        return mContext;
    }


    public Resources getResources() {
        return mResources;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    /**
     * Only writes mParams, so it takes effect on the next show or updateView.
     */
    public void setGravity(int graity) {
        mParams.gravity = graity;
    }

    /**
     * Only writes mParams; call updateView to move or resize a visible overlay. x and y are
     * offsets measured from the edge chosen by the gravity.
     */
    public void setRect(int x, int y, int width, int height) {
        mParams.x = x;
        mParams.y = y;
        mParams.width = width;
        mParams.height = height;
    }

    public WindowManager getWindowManager() {
        return mWindowManager;
    }

    public Window getWindow() {
        return mWindow;
    }

    public View getRootView() {
        return mRootView;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return mParams;
    }

    /**
     * The dispatch methods hand events straight to the window's view hierarchy and dereference
     * getWindow() without a check.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return getWindow().superDispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The label is for the log only. Any action other than ACTION_UP, such as ACTION_MULTIPLE,
        // is logged as ACTION_DOWN.
        String action = "ACTION_DOWN";
        if (event.getAction() == KeyEvent.ACTION_UP) {
            action = "ACTION_UP";
        }
        Log.e(TAG, "in dispatchKeyEvent keycode = "+event.getKeyCode()+" action="+action);

        // If the decor view's hierarchy consumes the key, this returns true. Otherwise
        // event.dispatch calls onKeyDown, onKeyUp and the rest here, which return false unless a
        // subclass overrides them. The decor view's dispatcher state pairs each down with its up
        // for long-press tracking.
        if (mWindow.superDispatchKeyEvent(event)) {
            Log.e(TAG,"******* winow handler key");
            return true;
        }

        // 窗口未处理时交给本对象的KeyEvent.Callback处理
        return event.dispatch(this, mWindow.getDecorView() != null
                ? mWindow.getDecorView().getKeyDispatcherState() : null, this);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent ev) {
        return getWindow().superDispatchKeyShortcutEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return getWindow().superDispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return getWindow().superDispatchTrackballEvent(ev);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {

    }

    @Override
    public void onContentChanged() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }



    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {

    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {

    }

    @Override
    public void onActionModeFinished(ActionMode mode) {

    }



    /**
     * A subclass needs to return true here and also call event.startTracking() before dispatch
     * will track the key and later deliver onKeyLongPress for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }
}
