/*
 * Shows a full-screen, focusable popup that lists media items in a vertical TV recycler view and
 * marks the item that is playing. The play index is read again from PlayerSettings whenever it
 * matters: when a row is bound, when a row is clicked and when the popup is shown. setPlaylist
 * must run before showAtLocation, because showAtLocation refreshes the adapter that only
 * setPlaylist creates. A click on any item other than the playing one moves the marker from the
 * previously clicked row to the new one, then passes the click on to the registered listener.
 * Showing the popup scrolls to the playing item and, on a later frame, selects it.
 */
package com.lorvirel.edu.tvplayer.widget;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.R;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VideoListView extends PopupWindow {
    private static final String TAG = VideoListView.class.getSimpleName() + " %s";
    /**
     * Row view last marked by a click, so the next click can hide its marker.
     */
    private View oldView;
    private int oldPosition;
    private int mPlayPosition;
    private List<MediaBean> mMedias = new ArrayList<>();
    private TvRecyclerView mRecyclerView;
    private PlayListAdapter mPlayListAdapter;
    private Context mContext;
    private LinearLayoutManager linearLayoutManager;
    private boolean isFirst = true;
    private OnItemClickListener mOnItemClickListener;

    public VideoListView(Context context, boolean needInputMethod) {
        this.mContext = context;
        setContentView(initView());
        // A non-null background lets the popup handle outside touches and the back key to dismiss
        // itself.
        setBackgroundDrawable(new BitmapDrawable());
        // The popup fills the window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so that D-pad keys go to the list rather than to the window underneath.
        setFocusable(true);
        setAnimationStyle(R.style.EduTvPlayer_right_anim_style);
    }

    private View initView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.video_list_layout, null);
        mRecyclerView = rootView.findViewById(R.id.gd_play_list);
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Keeps the selected row centred while focus moves through the list.
        mRecyclerView.setSelectedItemAtCentered(true);
        initListener();
        return rootView;
    }

    private void initListener() {
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Read fresh on each click because playback may have moved on since the rows were
                // bound.
                mPlayPosition = PlayerSettings.getInstance(mContext).getPlayIndex();
                // Clicking the item that is already playing does nothing
                if (mOnItemClickListener != null && position != mPlayPosition) {
                    setItemActivated(itemView, position);
                    mOnItemClickListener.onItemClick(parent, itemView, position);
                    isFirst = true;
                }
            }
        });
    }

    /**
     * Hides the marker on the previously clicked row and shows it on the new one. Visibility is
     * only changed when the row contains the title view. Rows marked during binding are not
     * tracked here, so oldView stays null until the first click.
     */
    private void setItemActivated(View itemView, int position) {
        if (itemView != null) {
            if (oldView != null) {
                TextView currPlayView = oldView.findViewById(R.id.tv_play_list_item_position);
                View fefView = oldView.findViewById(R.id.edu_video_list_fo);
                if (currPlayView != null) {
                    fefView.setVisibility(View.INVISIBLE);
                }
            }
            oldView = itemView;
            oldPosition = position;
            TextView currPlayView = oldView.findViewById(R.id.tv_play_list_item_position);
            View fefView = oldView.findViewById(R.id.edu_video_list_fo);
            if (currPlayView != null) {
                fefView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Injects a key press as if it came from the remote; sendKeyDownUpSync blocks until the event
     * is delivered, so it runs on a worker thread.
     */
    public void sendKeyCode(final int keyCode) {
        // Instrumentation key injection must not run on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The popup is shown first so its list is attached before the refresh and scroll.
        super.showAtLocation(parent, gravity, x, y);
        if (mRecyclerView != null) {
            // Requires setPlaylist to have created the adapter. Rebinding moves the marker to the
            // current play index.
            mPlayListAdapter.notifyDataSetChanged();
            // Posting delays the scroll until after layout. The nested post selects the row only
            // once the scroll has laid it out. For example, with play index 12 and six visible
            // rows, row 12 is scrolled into view first, then focused on the next frame.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mPlayPosition = PlayerSettings.getInstance(mContext).getPlayIndex();
                    mRecyclerView.scrollToPosition(mPlayPosition);
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.setSelection(mPlayPosition);
                        }
                    });
                }
            });
        }
    }

    /**
     * The listener is only called for clicks on an item that is not already playing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onItemClick(ViewGroup parent, View itemView, int position);

    }

    /**
     * A null list is ignored. The list is kept by reference, and one adapter is reused across
     * calls.
     */
    public void setPlaylist(List<MediaBean> medias) {
        if (medias != null) {
            mMedias = medias;
            if (mPlayListAdapter == null) {
                mPlayListAdapter = new PlayListAdapter();
            }
            mRecyclerView.setAdapter(mPlayListAdapter);
            mPlayListAdapter.notifyDataSetChanged();
        }
    }

    private class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHold> {


        @Override
        public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, parent, false);
            return new ViewHold(view);
        }

        @Override
        public void onBindViewHolder(ViewHold holder, int position) {
            // Row positions map directly to indexes in mMedias.
            MediaBean mediaBean = mMedias.get(position);
            mPlayPosition = PlayerSettings.getInstance(mContext).getPlayIndex();
            Glide.with(mContext).load(mediaBean.imageUrl)
                    .crossFade()
                    .into(holder.mImageView);
            String title = mediaBean.name;
            if (title == null) {
                title = "";
            }
            // Both branches set the same trimmed title; only the marker differs. With play index
            // 3, row 3 shows the marker and every other row hides it, which clears markers left on
            // reused views.
            if (position == mPlayPosition) {
                holder.mTextView.setText(title.trim());
                holder.mdefView.setVisibility(View.VISIBLE);
            } else {
                holder.mTextView.setText(title.trim());
                holder.mdefView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mMedias.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives each row its own view type, so holders are not shared
            // between positions.
            return position;
        }

        /**
         * Holds the title, thumbnail and marker views, looked up once per created row.
         */
        public class ViewHold extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public ImageView mImageView;
            public View mdefView;

            public ViewHold(View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.tv_play_list_item_position);
                mImageView = itemView.findViewById(R.id.tv_play_list_item_img);
                mdefView = itemView.findViewById(R.id.edu_video_list_fo);
            }

        }
    }
}
