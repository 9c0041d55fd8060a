/*
 * Shows film and series entries in a TvRecyclerView, each with a Glide-loaded poster and a title.
 * The count is padded up to whole rows of five, and the padding slots are hidden. Every item,
 * hidden or not, then gets one side fixed to a dimension resource with a span of one according to
 * orientation.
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

/**
 * Description: 影视剧适配器
 */
public class DetailsVideoAdapter extends RecyclerView.Adapter<DetailsVideoAdapter.SimpleViewHolder> {

    private List<Video> videosList;
    private Context mContext;
    /**
     * Overwritten with the video at each bound position; nothing reads it outside
     * onBindViewHolder.
     */
    private Video videos;
    private TvRecyclerView mRecyclerView;
    public static final String TAG = DetailsVideoAdapter.class.getSimpleName();

    public DetailsVideoAdapter(Context context, List<Video> videosList, TvRecyclerView recyclerView) {
        mContext = context;
        this.videosList = videosList;
        mRecyclerView = recyclerView;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.details_item_video_layout, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {
        //设置尺寸
        boolean isHorizontal = mRecyclerView.getOrientation() == TwoWayLayoutManager.Orientation.HORIZONTAL;
        //ItemView的宽度
        View itemView = viewHolder.itemView;
        // Positions at or past the real list size are padding slots from getListSize. They become
        // invisible but keep any title and poster from an earlier bind.
        if (position > videosList.size() - 1) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is restored first, since a recycled holder may have been hidden as
            // padding.
            itemView.setVisibility(View.VISIBLE);
            videos = videosList.get(position);
            //设置item名字
            viewHolder.detailsVideoName.setText(videos.getTitle());
            //加载海报
            Glide.with(mContext).load(videos.getPic())
                    .into(viewHolder.detailsVideoImage);
        }
        int width = R.dimen.details_item_programme_width_160;
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(width);
        // The cast needs the tvecycler StaggeredGridLayoutManager on the TvRecyclerView, otherwise
        // it throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        int span = 1;
        if (!isHorizontal) {
            layoutParams.span = span;
            layoutParams.width = dimensionPixelSize;
            itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.span = span;
            layoutParams.height = dimensionPixelSize;
            itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        /**
         * 人员详情 影视模块 5排显示 根据影集总数自动添加空图片填列 8 10 ……
         */
        return videosList == null ? 0 : getListSize(videosList.size());
    }

    private int getListSize(int listSize) {
        int mOriginalListSize = 5;//五排
        // Rounding example: ((7 / 5) + 1) * 5 = 10. Exact multiples such as 5 or 10 skip this
        // branch and are returned unchanged.
        if (listSize % mOriginalListSize != 0) {
            listSize = ((listSize / mOriginalListSize) + 1) * mOriginalListSize;
        }
        return listSize;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final ImageView detailsVideoImage;
        public final TextView detailsVideoName;

        public SimpleViewHolder(View view) {
            super(view);
            detailsVideoImage = (ImageView) view.findViewById(R.id.details_item_video_img);
            detailsVideoName = (TextView) view.findViewById(R.id.details_item_video_name);
        }
    }

}
