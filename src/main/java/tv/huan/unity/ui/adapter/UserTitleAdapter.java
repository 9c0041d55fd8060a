/*
 * Shows a fixed set of three titles taken from a hard-coded array, with no data passed in. The row
 * count and the array are kept separately, so they have to change together.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import tv.huan.unity.App;
import tv.huan.unity.R;

public class UserTitleAdapter extends RecyclerView.Adapter<UserTitleAdapter.SimpleViewHolder> {

    private Context mContext;
    private TvRecyclerView messageRecycler;

    private boolean deleteFlag;
    /**
     * The adapter position is used as the index. Because getItemCount returns 3, this array needs
     * at least three entries or binding throws ArrayIndexOutOfBoundsException.
     */
    private String [] titles = {"历史记录","我的关注","我的预约"};

    public UserTitleAdapter(TvRecyclerView messageRecycler, Context mContext) {
        this.messageRecycler = messageRecycler;
        this.mContext = mContext;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        //为每项创建一个view
        final View view = LayoutInflater.from(App.getContext()).inflate(R.layout.adpater_user_title, parent, false);
        return new SimpleViewHolder(view);
    }

    //绑定view中的数据
    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        holder.tv.setText(titles[position]);
    }

    @Override
    public int getItemCount() {
        // The count is fixed and does not read the length of titles.
        return 3;
    }

    public void setFlag(boolean flag){
        deleteFlag = flag;
    }
    //自定义viewholder类
    public class SimpleViewHolder extends RecyclerView.ViewHolder {

        //item中的view
        private View itemView;
        private TextView tv;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = view;
            // itemView里面包含的view
            tv = getView(view, R.id.adapter_user_title_tv);

        }

        /*
         * 通过viewId获取控件
         * */
        public <K extends View> K getView(View itemView, int viewId) {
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
         * Exposes the title view to code outside the adapter.
         */
        public TextView getTv() {
            return tv;
        }
    }
}
