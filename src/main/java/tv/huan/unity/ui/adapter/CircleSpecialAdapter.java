/*
 * Shows "special" content entries as cards, each with a title and a picture. setList stores the
 * list and an int type together without notifying the adapter. Each bind sets the title first,
 * then loads the picture through Glide. The half-transparent colour serves as both placeholder and
 * error image, with a cross-fade and no crop transform requested.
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
import tv.huan.unity.api.bean.response.Content;

/**
 * 圈子专题
 */

public class CircleSpecialAdapter extends RecyclerView.Adapter<CircleSpecialAdapter.SimpleViewHolder> {

    private final Context mContext;
    private List<Content> list;
    private int type;

    public CircleSpecialAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(List<Content> list, int type) {
        this.list = list;
        // type is only stored here; binding does not read it.
        this.type = type;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_circle_special_item, parent, false);
        return new SimpleViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        Content mContent = list.get(position);
        // Null entries are skipped, so that cell keeps the inflated layout or its last bound
        // content.
        if (mContent != null) {
            holder.mSpecialTitle.setText(mContent.getContentTitle());

            Glide.with(mContext).load(mContent.getPic())
                    .placeholder(R.color.new_home_half_transparence)
                    .error(R.color.new_home_half_transparence)
                    .crossFade()
                    .into(holder.mSpecialImage);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row a separate view type, so holders are never shared
        // between positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mSpecialImage;
        public final TextView mSpecialTitle;

        public SimpleViewHolder(View view) {
            super(view);
            mSpecialImage = (ImageView) view.findViewById(R.id.circle_special_item_img);
            mSpecialTitle = (TextView) view.findViewById(R.id.circle_special_item_title);
        }
    }

    /**
     * Callback shape that reports the selected view and its adapter position.
     */
    public interface OnItemSelectedListenner {
        void onSelected(View view, int position);
    }
}
