/*
 * Fills the ranking list nested inside a hit-show card, one row per Rankings entry. Each row shows
 * a rank number, the channel name, the programme name and its hot value. The rank number comes
 * from the row position, not from the data, so the list is assumed to be already in rank order.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Rankings;

public class HitShowRankingItemAdapter extends RecyclerView.Adapter<HitShowRankingItemAdapter.ViewHolder> {
    private Context context;
    private List<Rankings> rankingsList;

    public HitShowRankingItemAdapter(Context context, List<Rankings> rankings) {
        this.context = context;
        this.rankingsList = rankings;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.adapter_hit_show_ranking_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // 排名
        switch (position) {
            // Positions 0 to 2 get the labels "1" to "3", each with its own colour. Positions 3 to
            // 5 get labels "4" to "6" in the layout's colour. From position 6 on, nothing is set,
            // so the label keeps the layout's own text. No recycled colour can leak down to rank
            // 4, because each position has its own view type and never reuses another position's
            // holder.
            case 0:
                holder.hitRankingTxt.setText("1");
                holder.hitRankingTxt.setTextColor(ContextCompat.getColor(context, R.color.hit_show_ranking_one_color));
                break;
            case 1:
                holder.hitRankingTxt.setText("2");
                holder.hitRankingTxt.setTextColor(ContextCompat.getColor(context, R.color.hit_show_ranking_two_color));
                break;
            case 2:
                holder.hitRankingTxt.setText("3");
                holder.hitRankingTxt.setTextColor(ContextCompat.getColor(context, R.color.hit_show_ranking_three_color));
                break;
            case 3:
                holder.hitRankingTxt.setText("4");
                break;
            case 4:
                holder.hitRankingTxt.setText("5");
                break;
            case 5:
                holder.hitRankingTxt.setText("6");
                break;
            default:
                break;
        }

        // 解析数据
        Rankings rankings = rankingsList.get(position);
        // The entry at this position is dereferenced directly, so the list must hold no null
        // entries.
        String channelStr = rankings.getChannelName();
        String programNameStr = rankings.getProgramName();
        String hitNum = rankings.getProgramHot();

        // 加载数据
        holder.hitChannelName.setText(channelStr);
        holder.hitProgramName.setText(programNameStr);
        // getProgramHot already returns a String. String.valueOf still turns a null value into the
        // text "null" instead of failing.
        holder.hitNumber.setText(String.valueOf(hitNum));

    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a distinct view type, which is what keeps the top-three colours on
        // their own rows.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null rankings list yields an empty nested list rather than an exception.
        return rankingsList == null ? 0 : rankingsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView hitRankingTxt;
        final TextView hitChannelName;
        final TextView hitProgramName;
        final TextView hitNumber;

        public ViewHolder(View itemView) {
            super(itemView);
            hitRankingTxt = (TextView) itemView.findViewById(R.id.hit_show_ranking_item_ranking_txt);
            hitChannelName = (TextView) itemView.findViewById(R.id.hit_show_ranking_item_channel_name);
            hitProgramName = (TextView) itemView.findViewById(R.id.hit_show_ranking_item_program_name);
            hitNumber = (TextView) itemView.findViewById(R.id.hit_show_ranking_item_hit_number);
        }
    }

}
