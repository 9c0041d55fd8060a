/*
 * Shows the user's history rows from DetailsHistoryDao in a TV grid and lets the user open or
 * delete them. The rows are read once in onCreateView, reversed into list and handed to the
 * adapter. A click either opens a screen chosen by content type or, in delete mode, removes the
 * row from both the list and the database. Delete mode is switched on or off by holding ENTER or
 * CENTER for one second, timed through the handler, and is left with BACK. The enter view offers
 * to delete all rows after a dialog.
 */
package tv.huan.unity.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import tv.huan.unity.db.dao.DetailsHistoryDao;
import tv.huan.unity.db.table.DetailsHistoryTable;
import tv.huan.unity.statistic.OrganizeStatistic;
import tv.huan.unity.ui.activity.CircleDetailActivity;
import tv.huan.unity.ui.activity.CircleInfoActivity;
import tv.huan.unity.ui.activity.SpecialVideosActivity;
import tv.huan.unity.ui.activity.UserOnkeyListener;
import tv.huan.unity.ui.adapter.UserHistoryAdapter;
import tv.huan.unity.ui.common.BaseFragment;
import tv.huan.unity.ui.view.QuitDialog;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.ScreenUtils;

/**
 * 用户历史记录
 */
public class UserHistoryFragment extends BaseFragment {

    private final static String TAG = UserHistoryFragment.class.getSimpleName();
    private TvRecyclerView historyRecycler;//历史记录的控件
    private TextView noData;//没有数据的时候显示
    /**
     * History rows in reverse of the DAO order; stays null when the database returns nothing, so
     * callers check for null before use.
     */
    private List<DetailsHistoryTable> list;//加载的数据
    private UserHistoryAdapter mAdapter;
    /**
     * Recycler supplied by the host through setTag; only its children at index 0 and 1 are touched
     * here, to switch their focusability as delete mode and selection change.
     */
    private TvRecyclerView activityRecycler;
    private String toPage;
    /**
     * Adapter position of the last selected item, used to restore selection after delete mode
     * changes or a row is removed.
     */
    private int nowPosition;

    private final int TAG_NUM_ZERO = 0;
    private final int TAG_NUM_ONE = 1;
    /**
     * True while delete mode is on; decides whether an item click deletes the row or opens it.
     */
    private boolean deleteFlag = false;
    /**
     * Allows a new long-press timer to be armed; cleared after the timer fires so a held key
     * switches delete mode once, and set again on key up.
     */
    private boolean deleteState = true;
    /**
     * Public copy of the delete-mode state; it is also cleared when the list becomes empty.
     */
    public boolean deleteFlagChange;
    private TextView enter;
    /**
     * Counts ENTER/CENTER down events of the current press; key auto-repeat sends more downs, and
     * only the first one arms the timer.
     */
    private int downCount = 0;

