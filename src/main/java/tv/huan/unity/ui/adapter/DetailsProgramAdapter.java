/*
 * Shows up to five scheduled airings of a programme in a TvRecyclerView. Each bind reads the
 * Program at that position and labels its day as today, tomorrow or a weekday through DateUtils.
 * It also shows the channel, the episode and the clock part of the start time, and loads the cover
 * with Glide. A subscribed or unsubscribed icon is picked by asking DetailsProgrammeDao whether
 * that channel code and start time are stored as ordered. The item is then sized on one side from
 * a dimension resource with a span of one.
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

import java.text.ParseException;
import java.util.List;

import tv.huan.tvecycler.widget.StaggeredGridLayoutManager;
import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.tvecycler.widget.TwoWayLayoutManager;
import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Program;
import tv.huan.unity.db.dao.DetailsProgrammeDao;
import tv.huan.unity.util.DateUtils;

public class DetailsProgramAdapter extends RecyclerView.Adapter<DetailsProgramAdapter.SimpleViewHolder> {

    private List<Program> programsList;
    private Context mContext;
    private Program program;
    private TvRecyclerView detailsRecyclerView;
    public static final String TAG = DetailsProgramAdapter.class.getSimpleName();

    public DetailsProgramAdapter(Context context, List<Program> programsList, TvRecyclerView recyclerView) {
        mContext = context;
        this.programsList = programsList;
        detailsRecyclerView = recyclerView;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the adapter's own context.
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.details_item_programme_layout, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports a distinct view type, so RecyclerView only reuses a holder for the
        // same position. onCreateViewHolder ignores the type and inflates the same layout for all
        // of them.
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {

        program = programsList.get(position);
        String channelName = program.getChannelName();
        String channelCode = program.getChannelCode();
        String startTime = program.getProgramStartTime();
        String endTime = program.getProgramEndTime();

        String dataInitial;
        String weekday;
        try {
            // Either DateUtils call may throw ParseException. In that case the day label is not
            // set, and the remaining fields are still bound after the catch.
            dataInitial = DateUtils.getDateFormat(startTime);
            String date = DateUtils.IsTodayOrTomorrow(dataInitial);
            // Only the exact results 今天 and 明天 are shown as they are. Any other result from
            // IsTodayOrTomorrow falls through to a weekday label computed from the same formatted
            // date.
            if (date.equals("今天")) {
                date = "今天";
                viewHolder.recyclerViewItemDay.setText(date);
            } else if (date.equals("明天")) {
                date = "明天";
                viewHolder.recyclerViewItemDay.setText(date);
            } else {
                weekday = DateUtils.getWeekByDateStr(dataInitial);
                viewHolder.recyclerViewItemDay.setText(weekday);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //播出的频道
        viewHolder.recyclerViewItemChanneltxt.setText(channelName);

        //播出的第几期
        viewHolder.recyclerViewItemSet.setText(program.getEpisode());

        //播出的时间
        String time = startTime.substring(11, 16);
        // time holds characters 11 to 15 of the start time. The start time must be at least 16
        // characters long, or the substring throws StringIndexOutOfBoundsException.
        viewHolder.recyclerViewItemTime.setText(time);
        //列表的宣传图片
        Glide.with(mContext).load(programsList.get(position).getWikiCover()).into(viewHolder.recyclerViewItemPoster);
        //订阅信息
        if (isWikiProgramOrdered(channelCode, startTime)) {
            // The DAO lookup runs on every bind, keyed by channel code and start time. Both
            // branches set an icon, so a recycled holder always shows the state of its current
            // programme.
            viewHolder.recyclerViewItemSubscribe.setImageResource(R.mipmap.details_already_subscribe);
        } else {
            viewHolder.recyclerViewItemSubscribe.setImageResource(R.mipmap.details_subscribe);
        }
        // A vertical list fixes each item's height, and a horizontal one fixes its width.
        boolean isVertical = detailsRecyclerView.getOrientation() == TwoWayLayoutManager.Orientation.VERTICAL;
        //ItemView的宽度
        View itemView = viewHolder.itemView;

        int width = R.dimen.details_item_programme_width_160;
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(width);
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        int span = 1;
        if (!isVertical) {
            layoutParams.span = span;
            layoutParams.width = dimensionPixelSize;
            itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.span = span;
            layoutParams.height = dimensionPixelSize;
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fetches the DetailsProgrammeDao instance for the adapter's context and returns its answer
     * for this channel code and start time.
     */
    private boolean isWikiProgramOrdered(String channelCode, String startTime) {
        DetailsProgrammeDao programmeDao = DetailsProgrammeDao.getInstance(mContext);
        return programmeDao.isWikiProgramOrdered(channelCode, startTime);
    }

    @Override
    public int getItemCount() {
        //将个数限制到5个
        if (programsList.size() <= 5) return programsList.size();
        // Caps the count at five: a list of 3 gives 3 and a list of 12 gives 5, so
        // onBindViewHolder only sees positions 0 to 4.
        return 5;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        private ImageView recyclerViewItemPoster;//海报
        private TextView recyclerViewItemChanneltxt;   //频道
        private TextView recyclerViewItemDay;        //日期
        private TextView recyclerViewItemTime;        //时间段
        private ImageView recyclerViewItemSubscribe;  //是否有订阅
        private TextView recyclerViewItemSet;

        public SimpleViewHolder(View view) {
            super(view);
            recyclerViewItemPoster = getView(view, R.id.details_item_programme_poster);
            recyclerViewItemChanneltxt = getView(view, R.id.details_item_programme_channeltxt);
            recyclerViewItemDay = getView(view, R.id.details_item_programme_day);
            recyclerViewItemTime = getView(view, R.id.details_item_programme_time);
            recyclerViewItemSubscribe = getView(view, R.id.details_item_programme_subscribe);
            recyclerViewItemSet = getView(view, R.id.details_item_programme_set);
        }

        /**
         * The cast is unchecked, and the return type is inferred from the field being assigned. An
         * id whose view has another type throws ClassCastException at that assignment.
         */
        public <K extends View> K getView(View view, int resId) {
            return (K) view.findViewById(resId);
        }
    }

}
