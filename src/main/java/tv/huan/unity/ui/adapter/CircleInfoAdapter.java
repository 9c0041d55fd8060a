/*
 * Shows topics as cards, each with a picture and a title. setList swaps in the list without
 * notifying, and each bind loads the topic picture through Glide and sets the title. The
 * half-transparent colour serves as both the placeholder and the error image, and the picture is
 * cross-faded in and centre-cropped.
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

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Topic;

/**
 * 圈子信息
 */

public class CircleInfoAdapter extends RecyclerView.Adapter<CircleInfoAdapter.SimpleViewHolder> {

    private final Context mContext;
    private List<Topic> list;

    public CircleInfoAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_circle_info_item, parent, false);
        return new SimpleViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        Topic mTopic = list.get(position);
        // A null entry binds nothing, so its cell keeps the inflated layout or whatever was last
        // bound at that position.
        if (mTopic != null) {
            Glide.with(mContext).load(mTopic.getPic())
                    .placeholder(R.color.new_home_half_transparence)
                    .error(R.color.new_home_half_transparence)
                    .crossFade()
                    .centerCrop()
                    .into(holder.mInfoImage);

            holder.mInfoTitle.setText(mTopic.getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position.
        // All types inflate the same layout.
        return position;
    }

    @Override
    public int getItemCount() {
        // A list that was never set, or set to null, gives zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mInfoImage;
        public final TextView mInfoTitle;

        public SimpleViewHolder(View view) {
            super(view);
            mInfoImage = (ImageView) view.findViewById(R.id.circle_info_item_img);
            mInfoTitle = (TextView) view.findViewById(R.id.circle_info_item_name);
        }
    }

    /**
     * Callback shape that reports the selected view and its adapter position.
     */
    public interface OnItemSelectedListenner {
        void onSelected(View view, int position);
    }
}
