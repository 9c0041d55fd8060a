package tv.huan.unity.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import tv.huan.unity.R;

/**
 * 角标工具
 */
public class SubscriptIsoscelesTrapezoidView extends AppCompatTextView {
    /**
     * TAG
     */
    private static final String TAG = SubscriptIsoscelesTrapezoidView.class.getSimpleName();
    /**
     * default tag textSize
     */
    private static final int DEFAULT_TAG_TEXT_SIZE = 13;
    /**
     * mDensity
     */
    private float mDensity;
    /**
     * mCornerDistance
     */
    private float mCornerDistance;
    /**
     * TEXT PAINT
     */
    private Paint textPaint;
    /**
     * RECT
     */
    private Rect rect;
    /**
     * Path
     */
    private Path path;
    /**
     * view width
     */
    private int measureWidth;
    /**
     * view height
     */
    private int measuredHeight;
    /**
     * tip content
     */
    private String tipContent;
    /**
     * tag text size
     */
    private int tipTextSize;
    /**
     * tag text color
     */
    private int tipTextColor;
    /**
     * tag Background color
     */
    private int tipBackgroundColor;
    /**
     * backPaint
     */
    private Paint backPaint;
    /**
     * hOffset
     */
    private float hOffset;
    /**
     * vOffset
     */
    private float vOffset;

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public SubscriptIsoscelesTrapezoidView(Context context) {
        this(context, null);
    }

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public SubscriptIsoscelesTrapezoidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     *                 reference to a style resource that supplies default values for
     *                 the view. Can be 0 to not look for defaults.
     */
    public SubscriptIsoscelesTrapezoidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColor(context, attrs);
    }

    public void initColor(Context context, AttributeSet attrs) {
        // Density must be read before dip2px is used for the defaults below.
        mDensity = context.getResources().getDisplayMetrics().density;
        hOffset = getResources().getDimensionPixelSize(R.dimen.homepage_two_item_text_coordinate_44);
        vOffset = getResources().getDimensionPixelSize(R.dimen.homepage_two_item_text_coordinate_10);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerTipView);
        // Defaults to 25dp, e.g. 50 px at density 2.0.
        mCornerDistance = typedArray.getDimensionPixelSize(R.styleable.CornerTipView_cornerDistance, dip2px(25));
        tipBackgroundColor = typedArray.getColor(R.styleable.CornerTipView_tipBackgroundColor, Color.TRANSPARENT);
        tipTextColor = typedArray.getColor(R.styleable.CornerTipView_tipTextColor, Color.WHITE);
        tipTextSize = typedArray.getDimensionPixelSize(R.styleable.CornerTipView_tipTextSize, dip2px(DEFAULT_TAG_TEXT_SIZE));
        tipContent = typedArray.getString(R.styleable.CornerTipView_tipTitle);
        typedArray.recycle();
        backPaint = new Paint();
        textPaint = new TextPaint();
        path = new Path();
        rect = new Rect();
    }


    /**
     * Rounds half up. Example: 13dp at density 1.5 is 19.5 + 0.5, which gives 20 px.
     */
    private int dip2px(int dip) {
        return (int) (mDensity * dip + 0.5f);
    }

    private int px2dip(float px) {
        return (int) (px / mDensity + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for onDraw, which builds the tag from the measured size.
        measuredHeight = getMeasuredHeight();
        measureWidth = getMeasuredWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The normal text is drawn first, so the tag is painted over it.
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(tipContent)) {
            // draw tag background first
            backPaint.setAntiAlias(true);
            backPaint.setColor(tipBackgroundColor);
            backPaint.setStyle(Paint.Style.FILL);
            textPaint.getTextBounds(tipContent, 0, tipContent.length(), rect);
            float textHeight = textPaint.getTextSize();
            // Corners are (0,0), (w,h), (w, w/2.2) and (w/1.8, 0). Example: w = h = 100 gives
            // (100,100), (100,45.45) and (55.56,0).
            path.reset();
            path.moveTo(0f, 0f);
            path.lineTo(measureWidth, measuredHeight);
            path.lineTo(measureWidth, (float) (measureWidth / 2.2));
            path.lineTo((float) (measureWidth / 1.8), 0f);
            path.close();
            canvas.drawPath(path, backPaint);
            canvas.save();
            textPaint.setAntiAlias(true);
            textPaint.setColor(tipTextColor);
            textPaint.setFakeBoldText(true);
            textPaint.setTextSize(tipTextSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            double tanCircle = Math.pow(measureWidth, 2) + Math.pow(measuredHeight, 2);
            // Text starts on the first segment, the diagonal from top-left. hOffset moves it along
            // the path and vOffset moves it across the path.
            canvas.drawTextOnPath(tipContent, path, hOffset, vOffset, textPaint);
        }
    }

    public void setTipContent(String content) {
        tipContent = content;
        invalidate();
    }

    public void setTipTextSize(int tipTextSize) {
        this.tipTextSize = tipTextSize;
        invalidate();
    }

    public void setTipTextColor(int tipTextColor) {
        this.tipTextColor = tipTextColor;
        textPaint.setColor(tipTextColor);
        invalidate();
    }

    public void setTipBackgroundColor(int tipBackgroundColor) {
        this.tipBackgroundColor = tipBackgroundColor;
        backPaint.setColor(tipBackgroundColor);
        invalidate();
    }
}
