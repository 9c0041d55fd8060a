/*
 * Shows Image entries as a row of pictures, each loaded from its pic value through Glide into one
 * ImageView. A half-transparent color serves as both placeholder and error image. setList stores
 * the list and does not notify.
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
import tv.huan.unity.api.bean.response.Image;

public class CircleDetailsAtlasAdapter extends RecyclerView.Adapter<CircleDetailsAtlasAdapter.ViewHold> {
    List<Image> list;

    @Override
    public CircleDetailsAtlasAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.activity_details_atlas_item, parent, false);

        return new ViewHold(view);
    }

    public void setList(List<Image> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(CircleDetailsAtlasAdapter.ViewHold holder, int position) {
        // Needs a list: getItemCount reports 0 while list is null, so no bind happens before
        // setList.
        Image img = list.get(position);
        Glide.with(App.getContext()).load(img.getPic()).placeholder(R.color.new_home_half_transparence)
                .error(R.color.new_home_half_transparence).crossFade().into(holder.mDetailsAtlasImg);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position keeps each holder tied to a single position index.
        return position;
    }

    public class ViewHold extends RecyclerView.ViewHolder {
        public ImageView mDetailsAtlasImg;

        public ViewHold(View itemView) {
            super(itemView);
            mDetailsAtlasImg = (ImageView) itemView.findViewById(R.id.circlr_details_atlas_item_img);
        }
    }
}
