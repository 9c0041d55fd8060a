/*
 * Shows the user's messages in a list and opens a message's detail screen when one is clicked.
 * onCreate binds the views, then starts LoadMessagesAsync, which hides the list, shows the loading
 * view, fetches messages through HuanApi off the main thread, and then either fills
 * MyMessageAdapter or shows the no-data text. The loaded list is kept in datasList, and
 * onItemClick reads it to pick the message id it passes to MyContentMessageActivity.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.ui.adapter.MyMessageAdapter;
import tv.huan.unity.ui.common.BaseActivity;

public class MyMessageActivity extends BaseActivity 
	implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private MyMessageAdapter mAdapter;
	private TextView mNoData;
	private View loading;
	private List<Datas> datasList;
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private LoadMessagesAsync mLoadMessagesAsync;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initBinder();
		initView();
		mLoadMessagesAsync = new LoadMessagesAsync();
		mLoadMessagesAsync.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the views are not
		// changed after the activity is destroyed.
		if (mLoadMessagesAsync != null && AsyncTask.Status.FINISHED != mLoadMessagesAsync.getStatus()) {
			mLoadMessagesAsync.cancel(true);
			mLoadMessagesAsync = null;
		}
	}
	
	private void initBinder() {}

	private void initView() {
		mListView = (ListView) findViewById(R.id.my_integral_listview);
		mListView.setOnItemClickListener(this);
		mNoData = (TextView) findViewById(R.id.my_integral_nodata_tv);
		loading = findViewById(R.id.my_integral_progressBar);
		mAdapter = new MyMessageAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * The loading view is hidden on every outcome. A null response, or one with null datas, shows
	 * the no-data text instead of the list.
	 */
	class LoadMessagesAsync extends AsyncTask<String, Void, DataBean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mListView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		}

		@Override
		protected DataBean doInBackground(String... param) {
			return HuanApi.getInstance().getMessages(1,100);
		}

		@Override
		protected void onPostExecute(DataBean dataBean) {
			loading.setVisibility(View.GONE);
			if (dataBean != null && dataBean.getDatas() != null) {
				mListView.setVisibility(View.VISIBLE);
				datasList=dataBean.getDatas();
				mAdapter.setList(datasList);
				mAdapter.notifyDataSetChanged();
				// Posted so focus and selection are applied after the list has laid out the new
				// rows; it then focuses the list and selects the first row.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mListView.requestFocusFromTouch();
						mListView.setSelection(0);
					}
				});
			} else {
				mNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//跳转到消息详情
		String messageid=datasList.get(datasList.size()-1-position).getId();
		Intent intent=new Intent(this,MyContentMessageActivity.class);
		intent.putExtra("messageid",messageid);
		startActivity(intent);
	}
}
