// Stand-in for the tvecycler TV list library (tv.huan.tvecycler.widget), the in-house fork of the
// owen TvRecyclerView: the same list for remote controls (see com.owen.tvrecyclerview.widget.
// TvRecyclerView), laying out with this package's StaggeredGridLayoutManager when the layout names
// no layout manager, and able to page: with an OnFocusIsNot set, a D-pad key along the list that
// moves focus to an item not wholly shown scrolls the list by its own size and reports the page turn.
package tv.huan.tvecycler.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class TvRecyclerView extends com.owen.tvrecyclerview.widget.TvRecyclerView {

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    /**
     * Told about D-pad keys along the list.
     */
    public interface OnFocusIsNot {
        /**
         * Focus is about to move along the list.
         */
        void isFocus();

        /**
         * The list turned a page; page is the key code (KEYCODE_DPAD_LEFT/RIGHT/UP/DOWN) that did it.
         */
        void setTextPage(int page);

        /**
         * Whether the selected item is the last one, so focus must not move on.
         */
        boolean getIsLast();
    }

    private OnFocusIsNot mOnFocusIsNot;

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected LayoutManager createDefaultLayoutManager(Context context, AttributeSet attrs, int defStyle) {
        return new StaggeredGridLayoutManager(context, attrs, defStyle, 0);
    }

    public void setOnItemListener(final OnItemListener listener) {
        super.setOnItemListener(listener == null ? null : new com.owen.tvrecyclerview.widget.TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(com.owen.tvrecyclerview.widget.TvRecyclerView parent, View itemView, int position) {
                listener.onItemPreSelected(TvRecyclerView.this, itemView, position);
            }

            @Override
            public void onItemSelected(com.owen.tvrecyclerview.widget.TvRecyclerView parent, View itemView, int position) {
                listener.onItemSelected(TvRecyclerView.this, itemView, position);
            }

            @Override
            public void onReviseFocusFollow(com.owen.tvrecyclerview.widget.TvRecyclerView parent, View itemView, int position) {
                listener.onReviseFocusFollow(TvRecyclerView.this, itemView, position);
            }

            @Override
            public void onItemClick(com.owen.tvrecyclerview.widget.TvRecyclerView parent, View itemView, int position) {
                listener.onItemClick(TvRecyclerView.this, itemView, position);
            }
        });
    }

    public void setOnFocusIsNot(OnFocusIsNot onFocusIsNot) {
        mOnFocusIsNot = onFocusIsNot;
    }

    public TwoWayLayoutManager.Orientation getOrientation() {
        return getLayoutManager() != null && getLayoutManager().canScrollHorizontally()
                ? TwoWayLayoutManager.Orientation.HORIZONTAL : TwoWayLayoutManager.Orientation.VERTICAL;
    }

    @Override
    protected boolean moveFocus(View focused, int direction, int keyCode) {
        if (mOnFocusIsNot == null || !isAlongScrollDirection(direction)) {
            return super.moveFocus(focused, direction, keyCode);
        }
        mOnFocusIsNot.isFocus();
        boolean forward = direction == FOCUS_RIGHT || direction == FOCUS_DOWN;
        if (forward && mOnFocusIsNot.getIsLast()) {
            return true;
        }
        View next = focusSearch(focused, direction);
        View itemView = next == null ? null : findContainingItemView(next);
        if (itemView == null) {
            return isInterceptKeyEvent();
        }
        boolean horizontal = getOrientation() == TwoWayLayoutManager.Orientation.HORIZONTAL;
        boolean shown = horizontal
                ? itemView.getLeft() >= getPaddingLeft() && itemView.getRight() <= getWidth() - getPaddingRight()
                : itemView.getTop() >= getPaddingTop() && itemView.getBottom() <= getHeight() - getPaddingBottom();
        if (!shown) {
            int page = (forward ? 1 : -1) * (horizontal ? getWidth() : getHeight());
            scrollBy(horizontal ? page : 0, horizontal ? 0 : page);
            mOnFocusIsNot.setTextPage(keyCode);
        }
        next.requestFocus(direction);
        return true;
    }
}
