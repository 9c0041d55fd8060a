/*
 * Shows Topic entries as tiles with a picture and a title. Each bind loads the topic's pic through
 * Glide, center-cropped, with a half-transparent color while loading or on failure, then sets the
 * title text. setList stores the list and does not notify.
 */
package tv.huan.unity.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Topic;

public class CircleDetailsInfoAdapter extends RecyclerView.Adapter<CircleDetailsInfoAdapter.ViewHold> {

    List<Topic> list;

    @Override
    public CircleDetailsInfoAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.activity_details_info_item, parent, false);

        return new ViewHold(view);
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(CircleDetailsInfoAdapter.ViewHold holder, int position) {
        // getItemCount is 0 while list is null, so binding starts only after setList.
        Topic mTopic = list.get(position);
        // centerCrop scales the picture to fill the ImageView and trims the overflow, so every
        // tile is filled whatever the source's aspect ratio.
        Glide.with(App.getContext()).load(mTopic.getPic()).placeholder(R.color.new_home_half_transparence).error(R.color.new_home_half_transparence).crossFade().centerCrop().into(holder.mDetailsInfoImg);
        holder.mDetailsInfoName.setText(mTopic.getTitle());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder only serves one position index.
        return position;
    }

    public class ViewHold extends RecyclerView.ViewHolder {
        public ImageView mDetailsInfoImg;
        public TextView mDetailsInfoName;

        public ViewHold(View itemView) {
            super(itemView);
            mDetailsInfoImg = (ImageView) itemView.findViewById(R.id.circlr_details_info_item_img);
            mDetailsInfoName = (TextView) itemView.findViewById(R.id.circlr_details_info_item_name);
        }
    }
}
