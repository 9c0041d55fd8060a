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

/**
 * Polygon corner mark view
 */
public class SubscriptPolygonView extends AppCompatTextView {

    private int background;

    private Paint paint;

    private Path path;
    /**
     * vew width
     */
    private int measureWidth;
    /**
     * view height
     */
    private int measuredHeight;

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public SubscriptPolygonView(Context context) {
        this(context, null);
    }

    /**
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public SubscriptPolygonView(Context context, AttributeSet attrs) {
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
    public SubscriptPolygonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColor(context, attrs);
    }

    public void setPolygonBackground(int background) {
        this.background = background;
        invalidate();
    }

    public void initColor(Context context, AttributeSet attrs) {
        // An unset color means nothing visible is filled.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SubscriptShape);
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
        path.moveTo(0f, 0f);
        path.lineTo(0, measuredHeight);
        // Points are (0,0), (0,h), (w/2, w/1.1), (w,h) and (w,0). w/2 is integer division.
        // Example: w = 110 and h = 120 put the notch tip at (55,100), 20 px above the bottom edge.
        path.lineTo(measureWidth / 2, (float) (measureWidth / 1.1));
        path.lineTo(measureWidth, measuredHeight);
        path.lineTo(measureWidth, 0f);
        path.close();
        canvas.drawPath(path, paint);
        // Called last so the text is drawn on top of the polygon.
        super.onDraw(canvas);
    }
}
