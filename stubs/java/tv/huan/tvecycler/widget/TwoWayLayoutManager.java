// Stand-in for the tvecycler TV list library (tv.huan.tvecycler.widget): base of its layout
// managers. It scrolls along one orientation; every item is laid out in each layout pass, in the
// cell the subclass gives it, so focus search always finds the neighbouring items.
package tv.huan.tvecycler.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private final Orientation mOrientation;
    private int mScrollOffset;
    private int mContentLength;
    private int mPendingPosition = RecyclerView.NO_POSITION;

    public TwoWayLayoutManager(Orientation orientation) {
        mOrientation = orientation;
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    /**
     * Called before the items of a layout pass are placed.
     */
    protected abstract void startLayout();

    /**
     * Measures the child and sets its cell, decorations and margins included: left/right across
     * the scroll direction and top/bottom along it, from the start of the content.
     */
    protected abstract void measureAndPlace(View child, Rect cell);

    /**
     * Room across the scroll direction.
     */
    protected int getCrossSpace() {
        return mOrientation == Orientation.VERTICAL ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getMainSpace() {
        return mOrientation == Orientation.VERTICAL ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == Orientation.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == Orientation.VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        startLayout();
        Rect[] cells = new Rect[state.getItemCount()];
        mContentLength = 0;
        for (int i = 0; i < cells.length; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            cells[i] = new Rect();
            measureAndPlace(child, cells[i]);
            mContentLength = Math.max(mContentLength, cells[i].bottom);
        }
        if (mPendingPosition >= 0 && mPendingPosition < cells.length) {
            mScrollOffset = cells[mPendingPosition].top;
        }
        mPendingPosition = RecyclerView.NO_POSITION;
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, mContentLength - getMainSpace()));
        for (int i = 0; i < cells.length; i++) {
            Rect cell = cells[i];
            if (mOrientation == Orientation.VERTICAL) {
                int top = getPaddingTop() - mScrollOffset;
                layoutDecoratedWithMargins(getChildAt(i), getPaddingLeft() + cell.left, top + cell.top,
                        getPaddingLeft() + cell.right, top + cell.bottom);
            } else {
                int left = getPaddingLeft() - mScrollOffset;
                layoutDecoratedWithMargins(getChildAt(i), left + cell.top, getPaddingTop() + cell.left,
                        left + cell.bottom, getPaddingTop() + cell.right);
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy);
    }

    private int scrollBy(int delta) {
        int offset = Math.max(0, Math.min(mScrollOffset + delta, mContentLength - getMainSpace()));
        int consumed = offset - mScrollOffset;
        mScrollOffset = offset;
        if (mOrientation == Orientation.VERTICAL) {
            offsetChildrenVertical(-consumed);
        } else {
            offsetChildrenHorizontal(-consumed);
        }
        return consumed;
    }

    /**
     * Scrolls so that the item starts at the start of the list (as far as the content allows).
     */
    @Override
    public void scrollToPosition(int position) {
        mPendingPosition = position;
        requestLayout();
    }
}
