/*
 * Shows ListData titles as text tags with a selection marker, and reads which group and item are
 * selected straight from the hosting CircleDetailActivity. setList records this adapter's group
 * number along with its data. Bind sets the marker only when that number equals the activity's
 * detailsTagFragment, and then shows it on the item at detailsTagItem. A list of 5 or more gets
 * zero top and bottom margins on its last item.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.ListData;
import tv.huan.unity.ui.activity.CircleDetailActivity;

public class CircleDetailsTagAdapter extends RecyclerView.Adapter<CircleDetailsTagAdapter.ViewHold> {
    private static final String TAG = CircleDetailsTagAdapter.class.getSimpleName();
    private static final int itemCount = 5;
    /**
     * Group number from setList, compared on each bind with the activity's selected group.
     */
    private int tag;

    private List<ListData> list;
    private Context context;
    private CircleDetailActivity parentActivity;

    public CircleDetailsTagAdapter(Context context) {
        // The context must be a CircleDetailActivity; any other context throws ClassCastException
        // here.
        this.parentActivity = (CircleDetailActivity) context;
        this.context = context;
    }

    public void setList(int position, List<ListData> list) {
        this.tag = position;
        this.list = list;
    }


    @Override
    public CircleDetailsTagAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(this.context).inflate(R.layout.fragment_details_tag_item, parent, false);

        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(CircleDetailsTagAdapter.ViewHold holder, int position) {
        ListData data = list.get(position);
        // Expects a non-null title, because trim is called on it.
        holder.mDetailsTagName.setText(data.getTitle().trim());
        // For a group that is not selected, the marker is left untouched and keeps whatever the
        // layout or an earlier bind set.
        if (tag == parentActivity.detailsTagFragment) {
            if (position == parentActivity.detailsTagItem) {
                holder.mDetailsTagSelect.setVisibility(View.VISIBLE);
            } else {
                holder.mDetailsTagSelect.setVisibility(View.INVISIBLE);
            }
        }

        int size = list.size();
        if (size >= itemCount) {


            // Example: with 5 tags, position 4 loses its vertical margins; with 4 tags nothing
            // changes.
            if (position == size - 1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
                int oldLeftM = layoutParams.leftMargin;
                int rightM = layoutParams.rightMargin;
                layoutParams.setMargins(oldLeftM, 0, rightM, 0);
                holder.rootView.setLayoutParams(layoutParams);
            }

        }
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

        public ViewHold(View itemView) {
            super(itemView);
            rootView = itemView;
            mDetailsTagName = (TextView) itemView.findViewById(R.id.details_tag_item_name);
            mDetailsTagSelect = itemView.findViewById(R.id.details_tag_item_name_select);
        }
    }
}
