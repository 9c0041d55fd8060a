/*
 * Lists the parent activity's shared program list and lets each row's order be set or cancelled
 * with one click. When the argument "tag" is 1, the list runs in series mode: row 0 is a header
 * that orders the whole series, and row n shows program n-1. Otherwise each row is one program at
 * the same index. A click updates the shared list, the row and a toast at once, and then an
 * AsyncTask calls HuanApi; a non-zero error code puts the earlier flag back. EventBus delivery is
 * active only between onResume and onPause, and onDestroy cancels any unfinished task.
 */
package tv.huan.unity.ui.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Program;
import tv.huan.unity.ui.activity.CircleDetailActivity;
import tv.huan.unity.ui.adapter.CircleDetailsProgramAdapter;
import tv.huan.unity.ui.common.BaseCommon;
import tv.huan.unity.ui.view.MyToast;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.TagListMessageEvent;

/**
 * 全部节目Fragment
 */
public class CircleDetailsProgramFragment extends Fragment {

    private static final String TAG = "CircleDetailsProgramFragment";
    /**
     * Mode read from the "tag" argument. A value of 1 selects series mode, with a header row at
     * adapter position 0; any other value gives a plain per-program list. It stays 0 when no
     * arguments are set.
     */
    private int type = 0;
    /**
     * Owner of the program list, the series flag and the current page index. Every list read and
     * write in this class goes through it, so the items are shared with anything else holding that
     * list.
     */
    private CircleDetailActivity parentActivity;
    private CircleDetailsProgramAdapter mCircleDetailsProgramAdapter;
    /**
     * Holds the last started task of each kind, kept so onDestroy can cancel it. A new click
     * replaces the reference without stopping an earlier task.
     */
    private LoadSingleOrderAsync mLoadSingleOrderAsync;
    private LoadAllOrderAsync mLoadAllOrderAsync;
    private TvRecyclerView mRecyclerView;

    /**
     * Order hint shown on the last selected series row; it is hidden before the next row is
     * selected.
     */
    private TextView lastView;

