/*
 * Shows one page of the parent activity's episode pages, picked by the "tag" argument, and keeps
 * the highlighted row in step with what is playing. The activity's detailsTagFragment and
 * detailsTagItem name the playing page and row, and all pages share them. A click writes them and
 * posts a DetailsTagMessageEvent with the play list index; a TagListMessageEvent with tag id 0
 * reads a new url back into them. Moving focus pauses this auto-follow for five seconds, through
 * isToPlaying and a delayed handler message.
 */
package tv.huan.unity.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvirel.edu.tvplayer.PlayerSettings;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.ListData;
import tv.huan.unity.ui.activity.CircleDetailActivity;
import tv.huan.unity.ui.adapter.CircleDetailsTagAdapter;
import tv.huan.unity.ui.common.BaseFragment;
import tv.huan.unity.util.DetailsTagMessageEvent;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.TagListMessageEvent;

/**
 * 专辑标签选集
 */
public class CircleDetailsTagFragment extends BaseFragment {

    private static final String TAG = "CircleDetailsTagFragment";
    private static final int MSG_TIMT_TO_PLAYING = 0;
    /**
     * Index of this page in the activity's tagList; 0 when no arguments are set.
     */
    private int tag;
    /**
     * Stays null when there are no arguments or the activity has no tagList, and is passed to the
     * adapter as it is.
     */
    private List<ListData> list;
    private TvRecyclerView mRecyclerView;
    private CircleDetailsTagAdapter mCircleDetailsTagAdapter;
    private CircleDetailActivity parentActivity;
    /**
     * True when a url event may move the list to the playing row. It is cleared on each selection
     * and set again 5000 ms later, or on the next pre-selection.
     */
    private boolean isToPlaying = true; // 是否立马播放
    /**
     * Position given to the last onItemPreSelected call; after each url event, pages that are not
     * playing pre-select it again.
     */
    private int prePosition = 0;
    /**
     * Playing row before a url event, used to redraw both the old and the new highlighted row.
     */
    private int defaltIndex = 0;

    // 延时播放
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMT_TO_PLAYING: {
                    isToPlaying = true;
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Selection marker of the last clicked row, hidden before a new one is shown.
     */
    private View lastView;

    public CircleDetailsTagFragment() {
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_tag, container, false);
        initData();
        initView(view);
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    private void initData() {
        parentActivity = (CircleDetailActivity) getActivity();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            tag = bundle.getInt("tag");
            if (parentActivity.tagList != null) {
                // tag must be a valid index into tagList; it is not range-checked.
                list = parentActivity.tagList[tag];
            }
        }
    }

    private void initView(View view) {
        mRecyclerView = (TvRecyclerView) view.findViewById(R.id.tag_details_recycleview);
    }

    private void initListener() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setSelectedItemAtCentered(true);
        mCircleDetailsTagAdapter = new CircleDetailsTagAdapter(getActivity());
        mRecyclerView.setAdapter(mCircleDetailsTagAdapter);
        mCircleDetailsTagAdapter.setList(tag, list);
        mCircleDetailsTagAdapter.notifyDataSetChanged();
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

                isToPlaying = true;
                prePosition = position;

