/*
 * Shows an animated tip overlay as a floating window that covers the whole display. The
 * constructor inflates the layout and makes the title text the click and key target. setImage
 * stores the image URL and sets the title. show() attaches the window and plays the slide-in and
 * fade-in sequence, and hide() resets the parts and detaches the window. Callers hear about events
 * through ScheduleTipsListener: onClickTips fires at most once per showing, and onHideTips fires
 * when back, up or down closes the tip. The visible flag, shared by show and hide, keeps hide from
 * removing a detached view. disapperAanimation plays the exit sequence and ends by calling hide().
 */
package tv.huan.unity.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.huan.unity.R;
import tv.huan.unity.util.Log;

/**
 * 台标提示框
 */
public class ScheduleTips implements View.OnKeyListener, View.OnClickListener {

    private static final String TAG = ScheduleTips.class.getSimpleName();

    private static final int DURATION = 1000;
    private Context context;

    private RelativeLayout tips_logo_bg = null;
    View toastRootLayout;
    ImageView tipBackground = null;

    private ImageView acr_tips_focus = null;
    private TextView tipRemindText = null;

    WindowManager.LayoutParams mParams;
    // 获取窗口对象
    WindowManager mWindowManager;


    /**
     * Pixel bounds of the bing1 resource, filled in by the constructor.
     */
    int maxWidth;
    int maxHeight;
    boolean download = false;
    /**
     * Set by the first click after show(), so onClickTips fires at most once per showing; show()
     * clears it again.
     */
    boolean onClickEed = false;
    ScheduleTipsListener mScheduleTipsListener;
    /**
     * True from a successful show() path until the matching hide(); it guards removal of the view.
     */
    boolean visible = false;
    String imageUrl = null;


    ViewGroup mImageViewGroup;
    ImageView pictureIButton;
    TextView titleTextView;

    private TextView tip_default_word = null;

    public interface ScheduleTipsListener {
        void onClickTips(Object obj);

        void onHideTips();
    }

    public void setScheduleTipsListener(ScheduleTipsListener listener) {
        mScheduleTipsListener = listener;
    }

