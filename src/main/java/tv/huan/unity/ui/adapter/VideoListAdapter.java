/*
 * Shows a list of Video entries in a TvRecyclerView laid out by this library's
 * StaggeredGridLayoutManager. Each item has a title, a picture and a marker for the selected
 * entry, and its size along the scroll direction is fixed. setList sets the data and the selected
 * index together and does not notify the RecyclerView. With no list, four items are reported; they
 * get only their size set and no content.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.huan.tvecycler.widget.StaggeredGridLayoutManager;
import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.tvecycler.widget.TwoWayLayoutManager;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Video;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.SimpleViewHolder> {

    private Context mContext;
    private TvRecyclerView mRecyclerView;
    private List<Video> list;
    /**
     * The index of the entry whose marker is visible. It is set only through setList, so moving
     * the selection means calling setList again and refreshing.
     */
    int selectedPosition;

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // 为每项创建一个view
        final View view = LayoutInflater.from(mContext).inflate(R.layout.video_list_view_item, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * 对外方法 设置传入的集合
     *
     * @param list
     */
    public void setList(List<Video> list, int position) {
        this.list = list;
        selectedPosition = position;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        // A null list or null entry skips the content, but the sizing below still runs, so the
        // four items shown while no list is set keep their layout size.
        if (list != null && list.get(position) != null) {
            Video datas = list.get(position);
            // A null title leaves the text the inflated layout already had. Holders are not shared
            // across positions, so this is never another row's title.
            if (datas.getTitle() != null) {
                holder.mVideoViewText.setText(datas.getTitle());
            }
            Glide.with(mContext)
                    .load(datas.getPic())
                    .placeholder(R.color.new_home_half_transparence)
                    .error(R.color.new_home_half_transparence)
                    .crossFade()
                    .into(holder.mVideoViewImg);
            // Only the item whose position equals selectedPosition shows the marker. An index
            // outside the list marks no item.
            if(selectedPosition == position) {
                holder.mVideoViewIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mVideoViewIcon.setVisibility(View.GONE);
            }
        }
        // The orientation decides which dimension gets the fixed size: width when scrolling
        // horizontally, height when scrolling vertically. The other dimension keeps its inflated
        // value.
        boolean isVertical = mRecyclerView.getOrientation() == TwoWayLayoutManager.Orientation.VERTICAL;
        final View itemView = holder.itemView;
        final int size = mContext.getResources().getDimensionPixelSize(R.dimen.video_list_view_recycle_dynimic_width);
        final int span = 1;
        // This cast requires the layout manager to be the library's StaggeredGridLayoutManager.
        // Any other params type throws ClassCastException.
        final StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
         if (!isVertical) {
             // A span of 1 keeps each item within a single lane of the grid.
             lp.span = span;
             lp.width = size;
             itemView.setLayoutParams(lp);
         } else {
             lp.span = span;
             lp.height = size;
             itemView.setLayoutParams(lp);
         }
    }

    @Override
    public int getItemCount() {
        // Reports four items while no list is set, so the grid shows sized empty slots until data
        // arrives.
        return list == null ? 4 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The context is used for inflation, resources and Glide. The recycler is read on every bind
     * to get its current orientation.
     */
    public VideoListAdapter(Context context, TvRecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    // 自定义viewholder类
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        // 控件
        public final TextView mVideoViewText;
        public final ImageView mVideoViewImg;
        public final ImageView mVideoViewIcon;

        public SimpleViewHolder(View view) {
            super(view);
            mVideoViewText = (TextView) view.findViewById(R.id.video_view_item_txt);
            mVideoViewImg = (ImageView) view.findViewById(R.id.video_view_item_img);
            mVideoViewIcon = (ImageView) view.findViewById(R.id.video_view_item_icon);
        }
    }
}