    /**
     * Message 0 is the one-second long-press timeout and switches delete mode; message 1, queued
     * on key up, removes a pending message 0 so a shorter press never switches it. Example: down
     * at 0 ms and up at 400 ms cancels the switch; up at 1200 ms comes after the switch has
     * already run.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TAG_NUM_ZERO:
                    setDeleteState(deleteFlag, TAG_NUM_ONE);
                    deleteState = false;
                    break;
                case TAG_NUM_ONE:
                    handler.removeMessages(TAG_NUM_ZERO);
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_history, container, false);
        Log.i(TAG, "onCreateView");
        // Data must load before initView, which chooses between the empty view and the adapter by
        // looking at list.
        initData();
        initView(view);
        initListener();
        return view;
    }

    private void initData() {
        List<DetailsHistoryTable> listDb = DetailsHistoryDao.getInstance(getActivity()).getOrderHistoryList();
        if (listDb != null && listDb.size() > 0) {
            int size = listDb.size();
            list = new ArrayList<>();
            // Walks from the last index to the first, so the rows A, B, C from the DAO become C,
            // B, A here.
            for (int i = size - 1; i >= 0; i--) {
                list.add(listDb.get(i));
            }
        }
    }

    private void initView(View view) {
        noData = (TextView) view.findViewById(R.id.nodata);
        historyRecycler = (TvRecyclerView) view.findViewById(R.id.history_recycler);
        historyRecycler.setInterceptKeyEvent(false);
        historyRecycler.setSelectedItemAtCentered(true);
        // Spacing takes one of two sizes by screen density: 320 dpi or less, for example 240,
        // gives 30 and 20; anything above, such as 480, gives 40 and 26.
        int density = ScreenUtils.getDensityDpi(getActivity());
        if (density <= 320) {
            historyRecycler.setSpacingWithMargins(30, 20);
        } else if (density > 320) {
            historyRecycler.setSpacingWithMargins(40, 26);
        }

        mAdapter = new UserHistoryAdapter(historyRecycler, getActivity());
        historyRecycler.setAdapter(mAdapter);
        enter = (TextView) view.findViewById(R.id.enter_delete);
        // The delete entry is shown only when there is something to delete; otherwise the empty
        // text appears and the adapter gets no list.
        if (list == null || list.size() == 0) {
            noData.setVisibility(View.VISIBLE);
        } else {
            enter.setVisibility(View.VISIBLE);
            Log.i("TvCommunity", "HistoryList:" + list);
            mAdapter.setList(list);
        }

    }

    private void initListener() {
        historyRecycler.setOnItemListener(new TvRecyclerView.OnItemListener() {


            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout itemLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_item_history_rl);
                itemLayout.setBackgroundResource(R.drawable.select_border_unfocus);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout itemLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_item_history_rl);
                itemLayout.setBackgroundResource(R.drawable.select_border_focus);
                // The position is kept for setItemFocus; then in the host recycler child 1 loses
                // focusability and child 0 gains it, each only if that child exists.
                nowPosition = position;
                View view = activityRecycler.getChildAt(1);
                View circleView = activityRecycler.getChildAt(0);
                if (view != null) {
                    activityRecycler.getChildAt(1).setFocusable(false);
                }
                if (circleView != null) {
                    activityRecycler.getChildAt(0).setFocusable(true);
                }

            }


            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                DetailsHistoryTable data = list.get(position);
                String contentId = data.getContentId();
                String pic = data.getPoster();
                // The poster wins; the pic field is used only when the poster is null or empty.
                if(TextUtils.isEmpty(pic)){
                    pic = data.getPic();
                }
                int contentType = data.getContentType();
                Intent intent;
                // In delete mode a click removes this row from memory and from the database by
                // content id, then refreshes the adapter with the shorter list.
                if (deleteFlag) {
                    list.remove(position);
                    DetailsHistoryDao.getInstance(getActivity()).delOrderHistoryFromDB(contentId);
                    activityRecycler.getChildAt(0).setFocusable(false);
                    mAdapter.setList(list);
                    mAdapter.notifyDataSetChanged();
                    // An empty list switches to the empty view; otherwise tag 0 moves the
                    // selection to the row before the deleted one.
                    if (list == null || list.size() == 0) {
                        setNoDataVisible();
                    } else {
                        int tag = 0;

                        setItemFocus(nowPosition,tag);
                    }
                } else {
                    intent = new Intent();
                    // Content types 1 and 2 both open CircleDetailActivity and differ only in the
                    // hasTag extra; 3 opens SpecialVideosActivity and 4 opens CircleInfoActivity.
                    // Any other value opens CircleDetailActivity with no extras at all.
                    if (contentType == 1) {
                        toPage = CircleDetailActivity.class.getSimpleName();
                        intent.setClass(getActivity(), CircleDetailActivity.class);
                        intent.putExtra("contentId", contentId);
                        intent.putExtra("hasTag", true);
                        intent.putExtra("poster", pic);
                    } else if (contentType == 2) {
                        toPage = CircleDetailActivity.class.getSimpleName();
                        intent.setClass(getActivity(), CircleDetailActivity.class);
                        intent.putExtra("contentId", contentId);
                        intent.putExtra("hasTag", false);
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
                    // Records the jump from this fragment to the chosen page, using the start time
                    // held in startTimeReport and the current time.
                    OrganizeStatistic.getInstance().setAccessPath("", UserHistoryFragment.class.getSimpleName(), toPage, startTimeReport, DateUtils.getNowTime(), 0);
                }



            }
        });
        mAdapter.setHistoryOnkeyListener(new UserOnkeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event, int position) {

                // Long-press detection: the first down of a press, while arming is allowed,
                // schedules the switch for 1000 ms later; downCount keeps repeated downs from
                // scheduling it again.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (downCount == 0 && deleteState) {
                        handler.sendEmptyMessageDelayed(TAG_NUM_ZERO, 1000);
                        downCount++;
                    }

                }
                // Releasing the key resets the press state and queues message 1, which cancels a
                // switch that has not fired yet.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_UP) {
                    downCount = 0;
                    deleteState = true;
                    handler.sendEmptyMessage(TAG_NUM_ONE);
                }
                // BACK leaves delete mode and consumes the key by returning true; outside delete
                // mode, false lets BACK reach other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (deleteFlag) {
                        activityRecycler.getChildAt(0).setFocusable(false);
                        return setDeleteState(deleteFlag, TAG_NUM_ONE);

                    }
                }
                return false;
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAll();

            }
        });
        // The same BACK handling as the item keys, so BACK also leaves delete mode while focus is
        // on the delete-all entry.
        enter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (deleteFlag) {
                        activityRecycler.getChildAt(0).setFocusable(false);
                        return setDeleteState(deleteFlag, TAG_NUM_ONE);

                    }
                }
                return false;
            }
        });
    }

    /**
     * After a delete (tag 0) the selection moves one row up, except at row 0, where the row that
     * slid into place is selected; for example, deleting row 3 selects row 2. Tag 1 reselects the
     * given row as it is. The work is posted to the recycler's queue so it runs after the current
     * handler returns.
     */
    private void setItemFocus(final int position, final int tag) {
        if (list != null && list.size() > 0) {

            historyRecycler.post(new Runnable() {
                @Override
                public void run() {
                    if(tag == 1){
                        historyRecycler.setSelection(position);
                    }else {
                        if(position == 0){
                            historyRecycler.setSelection(position);
                        }else {
                            historyRecycler.setSelection(position-1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Must be called before items are selected or delete mode changes, since those paths call
     * getChildAt on this recycler without a null check.
     */
    public void setTag(TvRecyclerView tvRecyclerView) {
        activityRecycler = tvRecyclerView;
    }

    /**
     * Switches according to the flag passed in, not the field: true leaves delete mode and false
     * enters it, setting the adapter flag, the field, the enter text and its focusability to
     * match. Callers pass the current deleteFlag. Tag 1 also restores the selection to
     * nowPosition. It returns true in every case, and the BACK handlers return that value to
     * consume the key.
     */
    public boolean setDeleteState(boolean deleteFlag, int tag) {
        if (deleteFlag) {
            mAdapter.setFlag(false);
            this.deleteFlag = false;
            enter.setText(R.string.longclick_ok_delete);
            enter.setFocusable(false);
            deleteFlagChange = false;
        } else {
            mAdapter.setFlag(true);
            this.deleteFlag = true;
            enter.setText(R.string.all_delete);
            enter.setFocusable(true);
            deleteFlagChange = true;
            activityRecycler.getChildAt(0).setFocusable(false);
        }
        mAdapter.notifyDataSetChanged();
        if(tag == TAG_NUM_ONE){
            setItemFocus(nowPosition,TAG_NUM_ONE);
        }
        

        return true;
    }
    /**
     * Called when no rows remain: it hides the delete entry, clears deleteFlagChange and makes the
     * host recycler's first child focusable again.
     */
    private void setNoDataVisible(){
        noData.setVisibility(View.VISIBLE);
        enter.setVisibility(View.INVISIBLE);
        deleteFlagChange = false;
        activityRecycler.getChildAt(0).setFocusable(true);
    }

    /**
     * After the user confirms, every history row is removed from the database and from the list on
     * screen, and the empty view is shown.
     */
    public void deleteAll() {
        QuitDialog.Builder dialog = new QuitDialog.Builder(getActivity());
        dialog
                .setTitle(getResources().getString(R.string.quit_is_deleteall))
                .setPositiveButton(getResources().getString(R.string.quit_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both the stored rows and the in-memory list are cleared, so the
                                // adapter refresh shows nothing and the empty view replaces the
                                // grid.
                                DetailsHistoryDao.getInstance(getActivity()).deleteAll();
                                list.clear();
                                mAdapter.notifyDataSetChanged();
                                setNoDataVisible();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.quit_cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onDestroyView() {
        // After the normal teardown, reflection sets the platform Fragment's private
        // mChildFragmentManager field to null. If that field cannot be found or written, the
        // failure is thrown again as an unchecked exception.
        super.onDestroyView();
        try {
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