    public CircleDetailsProgramFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_tag, container, false);
        // The order matters: initListener reads type and parentActivity set by initData, and it
        // uses mRecyclerView set by initView.
        initData();
        initView(view);
        initListener();
        return view;
    }

    private void initData() {
        // The cast means the fragment can only be hosted by CircleDetailActivity; any other host
        // throws ClassCastException here.
        parentActivity = (CircleDetailActivity) getActivity();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            type = bundle.getInt("tag");
        }
    }

    private void initView(View view) {
        mRecyclerView = (TvRecyclerView) view.findViewById(R.id.tag_details_recycleview);
    }

    private void initListener() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setSelectedItemAtCentered(true);
        mCircleDetailsProgramAdapter = new CircleDetailsProgramAdapter();
        mRecyclerView.setAdapter(mCircleDetailsProgramAdapter);
        // In series mode every program's flag is first overwritten with the series flag, so the
        // rows agree with the header. changeAllList also hands the list to the adapter.
        if (type == 1) {
            changeAllList(parentActivity.wikiIsAttention);
        } else {
            mCircleDetailsProgramAdapter.setList(type, parentActivity.tagProgramList);
            mCircleDetailsProgramAdapter.notifyDataSetChanged();
        }
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

                if (lastView != null) {
                    lastView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                Log.d(TAG, "==select_position:" + position);
                // Position 0 is the header, so row n maps to program n-1. For example, selecting
                // row 3 reads tagProgramList.get(2) to pick the ordered or not-ordered hint text.
                if (type == 1 && position > 0) {
                    TextView mDetailsProgramWikiCorver = (TextView) itemView.findViewById(R.id.details_pro_wiki_tips_cover);
                    mDetailsProgramWikiCorver.setVisibility(View.VISIBLE);
                    Program program = parentActivity.tagProgramList.get(position - 1);
                    int isAttation = program.getIsAttention();
                    if (isAttation == 1) {
                        mDetailsProgramWikiCorver.setText("您已预约");
                    } else {
                        mDetailsProgramWikiCorver.setText("点击预约追剧");
                    }
                    lastView = mDetailsProgramWikiCorver;
                }
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

                // In series mode every row acts on the whole series, so the click is handled as if
                // on the first program, whose channel and wiki id identify the series. An empty
                // list makes the get below throw.
                if (type == 1 && position > 0) {
                    position = 0;
                }
                Program program = parentActivity.tagProgramList.get(position);
                String channelCode = program.getChannelCode();
                String programName = program.getProgramName();
                String wikiId = program.getWikiId();
                String startTime = program.getProgramStartTime();

                // Kept non-null because it is sent as the episode parameter of the order request.
                String episode = "";
                if (program.getEpisode() != null) {
                    episode = program.getEpisode();
                }
                int isAttation = program.getIsAttention();
                // Each mode uses only its own views: the tips views for single rows, and the wiki
                // header views in series mode.
                ImageView imgView = (ImageView) itemView.findViewById(R.id.details_program_item_list_tips_img);
                TextView tvView = (TextView) itemView.findViewById(R.id.details_program_item_list_tips_title);
                ImageView mDetailsProgramWikiLogo = (ImageView) itemView.findViewById(R.id.details_program_wiki_first_logo);
                TextView mDetailsProgramWikiText = (TextView) itemView.findViewById(R.id.details_program_wiki_first_text);
                // The UI, the shared list and the toast change at once, without waiting for the
                // server reply; an error reply puts the list back and shows the server's reason.
                if (type == 1) {
                    if (isAttation == 1) {
                        mLoadAllOrderAsync = new LoadAllOrderAsync(isAttation);
                        // A third param of "1" makes the task cancel the series order; attention 1
                        // is kept so that an error restores the ordered state.
                        mLoadAllOrderAsync.execute(channelCode, wikiId, "1");
                        changeAllList(0);
                        mDetailsProgramWikiLogo.setImageResource(R.mipmap.details_order_unfocus);
                        mDetailsProgramWikiText.setText("预约追剧");
                        // Row 0 is the header; changeAllList has already refreshed the program
                        // rows.
                        mCircleDetailsProgramAdapter.notifyItemChanged(0);
                        MyToast.show(getActivity(), "预约已取消");
                    } else {
                        // BaseCommon.setOrder runs only on the ordering path, before the server
                        // request starts.
                        BaseCommon baseCommon = new BaseCommon();
                        baseCommon.setOrder(getActivity(), channelCode, programName, wikiId, startTime);

                        mLoadAllOrderAsync = new LoadAllOrderAsync(isAttation);
                        mLoadAllOrderAsync.execute(channelCode, wikiId, "0");
                        changeAllList(1);
                        mDetailsProgramWikiLogo.setImageResource(R.mipmap.details_order_focus);
                        mDetailsProgramWikiText.setText("取消预约");
                        mCircleDetailsProgramAdapter.notifyItemChanged(0);
                        MyToast.show(getActivity(), "预约成功");
                    }
                } else {

                    if (isAttation == 1) {
                        mLoadSingleOrderAsync = new LoadSingleOrderAsync(position, isAttation);
                        // Cancelling sends an empty episode, since the task reads param[4] only
                        // when ordering.
                        mLoadSingleOrderAsync.execute(channelCode, programName, startTime, "1", "");
                        imgView.setImageResource(R.mipmap.details_order_unfocus);
                        tvView.setText("预约");
                        // Outside series mode there is no header, so the adapter position is also
                        // the list index.
                        changeSingleList(position, 0);
                        MyToast.show(getActivity(), "预约已取消");
                    } else {

                        BaseCommon baseCommon = new BaseCommon();
                        baseCommon.setOrder(getActivity(), channelCode, programName, wikiId, startTime);

                        mLoadSingleOrderAsync = new LoadSingleOrderAsync(position, isAttation);
                        mLoadSingleOrderAsync.execute(channelCode, programName, startTime, "0", episode);
                        imgView.setImageResource(R.mipmap.details_order_focus);
                        tvView.setText("取消预约");
                        changeSingleList(position, 1);
                        MyToast.show(getActivity(), "预约成功");
                    }
                }
            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }

    /**
     * Sets one program's flag in the activity's shared list. position is a list index and must
     * be in range, or get throws.
     */
    public void changeSingleList(int position, int attation) {
        Program program = parentActivity.tagProgramList.get(position);
        program.setIsAttention(attation);
        parentActivity.tagProgramList.set(position, program);
    }

    /**
     * Sets every program's flag to attation and refreshes the rows from 1 on. For example, size 3
     * notifies 3 rows starting at position 1, which in series mode are programs 0 to 2. A size of
     * 0 or 1 notifies row 1 alone. Row 0 is left to the caller.
     */
    public void changeAllList(int attation) {
        int size = parentActivity.tagProgramList.size();
        for (int i = 0; i < size; i++) {
            Program program = parentActivity.tagProgramList.get(i);
            program.setIsAttention(attation);
            parentActivity.tagProgramList.set(i, program);
        }
        // Hands the adapter the current type and list before notifying it.
        mCircleDetailsProgramAdapter.setList(type, parentActivity.tagProgramList);

        if (size > 1) {
            mCircleDetailsProgramAdapter.notifyItemRangeChanged(1, size);
        } else {
            mCircleDetailsProgramAdapter.notifyItemChanged(1);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        // EventBus throws when an already registered subscriber registers again, so the check
        // makes a repeated onResume harmless.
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

    @Override
    public void onDestroy() {
        // Only tasks still pending or running are cancelled. cancel(true) may interrupt the
        // background call, and AsyncTask then skips onPostExecute, so no rollback reaches this
        // fragment's views after it is gone.
        if (mLoadSingleOrderAsync != null && AsyncTask.Status.FINISHED != mLoadSingleOrderAsync.getStatus()) {
            mLoadSingleOrderAsync.cancel(true);
            mLoadSingleOrderAsync = null;
        }
        if (mLoadAllOrderAsync != null && AsyncTask.Status.FINISHED != mLoadAllOrderAsync.getStatus()) {
            mLoadAllOrderAsync.cancel(true);
            mLoadAllOrderAsync = null;
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagListMessageEvent messageEvent) {
        int tag_id = messageEvent.getTagId();
        if (tag_id == 0) {
            String url = messageEvent.getUrl();
            Log.d(TAG, "onEvent_sjaihucs...  " + url);
            int tagIndex = parentActivity.getFramentTagIndex(url);
            Log.d(TAG, "---huan_tag_fra_tageventindex-detailstag:" + tagIndex);
            Log.d(TAG, "---huan_tag_fra_tageventz-detailstag:" + parentActivity.detailsTagFragment);
            if (tagIndex != parentActivity.detailsTagFragment) {
                parentActivity.detailsTagFragment = tagIndex;
                EventBus.getDefault().post(new TagListMessageEvent(1, ""));
            }
        }
    }

    /**
     * Sets or cancels one program's order off the main thread. Params are [0] channel, [1] name,
     * [2] start time, [3] "1" to cancel, [4] episode. position and attention are the program's
     * list index and its state before the click, put back if the server answers with an error.
     */
    class LoadSingleOrderAsync extends AsyncTask<String, Void, DataBean> {
        private final int position;
        private final int attention;

        LoadSingleOrderAsync(int position, int attention) {
            this.position = position;
            this.attention = attention;
        }

        @Override
        protected DataBean doInBackground(String... param) {
            DataBean back;
            // param[3] picks the call. Cancelling sends only the channel and start time; ordering
            // also sends the name and episode.
            if (param[3].equals("1")) {
                back = HuanApi.getInstance().cancelOrderProgramByUser(param[0], param[2]);
            } else {
                back = HuanApi.getInstance().setOrderProgramByUser(param[0], param[1], param[2], param[4]);
            }
            return back;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // Runs on the main thread. A null reply, a reply without an error, or error code 0
            // leaves the optimistic change in place; only a non-zero code is rolled back.
            if (dataBean != null) {
                if (dataBean.getError() != null) {
                    tv.huan.unity.api.bean.response.Error error = dataBean.getError();
                    if (error.getCode() != 0) {
                        // Restores the pre-click flag at the same index and redraws that row, then
                        // shows the server's message.
                        changeSingleList(position, attention);
                        mCircleDetailsProgramAdapter.notifyItemChanged(position);
                        MyToast.show(getActivity(), error.getInfo());
                    }
                }
            }
        }
    }

    /**
     * Sets or cancels the series order. Params are [0] channel, [1] wiki id, [2] "1" to cancel.
     * attention is the series state before the click, put back if the server answers with an
     * error.
     */
    class LoadAllOrderAsync extends AsyncTask<String, Void, DataBean> {
        private final int attention;

        LoadAllOrderAsync(int attention) {
            this.attention = attention;
        }

        @Override
        protected DataBean doInBackground(String... param) {
            DataBean back;
            // param[2] picks between cancelling and ordering the whole series by channel and wiki
            // id.
            if (param[2].equals("1")) {
                back = HuanApi.getInstance().cancelOrderWikiByUser(param[0], param[1]);
            } else {
                back = HuanApi.getInstance().setOrderWikiByUser(param[0], param[1]);
            }
            return back;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            if (dataBean != null) {
                if (dataBean.getError() != null) {
                    tv.huan.unity.api.bean.response.Error error = dataBean.getError();
                    // Same rule as the single task: only a non-zero code undoes the change, by
                    // resetting every program's flag and redrawing the header row.
                    if (error.getCode() != 0) {
                        changeAllList(attention);
                        mCircleDetailsProgramAdapter.notifyItemChanged(0);
                        MyToast.show(getActivity(), error.getInfo());
                    }
                }
            }
        }
    }
}
