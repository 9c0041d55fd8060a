/*
 * Shows the home page's recommended posters in a TvRecyclerView. Before setList supplies data,
 * getItemCount reports eight items and onBindViewHolder only sizes them, so empty slots appear at
 * once. After setList, each bind loads the poster with Glide. When both color and flag are present
 * and the color parses, it also draws a corner tag with that text and background. Every item gets
 * one side fixed by a dimension resource with a span of one, and its view is tagged with its
 * holder.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.huan.tvecycler.widget.StaggeredGridLayoutManager;
import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.tvecycler.widget.TwoWayLayoutManager;
import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Recommand;
import tv.huan.unity.ui.view.SimpleTagImageView;
import tv.huan.unity.util.Log;

/**
 * 描述：首页热门推荐的适配器类
 */
public class HomeRecommendedAdapter extends RecyclerView.Adapter<HomeRecommendedAdapter.SimpleViewHolder> {

    private TvRecyclerView mRecommendRecyclerView;
    private Context mContext;
    private static final String TAG = HomeRecommendedAdapter.class.getSimpleName() + "--Kai--";
    private List<Recommand> list;

    public HomeRecommendedAdapter(TvRecyclerView mRecommendRecyclerView, Context context) {
        this.mRecommendRecyclerView = mRecommendRecyclerView;
        mContext = context;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.adapter_home_recommended_item, parent, false);
        return new SimpleViewHolder(view);
    }

    /**
     * Only stores the reference. The caller must notify the adapter afterwards, for example with
     * notifyDataSetChanged, for the new items and count to show.
     */
    public void setList(List<Recommand> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {

        if (list != null) {//List 不为空时
            // A null entry skips loading and tagging, so a recycled holder keeps whatever image
            // and tag it had.
            if (list.get(position) != null) {//List里面的内容不为空时
                Recommand item = list.get(position);
                //设置图片的角标文字，图片url
                Glide.with(mContext)
                        .load(item.getPic())
                        .crossFade()
                        .into(viewHolder.mHomeImg);
                String color = item.getColor();
                String flag = item.getFlag();
                Log.e(TAG, "color = " + color);
                Log.e(TAG, "flag = " + flag);
                // The corner tag is set only when both color and flag are present. Otherwise a
                // recycled holder's tag is cleared.
                viewHolder.mHomeImg.setTagText(null);
                if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(flag)) {
                    try {
                        // Color.parseColor throws IllegalArgumentException for a string it cannot
                        // read. The catch then logs it, and the tag stays cleared because the
                        // parse runs before setTagText.
                        int colorInt = Color.parseColor(color);
                        Log.e(TAG, "colorInt = " + colorInt);
                        viewHolder.mHomeImg.setTagText(flag);
                        viewHolder.mHomeImg.setTagBackgroundColor(colorInt);
                        viewHolder.mHomeImg.setCornerDistance(25);
                    } catch (Exception e) {
                        Log.e(TAG, "后台录入的颜色值有误");
                    }

                }
            }
        }
        // Stores the holder on its own item view, so code that only has the view can get its
        // holder back.
        viewHolder.itemView.setTag(viewHolder);
        boolean isVertical = mRecommendRecyclerView.getOrientation() == TwoWayLayoutManager.Orientation.VERTICAL;
        //ItemView的宽度
        View itemView = viewHolder.itemView;

        int width = R.dimen.dp_250;
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(width);
        // The cast needs the tvecycler StaggeredGridLayoutManager on the TvRecyclerView, otherwise
        // it throws ClassCastException.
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
     * A null list gives eight placeholder slots, an empty list gives none, and otherwise the list
     * size is used.
     */
    @Override
    public int getItemCount() {
        //预设为8个item ; 真实数据返回时，根据集合里的数量来返回数值
        return list == null ? 8 : list.size();
    }


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view as the inherited itemView and hides that field. viewHolder.itemView
         * in onBindViewHolder reads this one.
         */
        private View itemView;
        public SimpleTagImageView mHomeImg;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = view;
            mHomeImg = getView(view, R.id.adapter_item_home_img);
        }

        /**
         * The cast is unchecked and its type comes from the assignment target. A view of another
         * type throws ClassCastException there.
         */
        public <K extends View> K getView(View view, int resId) {
            return (K) view.findViewById(resId);
        }
    }
}
