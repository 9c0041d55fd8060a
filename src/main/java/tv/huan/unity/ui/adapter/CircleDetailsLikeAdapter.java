/*
 * Shows Like entries as tiles with a scrolling title and a picture. Each bind sets the content
 * title, then starts a Glide load of the pic with a half-transparent color while loading or on
 * failure, so the text shows at once and the image arrives later. setList stores the list and does
 * not notify.
 */
package tv.huan.unity.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Like;
import tv.huan.unity.ui.view.ScrollForeverTextView;

public class CircleDetailsLikeAdapter extends RecyclerView.Adapter<CircleDetailsLikeAdapter.ViewHold> {

    private List<Like> list;

    @Override
    public CircleDetailsLikeAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.activity_details_like_item, parent, false);

        return new ViewHold(view);
    }

    public void setList(List<Like> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(CircleDetailsLikeAdapter.ViewHold holder, int position) {
        // getItemCount is 0 while list is null, so this runs only after setList.
        Like like = list.get(position);
        holder.mDetailsLikeName.setText(like.getContentTitle());
        Glide.with(App.getContext()).load(like.getPic()).placeholder(R.color.new_home_half_transparence).error(R.color.new_home_half_transparence).crossFade().into(holder.mDetailsLikeImg);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are only reused for the same position index.
        return position;
    }

    public class ViewHold extends RecyclerView.ViewHolder {
        public ImageView mDetailsLikeImg;
        /**
         * The layout must declare this id as a ScrollForeverTextView, or the cast in the
         * constructor fails.
         */
        public ScrollForeverTextView mDetailsLikeName;

        public ViewHold(View itemView) {
            super(itemView);
            mDetailsLikeImg = (ImageView) itemView.findViewById(R.id.circlr_details_like_item_img);
            mDetailsLikeName = (ScrollForeverTextView) itemView.findViewById(R.id.circlr_details_like_item_name);
        }
    }
}
