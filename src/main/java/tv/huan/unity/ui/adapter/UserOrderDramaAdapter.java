/*
 * Shows a list of Datas entries as rows, each with a title and a picture loaded by Glide, and with
 * its delete label always visible. setList only replaces the list reference and does not notify
 * the RecyclerView, so the caller has to refresh it. getItemCount reports zero until a list is
 * set, so no row is bound before then. Each position is its own view type, so holders are not
 * reused across positions.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.ui.view.SimpleTagImageView;

public class UserOrderDramaAdapter extends RecyclerView.Adapter<UserOrderDramaAdapter.SimpleViewHolder> {

    private Context mContext;
    private TvRecyclerView historyRecycler;
    /**
     * Overwritten on every bind, so after binding it holds whichever entry was bound last, which
     * is not necessarily the focused row.
     */
    private Datas datas;
    private List<Datas> datasList;

    public UserOrderDramaAdapter(TvRecyclerView historyRecycler, Context mContext) {
        this.historyRecycler = historyRecycler;
        this.mContext = mContext;
    }


    /**
     * 对外方法 设置传入的集合
     *
     * @param list
     */
    public void setList(List<Datas> list) {
        this.datasList = list;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        //为每项创建一个view
        final View view = LayoutInflater.from(App.getContext()).inflate(R.layout.adapter_order_drama, parent, false);
        return new SimpleViewHolder(view);
    }

    //绑定view中的数据
    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        // Binding only happens for positions below getItemCount, which is zero while no list is
        // set.
        datas = datasList.get(position);

        holder.titleText.setText(datas.getWikiTitle());
        String pic = datas.getPic();

        // The half-transparent color is used both while loading and on error, so a picture that
        // fails to load looks the same as one still pending.
        Glide.with(mContext)
                .load(pic)
                .placeholder(R.color.new_home_half_transparence)
                .error(R.color.new_home_half_transparence)
                .crossFade()
                .into(holder.mHomeImg);

        // Every row shows its delete label here, unlike UserMessageAdapter, where setFlag controls
        // it.
        holder.delete.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        if (datasList == null) {
            return 0;
        } else {
            return datasList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    //自定义viewholder类
    public class SimpleViewHolder extends RecyclerView.ViewHolder {

        //item中的view
        private View itemView;
        private SimpleTagImageView mHomeImg;
        private TextView titleText;
        private RelativeLayout rl;
        private TextView delete;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = view;
            // itemView里面包含的view
            mHomeImg = getView(view, R.id.adapter_item_order_drama_iv);
            titleText = getView(view, R.id.adapter_item_order_drama_tv);
            rl = getView(view, R.id.adapter_item_order_drama_rl);
            delete = getView(view, R.id.adapter_item_order_drama_delete);

        }

        /*
         * 通过viewId获取控件
         * */
        public <K extends View> K getView(View itemView, int viewId) {
            // The cast is unchecked: the assignment target decides K, so a mismatched id fails at
            // the caller's assignment.
            return (K) itemView.findViewById(viewId);
        }

        /**
         * 对外提供简单viewHolder中view,即itemView
         *
         * @return 简单viewHolder中的view
         */
        public View getItemView() {
            return itemView;
        }

        /**
         * Exposes the row's picture view, and getRl exposes its layout wrapper, so code outside
         * the adapter can reach them.
         */
        public SimpleTagImageView getmHomeImg() {
            return mHomeImg;
        }


        public RelativeLayout getRl() {
            return rl;
        }

    }

}
