/*
 * Draws a filled four-sided shape behind the view's text, with straight right and bottom edges and
 * a left edge slanting from one fifth of the width at the top down to the bottom-left corner. The
 * fill colour comes from the subscriptBackground style attribute or from setRightAngledBackground.
 * onMeasure caches the size that onDraw builds the path from.
 */
package tv.huan.unity.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import tv.huan.unity.R;

public class SubscriptRightAngledTrapezoidView extends AppCompatTextView {

    /**
     * Cached by onMeasure; both are zero before the first measure pass, so every path point would
     * be (0,0) and nothing visible would be drawn.
     */
    private int measuredHeight, measureWidth;
    private Paint paint;
    private Path path;
    private int background;

    public SubscriptRightAngledTrapezoidView(Context context) {
        this(context, null);
    }

    public SubscriptRightAngledTrapezoidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscriptRightAngledTrapezoidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColor(context, attrs);
    }

    public void setRightAngledBackground(int background) {
        this.background = background;
        // Takes an ARGB colour int, not a resource id, and redraws so the new fill shows at once.
        invalidate();
    }

    public void initColor(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SubscriptShape);
        // The transparent default means no shape shows until a colour is styled or set.
        background = mTypedArray.getColor(R.styleable.SubscriptShape_subscriptBackground, Color.TRANSPARENT);
        mTypedArray.recycle();
        paint = new Paint();
        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measureWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.edu_tvplayer_transparent));
        paint.setAntiAlias(true);
        paint.setColor(background);
        paint.setStyle(Paint.Style.FILL);
        path.reset();
        // Uses integer division: a 52 x 30 view gives the path (10,0), (0,30), (52,30), (52,0), so
        // the left edge slants and both right-hand corners are right angles.
        path.moveTo(measureWidth / 5, 0);
        path.lineTo(0, measuredHeight);
        path.lineTo(measureWidth, measuredHeight);
        path.lineTo(measureWidth, 0);
        path.close();
        canvas.drawPath(path, paint);
        // Called after the shape is drawn so the text paints on top of it.
        super.onDraw(canvas);
    }

}
