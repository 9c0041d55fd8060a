/*
 * Shows plain strings as bordered tags, each inside a RelativeLayout that gets the border selector
 * as its background. When the list has more than 5 entries, the last tag's container gets new
 * wrap-content params with every margin zero.
 */
package tv.huan.unity.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;

public class CircleDetailsTagListAdapter extends RecyclerView.Adapter<CircleDetailsTagListAdapter.ViewHold> {

    private List<String> list;

    @Override
    public CircleDetailsTagListAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.fragment_details_taglist_item, parent, false);

        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(CircleDetailsTagListAdapter.ViewHold holder, int position) {
        int size = list.size();
        holder.mDetailsTagName.setText(list.get(position));
        // A selector drawable switches with the view's state, such as focus, so the border follows
        // that state.
        holder.mDetailsTagMain.setBackgroundResource(R.drawable.detailsa_tag_border_selector);

        // The test is strictly more than 5, unlike the 5-or-more rule in the other tag adapters: 6
        // entries change position 5, while 5 entries change nothing.
        if (size > 5 && position == size - 1) {
            // New params replace the inflated ones entirely, so this tag loses any size, rules or
            // margins that came from the layout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            holder.mDetailsTagMain.setLayoutParams(layoutParams);
        }
    }

    public void setList(List<String> list) {
        this.list = list;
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
        public RelativeLayout mDetailsTagMain;
        public TextView mDetailsTagName;

        public ViewHold(View itemView) {
            super(itemView);
            mDetailsTagMain = (RelativeLayout) itemView.findViewById(R.id.details_video_tag_item_main);
            mDetailsTagName = (TextView) itemView.findViewById(R.id.details_video_tag_item);
        }
    }

}
