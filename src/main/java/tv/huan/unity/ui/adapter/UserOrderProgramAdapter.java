/*
 * Shows a list of Datas entries as text rows with a start time, a channel name and a program name.
 * setList only swaps the list reference without notifying, so the caller has to refresh the
 * RecyclerView. getItemCount reports zero while no list is set. Each position reports its own view
 * type, so holders are reused only at the same index.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Datas;

public class UserOrderProgramAdapter extends RecyclerView.Adapter<UserOrderProgramAdapter.SimpleViewHolder> {
    private Context mContext;
    private TvRecyclerView programRecycler;
    /**
     * Overwritten on every bind, so it always refers to the entry bound last.
     */
    private Datas datas;
    private List<Datas> datasList;
    public UserOrderProgramAdapter(TvRecyclerView programRecycler, Context mContext) {
        this.programRecycler = programRecycler;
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
        final View view = LayoutInflater.from(App.getContext()).inflate(R.layout.adapter_order_program, parent, false);
        return new SimpleViewHolder(view);
    }

    //绑定view中的数据
    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // Binding only happens for positions below getItemCount, which is zero while no list is
        // set.
        datas = datasList.get(position);
        // Keeps the first 16 characters of the start time, so the value must be non-null and at
        // least 16 characters long or substring throws. A 19-character value loses its last three
        // characters.
        String startTimeStr = datas.getProgramStartTime().substring(0,16);
        holder.timeText.setText(startTimeStr);
        holder.channelText.setText(datas.getChannelName());
        holder.nameText.setText(datas.getProgramName());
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

   /**
    * The holder is static, so it holds only its own views and cannot reach the adapter's list or
    * context.
    */
   public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        //item中的view
        private View itemView;
        private TextView timeText;
        private TextView nameText;
        private TextView stateText;
        private TextView channelText;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = view;
            // itemView里面包含的view
            timeText = getView(view, R.id.adapter_order_program_time);
            nameText = getView(view, R.id.adapter_order_program_name);
            stateText = getView(view, R.id.adapter_order_program_state);
            channelText = getView(view, R.id.adapter_order_program_channel);

        }

        /*
         * 通过viewId获取控件
         * */
        public <K extends View> K getView(View itemView, int viewId) {
            // The cast is unchecked: the caller's assignment decides K.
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


    }
}
