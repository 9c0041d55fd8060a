/*
 * Binds ListData entries as picture tiles with a trimmed title and a Glide-loaded image, and shows
 * a tag view on one chosen position. setList replaces the list and that chosen index together. The
 * adapter does not notify itself, so the caller refreshes the view after setList.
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
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.ListData;

/**
 * 专属推荐的适配器
 */

public class SpecialVideosAdapter extends RecyclerView.Adapter<SpecialVideosAdapter.SimpleViewHolder> {

    private final Context mContext;
    private final TvRecyclerView mRecyclerView;

    private List<ListData> list;
    /**
     * Position whose tag view is shown; 0, the first item, until setList changes it.
     */
    private int index = 0;

    public SpecialVideosAdapter(Context context, TvRecyclerView recyclerView){
        this.mContext = context;
        this.mRecyclerView = recyclerView;
    }
    public void setList(List<ListData> list, int index){
        this.list = list;
        this.index = index;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).
                inflate(R.layout.special_videos_list_item, parent, false);
        return new SimpleViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        // Null entries are skipped and keep whatever the holder last showed.
        if(list != null && list.get(position) != null){
            ListData datas = list.get(position);
            // Only a non-null title is trimmed and shown; a null title leaves the previous text.
            if(datas.getTitle() != null){
                holder.mSpecialVideoTitle.setText(datas.getTitle().trim());

            }

            // The half-transparent color shows both while loading and when loading fails, and
            // crossFade fades the picture in.
            Glide.with(mContext).load(datas.getPic()).placeholder(R.color.new_home_half_transparence).error(R.color.new_home_half_transparence).crossFade().into(holder.mSpecialVideoImage);

            // At most one position shows the tag; an index outside the list shows it on none.
            if(position == index){
                holder.mSpecialFocusView.setVisibility(View.VISIBLE);
            }else{
                holder.mSpecialFocusView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each position is its own view type, so holders are not shared between positions.
     */
    @Override
    public int getItemViewType(int position){
        return position;
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ImageView mSpecialVideoImage;
        public TextView mSpecialVideoTitle;
        public View mSpecialFocusView;

        public SimpleViewHolder(View view) {
            super(view);
            mSpecialFocusView = view.findViewById(R.id.special_videos_list_item_img_tag);
            mSpecialVideoImage = (ImageView) view.findViewById(R.id.special_videos_list_item_img);
            mSpecialVideoTitle = (TextView) view.findViewById(R.id.special_videos_list_item_name);
        }
    }

    /**
     * Callback type that takes the selected item view and its position.
     */
    public interface OnItemSelectedListenner{
        public void onSelected(View view,int position);
    }
}
