/*
 * Binds a list of Content items to tiles in a TvRecyclerView, with a type flag, passed in with the
 * list, that switches between two text layouts. For each position, onBindViewHolder fills the
 * title, an optional subtitle, a background colour parsed from the item's colour string, a
 * hit-count label and a Glide-loaded picture. It then sets the tile's size in the
 * StaggeredGridLayoutManager layout params. setList only swaps fields, so the caller has to notify
 * the adapter afterwards.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.huan.tvecycler.widget.StaggeredGridLayoutManager;
import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.tvecycler.widget.TwoWayLayoutManager;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Content;

public class SpecialAdapter extends RecyclerView.Adapter<SpecialAdapter.SimpleViewHolder> {

    private final Context mContext;
    private final TvRecyclerView mRecyclerView;
    private List<Content> list;
    /**
     * Selects the text layout. Type 1 shows a one-line title plus the subtitle; type 2 allows a
     * five-line title with the subtitle hidden. Any other value leaves the title's line limit as
     * inflated.
     */
    private int type;

    public void setList(List<Content> list, int type) {
        this.list = list;
        this.type = type;
    }

    public SpecialAdapter(Context context, TvRecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.activity_special_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // A null list or null item skips all text and image binding but still falls through to the
        // sizing below.
        if (list != null && list.get(position) != null) {
            Content mContents = list.get(position);
            if ((mContents.getTitle()) != null) {
                if (type == 1) {
                    holder.mSpecialTitle.setMaxLines(1);
                } else if (type == 2) {
                    holder.mSpecialTitle.setMaxLines(5);
                }
                holder.mSpecialTitle.setText(mContents.getTitle());
            }
            //颜色代码（如#67D3A1）
            if (mContents.getColor() == null || mContents.getColor().equals("")) {
                holder.mSpecialReatxt.setBackgroundColor(Color.BLACK);
            } else {
                // Color.parseColor throws IllegalArgumentException on strings it cannot read, such
                // as "67D3A1" without the leading '#'. The catch then falls back to black, as for
                // an empty value.
                try {
                    String colorStr = mContents.getColor();
                    int color = Color.parseColor(colorStr);
                    holder.mSpecialReatxt.setBackgroundColor(color);
                } catch (Exception e) {
                    holder.mSpecialReatxt.setBackgroundColor(Color.BLACK);
                    e.printStackTrace();
                }
            }
            // Hidden first on every bind so that a recycled holder never keeps an earlier item's
            // subtitle. Only type 1 with a non-null subtitle shows it again.
            holder.mSpecialIntroduction.setVisibility(View.GONE);
            if (type == 1) {
                if ((mContents.getSubTitle()) != null) {
                    holder.mSpecialIntroduction.setVisibility(View.VISIBLE);
                    holder.mSpecialIntroduction.setText(mContents.getSubTitle());
                }
            }
            // Counts above 1000 are capped in the label: 1500 shows "1000+", while exactly 1000
            // shows "1000".
            if (mContents.getHitNum() > 1000) {
                holder.mSpecialTheme.setText(mContext.getString(R.string.special_popularity) + "  1000+    ");
            } else {
                holder.mSpecialTheme.setText(mContext.getString(R.string.special_popularity) + "  " + mContents.getHitNum() + "    ");
            }
            // Glide loads the picture asynchronously and cross-fades it into the tile's image
            // view.
            Glide.with(mContext).load((mContents.getPic())).crossFade().into(holder.mSpecialImage);

        }


        boolean isVertical = mRecyclerView.getOrientation() == TwoWayLayoutManager.Orientation.VERTICAL;

        View itemView = holder.itemView;
        int spanSize = 1;
        int size;
        // All three branches read the same dimension, so every type gets the same tile size along
        // the scroll axis.
        if (type == 1) {
            size = mContext.getResources().getDimensionPixelSize(R.dimen.activity_special_item_layout_width);
        } else if (type == 2) {
            size = mContext.getResources().getDimensionPixelSize(R.dimen.activity_special_item_layout_width);
        } else {
            size = mContext.getResources().getDimensionPixelSize(R.dimen.activity_special_item_layout_width);
        }
        // Same cast requirement as elsewhere: the layout manager must be the tvecycler
        // StaggeredGridLayoutManager, or this throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        if (!isVertical) {
            lp.span = spanSize;
            lp.width = size;
            itemView.setLayoutParams(lp);
        } else {
            lp.span = spanSize;
            lp.height = size;
            itemView.setLayoutParams(lp);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every position its own view type. Because RecyclerView
        // pools holders per type, a holder is only reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final TextView mSpecialTitle;
        public final TextView mSpecialIntroduction;
        public final TextView mSpecialTheme;
        public final ImageView mSpecialImage;
        private final RelativeLayout mSpecialReatxt;

        public SimpleViewHolder(View view) {
            super(view);
            mSpecialReatxt = (RelativeLayout) view.findViewById(R.id.special_item_reatext);
            mSpecialImage = (ImageView) view.findViewById(R.id.special_item_img);
            mSpecialTitle = (TextView) view.findViewById(R.id.special_item_title);
            mSpecialIntroduction = (TextView) view.findViewById(R.id.special_item_introduction);
            mSpecialTheme = (TextView) view.findViewById(R.id.special_item_theme);

        }
    }

    /**
     * Callback shape for reporting a selected tile's view and its adapter position.
     */
    public interface OnItemSelectedListenner {
        void onSelected(View view, int position);
    }

}
