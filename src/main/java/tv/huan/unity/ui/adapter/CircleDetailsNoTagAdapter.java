/*
 * Shows ListData entries as tiles with a picture, a trimmed title and a selection marker, and
 * marks the tile whose position equals index. setList and setIndex only store values, so their
 * changes show once the affected tiles are rebound. Each holder keeps its inflated top and bottom
 * margins, so binding can restore them before deciding whether the tile is the last of a long
 * list.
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
import tv.huan.unity.api.bean.response.ListData;

public class CircleDetailsNoTagAdapter extends RecyclerView.Adapter<CircleDetailsNoTagAdapter.ViewHold> {

    /**
     * List size, 5, from which the last tile loses its top and bottom margins.
     */
    private static final int itemCount = 5;
    /**
     * Starts at 0, so the first tile shows as selected until setIndex is called. An index outside
     * the list hides every marker.
     */
    private int index = 0;
    private List<ListData> list;

    @Override
    public CircleDetailsNoTagAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.fragment_details_notag_item, parent, false);
        return new ViewHold(view);
    }


    @Override
    public void onBindViewHolder(CircleDetailsNoTagAdapter.ViewHold holder, int position) {
        ListData data = list.get(position);
        Glide.with(App.getContext()).load(data.getPic()).placeholder(R.color.new_home_half_transparence)
                .error(R.color.new_home_half_transparence).crossFade().into(holder.mDetailsTagImg);
        // Expects a non-null title, because trim is called on it.
        holder.mDetailsTagName.setText(data.getTitle().trim());

        if (index == position) {
            holder.mDetailsTagSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so a tile has the same layout whether it is
            // selected or not.
            holder.mDetailsTagSelect.setVisibility(View.INVISIBLE);
        }
        int size = list.size();
        // With 5 or more items, the last one (for example position 4 of 5) gets top and bottom
        // margins of 0. Left and right keep their inflated values, and any other item gets its
        // inflated top and bottom back, as a list that grows rebinds the former last one.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        params.topMargin = holder.topMargin;
        params.bottomMargin = holder.bottomMargin;
        if (size >= itemCount) {


            // Example: with 7 tiles only position 6 loses its vertical margins, and with 4 tiles
            // every tile keeps the restored ones.
            if (position == size - 1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
                int oldLeftM = layoutParams.leftMargin;
                int rightM = layoutParams.rightMargin;
                layoutParams.setMargins(oldLeftM, 0, rightM, 0);
                // Handing the params back makes the view lay out again with the new margins.
                holder.rootView.setLayoutParams(layoutParams);
            }

        }
    }

    public void setList(List<ListData> list) {
        this.list = list;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHold extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView mDetailsTagName;
        public View mDetailsTagSelect;
        public ImageView mDetailsTagImg;
        public int topMargin;
        public int bottomMargin;

        public ViewHold(View itemView) {
            super(itemView);
            rootView = itemView;
            // Captured once from the inflated params, before any bind changes them. These are the
            // values that bind restores.
            topMargin = ((RecyclerView.LayoutParams) itemView.getLayoutParams()).topMargin;
            bottomMargin = ((RecyclerView.LayoutParams) itemView.getLayoutParams()).bottomMargin;
            mDetailsTagSelect = itemView.findViewById(R.id.details_notag_item_name_select);
            mDetailsTagName = (TextView) itemView.findViewById(R.id.details_notag_item_name);
            mDetailsTagImg = (ImageView) itemView.findViewById(R.id.details_notag_item_img);
        }
    }
}
