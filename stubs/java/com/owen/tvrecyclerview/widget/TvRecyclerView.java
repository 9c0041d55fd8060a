// Stand-in for the owen TvRecyclerView library (com.owen.tvrecyclerview.widget): a RecyclerView
// for remote controls. The D-pad moves focus between items; the item that gains focus is
// "selected", the one that loses it "pre-selected", and OK (or a click) on an item is an item
// click, all reported to the OnItemListener. The list remembers its selected item and gives focus
// back to it when focus comes into the list; a list set unfocusable cannot be entered. With no
// layout manager named in the layout, it lays its items out with StaggeredGridLayoutManager.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class TvRecyclerView extends RecyclerView implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public interface OnItemListener {
        void onItemPreSelected(TvRecyclerView parent, View itemView, int position);

        void onItemSelected(TvRecyclerView parent, View itemView, int position);

        /**
         * The list has come to rest after scrolling, with focus on itemView.
         */
        void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position);

        void onItemClick(TvRecyclerView parent, View itemView, int position);
    }

    private OnItemListener mOnItemListener;
    private boolean mSelectedItemCentered;
    private boolean mInterceptKeyEvent;
    private int mSelectedPosition = NO_POSITION;
    private int mActivatedPosition = NO_POSITION;
    private boolean mSelectionPending;
    private ItemDecoration mSpacing;

    private final OnClickListener mItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View itemView) {
            if (mOnItemListener != null) {
                mOnItemListener.onItemClick(TvRecyclerView.this, itemView, getChildAdapterPosition(itemView));
            }
        }
    };

    public TvRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        if (getLayoutManager() == null) {
            setLayoutManager(createDefaultLayoutManager(context, attrs, defStyle));
        }
    }

    protected LayoutManager createDefaultLayoutManager(Context context, AttributeSet attrs, int defStyle) {
        return new StaggeredGridLayoutManager(context, attrs, defStyle, 0);
    }

    public void setOnItemListener(OnItemListener listener) {
        mOnItemListener = listener;
    }

    /**
     * When on, the selected item is scrolled to the middle of the list.
     */
    public void setSelectedItemAtCentered(boolean centered) {
        mSelectedItemCentered = centered;
    }

    /**
     * When on, a D-pad key along the list's scroll direction never takes focus out of the list.
     */
    public void setInterceptKeyEvent(boolean intercept) {
        mInterceptKeyEvent = intercept;
    }

    protected boolean isInterceptKeyEvent() {
        return mInterceptKeyEvent;
    }

    /**
     * Space after each item: verticalSpacing below, horizontalSpacing to the right.
     */
    public void setSpacingWithMargins(final int verticalSpacing, final int horizontalSpacing) {
        if (mSpacing != null) {
            removeItemDecoration(mSpacing);
        }
        mSpacing = new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(0, 0, horizontalSpacing, verticalSpacing);
            }
        };
        addItemDecoration(mSpacing);
    }

    /**
     * Gives focus to the item at position, scrolling to it first when it is not laid out.
     */
    public void setSelection(int position) {
        mSelectedPosition = position;
        View itemView = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position);
        if (itemView != null) {
            itemView.requestFocus();
        } else {
            mSelectionPending = true;
            scrollToPosition(position);
        }
    }

    /**
     * The item that takes focus the next time focus comes into the list.
     */
    public void setPreSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    /**
     * Marks the item at position activated (View.setActivated) and the others not.
     */
    public void setItemActivated(int position) {
        mActivatedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setActivated(getChildAdapterPosition(child) == position);
        }
    }

    public void scrollToPositionWithOffsetStart(int position) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    /**
     * Adapter position of the first child view, so getChildAt(position - getFirstVisiblePosition())
     * is the item at position.
     */
    public int getFirstVisiblePosition() {
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(0));
    }

    private View getSelectedItemView() {
        View itemView = mSelectedPosition == NO_POSITION || getLayoutManager() == null
                ? null : getLayoutManager().findViewByPosition(mSelectedPosition);
        return itemView != null && itemView.getVisibility() == VISIBLE && itemView.isFocusable() ? itemView : null;
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        if (hasFocus()) {
            super.addFocusables(views, direction, focusableMode);
        } else if (isFocusable()) {
            View selected = getSelectedItemView();
            if (selected != null) {
                views.add(selected);
            } else {
                super.addFocusables(views, direction, focusableMode);
            }
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View selected = getSelectedItemView();
        if (selected != null && selected.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mSelectionPending) {
            View itemView = getLayoutManager().findViewByPosition(mSelectedPosition);
            if (itemView != null) {
                mSelectionPending = false;
                itemView.requestFocus();
            }
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (!child.hasOnClickListeners()) {
            child.setOnClickListener(mItemClickListener);
        }
        if (mActivatedPosition != NO_POSITION) {
            child.setActivated(getChildAdapterPosition(child) == mActivatedPosition);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        View oldItem = oldFocus == null ? null : findContainingItemView(oldFocus);
        View newItem = newFocus == null ? null : findContainingItemView(newFocus);
        if (oldItem == newItem) {
            return;
        }
        if (oldItem != null && mOnItemListener != null) {
            mOnItemListener.onItemPreSelected(this, oldItem, getChildAdapterPosition(oldItem));
        }
        if (newItem != null) {
            mSelectedPosition = getChildAdapterPosition(newItem);
            if (mSelectedItemCentered) {
                smoothScrollBy((newItem.getLeft() + newItem.getRight() - getWidth()) / 2,
                        (newItem.getTop() + newItem.getBottom() - getHeight()) / 2);
            }
            if (mOnItemListener != null) {
                mOnItemListener.onItemSelected(this, newItem, mSelectedPosition);
            }
        }
        // Focus came into or left the list as a whole.
        if ((oldItem == null) != (newItem == null) && getOnFocusChangeListener() != null) {
            getOnFocusChangeListener().onFocusChange(this, newItem != null);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View itemView = getFocusedChild();
        if (state == SCROLL_STATE_IDLE && itemView != null && mOnItemListener != null) {
            mOnItemListener.onReviseFocusFollow(this, itemView, getChildAdapterPosition(itemView));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        View focused = findFocus();
        if (focused == null || focused == this) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // OK on a part of an item that does not take clicks itself (a clickable view clicks on
            // its own key up, and only after its own key down).
            View itemView = findContainingItemView(focused);
            if (event.getAction() == KeyEvent.ACTION_UP && itemView != null && !focused.isClickable()
                    && mOnItemListener != null) {
                mOnItemListener.onItemClick(this, itemView, getChildAdapterPosition(itemView));
                return true;
            }
            return false;
        }
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? FOCUS_LEFT
                : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? FOCUS_RIGHT
                : keyCode == KeyEvent.KEYCODE_DPAD_UP ? FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? FOCUS_DOWN : 0;
        if (direction == 0 || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        return moveFocus(focused, direction, keyCode);
    }

    /**
     * Moves focus from focused to the next item in direction. Returns whether the key is used up;
     * when the next focus is outside the list it is left to the window.
     */
    protected boolean moveFocus(View focused, int direction, int keyCode) {
        View next = focusSearch(focused, direction);
        if (next != null && findContainingItemView(next) != null) {
            next.requestFocus(direction);
            return true;
        }
        return mInterceptKeyEvent && isAlongScrollDirection(direction);
    }

    protected boolean isAlongScrollDirection(int direction) {
        boolean horizontal = direction == FOCUS_LEFT || direction == FOCUS_RIGHT;
        return getLayoutManager() != null
                && (horizontal ? getLayoutManager().canScrollHorizontally() : getLayoutManager().canScrollVertically());
    }
}
