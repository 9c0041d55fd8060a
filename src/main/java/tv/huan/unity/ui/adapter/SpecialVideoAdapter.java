/*
 * Shows a list of Content items in a TvRecyclerView as tiles, each with a picture and a title.
 * setList swaps the backing list without notifying the adapter. onCreateViewHolder inflates a tile
 * whose views SimpleViewHolder caches, and onBindViewHolder fills them for each position.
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

import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Content;

public class SpecialVideoAdapter extends RecyclerView.Adapter<SpecialVideoAdapter.SimpleViewHolder> {

    private final Context mContext;
    private final TvRecyclerView mRecyclerView;
    private List<Content> list;
    public void setList(List<Content> list) {
        this.list = list;
    }
    public SpecialVideoAdapter(Context context, TvRecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.special_video_list_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // A null list or null item leaves the tile as it was last bound. Likewise, a null title
        // below keeps the earlier text.
        if (list != null && list.get(position) != null) {
            Content datas = list.get(position);
            if (null!=datas.getTitle()){
                holder.mSpecialVideoTitle.setText(datas.getTitle());
            }
            // The half-transparent colour fills the image while the picture loads and stays in
            // place if the load fails.
            Glide.with(mContext).load(datas.getPic()).placeholder(R.color.new_home_half_transparence).error(R.color.new_home_half_transparence).crossFade().into(holder.mSpecialVideoImage);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are only recycled back into the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding happens before setList.
        return list == null ? 0 : list.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public ImageView mSpecialVideoImage;
        public TextView mSpecialVideoTitle;

        public SimpleViewHolder(View view) {
            super(view);
            mSpecialVideoImage= (ImageView) view.findViewById(R.id.special_video_list_item_img);
            mSpecialVideoTitle=(TextView) view.findViewById(R.id.special_video_list_item_name);
        }
    }
    public interface OnItemSelectedListenner {
        void onSelected(View view, int position);
    }

}