    public ScheduleTips(Context context, LayoutInflater inflater) {
        this.context = context;
        mParams = new WindowManager.LayoutParams();

        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        Display mDisplay = mWindowManager.getDefaultDisplay();

        // Display size in pixels. The window takes all of it, so a 1920x1080 display gives a
        // 1920x1080 window.
        int W = mDisplay.getWidth();
        int H = mDisplay.getHeight();

        Resources resources = context.getResources();
        // With the LEFT|BOTTOM gravity set below, x is measured from the left edge and y from the
        // bottom edge.
        mParams.x = (int) resources.getDimension(R.dimen.tips_x);
        mParams.y = (int) resources.getDimension(R.dimen.tips_y);
        mParams.width = W;
        mParams.height = H;
        Log.e(TAG, "===== MainWidth = " + W);
        Log.e(TAG, "===== MainHeight = " + H);


        mParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

        mParams.format = PixelFormat.TRANSLUCENT;
        // show() changes this to TYPE_TOAST for good if adding the window fails with
        // BadTokenException.
        mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // 优先于其他应用

        toastRootLayout = inflater.inflate(R.layout.acr_tips_multi, null);
        mImageViewGroup = (ViewGroup) toastRootLayout.findViewById(R.id.mImageLayout);
        pictureIButton = (ImageView) toastRootLayout.findViewById(R.id.tips_logo_pic);
        acr_tips_focus = (ImageView) toastRootLayout.findViewById(R.id.tips_focus);
        titleTextView = (TextView) toastRootLayout.findViewById(R.id.acr_tips_title);
        tipRemindText = (TextView) toastRootLayout.findViewById(R.id.tip_remind_text);
        tips_logo_bg = (RelativeLayout) toastRootLayout.findViewById(R.id.tips_logo_bg);
        tipBackground = (ImageView) toastRootLayout.findViewById(R.id.tips_back);
        tip_default_word = (TextView) toastRootLayout.findViewById(R.id.tip_default_word);
        // The title is the only view wired to onClick and onKey, so it must hold focus for remote
        // keys to arrive. show() and the end of the slide-in both request focus for it.
        titleTextView.setOnClickListener(this);
        titleTextView.setOnKeyListener(this);

        // Only the bounds are decoded, giving the size of the image that showAnimation also uses
        // as the focus frame.
        int[] wh = bitmapWHByResource(resources, R.mipmap.bing1);

        maxWidth = wh[0];
        maxHeight = wh[1];

    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 设置图片
     *
     */
    public void setImage(String imageUrl,
            String titleString) {

        this.imageUrl = imageUrl;

        mImageViewGroup.setVisibility(View.VISIBLE);
        // A null title is shown as empty text.
        if (titleString == null)
            titleString = "";
        titleTextView.setText(titleString);

        Log.i(TAG, "tips huanIcon=" + imageUrl);

    }

    /**
     * 显示时的动画
     */
    private void showAnimation() {

        // The background frames stay hidden during the slide-in and appear when it ends.
        tipBackground.setVisibility(View.GONE);

        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.show_left_multi);

        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The frame backgrounds are set at the start so the focus image shows during the
                // slide; onAnimationEnd then swaps it for the shake drawable.
                tipBackground.setBackgroundResource(R.drawable.show_right_multi);
                acr_tips_focus.setBackgroundResource(R.mipmap.bing1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e(TAG, "animaiton 1 end");
                tipBackground.setVisibility(View.VISIBLE);
                acr_tips_focus.setBackgroundResource(R.drawable.show_shake);
                // The casts require show_shake and show_right_multi to be frame-animation
                // drawables; start() runs their frame sequences.
                AnimationDrawable shakeDrawable = (AnimationDrawable) acr_tips_focus
                        .getBackground();
                shakeDrawable.start();
                AnimationDrawable animationDrawable = (AnimationDrawable) tipBackground
                        .getBackground();
                animationDrawable.start();
                // The three text views share one 1200 ms fade from transparent to opaque, so they
                // appear together.
                AlphaAnimation alp = new AlphaAnimation(0.0f, 1.0f);
                //透明到不透明的渐变
                alp.setDuration(1200);
                tip_default_word.setAnimation(alp);
                tip_default_word.setVisibility(View.VISIBLE);

                titleTextView.setAnimation(alp);
                titleTextView.setVisibility(View.VISIBLE);
                // Focus moves to the title only after it is visible, so the key handling in onKey
                // takes over from here.
                titleTextView.requestFocus();

                tipRemindText.setAnimation(alp);
                tipRemindText.setVisibility(View.VISIBLE);

            }
        });

        tips_logo_bg.startAnimation(slideIn);

    }

    /**
     * 消失的动画
     */
    private void disapperAanimation() {

        // The exit runs in two stages. First the disappear_right frames play while the texts fade
        // out over 166 ms; then the slide-out starts once every frame has played.
        tipBackground.setBackgroundResource(R.drawable.disappear_right);
        AnimationDrawable animationDrawable = (AnimationDrawable) tipBackground
                .getBackground();
        animationDrawable.start();

        AlphaAnimation alp = new AlphaAnimation(1.0f, 0.0f);
        alp.setDuration(166);

        tip_default_word.setAnimation(alp);
        tip_default_word.setVisibility(View.INVISIBLE);

        titleTextView.setAnimation(alp);
        titleTextView.setVisibility(View.INVISIBLE);

        tipRemindText.setAnimation(alp);
        tipRemindText.setVisibility(View.INVISIBLE);
        // The delay is the sum of the frame durations. For example, four frames of 50 ms give 200
        // ms, so the slide-out begins just after the last frame.
        int duration = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            duration += animationDrawable.getDuration(i);
        }

        // A Handler built without arguments binds to the calling thread's Looper, so this must run
        // on a thread that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.disappear_left);
                slideOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The background and focus frame vanish as the slide-out begins, so only
                        // the sliding logo area remains on screen.
                        tipBackground.setVisibility(View.INVISIBLE);
                        acr_tips_focus.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view is detached only after the slide-out ends, so the slide-out
                        // plays in full; hide() also resets the views for the next show.
                        hide();
                    }
                });
                tips_logo_bg.startAnimation(slideOut);
            }
        }, duration);
    }

    /**
     * 显示提示框
     */
    public synchronized void show() {
        try {
            // A new showing re-arms the one-shot click guard.
            onClickEed = false;
            try {
                // On BadTokenException the add is retried as TYPE_TOAST. That type stays in
                // mParams, so later shows skip TYPE_PHONE.
                mWindowManager.addView(toastRootLayout, mParams);
            } catch (WindowManager.BadTokenException e) {
                // 无窗口权限时退回到toast类型
                mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                mWindowManager.addView(toastRootLayout, mParams);
            } catch (Exception e) {
                Log.e(TAG, "show error message:" + e.getMessage());
            }
            // The slide-in starts on the newly attached view; focus is requested now and again
            // when the slide-in ends.
            showAnimation();
            titleTextView.requestFocus();
            visible = true;
            Log.e(TAG, "imageUrl :" + imageUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "show end");
    }

    @Override
    public void onClick(View v) {
        if(!onClickEed)
        {
            onClickEed = true;
            if (mScheduleTipsListener != null) {
                mScheduleTipsListener.onClickTips(null);
            }
        }
    }

    int DebugKeyCount = 0;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean flag = false;
        Log.e(TAG, "==== action=+" + event.getAction() + " onkeyCode=" + keyCode);
        // Back, up and down are consumed on both key-down and key-up, but only the key-up hides
        // the tip and calls onHideTips. Menu key-ups only raise DebugKeyCount and are not
        // consumed, and neither is any other key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                flag = true;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    hide();
                    if (mScheduleTipsListener != null) {
                        mScheduleTipsListener.onHideTips();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    DebugKeyCount++;
                }
                break;
        }
        return flag;
    }

    /**
     * 隐藏提示框
     */
    public synchronized void hide() {
        Log.e(TAG, "--- hide visible=" + visible);

        try {
            // Without this guard, a second hide() would try to remove a view that is not attached.
            if (visible) {
                // Clearing the images and hiding the texts restores the state that showAnimation
                // starts from; its fade-in makes the texts visible again.
                pictureIButton.setImageDrawable(null);
                acr_tips_focus.setImageDrawable(null);
                tipBackground.setVisibility(View.INVISIBLE);
                tip_default_word.setVisibility(View.INVISIBLE);
                titleTextView.setVisibility(View.INVISIBLE);
                tipRemindText.setVisibility(View.INVISIBLE);
                mWindowManager.removeViewImmediate(toastRootLayout);
                visible = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, "---22222 hide visible=" + visible);
    }

    public Context getContext() {
        return context;
    }

    /**
     * With inJustDecodeBounds set, no pixels are allocated. decodeResource returns null here, and
     * the size is read from the options' out fields.
     */
    public int[] bitmapWHByResource(Resources resources, int drawableId) {
        int[] wh = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只解码尺寸，不加载像素
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(resources, drawableId, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        wh[0] = outWidth;
        wh[1] = outHeight;

        return wh;

    }
}
