/*
 * Shows the signed-in user's two booked lists, series orders and program orders, in two TV
 * recycler views and lets the user cancel one entry by clicking it or cancel everything after a
 * confirm dialog. Loading is chained: creating the view fetches page 1 of series orders, whose
 * result starts page 1 of program orders, and reaching the last loaded item fetches the next page
 * of 60. UserOrderAsync appends each page to an accumulating list per kind, and CancelOrderAsync
 * removes entries from those same lists and moves focus. Both tasks run their results on the main
 * thread and share this fragment's views and counters.
 */
package tv.huan.unity.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import tv.huan.unity.ui.adapter.UserOrderDramaAdapter;
import tv.huan.unity.ui.adapter.UserOrderProgramAdapter;
import tv.huan.unity.ui.common.BaseFragment;
import tv.huan.unity.ui.view.MyToast;
import tv.huan.unity.ui.view.QuitDialog;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.ScreenUtils;

public class UserOrderFragment extends BaseFragment{

    private static final String TAG=UserOrderFragment.class.getSimpleName();
    /**
     * Page size sent with every list request; a page that comes back with this many items is taken
     * to mean more may follow.
     */
    private static final int PAGE_COUNT_SUM = 60;
    /**
     * Holds whichever list request was started last, for either kind; nextPageLoading checks it so
     * at most one paging request runs at a time.
     */
    private UserOrderAsync  userOrderAsync;
    private List<Datas> wikisList;
    private List<Datas> programsList;
    /**
     * Accumulated entries across all loaded pages, handed to the adapters and used to resolve
     * click positions; wikisList and programsList hold only the latest page.
     */
    private List<Datas> wikisListALL;
    private List<Datas> programsListAll;
    private TextView noData;
    private TextView deleteAllTxt;
    private TextView orderText;
    private TextView programsText;
    private Datas wikisDatas;
    private Datas programsDatas;
    private CancelOrderAsync cancelOrderAsync;
    private View loaddingView;
    private UserOrderDramaAdapter mOrderAdapter;
    private UserOrderProgramAdapter mProgramAdapter;
    private TvRecyclerView activityRecycler;
    private TvRecyclerView userOrderRecycler;
    private TvRecyclerView userOrderProgramRecycler;
    private final int TAG_NUM_ZERO=0;
    private final int TAG_NUM_ONE=1;
    private final int TAG_NUM_TWO=2;
    private final String orderStr="orders";
    private final String programsStr="programs";
    private final String deleteAll="deleteAll";
    /**
     * Index last selected in each list, reused after a cancel to put the selection back near the
     * removed row.
     */
    private int wikiPosition;
    private int programsPosition;
    /**
     * programsSize and wikisSize count the items in the latest page, while the ...All counters
     * count the accumulated totals used to detect the last row.
     */
    private int programsSize = 0;
    private int wikisSize = 0;
    private int programsSizeAll=0;
    private int wikisSizeAll=0;
    /**
     * Last page number requested per kind; each starts at 1 because initView and the chained
     * request both fetch page 1.
     */
    private int pageOrder=1;
    private int pageProgram=1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_user_order,container,false);
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view){
        noData = (TextView) view.findViewById(R.id.user_order_nodata);
        loaddingView = view.findViewById(R.id.user_order_lodding_view);
        deleteAllTxt = (TextView) view.findViewById(R.id.enter_delete);
        orderText = (TextView) view.findViewById(R.id.order_drama);
        userOrderRecycler = (TvRecyclerView) view.findViewById(R.id.order_drama_recycler);
        userOrderRecycler.setSelectedItemAtCentered(true);
        wikisListALL=new ArrayList<>();
        programsListAll=new ArrayList<>();
        // Screens at or below 320 dpi get the smaller item spacing, 30 and 20; denser screens get
        // 40 and 26.
        int densityDpi = ScreenUtils.getDensityDpi(getActivity());
        if(densityDpi<=320){
            userOrderRecycler.setSpacingWithMargins(30, 20);
        }else if(densityDpi>320){
            userOrderRecycler.setSpacingWithMargins(40, 26);
        }
        mOrderAdapter =new UserOrderDramaAdapter(userOrderRecycler,getActivity());
        userOrderRecycler.setAdapter(mOrderAdapter);
        programsText = (TextView) view.findViewById(R.id.order_program);
        userOrderProgramRecycler = (TvRecyclerView) view.findViewById(R.id.order_program_recycler);
        userOrderProgramRecycler.setSelectedItemAtCentered(true);
        if(densityDpi<=320){
            userOrderProgramRecycler.setSpacingWithMargins(30, 20);
        }else if(densityDpi>320){
            userOrderProgramRecycler.setSpacingWithMargins(40, 26);
        }
        mProgramAdapter =new UserOrderProgramAdapter(userOrderRecycler,getActivity());
        userOrderProgramRecycler.setAdapter(mProgramAdapter);
        userOrderAsync=new UserOrderAsync();
        // The request arguments are the kind string followed by the page number as text, which
        // doInBackground parses back to an int.
        userOrderAsync.execute(orderStr,"1");
    }

    private void initListener() {
        // activityRecycler is dereferenced in these listeners, so setTag must have been called
        // with a recycler having at least three children before any item is selected.
        userOrderRecycler.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_item_order_drama_rl);
                relativeLayout.setBackgroundResource(R.drawable.select_border_unfocus);
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_item_order_drama_rl);
                relativeLayout.setBackgroundResource(R.drawable.select_border_focus);
                wikiPosition = position;
                // On the first series item, children 0 and 1 of the setTag recycler are made
                // unfocusable and child 2 focusable, so focus leaving the list can reach child 2
                // but not the first two.
                if(position==0){
                    activityRecycler.getChildAt(0).setFocusable(false);
                    activityRecycler.getChildAt(1).setFocusable(false);
                    activityRecycler.getChildAt(2).setFocusable(true);
                }
                // With 60 series entries loaded, selecting index 59 asks for the next page;
                // nextPageLoading then checks whether the latest page was full.
                if(position==wikisSizeAll-1) {
                    Log.i(TAG,"userOrder_drama_next:"+position);
                    nextPageLoading(wikisSize,orderStr);
                }
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // The clicked Datas is resolved now and handed to the task, so the later removal
                // deletes this object rather than whatever sits at the position by then.
                wikisDatas = wikisListALL.get(position);
                String channelCode = wikisDatas.getChannelCode();
                String wikiId = wikisDatas.getWikiId();
                cancelOrderAsync = new CancelOrderAsync();
                cancelOrderAsync.setDatas(wikisDatas);
                // A series cancel is identified by channel code and wiki id, packed after the kind
                // string as the task's second and third arguments.
                cancelOrderAsync.execute(new String[]{orderStr,channelCode, wikiId});
            }
        });

        userOrderProgramRecycler.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                programsPosition = position;
                // Unlike the series list, every program selection, not just index 0, resets the
                // focusability of the setTag recycler's first three children.
                activityRecycler.getChildAt(0).setFocusable(false);
                activityRecycler.getChildAt(1).setFocusable(false);
                activityRecycler.getChildAt(2).setFocusable(true);
                if(position==programsSizeAll-1) {
                    Log.i(TAG,"userOrder_program_next:"+position);
                    nextPageLoading(programsSize,programsStr);
                }
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                programsDatas = programsListAll.get(position);
                String channelCode = programsDatas.getChannelCode();
                String startTimeStr = programsDatas.getProgramStartTime();
                cancelOrderAsync = new CancelOrderAsync();
                cancelOrderAsync.setDatas(programsDatas);
                // A program cancel is identified by channel code and the program's start time
                // instead of a wiki id.
                cancelOrderAsync.execute(new String[]{programsStr,channelCode, startTimeStr});
            }
        });
        deleteAllTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"enter--click");
                // The confirm dialog is offered only when at least one list has ever loaded
                // entries.
                if(wikisSizeAll>TAG_NUM_ZERO||programsSizeAll>TAG_NUM_ZERO){
                    deleteAll();
                }
            }
        });
    }

    /**
     * Receives the recycler whose first three children the listeners and cancel handling make
     * focusable or not.
     */
    public void setTag(TvRecyclerView tvRecyclerView){
        this.activityRecycler=tvRecyclerView;
    }

    private void setNodataVisible() {
        deleteAllTxt.setVisibility(View.INVISIBLE);
        noData.setVisibility(View.VISIBLE);
    }

    /**
     * The selection is posted so it runs after the adapter's rebuild; removing the row at 5
     * selects 4, while removing row 0 keeps 0.
     */
    private void setItemFocus(final TvRecyclerView tvRecyclerView, final int position) {
        tvRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(position==TAG_NUM_ZERO){
                    tvRecyclerView.setSelection(position);
                }else {
                    tvRecyclerView.setSelection(position - 1);
                }
            }
        });
    }

    /**
     * Confirming starts a CancelOrderAsync with the single argument deleteAll, which its
     * doInBackground routes to its default branch; cancelling only closes the dialog.
     */
    public void deleteAll() {
        QuitDialog.Builder dialog = new QuitDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.quit_order_deleteall))
                .setPositiveButton(getResources().getString(R.string.quit_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrderAsync = new CancelOrderAsync();
                        cancelOrderAsync.execute(new String[]{deleteAll});
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.quit_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Example: a series page returned 60 items, so pageOrder goes from 1 to 2 and page 2 is
     * requested; a page of 45 is short, so nothing is requested and the counter stays put.
     */
    private void nextPageLoading(int listSize, String tagStr) {
        if(listSize >= PAGE_COUNT_SUM) {
            Log.i(TAG,"userOrder_tagStr:"+tagStr);
            // Only one UserOrderAsync runs at a time, because both lists share this field; the
            // page counter is advanced only when a new request starts.
            if (userOrderAsync == null || userOrderAsync.getStatus() != AsyncTask.Status.RUNNING) {
                String pageStr = "";
                if (tagStr.equals(orderStr)){
                    pageOrder++;
                    pageStr=String.valueOf(pageOrder);
                }else {
                    pageProgram++;
                    pageStr=String.valueOf(pageProgram);
                }
                Log.i("TvCommunity","userOrder_page:"+pageStr);
                userOrderAsync = new UserOrderAsync();
                userOrderAsync.execute(new String[]{tagStr, pageStr});
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling unfinished tasks keeps their onPostExecute from running, since AsyncTask
        // calls onCancelled instead, so no result touches these views after they are torn down.
        if (userOrderAsync != null && AsyncTask.Status.FINISHED != userOrderAsync.getStatus()) {
            userOrderAsync.cancel(true);
            userOrderAsync = null;
        }
        if(cancelOrderAsync!=null&&AsyncTask.Status.FINISHED != cancelOrderAsync.getStatus()) {
            cancelOrderAsync.cancel(true);
            cancelOrderAsync = null;
        }
        super.onDestroyView();

        // Reset the framework's child fragment manager so it is recreated on the next attach
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // Either reflection failure is rethrown unchecked, so the teardown fails rather than
            // leaving the old child manager in place.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fetches one page of one kind and merges it into that kind's accumulated list; page and param
     * are kept on the instance so onPostExecute knows which list and which notify call to use.
     */
    private class UserOrderAsync extends AsyncTask<String,Void, DataBean> {
        int page;
        String param;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noData.setVisibility(View.INVISIBLE);
        }

        @Override
        protected DataBean doInBackground(String... params) {
            param=params[TAG_NUM_ZERO];
            page = Integer.parseInt(params[TAG_NUM_ONE]);
            DataBean dataBean;
            // Any kind other than the programs string, including the orders string, fetches series
            // orders.
            if (param.equals(programsStr)){
                dataBean = HuanApi.getInstance().getOrderProgramsByUser(page,PAGE_COUNT_SUM);
            }else {
                dataBean = HuanApi.getInstance().getOrderWikisByUser(page,PAGE_COUNT_SUM);
            }
            Log.i(TAG,"dataBean=="+dataBean);
            return dataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            loaddingView.setVisibility(View.INVISIBLE);
            // A null result from the API shows the no-data message whichever kind was requested.
            if(dataBean!=null){
                if (param.equals(programsStr)){
                    programsList = dataBean.getDatas();
                    if (null != programsList && programsList.size() > TAG_NUM_ZERO) {
                        deleteAllTxt.setVisibility(View.VISIBLE);
                        programsListAll.addAll(programsList);
                        programsSize = programsList.size();
                        programsSizeAll=programsListAll.size();
                        programsText.setVisibility(View.VISIBLE);
                        userOrderProgramRecycler.setVisibility(View.VISIBLE);
                        mProgramAdapter.setList(programsListAll);
                        if(page==1) {
                            mProgramAdapter.notifyDataSetChanged();
                        }else {
                            // Later pages announce only the appended items instead of
                            // rebuilding the whole list.
                            mProgramAdapter.notifyItemRangeInserted(programsSizeAll-programsSize,programsSize);
                        }
                    }else{
                        // An empty program page shows no-data only if the latest series page and
                        // the latest program page were both empty.
                        if(wikisSize==TAG_NUM_ZERO&&programsSize==TAG_NUM_ZERO){
                            setNodataVisible();
                        }
                    }
                }else {
                    wikisList = dataBean.getDatas();
                    if (null != wikisList && wikisList.size() > TAG_NUM_ZERO) {
                        deleteAllTxt.setVisibility(View.VISIBLE);
                        wikisListALL.addAll(wikisList);
                        wikisSize = wikisList.size();
                        wikisSizeAll = wikisListALL.size();
                        orderText.setVisibility(View.VISIBLE);
                        userOrderRecycler.setVisibility(View.VISIBLE);
                        mOrderAdapter.setList(wikisListALL);
                        if(page==1) {
                            mOrderAdapter.notifyDataSetChanged();
                        }else {
                            mOrderAdapter.notifyItemRangeInserted(wikisSizeAll-wikisSize, wikisSize);
                        }
                    } else {
                        // An empty first series page hides the series header and list; an empty
                        // later page leaves what is already shown.
                        if(page==1) {
                            orderText.setVisibility(View.GONE);
                            userOrderRecycler.setVisibility(View.GONE);
                        }
                    }
                    // After the first page of series orders, load the first page of program orders
                    if(page==1) {
                        userOrderAsync = new UserOrderAsync();
                        userOrderAsync.execute(new String[]{programsStr, "1"});
                    }
                }
            }else {
                setNodataVisible();
            }
        }
    }

    /**
     * Sends a cancel request for one series entry, one program entry or all orders, chosen by the
     * first argument, then on success updates the lists, adapters and focus in onPostExecute.
     */
    private class CancelOrderAsync extends AsyncTask<String,Void,DataBean> {
        Datas deleteDatas;
        String param;
        public void setDatas(Datas datas){
            this.deleteDatas=datas;
        }

        @Override
        protected DataBean doInBackground(String... params) {
            param=params[TAG_NUM_ZERO];
            DataBean cancleDataBean;
            // The string fields used as case labels are final and initialised with literals, so
            // they are constant expressions that switch can use.
            switch (param){
                case orderStr:
                    cancleDataBean = HuanApi.getInstance().cancelOrderWikiByUser(params[1],params[2]);
                    break;
                case programsStr:
                    cancleDataBean = HuanApi.getInstance().cancelOrderProgramByUser(params[1], params[2]);
                    break;
                default:
                    cancleDataBean = HuanApi.getInstance().cancelOrderByUser();
                    Log.i(TAG,"DataBean取消所有预约:"+cancleDataBean);
                    break;
            }
            return cancleDataBean;
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            if(dataBean!=null){
                tv.huan.unity.api.bean.response.Error error = dataBean.getError();
                int code=error.getCode();
                String info = error.getInfo();
                // Code 0 means success; any other code shows the server's info text as a toast and
                // leaves the lists untouched.
                if (code == 0) {
                    switch (param){
                        case orderStr:
                            // deleteDatas is the clicked item itself, so a removal that finished
                            // in between cannot shift it to another row.
                            wikisListALL.remove(deleteDatas);
                            mOrderAdapter.setList(wikisListALL);
                            mOrderAdapter.notifyDataSetChanged();
                            // Child 2 of the setTag recycler is made unfocusable while focus
                            // moves, and is restored only when both lists end up empty.
                            activityRecycler.getChildAt(2).setFocusable(false);
                            if (wikisListALL.size() == TAG_NUM_ZERO) {
                                orderText.setVisibility(View.GONE);
                                userOrderRecycler.setVisibility(View.GONE);
                                // When the last series entry is gone and programs remain, focus
                                // moves to the first visible program row so it does not stay on
                                // the hidden list.
                                if (programsListAll != null && programsListAll.size() > 0) {
                                    userOrderRecycler.setFocusable(false);
                                    userOrderProgramRecycler.requestFocus();
                                    userOrderProgramRecycler.getChildAt(TAG_NUM_ZERO).requestFocus();
                                } else {
                                    activityRecycler.getChildAt(2).setFocusable(true);
                                    setNodataVisible();
                                }
                            } else {
                                // The total is refreshed so the last-row paging check in
                                // onItemSelected matches the shortened list.
                                wikisSizeAll=wikisListALL.size();
                                setItemFocus(userOrderRecycler, wikiPosition);
                            }
                            break;
                        case  programsStr:
                            programsListAll.remove(deleteDatas);
                            mProgramAdapter.setList(programsListAll);
                            mProgramAdapter.notifyDataSetChanged();
                            activityRecycler.getChildAt(2).setFocusable(false);
                            if (programsListAll.size() == TAG_NUM_ZERO) {
                                // An emptied program list is made invisible rather than gone,
                                // unlike the series list, which keeps its space in the layout.
                                programsText.setVisibility(View.INVISIBLE);
                                userOrderProgramRecycler.setVisibility(View.INVISIBLE);
                                if (wikisListALL != null && wikisListALL.size() > TAG_NUM_ZERO) {
                                    userOrderProgramRecycler.setFocusable(false);
                                    userOrderRecycler.requestFocus();
                                    userOrderRecycler.getChildAt(TAG_NUM_ZERO).requestFocus();
                                } else {
                                    setNodataVisible();
                                    activityRecycler.getChildAt(2).setFocusable(true);
                                    // Returning here skips the success toast below, so cancelling
                                    // the final program entry when no series remain shows no
                                    // toast.
                                    return;
                                }
                            } else {
                                programsSizeAll=programsListAll.size();
                                setItemFocus(userOrderProgramRecycler, programsPosition);
                            }
                            break;
                        case deleteAll:
                            // Each list is emptied and hidden only if it had entries, and the
                            // no-data message is shown in every case afterwards.
                            if (wikisListALL != null && wikisListALL.size() > TAG_NUM_ZERO) {
                                wikisListALL.removeAll(wikisListALL);
                                orderText.setVisibility(View.INVISIBLE);
                                userOrderRecycler.setVisibility(View.INVISIBLE);
                            }
                            if (programsListAll != null && programsListAll.size() > TAG_NUM_ZERO) {
                                programsListAll.removeAll(programsListAll);
                                programsText.setVisibility(View.INVISIBLE);
                                userOrderProgramRecycler.setVisibility(View.INVISIBLE);
                            }
                            setNodataVisible();
                            break;
                    }
                    // Every success path that reaches this line shows the same cancelled message,
                    // whatever kind was removed.
                    MyToast.show(getActivity(), getResources().getString(R.string.cancle_order_prompt));
                }else {
                    MyToast.show(getActivity(),info);
                }
            }
        }
    }




}
