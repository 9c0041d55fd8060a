/*
 * Lists the programmes the user has booked, read from the local database, and cancels a booking
 * when its row is clicked. LoadOrderAsync reads DetailsProgrammeDao off the main thread and fills
 * MyOrderAdapter, or shows the no-data text when the list is null or empty. datasList is the same
 * list the adapter was given, so a click's position indexes both. onItemClick deletes that booking
 * from the database by channel code and start time, removes it from datasList and refreshes the
 * adapter. onItemSelected moves a flag label between the previously and newly selected rows.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.db.dao.DetailsProgrammeDao;
import tv.huan.unity.db.table.DetailsProgrammeTable;
import tv.huan.unity.ui.adapter.MyOrderAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.Log;

public class MyOrderActivity extends BaseActivity 
	implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnKeyListener {
	private ListView mListView;
	private MyOrderAdapter mAdapter;
	private TextView mNoData;
	private TextView mTitleView;
	private View loading;
	private List<DetailsProgrammeTable> datasList;
	private LoadOrderAsync mLoadOrderAsync;
	/**
	 * Row view that last got the selected label, so the next selection can restore its text.
	 */
	private View lastView;
	private String title;
	static final String TAG="MyOrderActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initBinder();
		initView();

		mLoadOrderAsync = new LoadOrderAsync();
		mLoadOrderAsync.execute();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The load is cancelled on stop rather than on destroy, and onCreate is the only place a
		// load starts, so a load cut off here is not retried when the activity comes back.
		if (mLoadOrderAsync != null && AsyncTask.Status.FINISHED != mLoadOrderAsync.getStatus()) {
			mLoadOrderAsync.cancel(true);
			mLoadOrderAsync = null;
		}
	}
	private String channelCode;
	private String startTime;
	private void initBinder() {
		// title is null when the launching intent has no "title" extra.
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.my_integral_listview);
		mNoData = (TextView) findViewById(R.id.my_integral_nodata_tv);
		loading = findViewById(R.id.my_integral_progressBar);
		// the title view is never bound in this layout
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
		mAdapter = new MyOrderAdapter();
		mListView.setOnItemSelectedListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnKeyListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.e("Yue----","position=="+position);
		// The previous row gets its label text back before the new row shows the other label, so
		// only one row at a time shows it.
		if (lastView != null) {
			MyOrderAdapter.ViewHolder lastholder = (MyOrderAdapter.ViewHolder) lastView.getTag();
			lastholder.getTvFlag().setText("已预约");
		}
		// Relies on every row view carrying a MyOrderAdapter.ViewHolder as its tag.
		MyOrderAdapter.ViewHolder holder = (MyOrderAdapter.ViewHolder) view.getTag();
		holder.getTvFlag().setText("取消预约");
		lastView = view;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	private int lastPosition;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//预约事件
		Log.e(TAG,"orderProgram");
		lastPosition=position;
		DetailsProgrammeTable data=datasList.get(position);
		channelCode=data.getChannelCode();
		startTime=data.getProgramStartTime();
		// The booking is deleted from the database first, then from datasList. Because the adapter
		// holds this same list, setList and notifyDataSetChanged redraw the list without the row.
		DetailsProgrammeDao.getInstance(getApplicationContext()).delOrderProgramFromDB(
				channelCode,startTime);
		datasList.remove(position);
		mAdapter.setList(datasList);
		mAdapter.notifyDataSetChanged();
	}



	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Returning false leaves every key to the list's default handling.
		return false;
	}

	class LoadOrderAsync extends AsyncTask<String, Void, List<DetailsProgrammeTable>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mListView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		}

		@Override
		protected List<DetailsProgrammeTable> doInBackground(String... param) {
			return DetailsProgrammeDao.getInstance(MyOrderActivity.this).getOrderProgramList();
		}

		@Override
		protected void onPostExecute(List<DetailsProgrammeTable> orderList) {
			loading.setVisibility(View.GONE);
			if (orderList != null && orderList.size() != 0) {
				mListView.setVisibility(View.VISIBLE);
				datasList=orderList;
				mAdapter.setList(orderList);
				mAdapter.notifyDataSetChanged();
				// Posted so the first row is selected after the list has laid out the loaded rows.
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

}
