/*
 * Shows a full-screen popup with a horizontally scrolling row of recommended videos, each bound
 * from a Datas item as a title and a Glide-loaded picture. Selection changes swap a row's border
 * between the focus and unfocus drawables and move focusability to the selected row's title.
 * Clicking a row posts a FullRecoBean with code 2 and that item's type, id and title, then
 * dismisses, while the quit button posts code 0 with empty fields. setList only stores data, so it
 * must precede showAtLocation, which rebinds the adapter and focuses the quit button.
 */
package tv.huan.unity.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvirel.edu.tvplayer.bean.FullRecoBean;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Datas;

public class VideoRecoView extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private View rootView;
    private TvRecyclerView mRecyclerView;
    private TextView videoQuit;

    /**
     * Title view of the currently selected row; only this one is made focusable, and it loses
     * focusability when selection moves away.
     */
    private TextView videoTitle;
    private List<Datas> list;

    //适配器
    private PlayListAdapter mPlayListAdapter;

    public VideoRecoView(Context context) {
        mContext = context;
        setContentView(initView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.EduTvPlayer_bottom_anim_style);

    }

    private View initView() {
        mInflater = LayoutInflater.from(mContext);
        rootView = mInflater.inflate(R.layout.video_recommend_view, null);
        videoQuit = rootView.findViewById(R.id.video_reco_quit);
        mRecyclerView = rootView.findViewById(R.id.video_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setSelectedItemAtCentered(true);
        videoQuit.setOnClickListener(this);
        initListener();
        // Always null here, since initView runs only from the constructor; the same guard in
        // showAtLocation then reuses this instance.
        if (mPlayListAdapter == null) {
            mPlayListAdapter = new PlayListAdapter();
        }
        mRecyclerView.setAdapter(mPlayListAdapter);
        mPlayListAdapter.notifyDataSetChanged();
        return rootView;
    }

    private void initListener() {
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                // Resets this row's border to the unfocus drawable and makes the title stored by
                // the last onItemSelected unfocusable, so only one title at a time can take focus.
                RelativeLayout relativeLayout = itemView.findViewById(R.id.video_reco_imgreal);
                relativeLayout.setBackgroundResource(R.drawable.select_border_unfocus);
                if (videoTitle != null) {
                    videoTitle.setFocusable(false);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout relativeLayout = itemView.findViewById(R.id.video_reco_imgreal);
                relativeLayout.setBackgroundResource(R.drawable.select_border_focus);
                // The item layout's title view must be a ScrollForeverTextView or this cast fails.
                videoTitle = (ScrollForeverTextView) itemView.findViewById(R.id.video_reco_title);
                videoTitle.setFocusable(true);
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Reads from the list the adapter binds, so the position matches the clicked row;
                // rows exist only when list is non-null, because getItemCount returns 0 for null.
                Datas dataBean = list.get(position);
                String circleTitle = dataBean.getTitle();
                String circleId = dataBean.getId();
                int type = dataBean.getType();
                EventBus.getDefault().post(new FullRecoBean(2, type, circleId, circleTitle,null));
                dismiss();
            }
        });
    }

    public void setList(List<Datas> list){
        // Triggers no refresh; the new data appears when showAtLocation resets the adapter.
        this.list = list;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (mPlayListAdapter == null) {
            mPlayListAdapter = new PlayListAdapter();
        }
        mRecyclerView.setAdapter(mPlayListAdapter);
        // Setting the adapter again and notifying rebinds every row from the current list, picking
        // up any setList call made since construction.
        mPlayListAdapter.notifyDataSetChanged();
        // Focus starts on the quit button rather than on the first video.
        videoQuit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_reco_quit:
                // Posts code 0 with empty type, id and title, and unlike a row click this path
                // does not dismiss the popup.
                EventBus.getDefault().post(new FullRecoBean(0, 0, "", "",null));
                break;
            default:
                break;
        }
    }

    private class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHold> {

        @Override
        public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.video_recommend_view_item, parent, false);
            return new ViewHold(view);
        }

        @Override
        public void onBindViewHolder(ViewHold holder, int position) {
            Datas datas = list.get(position);
            String title = datas.getTitle();
            String pic = datas.getPic();
            holder.mTextView.setText(title);
            // The same half-transparent colour shows while the picture loads and if loading fails.
            Glide.with(mContext)
                    .load(pic)
                    .placeholder(R.color.new_home_half_transparence)
                    .error(R.color.new_home_half_transparence)
                    .crossFade()
                    .into(holder.mImageView);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a row view is only reused for the same
            // position.
            return position;
        }

        public class ViewHold extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public ImageView mImageView;

            public ViewHold(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.video_reco_title);
                mImageView = (ImageView) itemView.findViewById(R.id.video_reco_img);
            }

        }
    }
}
