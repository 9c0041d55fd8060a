/*
 * Shows a list of Topic items in a TvRecyclerView, one row per list entry, each with the topic
 * title and the first ten characters of its date. onCreateViewHolder inflates the item layout, and
 * the holder caches the two text views. onBindViewHolder fills those views, then fixes one side of
 * the item to a dimension resource with a span of one, chosen by the view's orientation. The list
 * is held by reference, so its size at each getItemCount call sets how many rows exist.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.huan.tvecycler.widget.StaggeredGridLayoutManager;
import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.tvecycler.widget.TwoWayLayoutManager;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Topic;

public class DetailsHottopicsAdapter extends RecyclerView.Adapter<DetailsHottopicsAdapter.SimpleViewHolder> {
    private List<Topic> topicsList;
    private Context mContext;
    /**
     * Overwritten with the topic at each bound position; it carries nothing from one bind to the
     * next.
     */
    private Topic topics;
    private final TvRecyclerView mRecyclerView;
    public static final String TAG = DetailsHottopicsAdapter.class.getSimpleName();

    public DetailsHottopicsAdapter(Context context, List<Topic> topicsList, TvRecyclerView recyclerView) {
        mContext = context;
        this.topicsList = topicsList;
        mRecyclerView = recyclerView;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.details_item_hottopics_layout, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {

        topics = topicsList.get(position);

        //处理适配器中布局信息
        viewHolder.itemContentTxt.setText(topics.getTitle());

        String dateTimeStr = topics.getDate();

        // Keeps characters 0 to 9 of the date. A date shorter than ten characters throws
        // StringIndexOutOfBoundsException, and a null date throws NullPointerException.
        String dataTime = dateTimeStr.substring(0, 10);

        viewHolder.itemDateTxt.setText(dataTime);



        boolean isHorizontal = mRecyclerView.getOrientation() == TwoWayLayoutManager.Orientation.HORIZONTAL;
        //ItemView的宽度
        View itemView = viewHolder.itemView;

        // Holds a resource id, not a size; the next line turns it into pixels for the current
        // display density.
        int width = R.dimen.details_item_programme_width_160;
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(width);
        // The cast needs the TvRecyclerView to use the tvecycler StaggeredGridLayoutManager,
        // otherwise it throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        int span = 1;
        if (!isHorizontal) {
            layoutParams.span = span;
            layoutParams.width = dimensionPixelSize;
            itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.span = span;
            layoutParams.height = dimensionPixelSize;
            itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return topicsList.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView itemContentTxt;
        public final TextView itemDateTxt;

        public SimpleViewHolder(View view) {
            super(view);
            itemContentTxt = (TextView) view.findViewById(R.id.details_gridview_item_content);
            itemDateTxt = (TextView) view.findViewById(R.id.details_gridview_item_date);
        }
    }

}
