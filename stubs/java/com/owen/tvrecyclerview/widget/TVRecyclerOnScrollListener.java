// Stand-in for the owen TvRecyclerView library (com.owen.tvrecyclerview.widget): a scroll
// listener told, through onLoadFocus, each time the list comes to rest after scrolling.
package com.owen.tvrecyclerview.widget;

import android.support.v7.widget.RecyclerView;

public abstract class TVRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onLoadFocus();
        }
    }

    public abstract void onLoadFocus();
}
