/*
 * Builds the outer list of hit-show cards. Each Datas entry supplies a background picture, a title
 * with its own colour, a circle (a Data) with title and cover, and a ranking list. Binding fills
 * the card's texts and the two Glide images, then gives the card's nested TvRecyclerView a fresh
 * HitShowRankingItemAdapter over that entry's rankings. The constructor keeps the caller's list as
 * the only data source; there is no setter.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.api.bean.response.Rankings;
import tv.huan.unity.util.Log;

public class HitShowAdapter extends RecyclerView.Adapter<HitShowAdapter.ViewHolder> {
    private Context context;
    private List<Datas> dataList;
    private HitShowRankingItemAdapter hitShowRankingItemAdapter;
    private static final String TAG = "HitShowAdapter";

    public HitShowAdapter(Context context, List<Datas> datas) {
        this.context = context;
        this.dataList = datas;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_hit_show_recycleview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Datas datas = dataList.get(position);
        // The circle is dereferenced right away for its title and cover, so every entry must carry
        // a non-null circle.
        Data circle = dataList.get(position).getCircle();
        List<Rankings> rankings = datas.getRankings();
        String backPic = datas.getPic();
        String title = datas.getTitle();
        String titleColor = datas.getTitleColor();
        String circleTitle = circle.getTitle();
        String circleCover = circle.getCover();
        // titleColor is expected as "#RRGGBB". Inserting "70" after the '#' turns it into
        // "#AARRGGBB" with alpha 0x70 (112 of 255). For example, "#FF0000" becomes "#70FF0000", a
        // partly transparent red. A null colour fails in the StringBuilder constructor. Any string
        // that parseColor cannot read after the insert makes it throw IllegalArgumentException; an
        // already 8-digit colour would become 10 digits.
        StringBuilder sb = new StringBuilder(titleColor);
        sb.insert(1, "70");
        titleColor = sb.toString();
        Log.e(TAG, "backcolor:" + titleColor);
        int colorInt = Color.parseColor(titleColor);
        holder.hitShowRecommendTitle.setText(title);
        // The translucent colour sits behind the title text only; the text colour itself is left
        // as the layout sets it.
        holder.hitShowRecommendTitle.setBackgroundColor(colorInt);
        holder.hitShowRecommendContent.setText(circleTitle);
        // The two images load independently, each with a transparent placeholder, centre crop and
        // cross-fade.
        Glide.with(context)
                .load(backPic)
                .centerCrop()
                .placeholder(R.color.new_home_transparence)
                .crossFade()
                .into(holder.hitShowBackImg);
        Glide.with(context)
                .load(circleCover)
                .centerCrop()
                .placeholder(R.color.new_home_transparence)
                .crossFade()
                .into(holder.hitShowRecommendImg);
        // A new inner adapter is built on every bind, and this field is overwritten each time. It
        // therefore only refers to the adapter of the most recently bound card. The rows are
        // inflated with the application context from App, not with this adapter's context.
        hitShowRankingItemAdapter = new HitShowRankingItemAdapter(App.getContext(), rankings);
        holder.rankingTvRecyclerView.setAdapter(hitShowRankingItemAdapter);

    }

    @Override
    public int getItemViewType(int position) {
        // Per-position view types mean each card's holder, and its nested list, is reused only for
        // that same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView hitShowBackImg;
        final TextView hitShowRecommendTitle;
        final ImageView hitShowRecommendImg;
        final TextView hitShowRecommendContent;
        final TvRecyclerView rankingTvRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            hitShowBackImg = (ImageView) itemView.findViewById(R.id.hit_show_back_img);
            hitShowRecommendTitle = (TextView) itemView.findViewById(R.id.hit_show_recommend_title);
            hitShowRecommendImg = (ImageView) itemView.findViewById(R.id.hit_show_recommend_img);
            hitShowRecommendContent = (TextView) itemView.findViewById(R.id.hit_show_recommend_content);
            rankingTvRecyclerView = (TvRecyclerView) itemView.findViewById(R.id.hit_show_ranking_recycle);
        }
    }

}
