/*
 * Shows one message's title, date and content. When the intent carries a messageid, GetContentTask
 * fetches the message from HuanApi.getMessage; otherwise title, date and content come straight
 * from intent extras. Both paths end in setMessageContent, and onResume/onPause forward session
 * events to MobclickAgent and StatService.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.text.ParseException;

import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.DateUtils;

public class MyContentMessageActivity extends BaseActivity{

    private TextView mTitle;
    private TextView mDate;
    private TextView mContent;
    private ScrollView mScroll;
    private View mLoading;

    private GetContentTask task;

    private String messageid;
    private String messTitle;
    private String messDate;
    private String messContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_my_messagecontent);
        UMConfigure.setLogEnabled(false);
        initIntent();
        initView();
        // With no messageid the extras already hold the text, so it is shown at once; otherwise it
        // is fetched in the background.
        if(TextUtils.isEmpty(messageid)){
            setMessageContent();
        }else{
            task = new GetContentTask();
            task.execute("");
        }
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

    private void initIntent () {
        Intent intent = getIntent();
        messageid = intent.getStringExtra("messageid");
        // The title, date and content extras are read only when no messageid is given.
        if (TextUtils.isEmpty(messageid)) {
            messContent = intent.getStringExtra("messContent");
            messDate = intent.getStringExtra("messDate");
            messTitle = intent.getStringExtra("messTitle");
        }
    }

    private void initView() {
        mTitle = (TextView) findViewById( R.id.my_message_content_title);
        mDate = (TextView) findViewById( R.id.my_message_content_date);
        mContent = (TextView) findViewById( R.id.my_message_content_content);
        mScroll = (ScrollView) findViewById( R.id.my_message_content_scroll);
        mLoading = findViewById( R.id.my_message_content_loading);
    }

    void setMessageContent () {
        mTitle.setText(messTitle);
        // An unparseable date leaves the date view unchanged, while the title and content are
        // still set.
        try {
            mDate.setText(DateUtils.getDateFormatString(messDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mContent.setText(messContent);
        mContent.getPaint().setAntiAlias(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a fetch that is still running when the screen closes; the task is null when the
        // extras path was used.
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    class GetContentTask extends AsyncTask<String,Void,DataBean> {

        @Override
        protected void onPreExecute() {
            // All content views stay hidden behind the loading view until the response arrives.
            mTitle.setVisibility(View.INVISIBLE);
            mDate.setVisibility(View.INVISIBLE);
            mContent.setVisibility(View.INVISIBLE);
            mScroll.setVisibility(View.INVISIBLE);
            mLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected DataBean doInBackground(String... params) {
            return  HuanApi.getInstance().getMessage(messageid);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            mLoading.setVisibility(View.GONE);
            // A failed or empty response hides the loading view and leaves the content views
            // invisible.
            if(dataBean==null || dataBean.getData()==null){
                return;
            }
            mTitle.setVisibility(View.VISIBLE);
            mDate.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.VISIBLE);
            mScroll.setVisibility(View.VISIBLE);
            Data data = dataBean.getData();
            // The response values overwrite the message fields, so setMessageContent renders them
            // the same way as intent extras.
            messTitle = data.getTitle();
            messDate = data.getDate();
            messContent = data.getContent();
            setMessageContent();
        }
    }
}
