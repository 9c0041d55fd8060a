/*
 * Shows a user's circles as picture tiles with titles, and can switch every tile into a delete
 * mode that reveals a delete icon and overlay. The host supplies data through setList, toggles the
 * mode through setFlag and takes key presses through setHistoryOnkeyListener; each holder forwards
 * its key events there with a last argument of 0. None of these setters notifies the adapter, so
 * the caller must refresh after changing the data or the mode.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.ui.activity.UserOnkeyListener;
import tv.huan.unity.ui.view.SimpleTagImageView;

/**
 * 个人中心圈子适配器
 */

public class UserCircleAdapter extends RecyclerView.Adapter<UserCircleAdapter.SimpleViewHolder>{

    private static final String TAG = UserCircleAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Entry bound most recently; every bind overwrites it, so it does not follow any one item.
     */
    private Datas data;
    /**
     * One flag for the whole list: all tiles show or hide the delete controls together.
     */
    private boolean deleteFlag;//true 删除 false取消删除

    private List<Datas> datasList;
    private TvRecyclerView historyRecycler;
    /**
     * Must be set before any item gets a key event, because each holder calls it with no null
     * check and a null listener throws NullPointerException.
     */
    public UserOnkeyListener onkeyListener;



    public UserCircleAdapter (TvRecyclerView historyRecycler,Context mContext) {
        this.historyRecycler = historyRecycler;
        this.mContext = mContext;
    }

    public void setList(List<Datas> list){
        datasList = list;

    }
    @Override
    public UserCircleAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(App.getContext()).inflate(R.layout.adapter_circle, parent, false);
        return new SimpleViewHolder(rootView);
    }

    public void setFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // getItemCount is 0 while datasList is null, so a bind only runs after setList gave a
        // list.
        data = datasList.get(position);
        //设置title
        holder.titleText.setText(data.getContentTitle());
        // Glide shows the half-transparent color both while the poster loads and when it fails.
        String poster = data.getPic();
        //加载图片
        Glide.with(mContext).load(poster).placeholder(R.color.new_home_half_transparence).error(R.color.new_home_half_transparence).crossFade().into(holder.mHomeImg);


        //删除截止
        if (deleteFlag) { //进入删除模式显示删除按钮
            // Delete mode shows the controls; normal mode uses GONE so they take no space in the
            // layout.
            holder.deleteIv.setVisibility(View.VISIBLE);
            holder.deleteRl.setVisibility(View.VISIBLE);
        } else {//取消删除模式隐藏删除按钮
            holder.deleteIv.setVisibility(View.GONE);
            holder.deleteRl.setVisibility(View.GONE);
        }

    }
    @Override
    public int getItemCount() {

        return datasList == null?0:datasList.size();
    }

    @Override
    public int getItemViewType(int position){

        // Per-position view types keep each holder tied to a single position.
        return position;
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
            mHomeImg = (SimpleTagImageView) getView(itemView, R.id.adapter_item_circle_iv);
            titleText = (TextView) getView(itemView, R.id.adapter_item_circle_tv);
            rl = (RelativeLayout) getView(itemView, R.id.adapter_item_circle_rl);
            deleteRl = (RelativeLayout) getView(itemView, R.id.adapter_item_circle_delete_rl);
            deleteIv = (ImageView) getView(itemView, R.id.adapter_item_circle_delete);
            // Every key event on the tile goes to the shared listener, whose return value decides
            // whether the event is consumed; every tile passes the same final 0.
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

        /**
         * Returns the root view stored by the constructor.
         */
        public View getItemView() {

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
     * Holders read this field when each key event arrives, so setting it later also applies to
     * holders already created.
     */
    public void setHistoryOnkeyListener(UserOnkeyListener onkeyListener) {
        this.onkeyListener = onkeyListener;
    }
}
