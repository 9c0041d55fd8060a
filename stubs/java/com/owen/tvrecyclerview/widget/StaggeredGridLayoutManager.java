// Stand-in for the owen TvRecyclerView library (com.owen.tvrecyclerview.widget): its staggered
// grid. tvecycler is the in-house fork of this library, so the grid is the fork's (lanes from
// app:spanCount, items covering LayoutParams.span lanes); only its layout params are this package's.
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends tv.huan.tvecycler.widget.StaggeredGridLayoutManager {

    public StaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams source) {
        return new LayoutParams(source);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    public static class LayoutParams extends tv.huan.tvecycler.widget.StaggeredGridLayoutManager.LayoutParams {

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
