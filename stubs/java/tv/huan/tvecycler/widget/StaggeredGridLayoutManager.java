// Stand-in for the tvecycler TV list library (tv.huan.tvecycler.widget): a staggered grid. The
// list's cross size is cut into lanes (RecyclerView's app:spanCount, default 1; orientation from
// android:orientation, default vertical). An item covers LayoutParams.span lanes and goes, in
// adapter order, where those lanes end earliest; its size along the scroll direction is its own
// (layout_width for horizontal lists, layout_height for vertical ones).
package tv.huan.tvecycler.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends TwoWayLayoutManager {
    private final int mLanes;
    private final Rect mInsets = new Rect();
    private int[] mLaneEnds;

    /**
     * Used by RecyclerView for app:layoutManager, and by TvRecyclerView when the layout names none.
     */
    public StaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(getProperties(context, attrs, defStyleAttr, defStyleRes));
    }

    private StaggeredGridLayoutManager(Properties properties) {
        super(properties.orientation == RecyclerView.HORIZONTAL ? Orientation.HORIZONTAL : Orientation.VERTICAL);
        mLanes = Math.max(1, properties.spanCount);
    }

    @Override
    protected void startLayout() {
        mLaneEnds = new int[mLanes];
    }

    @Override
    protected void measureAndPlace(View child, Rect cell) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int span = Math.max(1, Math.min(lp.span, mLanes));
        int laneSize = getCrossSpace() / mLanes;
        calculateItemDecorationsForChild(child, mInsets);
        int horizontal = mInsets.left + mInsets.right + lp.leftMargin + lp.rightMargin;
        int vertical = mInsets.top + mInsets.bottom + lp.topMargin + lp.bottomMargin;
        int mainSize;
        if (getOrientation() == Orientation.VERTICAL) {
            child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, span * laneSize - horizontal), View.MeasureSpec.EXACTLY),
                    getChildMeasureSpec(getHeight(), getHeightMode(), getPaddingTop() + getPaddingBottom() + vertical,
                            lp.height, true));
            mainSize = child.getMeasuredHeight() + vertical;
        } else {
            child.measure(getChildMeasureSpec(getWidth(), getWidthMode(), getPaddingLeft() + getPaddingRight() + horizontal,
                            lp.width, true),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, span * laneSize - vertical), View.MeasureSpec.EXACTLY));
            mainSize = child.getMeasuredWidth() + horizontal;
        }
        int lane = 0;
        int start = Integer.MAX_VALUE;
        for (int first = 0; first + span <= mLanes; first++) {
            int end = 0;
            for (int i = first; i < first + span; i++) {
                end = Math.max(end, mLaneEnds[i]);
            }
            if (end < start) {
                start = end;
                lane = first;
            }
        }
        for (int i = lane; i < lane + span; i++) {
            mLaneEnds[i] = start + mainSize;
        }
        cell.set(lane * laneSize, start, (lane + span) * laneSize, start + mainSize);
    }

    /**
     * Makes the layout params this grid's items carry.
     */
    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams source) {
        return new LayoutParams(source);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return getOrientation() == Orientation.VERTICAL
                ? createLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                : createLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return createLayoutParams(new ViewGroup.MarginLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return createLayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        /**
         * Number of lanes the item covers.
         */
        public int span = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) source;
                setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            if (source instanceof LayoutParams) {
                span = ((LayoutParams) source).span;
            }
        }
    }
}
