/*
 * Each addHeart call adds a new HeartView, sends it up while it fades over two seconds, and
 * removes it in the animation's end action. Hearts from quick repeated calls therefore overlap
 * freely. HeartView draws its shape from four cubic curves scaled to its own size.
 */
package tv.huan.unity.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * 点赞飘心：addHeart 在底部中间放一颗指定颜色的心，心向上飘并逐渐变淡，飘完后移除。
 */
public class HeartLayout extends FrameLayout {

    private static final int HEART_SIZE_DP = 24;
    private static final long DURATION = 2000;
    private final Random random = new Random();

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart(int color) {
        // Converts 24dp to pixels; at density 2.0 the heart is 48 px square.
        int size = (int) (HEART_SIZE_DP * getResources().getDisplayMetrics().density);
        final HeartView heart = new HeartView(getContext(), color);
        addView(heart, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // 左右随机偏移，让连续点赞的心分散开
        float drift = (random.nextFloat() - 0.5f) * getWidth() / 2;
        // A translationY of -(height - size) lifts the heart from the bottom until its top meets
        // the layout's top edge. Width and height are read at this moment, so the layout must
        // already be measured.
        heart.animate()
                .translationY(-(getHeight() - size))
                .translationX(drift)
                .alpha(0f)
                .setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The end action runs on the UI thread once the heart has fully faded, so
                        // each heart leaves the layout after its animation.
                        removeView(heart);
                    }
                })
                .start();
    }

    private static class HeartView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        HeartView(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            // The path is rebuilt on every draw from the current size, so the heart fills whatever
            // square it is given.
            path.reset();
            // Starts at the top dip (center, one fifth down), runs the left lobe down to the
            // bottom point at (w/2, h), then the right lobe back up. The right curves mirror the
            // left ones around w/2.
            path.moveTo(w / 2, h / 5);
            path.cubicTo(5 * w / 14, 0, 0, h / 15, w / 28, 2 * h / 5);
            path.cubicTo(w / 14, 2 * h / 3, 3 * w / 7, 5 * h / 6, w / 2, h);
            path.cubicTo(4 * w / 7, 5 * h / 6, 13 * w / 14, 2 * h / 3, 27 * w / 28, 2 * h / 5);
            path.cubicTo(w, h / 15, 9 * w / 14, 0, w / 2, h / 5);
            canvas.drawPath(path, paint);
        }
    }
}
