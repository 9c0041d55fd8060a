/*
 * Shows Content entries as tiles with a picture and a title, inflating a three- or four-column
 * tile layout according to the type given to the constructor. Each bind loads the entry's pic
 * through Glide into the tile's ImageView and puts the title into a scrolling text view. The list
 * arrives later through setList, which stores it and does not notify.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Content;
import tv.huan.unity.ui.view.ScrollForeverTextView;

public class AllPlaceholderAdapter extends RecyclerView.Adapter<AllPlaceholderAdapter.SimpleViewHolder> {

    private static final String TAG = AllPlaceholderAdapter.class.getSimpleName();
    private List<Content> list;
    private Context mContext;
    /**
     * Fixed at construction and read only in onCreateViewHolder to pick the tile layout.
     */
    private int type;

    TvRecyclerView recyclerView;


    public void setList(List<Content> list) {
        this.list = list;
    }

    public interface OnItemSelectedListenner {
        void onSelected(View view, int position);
    }


    public AllPlaceholderAdapter(Context context, int type, TvRecyclerView recyclerView) {
        this.mContext = context;
        this.type = type;
        this.recyclerView = recyclerView;
    }

    @Override
    public AllPlaceholderAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // type 3 uses the three-column item layout, anything else the four-column one
        if (type == 3) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_all_category_three_item_layout, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_all_category_four_item_layout, parent, false);
        }
        return new SimpleViewHolder(view);
    }


    @Override
    public void onBindViewHolder(AllPlaceholderAdapter.SimpleViewHolder holder, int position) {
        // There is no null check here: getItemCount is 0 while list is null, so binding happens
        // only once setList has given a list.
        Content content = list.get(position);
        // Glide loads asynchronously. The half-transparent color fills the ImageView while loading
        // and stays if the load fails, and crossFade fades the picture in.
        Glide.with(mContext).load(content.getPic()).placeholder(R.color.new_home_half_transparence)
                .error(R.color.new_home_half_transparence).crossFade().into(holder.allCaImage);
        holder.allCaName.setText(content.getContentTitle());
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only reused for the same position
        // index.
        return position;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ImageView allCaImage;
        public ScrollForeverTextView allCaName;

        public SimpleViewHolder(View view) {
            super(view);
            allCaImage = (ImageView) view.findViewById(R.id.fragment_all_category_item_img);
            allCaName = (ScrollForeverTextView) view.findViewById(R.id.fragment_all_category_item_name);
        }
    }


}
