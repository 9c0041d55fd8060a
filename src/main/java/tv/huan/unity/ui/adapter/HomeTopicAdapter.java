/*
 * Shows the home page's hot topic posters in a TvRecyclerView. Until setList supplies data,
 * getItemCount reports five items, and each is bound with a default background image. With data,
 * each Hot item's picType chooses both how its poster loads and how big it is. Type 1 gets a
 * dedicated placeholder and error image and the dp_120 dimension; any other type loads without a
 * placeholder and gets px_230. A corner tag is drawn when color and flag are both present and the
 * color parses.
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
import tv.huan.unity.api.bean.response.Hot;
import tv.huan.unity.ui.view.SimpleTagImageView;
import tv.huan.unity.util.Log;

/**
 * 描述：首页热门专题的适配器类
 */
public class HomeTopicAdapter extends RecyclerView.Adapter<HomeTopicAdapter.SimpleViewHolder> {

    private Context mContext;
    private TvRecyclerView mTopicRecyclerView;
    public static final String TAG = HomeTopicAdapter.class.getSimpleName() + "Kai--";
    private List<Hot> list;

    public HomeTopicAdapter(TvRecyclerView mHotTopicRecyclerView, Context context) {
        mTopicRecyclerView = mHotTopicRecyclerView;
        mContext = context;
    }

    /**
     * Only stores the reference. The caller must notify the adapter afterwards for the new items
     * and count to appear.
     */
    public void setList(List<Hot> list) {
        this.list = list;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Without an override of getItemViewType, the type logged here is RecyclerView's default
        // of 0.
        Log.e(TAG, "VIEWTYPE==" + viewType);
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.adapter_home_topic_item, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {

        // Stays 0 when there is no list or no item, which sends the sizing below to the px_230
        // branch.
        int picType = 0;
        // A null entry at this position takes the default-image branch, just like a missing list.
        if (list != null && list.get(position) != null) {//List及其内容不为空时
                Hot item = list.get(position);
                picType = item.getPicType();
                String color = item.getColor();
                String flag = item.getFlag();
                Log.e(TAG, "color = " + color);
                Log.e(TAG, "flag = " + flag);

                    /*
                    海报类型为 1 时使用对应的占位图和尺寸
                     */
                    if (picType == 1) {
                        Glide.with(mContext)
                                .load(item.getPic())
                                .crossFade()
                                .placeholder(R.mipmap.default_hot_bg_w)
                                .error(R.mipmap.default_hot_bg_w)
                                .into(viewHolder.mAdapterTopicImg);
                    } else {
                        Glide.with(mContext)
                                .load(item.getPic())
                                .crossFade()
                                .into(viewHolder.mAdapterTopicImg);
                    }
                    // Cleared first so a recycled holder drops any tag left from an earlier item.
                    viewHolder.mAdapterTopicImg.setTagText(null);
                    if (!TextUtils.isEmpty(color) && !TextUtils.isEmpty(flag)) {
                        try {
                            // The parse runs before setTagText. If it throws, the catch logs it
                            // and the item keeps no tag.
                            int colorInt = Color.parseColor(color);
                            viewHolder.mAdapterTopicImg.setTagText(flag);
                            viewHolder.mAdapterTopicImg.setTagBackgroundColor(colorInt);
                            viewHolder.mAdapterTopicImg.setCornerDistance(25);
                        } catch (Exception e) {
                            Log.e(TAG, "后台录入的颜色值有误");
                        }
                    }
        } else {
            // Used for the placeholder slots before setList and for null entries. No Glide load is
            // started for these.
            viewHolder.mAdapterTopicImg.setImageResource(R.mipmap.default_hot_bg);
        }

        boolean isVertical = mTopicRecyclerView.getOrientation() == TwoWayLayoutManager.Orientation.VERTICAL;
        //ItemView的宽度
        View itemView = viewHolder.itemView;
        int width;
        // picType 1 picks R.dimen.dp_120, while 0, 2 or any other value picks R.dimen.px_230. Both
        // are resource ids resolved to pixels below.
        if (picType == 1) {
            width = R.dimen.dp_120;
        } else {
            width = R.dimen.px_230;
        }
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
     * A null list gives five placeholder slots, an empty list gives none, and otherwise the list
     * size is used.
     */
    @Override
    public int getItemCount() {
        //预设为5个item ; 真实数据返回时，根据集合里的数量来返回数值
        return list == null ? 5 : list.size();
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleTagImageView mAdapterTopicImg;

        public SimpleViewHolder(View view) {
            super(view);
            mAdapterTopicImg = getView(view, R.id.adapter_item_topic_short_img);
        }

        /**
         * The cast is unchecked, and its type is inferred from the field being assigned. A view of
         * another type throws ClassCastException there.
         */
        public <K extends View> K getView(View view, int resId) {
            return (K) view.findViewById(resId);
        }
    }
}
