/*
 * Shows a list of MessBody entries as rows, each with a cover image loaded by Glide, the message
 * text, a shortened date, a marker for unopened messages and a label chosen from the message type.
 * Callers pass data with setList and switch the delete overlays with setFlag. Neither call
 * refreshes the RecyclerView, so the caller has to notify the adapter afterwards. Every row passes
 * its key presses to the listener set through setMessageOnkeyListener, so that listener has to be
 * set before a row can receive a key event.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.ui.activity.UserOnkeyListener;
import tv.huan.unity.util.Log;

public class UserMessageAdapter extends RecyclerView.Adapter<UserMessageAdapter.SimpleViewHolder> {

    private Context mContext;
    private TvRecyclerView messageRecycler;
    private List<MessBody> messBodyList;
    /**
     * When true, every row shows its delete overlay. The flag is read only when a row is bound, so
     * a change shows up as rows are next bound.
     */
    private boolean deleteFlag;
    /**
     * Holds the date text of the row bound most recently. It is reset on every bind, so nothing
     * carries over from one row to the next.
     */
    private String date;
    public UserMessageAdapter(TvRecyclerView messageRecycler, Context mContext) {
        this.messageRecycler = messageRecycler;
        this.mContext = mContext;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        //为每项创建一个view
        final View view = LayoutInflater.from(App.getContext()).inflate(R.layout.adapter_user_message, parent, false);
        return new SimpleViewHolder(view);
    }
    /**
     * 对外方法 设置传入的集合
     *
     * @param list
     */
    public void setList(List<MessBody> list) {
        this.messBodyList = list;
    }
    //绑定view中的数据
    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        // Binding only happens for indexes below getItemCount, which is zero while no list is set.
        final MessBody messBody = messBodyList.get(position);

        if(deleteFlag) {
            holder.deleteIv.setVisibility(View.VISIBLE);
        }else {
            holder.deleteIv.setVisibility(View.GONE);
        }
         final String msgCover = messBody.getMsgCover();
         final String mgsTitle = messBody.getHuanWords();
         final String msgType = messBody.getMsgType();
         String dateStr = messBody.getPointTime();
         boolean isOpen = messBody.isOpen();
        // An opened message hides the marker with INVISIBLE rather than GONE, so the marker keeps
        // its space and the row layout stays the same for opened and unopened messages.
        if (isOpen){
            holder.messageIv.setVisibility(View.INVISIBLE);
        }else {
            holder.messageIv.setVisibility(View.VISIBLE);
        }
        holder.interactiveTv.setText(mgsTitle);
        // Keeps the first 10 characters, so a non-empty value shorter than 10 throws
        // StringIndexOutOfBoundsException. When the value is empty or null, the row shows no date.
        date = "";
        if (!TextUtils.isEmpty(dateStr)) {
            date = dateStr.substring(0, 10);
        }

        holder.dateTv.setText(date);
        Log.d("onclick","msgType :"+msgType);
        // Only the exact string "sorce" gets the receive label; every other value, including null,
        // gets the open label. Calling equals on the constant keeps a null type from throwing.
        if("sorce".equals(msgType)) {
            holder.receiveTv.setText(mContext.getResources().getString(R.string.my_message_msgtype_receive));
        }else {
            holder.receiveTv.setText(mContext.getResources().getString(R.string.my_message_msgtype_open));
        }
        // The same half-transparent color is used while loading and on failure, so a cover that
        // fails to load looks the same as one still loading.
        Glide.with(mContext)
                .load(msgCover)
                .placeholder(R.color.new_home_half_transparence)
                .error(R.color.new_home_half_transparence)
                .crossFade()
                .into(holder.messageImg);

    }

    @Override
    public int getItemCount() {
        if (messBodyList == null) {
            return 0;
        } else {
            return messBodyList.size();
        }
    }

    /**
     * Each position reports its own view type, so a holder is reused only at the same position
     * index and is never rebound with another index's row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setFlag(boolean flag) {
        deleteFlag = flag;
    }
    //自定义viewholder类
     public class SimpleViewHolder extends RecyclerView.ViewHolder {

        //item中的view
        private View itemView;
         private ImageView messageIv;
         private RelativeLayout deleteIv;
        private ImageView messageImg;
        private TextView interactiveTv;
        private TextView dateTv;
         private TextView receiveTv;
         private RelativeLayout rl;

        public SimpleViewHolder(View view) {
            super(view);
            itemView = view;
            // itemView里面包含的view
            messageIv = getView(view, R.id.adapter_user_message_iv);
            deleteIv = getView(view, R.id.adapter_user_message_delete_iv);
            messageImg = getView(view, R.id.adapter_user_message_img);
            interactiveTv = getView(view, R.id.adapter_user_message_tv);
            dateTv = getView(view, R.id.adapter_user_message_name_tv);
            receiveTv =getView(view, R.id.adapter_user_message_receive);
            // A click on the receive label only writes a log line and changes no message or
            // adapter state.
            receiveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("onclick","领取");
                }
            });
            rl = getView(view, R.id.adapter_user_message_rl);
            // Every key event on the row goes to the shared listener with a fixed last argument of
            // 0. The listener's return value decides whether the event is consumed.
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return onkeyListener.onKey(v, keyCode, event, 0);
                }
            });
        }

        /*
         * 通过viewId获取控件
         * */
        public <K extends View> K getView(View itemView, int viewId) {
            // The cast is unchecked: the assignment target decides K, so an id that belongs to a
            // different widget type throws ClassCastException at the caller's assignment.
            return (K) itemView.findViewById(viewId);
        }

        /**
         * 对外提供简单viewHolder中view,即itemView
         * @return 简单viewHolder中的view
         */
        public View getItemView() {
            return itemView;
        }

    }

    /**
     * Public and set after construction, and shared by every row this adapter creates.
     */
    public UserOnkeyListener onkeyListener;
    public void setMessageOnkeyListener(UserOnkeyListener listener) {
        this.onkeyListener = listener;
    }

}
