/*
 * Shows the user's followed items in a TvRecyclerView grid and lets the user open or cancel them.
 * UserCircelAsync fetches pages of 60 from HuanApi and appends them to dataListAll, which is also
 * the adapter's list. Selecting an item near the end of the loaded data starts the next page load.
 * Holding OK for one second switches delete mode through the handler. In delete mode, clicks and
 * the delete-all button run CancelAttentionAsync, which removes entries and moves focus. setTag
 * must supply activityRecycler before any item is selected, because the handlers use it without a
 * null check.
 */
package tv.huan.unity.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.activity.CircleDetailActivity;
import tv.huan.unity.ui.activity.CircleInfoActivity;
import tv.huan.unity.ui.activity.SpecialVideosActivity;
import tv.huan.unity.ui.activity.UserOnkeyListener;
import tv.huan.unity.ui.adapter.UserCircleAdapter;
import tv.huan.unity.ui.common.BaseFragment;
import tv.huan.unity.ui.view.MyToast;
import tv.huan.unity.ui.view.QuitDialog;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.ScreenUtils;

public class UserCircleFragment extends BaseFragment {

    private static final String TAG = UserCircleFragment.class.getSimpleName();
    private TvRecyclerView activityRecycler;
    private DataBean dataBean;
    /**
     * Simple class name of the activity last opened from a click, passed to the access-path
     * statistic.
     */
    private String toPage;
    /**
     * True while delete mode is on, so item clicks cancel entries instead of opening them.
     */
    private boolean deleteFlag = false;
    private View loadingView;
    private TvRecyclerView historyRecycler;
    private UserCircleAdapter mAdapter;
    private TextView noData;
    private UserCircelAsync userCircelAsync;
    private List<Datas> datasList;
    private Datas datas;
    private TextView enter_delete;
    /**
     * Makes one held OK press toggle delete mode only once. The handler sets it false after
     * toggling, and it becomes true again on key up.
     */
    private boolean deleteState = true;
    /**
     * Counts OK key-downs in the current hold, so key repeats do not schedule more delayed
     * toggles.
     */
    private int downCount = 0;
    private CancelAttentionAsync cancelaAttentionAsync;
    /**
     * Adapter position of the last selected item, used to restore selection after a mode change or
     * a removal.
     */
    private int nowPosition;
    /**
     * Public copy of delete mode, set by setDeleteState and cleared by setNoDataVisible.
     */
    public boolean deleteFlagChange;
    /**
     * Look-ahead used when deciding to load more. With 60 items loaded, selecting position 56
     * gives lastPosition 60, which reaches the end and triggers page 2.
     */
    private final int rowCount = 4;
    /**
     * Comma-joined contentIds of every loaded entry, sent as one request by delete-all.
     */
    private String contentIdAll;
    private List<Datas> dataListAll = new ArrayList<>();
    private int lastPosition;
    private final String cancleAll = "deleteAll";
    /**
     * Size of the most recently received page. Only a full page of PAGE_COUNT_SUM allows another
     * load.
     */
    private int dataListSize = 0;
    private int dataListSizeAll = 0;
    /**
     * Page size requested from the server.
     */
    private static final int PAGE_COUNT_SUM = 60;
    /**
     * Last page requested. It starts at 1 because initView loads page "1" directly.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_circle, container, false);
        Log.i(TAG, "onCreateView");
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        historyRecycler = (TvRecyclerView) view.findViewById(R.id.circle_recycler);
        historyRecycler.setSelectedItemAtCentered(true);
        int densityDpi = ScreenUtils.getDensityDpi(getActivity());
        // Screens at or below 320 dpi get the smaller item spacing.
        if (densityDpi <= 320) {
            historyRecycler.setSpacingWithMargins(30, 20);
        } else if (densityDpi > 320) {
            historyRecycler.setSpacingWithMargins(40, 26);
        }
        loadingView = view.findViewById(R.id.user_circle_lodding_view);
        noData = (TextView) view.findViewById(R.id.user_circle_nodata);
        enter_delete = (TextView) view.findViewById(R.id.enter_delete);
        mAdapter = new UserCircleAdapter(historyRecycler, getActivity());
        historyRecycler.setAdapter(mAdapter);
        // The first page loads as soon as the views exist; later pages come only from
        // nextPageLoading.
        userCircelAsync = new UserCircelAsync();
        userCircelAsync.execute("1");
    }


    private void initListener() {
        historyRecycler.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout item_rl = (RelativeLayout) itemView.findViewById(R.id.adapter_item_circle_rl);
                item_rl.setBackgroundResource(R.drawable.select_border_unfocus);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout item_rl = (RelativeLayout) itemView.findViewById(R.id.adapter_item_circle_rl);
                item_rl.setBackgroundResource(R.drawable.select_border_focus);
                // Kept so setDeleteState and removals can restore selection to this item.
                nowPosition = position;
                // Re-enables focus on the outer recycler's second child, which delete mode makes
                // unfocusable.
                View childAt_circle = activityRecycler.getChildAt(1);
                if (childAt_circle != null) {
                    activityRecycler.getChildAt(1).setFocusable(true);
                }
                lastPosition = position + rowCount;
                nextPageLoading();
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // The position indexes dataListAll directly, because the adapter was given this
                // same list through setList.
                datas = dataListAll.get(position);
                String contentId = datas.getContentId();
                String pic = datas.getPic();
                int contentType = datas.getContentType();
                // In delete mode a click cancels only the clicked item. datasItem tells the
                // task which entry to remove on success.
                if (deleteFlag) {
                    cancelaAttentionAsync = new CancelAttentionAsync();
                    cancelaAttentionAsync.setDatas(datas);
                    cancelaAttentionAsync.execute("cancle", contentId);
                } else {
                    Intent intent = new Intent();
                    // contentType 1 and 2 open CircleDetailActivity with hasTag true or false, 3
                    // opens SpecialVideosActivity and 4 opens CircleInfoActivity. Any other value
                    // opens CircleDetailActivity with no extras.
                    if (contentType == 1) {
                        toPage = CircleDetailActivity.class.getSimpleName();
                        intent.setClass(getActivity(), CircleDetailActivity.class);
                        intent.putExtra("contentId", contentId);
                        intent.putExtra("hasTag", true);
                        intent.putExtra("relationId", "");
                        intent.putExtra("poster", pic);
                    } else if (contentType == 2) {
                        toPage = CircleDetailActivity.class.getSimpleName();
                        intent.setClass(getActivity(), CircleDetailActivity.class);
                        intent.putExtra("contentId", contentId);
                        intent.putExtra("hasTag", false);
                        intent.putExtra("relationId", "");
                        intent.putExtra("poster", pic);
                    } else if (contentType == 3) {
                        toPage = SpecialVideosActivity.class.getSimpleName();
                        intent.setClass(getActivity(), SpecialVideosActivity.class);
                        intent.putExtra("contentId", contentId);
                        intent.putExtra("poster", pic);
                    } else if (contentType == 4) {
                        toPage = CircleInfoActivity.class.getSimpleName();
                        intent.setClass(getActivity(), CircleInfoActivity.class);
                        intent.putExtra("contentId", contentId);
                        intent.putExtra("poster", pic);
                    } else {
                        toPage = CircleDetailActivity.class.getSimpleName();
                        intent.setClass(getActivity(), CircleDetailActivity.class);
                    }
                    startActivity(intent);
                    // Records navigation from this fragment to toPage, using startTimeReport
                    // inherited from BaseFragment as the start and the current time as the end.
                    String nowTime = DateUtils.getNowTime();
                    OrganizeStatistic.getInstance().setAccessPath("", UserCircleFragment.class.getSimpleName(), toPage, startTimeReport, nowTime, 0);

                }
            }
        });
        enter_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAll();
            }
        });

        // Back in delete mode leaves the mode and consumes the key. Otherwise false is returned,
        // so back handling continues elsewhere.
        enter_delete.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isconsume = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (deleteFlag) {
                            activityRecycler.getChildAt(1).setFocusable(false);
                            isconsume = setDeleteState(deleteFlag, 1);
                        }
                    }
                }
                return isconsume;
            }
        });
        setHistoryOnkeyListener();
    }

    private void nextPageLoading() {
        // More is requested only when the last page was full and the look-ahead reached the total.
        // A short page, such as 25 of 60, stops further loading.
        if (dataListSize >= PAGE_COUNT_SUM) {
            if (lastPosition >= dataListSizeAll) {
                // Prevents a second load while one is running. page is incremented only when a
                // task actually starts.
                if (userCircelAsync == null || userCircelAsync.getStatus() != AsyncTask.Status.RUNNING) {
                    page++;
                    String page_str = String.valueOf(page);
                    Log.i(TAG, "userCircle_lastPosition:" + lastPosition);
                    Log.i(TAG, "userCircle_page:" + page);
                    userCircelAsync = new UserCircelAsync();
                    userCircelAsync.execute(page_str);
                }
            }
        }
    }

    /**
     * Posts the selection so it runs after the adapter refresh has been laid out. tag 1 reselects
     * the same position. Any other tag selects the previous item, as after a removal, except at
     * position 0. Removing item 5 therefore selects 4.
     */
    private void setItemFocus(final int position, final int tag) {
        if (dataListAll != null && dataListAll.size() > 0) {
            historyRecycler.post(new Runnable() {
                @Override
                public void run() {
                    if (tag == 1) {
                        historyRecycler.setSelection(position);
                    } else {
                        if (position == 0) {
                            historyRecycler.setSelection(position);
                        } else {
                            historyRecycler.setSelection(position - 1);
                        }
                    }
                }
            });
        }

    }