                setPreSelectedPosition(position);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {

                // Drops any pending timer first so only the latest selection counts. For example,
                // moving focus at 0 s and again at 3 s re-enables auto-follow at 8 s, not 5 s.
                mHandler.removeMessages(MSG_TIMT_TO_PLAYING);
                isToPlaying = false;
                mHandler.sendEmptyMessageDelayed(MSG_TIMT_TO_PLAYING, 5000);
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

                // Redraws the row at the old playing index before that index is overwritten.
                mCircleDetailsTagAdapter.notifyItemChanged(parentActivity.detailsTagItem);
                parentActivity.detailsTagFragment = tag;
                parentActivity.detailsTagItem = position;

                if (lastView != null) {
                    lastView.setVisibility(View.INVISIBLE);
                }
                Log.d(TAG, "huan_tag_details_position" + position);
                Log.d(TAG, "huan_tag_details_list" + parentActivity.playList.toString());
                // Converts the page-local position into an index in the activity's whole play list
                // for the event.
                int index = parentActivity.getPlayListIndex(list, position);
                EventBus.getDefault().post(new DetailsTagMessageEvent(index));

                View selecting = itemView.findViewById(R.id.details_tag_item_name_select);
                selecting.setVisibility(View.VISIBLE);
                lastView = selecting;

            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // On the playing page, pre-selects and scrolls to the playing row, then pre-selects again
        // in a posted runnable so it is applied after the queued scroll. Other pages start at row
        // 0.
        if (tag == parentActivity.detailsTagFragment) {
            mRecyclerView.setPreSelectedPosition(parentActivity.detailsTagItem);
            mRecyclerView.scrollToPosition(parentActivity.detailsTagItem);
            mRecyclerView.scrollToPositionWithOffsetStart(parentActivity.detailsTagItem);
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.setPreSelectedPosition(parentActivity.detailsTagItem);
                }
            });
        } else {
            mRecyclerView.setPreSelectedPosition(0);
        }
    }

    private void setPreSelectedPosition(int position) {
        // The playing page always pins pre-selection to the playing row; other pages keep the
        // position given.
        if (tag != parentActivity.detailsTagFragment) {
            mRecyclerView.setPreSelectedPosition(position);
        } else {
            mRecyclerView.setPreSelectedPosition(parentActivity.detailsTagItem);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagListMessageEvent messageEvent) {
        int tag_id = messageEvent.getTagId();
        if (tag_id == 0) {
            // Saved before this handler overwrites detailsTagItem.
            defaltIndex = parentActivity.detailsTagItem;
            String url = messageEvent.getUrl();
            Log.d(TAG, "onEvent_sjaihucs..." + tag + "  " + url);
            int tagIndex = parentActivity.getFramentTagIndex(url);
            Log.d(TAG, "---huan_tag_fra_tageventindex-detailstag:" + tagIndex);
            Log.d(TAG, "---huan_tag_fra_tageventz-detailstag:" + parentActivity.detailsTagFragment);
            // The page index lives on the shared activity, so once it is updated, later handlers
            // of the same event see no change and do not repost. Tag id 1 is ignored here.
            if (tagIndex != parentActivity.detailsTagFragment) {
                parentActivity.detailsTagFragment = tagIndex;
                EventBus.getDefault().post(new TagListMessageEvent(1, ""));
            }

            // Resolved after the page may have changed, so the row belongs to the current playing
            // page.
            parentActivity.detailsTagItem = parentActivity.getFragmentTagListItem(parentActivity.detailsTagFragment,
                    url);

            Log.d(TAG, "---HUAN_DETAILS_TAG_ITEM:" + parentActivity.detailsTagItem);
            if (tag == parentActivity.detailsTagFragment) {
                // Redraws the old and new rows only when the playing row on this page actually
                // changed.
                if (defaltIndex != parentActivity.detailsTagItem) {
                    mCircleDetailsTagAdapter.setList(tag, list);
                    mCircleDetailsTagAdapter.notifyItemChanged(defaltIndex);
                    defaltIndex = parentActivity.detailsTagItem;
                    mCircleDetailsTagAdapter.notifyItemChanged(defaltIndex);
                }
            }

            // Skipped when the user moved focus in the last five seconds, so the list is not
            // pulled away from them.
            if (tag == parentActivity.detailsTagFragment && isToPlaying) {
                mRecyclerView.scrollToPosition(parentActivity.detailsTagItem);
                mRecyclerView.setItemActivated(parentActivity.detailsTagItem);
                mRecyclerView.setPreSelectedPosition(parentActivity.detailsTagItem);

                // setSelection is posted to run after the scroll, and only when the list already
                // has focus, so a list without focus is not given it.
                if (mRecyclerView.hasFocus()) {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.setSelection(parentActivity.detailsTagItem);
                        }
                    });
                }
            }
            setPreSelectedPosition(prePosition);
        }
    }

    @Override
    protected void onFragmentFirstVisible() {
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        // On becoming visible, the playing page recomputes its row from the player's current media
        // url. With no current media, the stored row is kept.
        if (isVisible) {
            if (tag == parentActivity.detailsTagFragment) {
                MediaBean bean = PlayerSettings.getInstance(getActivity()).getCurrMedia();
                if (bean != null) {
                    String url = bean.playUrl;
                    parentActivity.detailsTagItem = parentActivity.getFragmentTagListItem(
                            parentActivity.detailsTagFragment, url);
                }
                Log.d(TAG, "---huan_tag_inits:item:" + parentActivity.detailsTagItem);
                mCircleDetailsTagAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(parentActivity.detailsTagItem);
            }
        }
    }

}
