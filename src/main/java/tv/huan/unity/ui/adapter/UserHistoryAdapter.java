/*
 * Shows the user's viewing history, rows of DetailsHistoryTable, as picture tiles with titles, and
 * has a delete mode that reveals a delete icon and overlay on every tile at once. The host feeds
 * rows through setList, flips the mode through setFlag and handles key presses through
 * setHistoryOnkeyListener; each holder forwards its key events there with a last argument of 0.
 * These setters only store values, so the caller must notify the adapter after using them.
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
import tv.huan.unity.db.table.DetailsHistoryTable;
import tv.huan.unity.ui.activity.UserOnkeyListener;
import tv.huan.unity.ui.view.SimpleTagImageView;

/**
 * 个人中心历史记录适配器
 */

public class UserHistoryAdapter extends RecyclerView.Adapter<UserHistoryAdapter.SimpleViewHolder>{

    private Context mContext;
    /**
     * One flag for the whole list: every tile shows or hides its delete controls together.
     */
    private boolean deleteFlag;//true 删除 false取消删除
    /**
     * Must be set before any item gets a key event; each holder calls it with no null check, so a
     * null listener throws NullPointerException.
     */
    public UserOnkeyListener onkeyListener;


    private List<DetailsHistoryTable> list;
    private TvRecyclerView historyRecycler;


    public UserHistoryAdapter(TvRecyclerView historyRecycler, Context mContext) {
        this.historyRecycler = historyRecycler;
        this.mContext = mContext;
    }


    @Override
    public UserHistoryAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(App.getContext()).inflate(R.layout.adapter_history, parent, false);
        return new SimpleViewHolder(rootView);
    }

    public void setList(List<DetailsHistoryTable> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {


        // getItemCount is 0 while list is null, so a bind only runs after setList gave a list.
        DetailsHistoryTable info = list.get(position);


        //删除截止
        if (deleteFlag) { //进入删除模式显示删除按钮
            // Delete mode shows the controls; normal mode uses GONE so they take no layout space.
            holder.deleteIv.setVisibility(View.VISIBLE);
            holder.deleteRl.setVisibility(View.VISIBLE);
        } else {//取消删除模式隐藏删除按钮
            holder.deleteIv.setVisibility(View.GONE);
            holder.deleteRl.setVisibility(View.GONE);
        }

        //设置title
        holder.titleText.setText(info.getTitle());

        // The picture comes from poster, or from pic when poster is null or empty; an entry with
        // an empty poster and a pic URL loads the pic.
        String poster = info.getPoster();
        //加载图片
        if (TextUtils.isEmpty(poster)){
            poster = info.getPic();
        }
        // Glide shows the half-transparent color while loading and when the picture fails to load.
        Glide.with(mContext).load(poster).placeholder(R.color.new_home_half_transparence).error(R.color.new_home_half_transparence).crossFade().into(holder.mHomeImg);

    }
    @Override
    public int getItemCount() {

        return list == null?0:list.size();
    }

    @Override
    public int getItemViewType(int position){

        // Each position is its own view type, so a holder is only reused for that same position.
        return position;
    }

    public void setFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {

        private SimpleTagImageView mHomeImg;
        private TextView titleText;
        private View itemView;
        private RelativeLayout rl, deleteRl;
        private ImageView deleteIv;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mHomeImg = (SimpleTagImageView) getView(itemView, R.id.adapter_item_history_iv);
            titleText = (TextView) getView(itemView, R.id.adapter_item_history_tv);
            rl = (RelativeLayout) getView(itemView, R.id.adapter_item_history_rl);
            deleteRl = (RelativeLayout) getView(itemView, R.id.adapter_item_history_delete_rl);
            deleteIv = (ImageView) getView(itemView, R.id.adapter_item_history_delete);
            // Every key event on the tile is passed to the shared listener, whose return value
            // decides whether it is consumed; each tile passes the same final 0.
            itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return onkeyListener.onKey(v,keyCode,event,0);
                }
            });
        }

        /**
         * Casts findViewById's result to the type the caller expects; a wrong type fails with
         * ClassCastException where the result is used.
         */
        public <K extends View> K getView(View v, int id) {

            return v.findViewById(id);
        }

        public View getItemView() {

            // Returns the root view stored by the constructor.
            return itemView;
        }

        public SimpleTagImageView getmHomeImg() {

            return mHomeImg;
        }

        public RelativeLayout getRl() {

            return rl;
        }

    }
    /**
     * Holders read this field at the time of each key event, so a listener set later also covers
     * holders already created.
     */
    public void setHistoryOnkeyListener(UserOnkeyListener onkeyListener) {
        this.onkeyListener = onkeyListener;
    }

}
