/*
 * Lists stored user messages in a TV recycler view and lets the remote either open a message or,
 * after a long press on the confirm key, switch into a delete mode. The list loaded from
 * MessageListDAO in initView is the shared state: item clicks, single deletes and the delete-all
 * dialog change it and the database together, then refresh the adapter. Long-press detection runs
 * through the handler. A key-down schedules a delayed toggle and the key-up cancels it, so only a
 * hold of about one second toggles the mode. Focus changes are posted as runnables so they run
 * after the list has been rebuilt.
 */
package tv.huan.unity.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import tv.huan.app.config.UserAgent;
import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.db.dao.MessageListDAO;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.ui.adapter.UserMessageAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.ui.view.QuitDialog;
import tv.huan.unity.util.Log;

/**消息管理
 * */
public class UserMessageActivity extends BaseActivity{
    private static final String TAG = "UserMessageActivity";
    private TvRecyclerView userMessageRecycler;
    private UserMessageAdapter mAdapter;
    private List<MessBody> messBodyList;
    private TextView noData, enter; //enter 表示进入删除状态按钮
    /**
     * Index of the item that last received selection, used to restore or shift focus after a mode
     * change or a delete.
     */
    private int lastPosition;
    /**
     * These serve as the handler message codes (0 is the long-press timeout, 1 is key released)
     * and as the tag argument of setDeleteState and setItemFocus.
     */
    private final int TAG_NUM_ZERO = 0, TAG_NUM_ONE = 1;
    private boolean deleteFlag = false; //表示是否进入删除
    /**
     * Cleared once a long press has toggled the mode and set again on key-up, so the same press
     * cannot schedule a second toggle.
     */
    private boolean deleteState = true; //状态标志
    /**
     * Counts key-downs of the current press. Only the first one (count 0) schedules the long-press
     * message, because a held key repeats ACTION_DOWN.
     */
    private int downCount = 0;
    private boolean localMessTest = false;
    /**
     * Message type whose click opens the content screen. Any other type goes to the web service.
     */
    private final String clickTag = "open";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message);
        UMConfigure.setLogEnabled(false);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    //初始化UI
    private void initView() {
        noData = (TextView) findViewById(R.id.message_nodata);
        userMessageRecycler = (TvRecyclerView) findViewById(R.id.user_message_recycler);
        userMessageRecycler.setSelectedItemAtCentered(true);
        userMessageRecycler.setSpacingWithMargins(40, 30);
        enter = (TextView) findViewById(R.id.message_enter_delete);
        //获取消息内容
        messBodyList= MessageListDAO.getInstance(App.getContext()).getMessageList();
        mAdapter = new UserMessageAdapter(userMessageRecycler, this);
        userMessageRecycler.setAdapter(mAdapter);
        if (messBodyList==null||messBodyList.size()==0){
            noData.setVisibility(View.VISIBLE);
            enter.setVisibility(View.INVISIBLE);
        }else {
            mAdapter.setList(messBodyList);
        }
    }

    private void initListener() {
        // 点击事件
        userMessageRecycler.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                lastPosition = position;
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, final int position) {
                //检测删除还是开启消息内容
                if (deleteFlag){
                    int id = messBodyList.get(position).getDbId();
                    MessageListDAO.getInstance(App.getContext()).delById(id);
                    // The delete-all button stays unfocusable while the list rebuilds. When rows
                    // remain, setItemFocus makes it focusable again 500 ms later.
                    enter.setFocusable(false);
                    messBodyList.remove(position);
                    mAdapter.setList(messBodyList);
                    mAdapter.notifyDataSetChanged();
                    if(messBodyList==null||messBodyList.size()==0){
                        setNoDataVisible();
                    }else{
                        // Example: deleting the row at index 3 selects index 2 after 300 ms.
                        // Deleting index 0 keeps the selection at 0, which now holds the next
                        // message.
                        setItemFocus(lastPosition, TAG_NUM_ZERO);
                    }
                }else {
                    MessBody messBody = messBodyList.get(position);
                    // Messages of type "open" show their text in MyContentMessageActivity. All
                    // others are handed to App.startWebService with their business URL.
                    if(messBody.getMsgType().equals(clickTag)){
                        String messContent = messBody.getMsgContent();
                        Intent intent = new Intent(UserMessageActivity.this, MyContentMessageActivity.class);
                        intent.putExtra("messTitle", messBody.getHuanWords());
                        intent.putExtra("messContent", messContent);
                        intent.putExtra("messDate", messBody.getPointTime());
                        startActivity(intent);
                    }else {
                        UserAgent.getUserAgent(App.getContext(), messBody, "");
                        App.startWebService(30,messBody.getBusinessUrl(),"","ACT",messBody);
                    }
                    // On the first open, this row's unread icon is hidden directly and the opened
                    // flag is written back through the DAO.
                    if(!messBody.isOpen()){ //判断是否打开
                        itemView.findViewById(R.id.adapter_user_message_iv).setVisibility(View.INVISIBLE); //设置未读图标隐藏
                        messBody.setOpen(true);
                        MessageListDAO.getInstance(App.getContext()).update(messBody);
                    }
                }
            }
        });

        // recyclerview item 中按键事件
        mAdapter.setMessageOnkeyListener(new UserOnkeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent, int position) {
                //长按确认按钮
                if ((keyCode == KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER)&&keyEvent.getAction()== KeyEvent.ACTION_DOWN) {
                    if(downCount==TAG_NUM_ZERO&&deleteState){
                        handler.sendEmptyMessageDelayed(TAG_NUM_ZERO,1000);
                        downCount++;
                    }
                }
                //抬起时发送msg
                if (((keyCode == KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER)&&keyEvent.getAction()== KeyEvent.ACTION_UP)){
                    downCount = 0;
                    deleteState = true;
                    handler.sendEmptyMessage(TAG_NUM_ONE);
                }
                //删除状态下返回键退出删除状态
                return keyCode == KeyEvent.KEYCODE_BACK&&keyEvent.getAction()== KeyEvent.ACTION_DOWN&&deleteFlag&&setDeleteState(true, TAG_NUM_ONE);
            }
        });

        //点击全部删除
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAll();
            }
        });

        enter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                return keyCode == KeyEvent.KEYCODE_BACK&&keyEvent.getAction()== KeyEvent.ACTION_DOWN&&deleteFlag&&setDeleteState(true,TAG_NUM_ONE);
            }
        });
    }


    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity, and its messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TAG_NUM_ZERO:
                    // Passing the current flag toggles the mode: setDeleteState leaves delete mode
                    // when given true and enters it when given false.
                    setDeleteState(deleteFlag, TAG_NUM_ONE);
                    deleteState = false;
                    break;
                case TAG_NUM_ONE:
                    handler.removeMessages(TAG_NUM_ZERO);
                    break;
                default:break;
            }
        }
    };

    private void setNoDataVisible(){
        noData.setVisibility(View.VISIBLE);
        enter.setVisibility(View.INVISIBLE);
    }

    //切换删除状态，tag为1时重新选中上次位置
    public boolean setDeleteState(boolean deleteFlag,int tag){
        if (deleteFlag){
            mAdapter.setFlag(false);
            this.deleteFlag=false;
            enter.setText(R.string.longclick_ok_delete);
            enter.setFocusable(false);
        }else{
            mAdapter.setFlag(true);
            this.deleteFlag=true;
            enter.setText(R.string.all_delete);
            setDelayedFocus();
        }
        mAdapter.notifyDataSetChanged();
        // Tag 1 reselects lastPosition, so focus returns to the row the user was on after the
        // adapter refresh.
        if (tag==TAG_NUM_ONE){
            setItemFocus(lastPosition, TAG_NUM_ONE);
        }
        return true;
    }

    //延迟设置焦点
    private void setDelayedFocus(){
        enter.postDelayed(new Runnable() {
            @Override
            public void run() {
                enter.setFocusable(true);
            }
        },500);
    }

    //设置焦点，tag为1时直接选中position，否则选中删除后的前一项
    private void setItemFocus(final int position, final int tag) {
        // Does nothing when the list is empty. The selection is posted so it runs after the
        // recycler has handled the data change.
        if (messBodyList!=null&&messBodyList.size()>0){
            userMessageRecycler.post(new Runnable() {

                @Override
                public void run() {
                    if(tag ==TAG_NUM_ONE){
                        userMessageRecycler.setSelection(position);
                    }else{
                        Log.i(TAG,"position="+position);
                        if (position==0){
                            userMessageRecycler.setSelection(position);
                        }else{
                            userMessageRecycler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    userMessageRecycler.setSelection(position-1);
                                }
                            },300);
                        }
                        // After a delete the button becomes focusable again, undoing the
                        // setFocusable(false) in the click handler.
                        setDelayedFocus();
                    }
                }
            });
        }
    }

    //删除全部消息
    public void deleteAll(){
        QuitDialog.Builder builder = new QuitDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.quit_is_message_deleteall))
                .setPositiveButton(getResources().getString(R.string.quit_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing all of the list's own elements empties it in place. The
                                // adapter and the database are then cleared.
                                messBodyList.removeAll(messBodyList);
                                mAdapter.notifyDataSetChanged();
                                MessageListDAO.getInstance(App.getContext()).deleteAll();
                                dialog.dismiss();
                                setNoDataVisible();
                            }
                        })

                .setNegativeButton(getResources().getString(R.string.quit_cancle),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
