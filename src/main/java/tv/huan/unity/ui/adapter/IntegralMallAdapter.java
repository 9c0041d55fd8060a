/*
 * Fills a TvRecyclerView grid with a fixed set of tiles, each pairing a bundled image with a
 * points label taken from two parallel arrays at the same index. onCreateViewHolder inflates a
 * tile and SimpleViewHolder caches its child views. onBindViewHolder then sets the image and label
 * and sizes the tile along the list's scroll axis. The item count comes from the image array
 * alone, and the data never changes after construction.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.huan.tvecycler.widget.StaggeredGridLayoutManager;
import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.tvecycler.widget.TwoWayLayoutManager;
import tv.huan.unity.App;
import tv.huan.unity.R;

public class IntegralMallAdapter extends RecyclerView.Adapter<IntegralMallAdapter.SimpleViewHolder> {

    private Context context;
    private TvRecyclerView integralRecyclerView;

    public IntegralMallAdapter(Context context, TvRecyclerView integralRecyclerView) {
        this.context = context;
        this.integralRecyclerView = integralRecyclerView;
    }

    /**
     * Indexed by adapter position, and its length is the item count, so textArray needs at least
     * as many entries as this array.
     */
    int[] imageId = {R.mipmap.integral_item1,R.mipmap.integral_item2,R.mipmap.integral_item3,
                    R.mipmap.integral_item4,R.mipmap.integral_item5};

    String[] textArray = {"1000积分","1500积分","2000积分","2500积分",
                            "3000积分","3500积分"};

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(App.getContext()).inflate(R.layout.activity_integral_mall_item,parent,false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {

        holder.integralMallItemImage.setImageResource(imageId[position]);

        holder.integralMallItemText.setText(textArray[position]);

        // The size goes along the scroll axis: the tile's width when the list scrolls
        // horizontally, its height when it scrolls vertically. Every tile takes one span.
        boolean isVertical = integralRecyclerView.getOrientation() == TwoWayLayoutManager.Orientation.VERTICAL;

        View itemView = holder.itemView;
        int spanSize = 1;
        int size = context.getResources().getDimensionPixelSize(R.dimen.details_item_programme_width_160);
        // This cast requires the list's layout manager to be the tvecycler
        // StaggeredGridLayoutManager; any other layout params type throws ClassCastException here.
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
    public int getItemCount() {
        // Five tiles, one per image resource.
        return imageId.length;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout integralMallItemImageLayout;
        private ImageView integralMallItemImage;
        private TextView integralMallItemText;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            integralMallItemImageLayout = (RelativeLayout) itemView.findViewById(R.id.integral_mall_item_image_layout);
            integralMallItemImage = (ImageView) itemView.findViewById(R.id.integral_mall_item_image);
            integralMallItemText = (TextView) itemView.findViewById(R.id.integral_mall_item_text);
        }
    }
}