    /**
     * Stores the outer recycler whose second child has its focusability switched by delete mode.
     */
    public void setTag(TvRecyclerView activityRecycler) {
        this.activityRecycler = activityRecycler;
    }

    private void setHistoryOnkeyListener() {
        mAdapter.setHistoryOnkeyListener(new UserOnkeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event, int position) {
                boolean isconsume = false;
                // A long press on OK switches into delete mode after one second
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Only the first key-down of a hold schedules message 0, one second later.
                        // While deleteState is false after a toggle, holding on cannot toggle
                        // again.
                        if (downCount == 0 && deleteState) {
                            handler.sendEmptyMessageDelayed(0, 1000);
                            downCount++;
                        }

                    }
                }
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // Releasing OK resets the hold state and sends message 1, which removes a
                    // pending message 0. A press shorter than one second therefore never toggles
                    // the mode.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        downCount = 0;
                        deleteState = true;
                        handler.sendEmptyMessage(1);
                    }
                }

                // Same back handling as on enter_delete: in delete mode, back leaves the mode and
                // is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (deleteFlag) {
                            activityRecycler.getChildAt(1).setFocusable(false);
                            isconsume = setDeleteState(deleteFlag, 1);
                        }
                    }
                }
                return isconsume;
            }
        });
    }

    /**
     * Handler on the thread that creates the fragment. Message 0 toggles delete mode from its
     * current value, and message 1 cancels a pending 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setDeleteState(deleteFlag, 1);
                    deleteState = false;
                    break;
                case 1:
                    UserCircleFragment.this.handler.removeMessages(0);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The argument is the current mode: true leaves delete mode and false enters it. It always
     * returns true so key callers consume the event. tag 1 then reselects nowPosition after the
     * refresh.
     */
    public boolean setDeleteState(boolean deletestate, int tag) {
        if (deletestate) {
            // The adapter flag mirrors deleteFlag so item views can be redrawn for the current
            // mode.
            mAdapter.setFlag(false);
            deleteFlag = false;
            enter_delete.setText(R.string.longclick_ok_delete);
            enter_delete.setFocusable(false);
            deleteFlagChange = false;

        } else {
            mAdapter.setFlag(true);
            deleteFlag = true;
            enter_delete.setText(R.string.all_delete);
            enter_delete.setFocusable(true);
            deleteFlagChange = true;
            // Entering delete mode makes the outer recycler's second child unfocusable. Item
            // selection and setNoDataVisible make it focusable again.
            activityRecycler.getChildAt(1).setFocusable(false);
        }
        mAdapter.notifyDataSetChanged();
        if (tag == 1) {
            setItemFocus(nowPosition, 1);
        }
        return true;
    }

    /**
     * Rebuilds the joined id string from the whole list, so ids a, b and c give "a,b,c". On an
     * empty list the loop does not run and the previous value stays.
     */
    private void setCancleAllString(List<Datas> dataListAll) {
        for (int i = 0; i < dataListAll.size(); i++) {
            if (i == 0) {
                contentIdAll = dataListAll.get(0).getContentId();
            } else {
                contentIdAll += "," + dataListAll.get(i).getContentId();
            }
        }
    }


    private class UserCircelAsync extends AsyncTask<String, Void, DataBean> {

        /**
         * Set in the background so onPostExecute can tell the first page from later ones.
         */
        int pageInt;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected DataBean doInBackground(String... params) {
            String page_str = params[0];
            // The argument is always a decimal page number built from an int, so the parse
            // succeeds.
            pageInt = Integer.parseInt(page_str);
            dataBean = HuanApi.getInstance().getAttentionByUser(pageInt, PAGE_COUNT_SUM);
            Log.i(TAG, "dataBean:" + String.valueOf(dataBean));
            return dataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            loadingView.setVisibility(View.INVISIBLE);
            // A missing response shows the empty state only for page 1. A failed later page leaves
            // the list as it was, with page already advanced.
            if (dataBean == null || dataBean.getDatas() == null) {
                if (pageInt == 1) {
                    noData.setVisibility(View.VISIBLE);
                }
            } else {
                enter_delete.setVisibility(View.VISIBLE);
                datasList = dataBean.getDatas();
                // Pages accumulate, so dataListAll holds every entry loaded so far.
                dataListAll.addAll(datasList);

                dataListSize = datasList.size();
                dataListSizeAll = dataListAll.size();
                Log.i(TAG, "dataListSize" + dataListSize);
                Log.i(TAG, "dataListSizeAll:" + dataListSizeAll);
                // Recomputed after every page, so delete-all covers everything loaded.
                setCancleAllString(dataListAll);
                mAdapter.setList(dataListAll);
                if (pageInt == 1) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Only the new tail is announced. With 60 entries plus a page of 25, the total
                    // is 85 and the range inserted starts at 60 with 25 items.
                    mAdapter.notifyItemRangeInserted(dataListSizeAll - dataListSize, dataListSize);
                }
            }
        }
    }

    /**
     * Confirmation dialog for delete-all. Only the positive button sends the cancel request, with
     * the cancleAll marker and contentIdAll.
     */
    public void deleteAll() {
        QuitDialog.Builder builder = new QuitDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.quit_circle_deleteall)).setPositiveButton(getResources()

                .                                                                                                   getString(R.string.quit_ok),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelaAttentionAsync = new CancelAttentionAsync();
                                cancelaAttentionAsync.execute(cancleAll, contentIdAll);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(getResources().getString(R.string.quit_cancle), new android.content
                .DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * params[0] selects the mode, where cancleAll means all entries and anything else means one.
     * params[1] carries the id string. datasItem names the entry to remove in single mode.
     */
    private class CancelAttentionAsync extends AsyncTask<String, Void, DataBean> {
        String param;
        Datas datasItem;

        public void setDatas(Datas datas) {
            datasItem = datas;
        }

        @Override
        protected DataBean doInBackground(String... params) {
            param = params[0];
            if (param.equals(cancleAll)) {
                dataBean = HuanApi.getInstance().cancelAttentionByUser(1, params[1]);
            } else {
                dataBean = HuanApi.getInstance().cancelAttentionByUser(1, params[1]);
            }
            Log.i(TAG, "dataBean_cancleAttention:" + String.valueOf(dataBean));
            return dataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // A null response changes nothing and shows no toast. A non-zero code only shows the
            // server's info text.
            if (dataBean != null) {
                tv.huan.unity.api.bean.response.Error error = dataBean.getError();
                int code = error.getCode();
                String info = error.getInfo();
                if (code == 0) {
                    if (param.equals(cancleAll)) {
                        // Clears the shared list in place, so the adapter, which holds the same
                        // list, shows no entries after the refresh.
                        dataListAll.removeAll(dataListAll);
                        mAdapter.notifyDataSetChanged();
                        setNoDataVisible();
                    } else {
                        // Removes the exact entry taken from dataListAll at click time, then
                        // updates the total that nextPageLoading compares against.
                        dataListAll.remove(datasItem);
                        dataListSizeAll = dataListAll.size();
                        Log.i(TAG, "dataListAll:" + String.valueOf(dataListAll));
                        mAdapter.setList(dataListAll);
                        activityRecycler.getChildAt(1).setFocusable(false);
                        mAdapter.notifyDataSetChanged();
                        // When the last entry is removed, the empty state is shown and the method
                        // returns before reaching the toast.
                        if (dataListAll == null || dataListAll.size() == 0) {
                            setNoDataVisible();
                            return;
                        } else {
                            // Moves selection to the item before the removed one and drops the
                            // removed id from contentIdAll.
                            setItemFocus(nowPosition, 0);
                            setCancleAllString(dataListAll);
                        }
                    }
                }
                // Shown for success and for error codes alike.
                MyToast.show(getActivity(), info);
            }

        }
    }

    /**
     * Empty state: the no-data text appears, the delete button is hidden, delete mode is reported
     * off and focus is allowed back to the outer recycler's second child.
     */
    private void setNoDataVisible() {
        noData.setVisibility(View.VISIBLE);
        enter_delete.setVisibility(View.INVISIBLE);
        deleteFlagChange = false;
        activityRecycler.getChildAt(1).setFocusable(true);
    }

    @Override
    public void onDestroyView() {
        // Unfinished tasks are cancelled so that, under AsyncTask's rules, their onPostExecute
        // does not run against views that are being destroyed.
        if (userCircelAsync != null) {
            if (AsyncTask.Status.FINISHED != userCircelAsync.getStatus()) {
                userCircelAsync.cancel(true);
                userCircelAsync = null;
            }
        }
        if (cancelaAttentionAsync != null) {
            if (AsyncTask.Status.FINISHED != cancelaAttentionAsync.getStatus()) {
                cancelaAttentionAsync.cancel(true);
                cancelaAttentionAsync = null;
            }
        }
        super.onDestroyView();
        // Reset the framework's child fragment manager through reflection
        try {
            // The platform Fragment's private field is looked up by name. If it is absent, the
            // checked exception is rethrown as a RuntimeException from onDestroyView.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
